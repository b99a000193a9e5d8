package picker.utils;

import android.content.Context;

import com.luck.picture.lib.utils.DensityUtil;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * PictureSelector's screen measures, as the picker dialogs read them, and okhttp's multipart form
 * part, as the recording upload builds it.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** The full width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return DensityUtil.getRealScreenWidth(context);
    }

    /** MultipartBody.Part.createFormData: a form-data part carrying a file's body. */
    public static MultipartBody.Part createFormData(String name, String fileName, RequestBody body) {
        return MultipartBody.Part.createFormData(name, fileName, body);
    }
}
