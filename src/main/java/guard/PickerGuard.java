package guard;

import com.luck.picture.lib.utils.DoubleUtils;

/** PictureSelector's guard against opening the picker twice from one double tap. */
public final class PickerGuard {
    private PickerGuard() {
    }

    /** True when the previous call came too shortly before this one (DoubleUtils.isFastDoubleClick). */
    public static boolean isBlocked() {
        return DoubleUtils.isFastDoubleClick();
    }
}
