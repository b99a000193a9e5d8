package app.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.adapter.PictureImageGridAdapter;
import com.luck.picture.lib.adapter.holder.BaseRecyclerMediaHolder;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.SelectedManager;

import app.listener.GridItemListener;
import app.media.MediaItem;

/**
 * A cell of the picker grid. It wraps the picker library's holder of the cell's view, which draws the
 * item and takes its taps; the grid adapter gives the cell the config it reads and, after each bind,
 * the listener those taps go to.
 */
public class GridHolder extends RecyclerView.ViewHolder implements PictureImageGridAdapter.OnItemClickListener {
    public final BaseRecyclerMediaHolder media;
    public SelectorConfig config;
    public GridItemListener listener;

    public GridHolder(BaseRecyclerMediaHolder media) {
        super(media.itemView);
        this.media = media;
        this.config = media.selectorConfig;
        media.setOnItemClickListener(this);
    }

    /** Shows the item, which stands at {@code position} in the grid's items. */
    public void bind(MediaItem item, int position) {
        media.bindData(item.toLocalMedia(), position);
    }

    // The library holder's taps go to the listener the adapter set last.

    @Override
    public void openCameraClick() {
        if (listener != null) {
            listener.openCameraClick();
        }
    }

    @Override
    public void onItemClick(View view, int position, LocalMedia item) {
        if (listener != null) {
            listener.onItemClick(view, position, item);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (listener != null) {
            listener.onItemLongClick(view, position);
        }
    }

    /** The listener's verdict on the selection toggle; without a listener nothing is selected. */
    @Override
    public int onSelected(View view, int position, LocalMedia item) {
        return listener != null ? listener.onSelected(view, position, item) : SelectedManager.INVALID;
    }
}
