package app.media;

import androidx.emoji2.text.v_2;

public final class MediaExtraInfo {
    public int width;
    public int height;
    public long duration;
    public String orientation;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MediaExtraInfo{videoThumbnail='null', width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", duration=");
        sb.append(this.duration);
        sb.append(", orientation='");
        return v_2.i(sb, this.orientation, "'}");
    }
}
