package app.listener;

import com.luck.picture.lib.adapter.PictureImageGridAdapter;

/** What the picker grid reports: the camera cell, item clicks and long clicks, and selection toggles. */
public interface GridItemListener extends PictureImageGridAdapter.OnItemClickListener {
}
