/*
 * Rebuilds a MediaAlbum from a Parcel by reading fields back in sequence; a read that drifts from
 * the write order shifts every later field.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a MediaAlbum back from a Parcel, in the order MediaAlbum.writeToParcel writes it. */
public final class MediaAlbumCreator implements Parcelable.Creator<MediaAlbum> {

    @Override
    public MediaAlbum createFromParcel(Parcel source) {
        MediaAlbum album = new MediaAlbum(0);
        album.id = source.readLong();
        album.title = source.readString();
        album.subtitle = source.readString();
        album.coverPath = source.readString();
        album.count = source.readInt();
        // Booleans travel as one byte each; any nonzero byte reads as true.
        album.selected = source.readByte() != 0;
        // A null list written by the writer reads back as null.
        album.items = source.createTypedArrayList(MediaItem.CREATOR);
        album.sortOrder = source.readInt();
        album.pinned = source.readByte() != 0;
        return album;
    }

    @Override
    public MediaAlbum[] newArray(int size) {
        return new MediaAlbum[size];
    }
}
