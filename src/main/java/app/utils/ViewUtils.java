package app.utils;

import android.content.Context;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.utils.ActivityCompatHelper;
import com.luck.picture.lib.utils.StyleUtils;

/** PictureSelector's view checks, as the picker copies call them. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** True when images may still be loaded for the context: its activity is not finishing or destroyed. */
    public static boolean isContextUsable(Context context) {
        return ActivityCompatHelper.assertValidRequest(context);
    }

    /** The library's check on the camera cell's label: whether the picker's style gives it a text of its own. */
    public static boolean isLabelHidden() {
        return StyleUtils.checkTextValidity(SelectorProviders.getInstance().getSelectorConfig()
                .selectorStyle.getSelectMainStyle().getAdapterCameraText());
    }
}
