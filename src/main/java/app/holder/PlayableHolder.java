package app.holder;

import android.view.View;

import com.luck.picture.lib.adapter.holder.AudioViewHolder;
import com.luck.picture.lib.adapter.holder.VideoViewHolder;
import com.luck.picture.lib.config.SelectorConfig;

/** A cell of the picker grid with a duration: kind 0 an audio cell, kind 1 a video cell. */
public class PlayableHolder extends GridHolder {
    public PlayableHolder(View view, SelectorConfig config, int kind) {
        super(kind == 0 ? new AudioViewHolder(view, config) : new VideoViewHolder(view, config));
    }
}
