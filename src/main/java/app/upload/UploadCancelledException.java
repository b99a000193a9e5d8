/*
 * Checked exception for a cancelled upload, carrying only a fixed message.
 */
package app.upload;

public final class UploadCancelledException extends Exception {
    public UploadCancelledException() {
        super("已取消上传");
    }
}
