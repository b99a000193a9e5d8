/*
 * Represents one media file as a Parcelable record. resolveDisplayName picks a label from several
 * optional name fields by a fixed precedence. equals treats two items as the same file when uri,
 * path or id agree. toLocalMedia and of convert to and from the picker library's LocalMedia by a
 * Parcel round trip that relies on the write order in writeToParcel.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

public final class MediaItem implements Parcelable {
    public static final Creator<MediaItem> CREATOR = new MediaItemCreator();
    public boolean isFavorite;
    public boolean hasOverlayTitle;
    public long id;
    public String uri;
    public String path;
    public String thumbnailPath;
    public String title;
    public String fallbackTitle;
    public String displayTitle;
    public String mimeType;
    public String customLabel;
    public int fileType;
    public int sourceType;
    public int groupId;
    public int position;
    public int orientation;
    public int status;
    public float progress;
    public boolean isLocal;
    public boolean useFallbackTitle;
    public boolean preferTitle;
    public int color;
    public boolean useAlias;
    public boolean isCropped;
    public String alias;
    public String category;
    public String remark;
    public String tag;
    public boolean isEdited;

    public int width;
    public int height;
    public long dateAdded;
    public long lastModified;
    public long startTime;
    public long endTime;
    /**
     * Set as a side effect of equals: the item this one last matched, or null after a failed
     * comparison. It is not written to the Parcel, so both conversions drop it.
     */
    public MediaItem lastMatch;

    /**
     * Later steps override earlier ones, so precedence from strongest runs: a non-empty
     * displayTitle, then title when useAlias is set and title is non-empty, then a non-empty
     * customLabel, then fallbackTitle when preferTitle is set and it is non-empty, then alias when
     * hasFallbackTitle(), else uri. Example: displayTitle and customLabel empty, useAlias and
     * preferTitle false, useFallbackTitle true, alias "b", uri "c": base becomes "b", resolved
     * becomes "b", and "b" is returned.
     */
    public final String resolveDisplayName() {
        String overTitle = this.displayTitle;
        String resolved = this.fallbackTitle;
        String base = this.uri;
        if (this.hasFallbackTitle()) {
            base = this.alias;
        }
        if (!this.preferTitle || TextUtils.isEmpty(resolved)) {
            resolved = base;
        }
        if (!TextUtils.isEmpty(customLabel)) {
            resolved = this.customLabel;
        }
        if (this.useAlias) {
            if (!TextUtils.isEmpty(title)) {
                resolved = this.title;
            }
        }
        return TextUtils.isEmpty(overTitle) ? resolved : overTitle;
    }

    /**
     * True only when the flag is set and alias is neither null nor empty.
     */
    public final boolean hasFallbackTitle() {
        return this.useFallbackTitle && !TextUtils.isEmpty(this.alias);
    }

    /**
     * Same rule as hasFallbackTitle, but keyed on the field of the same name.
     */
    public final boolean hasOverlayTitle() {
        return this.hasOverlayTitle && !TextUtils.isEmpty(this.alias);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MediaItem)) return false;
        MediaItem item = (MediaItem) obj;
        // One agreeing field is enough. Two items whose uri fields are both null compare equal, as
        // do two items both still at id 0, whatever their paths.
        boolean result =
                TextUtils.equals(this.uri, item.uri)
                        || TextUtils.equals(this.path, item.path)
                        || this.id == item.id;
        this.lastMatch = result ? item : null;
        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Every field except lastMatch goes out here, with booleans as a single byte, 1 or 0.
        dest.writeLong(this.id);
        dest.writeString(this.uri);
        dest.writeString(this.path);
        dest.writeString(this.title);
        dest.writeString(this.fallbackTitle);
        dest.writeString(this.alias);
        dest.writeString(this.displayTitle);
        dest.writeString(this.mimeType);
        dest.writeString(this.customLabel);
        dest.writeLong(this.dateAdded);
        dest.writeByte((byte) (this.isLocal ? 1 : 0));
        dest.writeByte((byte) (this.useFallbackTitle ? 1 : 0));
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.thumbnailPath);
        dest.writeInt(this.orientation);
        dest.writeByte((byte) (this.isFavorite ? 1 : 0));
        dest.writeByte((byte) (this.preferTitle ? 1 : 0));
        dest.writeInt(this.sourceType);
        dest.writeInt(this.fileType);
        dest.writeInt(this.position);
        dest.writeInt(this.groupId);
        dest.writeInt(this.color);
        dest.writeInt(this.status);
        dest.writeFloat(this.progress);
        dest.writeLong(this.lastModified);
        dest.writeByte((byte) (this.useAlias ? 1 : 0));
        dest.writeString(this.remark);
        dest.writeString(this.tag);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.category);
        dest.writeByte((byte) (this.isCropped ? 1 : 0));
        dest.writeByte((byte) (this.isEdited ? 1 : 0));
        dest.writeByte((byte) (this.hasOverlayTitle ? 1 : 0));
    }

    /** The same as resolveDisplayName(), in the getter form returnSelectedPaths reads it in. */
    public final String getResolveDisplayName() {
        return resolveDisplayName();
    }

    /**
     * The picker library's LocalMedia for this item. Both write the same Parcel layout, so the
     * library reads back what writeToParcel writes.
     */
    public final LocalMedia toLocalMedia() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return LocalMedia.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The item for one of the picker library's LocalMedia, read back from the Parcel that writes. */
    public static MediaItem of(LocalMedia media) {
        Parcel parcel = Parcel.obtain();
        try {
            media.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
