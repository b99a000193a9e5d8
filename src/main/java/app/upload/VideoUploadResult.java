/*
 * Immutable value describing an uploaded video by path, size, extension, cover and duration, with
 * cover and duration kept as strings; equality and hashing use all five fields.
 */
package app.upload;

import app.checks.Checks;

public final class VideoUploadResult {
    public final String path;
    public final long size;
    public final String ext;
    public final String cover;
    public final String duration;

    /**
     * Every String field goes through Checks before anything is stored; size is taken as given.
     */
    public VideoUploadResult(String path, long size, String ext, String cover, String duration) {
        Checks.checkNotNullParameter(path, "path");
        Checks.checkNotNullParameter(ext, "ext");
        Checks.checkNotNullParameter(cover, "cover");
        Checks.checkNotNullParameter(duration, "duration");
        this.path = path;
        this.size = size;
        this.ext = ext;
        this.cover = cover;
        this.duration = duration;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoUploadResult)) {
            return false;
        }
        VideoUploadResult videoUploadResult = (VideoUploadResult) obj;
        return Checks.areEqual(this.path, videoUploadResult.path) && this.size == videoUploadResult.size && Checks.areEqual(this.ext, videoUploadResult.ext) && Checks.areEqual(this.cover, videoUploadResult.cover) && Checks.areEqual(this.duration, videoUploadResult.duration);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, path first and duration last, multiplying the
        // running value by 31 before adding each next hash.
        return this.duration.hashCode() + ((this.cover.hashCode() + ((this.ext.hashCode() + ((Long.hashCode(this.size) + (this.path.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "VideoUploadResult(path=" + this.path + ", size=" + this.size + ", ext=" + this.ext + ", cover=" + this.cover + ", duration=" + this.duration + ")";
    }
}
