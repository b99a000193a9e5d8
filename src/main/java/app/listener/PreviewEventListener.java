package app.listener;

import com.luck.picture.lib.adapter.holder.BasePreviewHolder;

/** What a preview page reports: back taps, the video title, and long presses to download. */
public interface PreviewEventListener extends BasePreviewHolder.OnPreviewEventListener {
}
