package app.download;

import android.widget.ImageView;

import com.luck.picture.lib.utils.AnimUtils;

import kotlin.coroutines.CoroutineContext;

import okhttp3.MediaType;

/**
 * Small library helpers under the name their callers use: PictureSelector's arrow animation for the
 * album popup, okhttp's media type parsing and kotlin's context sum for the recording upload.
 */
public final class Utils {
    private Utils() {
    }

    /** Turns the title bar's arrow to point up ({@code open}) or back down. */
    public static void rotateArrow(ImageView arrow, boolean open) {
        AnimUtils.rotateArrow(arrow, open);
    }

    /** okhttp's String.toMediaType(): the media type the text names. */
    public static MediaType toMediaType(String text) {
        return MediaType.get(text);
    }

    /** CoroutineContext.plus: the context holding both (the right one's elements win). */
    public static CoroutineContext plus(CoroutineContext left, CoroutineContext right) {
        return left.plus(right);
    }
}
