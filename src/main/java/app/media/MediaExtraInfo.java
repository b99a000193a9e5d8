/*
 * Holds a media file's width, height, duration and orientation, and prints them on one line.
 */
package app.media;


public final class MediaExtraInfo {
    public int width;
    public int height;
    public long duration;
    public String orientation;

    @Override
    public final String toString() {
        // videoThumbnail always prints as the literal 'null', and a null orientation prints as
        // 'null' too.
        StringBuilder sb = new StringBuilder("MediaExtraInfo{videoThumbnail='null', width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", duration=");
        sb.append(this.duration);
        sb.append(", orientation='");
        return sb.append(this.orientation).append("'}").toString();
    }
}
