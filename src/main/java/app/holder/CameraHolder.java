package app.holder;

import android.view.View;

import com.luck.picture.lib.adapter.holder.CameraViewHolder;

/** The camera cell at the head of the picker grid (the library's CameraViewHolder). */
public class CameraHolder extends GridHolder {
    public CameraHolder(View view) {
        super(new CameraViewHolder(view));
    }
}
