/*
 * Models a media album as a Parcelable record holding a title, a count, flags, a raw list of items
 * and a cover path. It turns into the picker library's LocalMediaFolder by writing itself to a
 * Parcel and letting that class read the bytes back, so that conversion depends on the write order
 * in writeToParcel.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.ArrayList;

public final class MediaAlbum implements Parcelable {
    public static final Creator<MediaAlbum> CREATOR = new MediaAlbumCreator();
    public long id;
    public String title;
    public String subtitle;
    public int count;
    public boolean selected;
    public ArrayList items;
    public int sortOrder;
    public boolean pinned;
    public String coverPath;

    /**
     * The no-argument form starts with id -1L, an empty items list and sortOrder 1, where the int
     * form leaves 0, null and 0.
     */
    public MediaAlbum() {
        this.id = -1L;
        this.items = new ArrayList();
        this.sortOrder = 1;
    }

    /**
     * A null items field yields a fresh empty list that is not stored, so adding to it leaves the
     * album unchanged.
     */
    public final ArrayList getItems() {
        ArrayList list = this.items;
        return list != null
                ? list
                : new ArrayList();
    }

    /**
     * Null and empty titles both read as "unknown".
     */
    public final String getDisplayTitle() {
        return TextUtils.isEmpty(this.title)
                ? "unknown"
                : this.title;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.coverPath);
        dest.writeInt(this.count);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeTypedList(this.items);
        dest.writeInt(this.sortOrder);
        dest.writeByte((byte) (this.pinned ? 1 : 0));
    }

    // Leaves all fields at their Java defaults.
    public MediaAlbum(int ignored) {}

    /**
     * The picker library's LocalMediaFolder for this album. Both write the same Parcel layout, so
     * the library reads back what writeToParcel writes.
     */
    public final LocalMediaFolder toFolder() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinds before reading, since the writes left the position at the end.
            parcel.setDataPosition(0);
            return LocalMediaFolder.CREATOR.createFromParcel(parcel);
        } finally {
            // Returns the Parcel to the pool even when reading throws.
            parcel.recycle();
        }
    }
}
