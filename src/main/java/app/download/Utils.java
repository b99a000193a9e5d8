package app.download;

import android.widget.ImageView;

import com.luck.picture.lib.utils.AnimUtils;

/** PictureSelector's small view animations, as the album popup calls them. */
public final class Utils {
    private Utils() {
    }

    /** Turns the title bar's arrow to point up ({@code open}) or back down. */
    public static void rotateArrow(ImageView arrow, boolean open) {
        AnimUtils.rotateArrow(arrow, open);
    }
}
