package app.picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import g1.z0_2;

/**
 * @description: 专辑文件夹 ViewHolder
 */
public final class AlbumFolderViewHolder extends z0_2 {

    /**
     * Set by PictureSelectorAdapter right after construction, so it is null until then.
     */
    public ImageView firstImage;
    public TextView folderName;
    public TextView selectTag;

    public AlbumFolderViewHolder(View itemView) {
        super(itemView);
    }
}
