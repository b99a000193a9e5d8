package app.holder;

import android.view.View;

import com.luck.picture.lib.adapter.holder.ImageViewHolder;
import com.luck.picture.lib.config.SelectorConfig;

/** A picture cell of the picker grid (the library's ImageViewHolder). */
public class ImageHolder extends GridHolder {
    public ImageHolder(View view, SelectorConfig config) {
        super(new ImageViewHolder(view, config));
    }
}
