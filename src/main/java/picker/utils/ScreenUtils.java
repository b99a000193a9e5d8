package picker.utils;

import android.content.Context;

import com.luck.picture.lib.utils.DensityUtil;

/** PictureSelector's screen measures, as the picker dialogs read them. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** The full width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return DensityUtil.getRealScreenWidth(context);
    }
}
