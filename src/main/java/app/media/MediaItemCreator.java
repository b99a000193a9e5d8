/*
 * Rebuilds a MediaItem from a Parcel by reading each field in one fixed sequence; a Parcel carries
 * no field names, so adding, removing or reordering a field here without the same change in the
 * writer misaligns every read after it.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a MediaItem back from a Parcel, field by field in the order MediaItem.writeToParcel writes them. */
public final class MediaItemCreator implements Parcelable.Creator<MediaItem> {

    @Override
    public MediaItem createFromParcel(Parcel source) {
        MediaItem item = new MediaItem();
        item.id = source.readLong();
        item.uri = source.readString();
        item.path = source.readString();
        item.title = source.readString();
        item.fallbackTitle = source.readString();
        item.alias = source.readString();
        item.displayTitle = source.readString();
        item.mimeType = source.readString();
        item.customLabel = source.readString();
        item.dateAdded = source.readLong();
        // Each boolean is one byte; nonzero reads as true.
        item.isLocal = source.readByte() != 0;
        item.useFallbackTitle = source.readByte() != 0;
        // Widths must match the writer: reading with readInt where writeLong was used leaves four
        // bytes behind and shifts all later fields.
        item.width = source.readInt();
        item.height = source.readInt();
        item.thumbnailPath = source.readString();
        item.orientation = source.readInt();
        item.isFavorite = source.readByte() != 0;
        item.preferTitle = source.readByte() != 0;
        item.sourceType = source.readInt();
        item.fileType = source.readInt();
        item.position = source.readInt();
        item.groupId = source.readInt();
        item.color = source.readInt();
        item.status = source.readInt();
        // progress is the only float in the stream.
        item.progress = source.readFloat();
        item.lastModified = source.readLong();
        item.useAlias = source.readByte() != 0;
        item.remark = source.readString();
        item.tag = source.readString();
        item.startTime = source.readLong();
        item.endTime = source.readLong();
        item.category = source.readString();
        item.isCropped = source.readByte() != 0;
        item.isEdited = source.readByte() != 0;
        item.hasOverlayTitle = source.readByte() != 0;
        return item;
    }

    /**
     * The framework calls this to size arrays when unparceling arrays of MediaItem; the slots
     * start null.
     */
    @Override
    public MediaItem[] newArray(int size) {
        return new MediaItem[size];
    }
}
