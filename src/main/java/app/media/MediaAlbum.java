package app.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public final class MediaAlbum implements Parcelable {
    public static final Creator<MediaAlbum> CREATOR = new androidx.fragment.app.b_2(16);
    public long id;
    public String title;
    public String subtitle;
    public int count;
    public boolean selected;
    public ArrayList items;
    public int sortOrder;
    public boolean pinned;
    public String coverPath;

    public MediaAlbum() {
        this.id = -1L;
        this.items = new ArrayList();
        this.sortOrder = 1;
    }

    public final ArrayList getItems() {
        ArrayList list = this.items;
        return list != null
                ? list
                : new ArrayList();
    }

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
}
