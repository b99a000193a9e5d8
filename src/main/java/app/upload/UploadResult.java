/*
 * Immutable value describing an uploaded file by path, size and extension, with equality and
 * hashing over all three fields.
 */
package app.upload;

import app.checks.Checks;

public final class UploadResult {
    public final String path;
    public final long size;
    public final String ext;

    /**
     * path and ext go through Checks before they are stored; size is taken as given.
     */
    public UploadResult(String path, long size, String ext) {
        Checks.checkNotNullParameter(path, "path");
        Checks.checkNotNullParameter(ext, "ext");
        this.path = path;
        this.size = size;
        this.ext = ext;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UploadResult)) {
            return false;
        }
        UploadResult uploadResult = (UploadResult) obj;
        return Checks.areEqual(this.path, uploadResult.path) && this.size == uploadResult.size && Checks.areEqual(this.ext, uploadResult.ext);
    }

    @Override
    public final int hashCode() {
        // Computes (31 * path hash + size hash) * 31 + ext hash, folding the fields in declaration
        // order.
        return this.ext.hashCode() + ((Long.hashCode(this.size) + (this.path.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "UploadResult(path=" + this.path + ", size=" + this.size + ", ext=" + this.ext + ")";
    }
}
