package app.holder;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.adapter.holder.BasePreviewHolder;

import app.listener.PreviewEventListener;
import app.media.MediaItem;

/**
 * A page of the picker's preview. It wraps the picker library's preview holder of the page's view,
 * which shows the picture, video or audio; the adapter sets the listener of the page's events before
 * each bind.
 */
public class PreviewHolder extends RecyclerView.ViewHolder {
    public final BasePreviewHolder preview;
    public PreviewEventListener eventListener;

    public PreviewHolder(BasePreviewHolder preview) {
        super(preview.itemView);
        this.preview = preview;
    }

    /** A page of {@code viewType} (1 picture, 2 video, 3 audio) inflated from {@code layoutId}. */
    public static PreviewHolder create(ViewGroup parent, int viewType, int layoutId) {
        return new PreviewHolder(BasePreviewHolder.generate(parent, viewType, layoutId));
    }

    /** Shows the item at {@code position}; a missing item is handed on as none. */
    public void bind(MediaItem item, int position) {
        preview.setOnPreviewEventListener(eventListener);
        preview.bindData(item != null ? item.toLocalMedia() : null, position);
    }

    public void onAttached() {
        preview.onViewAttachedToWindow();
    }

    public void onDetached() {
        preview.onViewDetachedFromWindow();
    }

    /** Stops and frees what the page plays. */
    public void release() {
        preview.release();
    }
}
