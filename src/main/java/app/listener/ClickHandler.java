package app.listener;

import android.view.View;

import app.media.MediaAlbum;
import app.picker.PictureSelectorAdapter;

import com.luck.picture.lib.interfaces.OnAlbumItemClickListener;

/**
 * A click on a row of the picker's lists, its kind chosen by number. Kind 1, the album list's
 * row: the album goes, as the library's LocalMediaFolder, with its position to the album click
 * listener the adapter keeps in previewHolders, when one is set.
 */
public final class ClickHandler implements View.OnClickListener {
    public final PictureSelectorAdapter adapter;
    public final int position;
    public final MediaAlbum album;
    public final int kind;

    public ClickHandler(PictureSelectorAdapter adapter, int position, MediaAlbum album, int kind) {
        this.adapter = adapter;
        this.position = position;
        this.album = album;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        Object listener = adapter.previewHolders;
        if (listener != null) {
            ((OnAlbumItemClickListener) listener).onItemClick(position, album.toFolder());
        }
    }
}
