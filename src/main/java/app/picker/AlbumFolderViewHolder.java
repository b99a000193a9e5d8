/*
 * Holds the views of one album folder row. The constructor leaves the three fields null, and the
 * adapter that inflates the row fills them in.
 */
package app.picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @description: 专辑文件夹 ViewHolder
 */
public final class AlbumFolderViewHolder extends RecyclerView.ViewHolder {

    public ImageView firstImage;
    public TextView folderName;
    public TextView selectTag;

    public AlbumFolderViewHolder(View itemView) {
        super(itemView);
    }
}
