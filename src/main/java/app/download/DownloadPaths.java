/*
 * Static helpers for the download code. They hold two lazily computed key strings, a slot for a
 * pending scan reply, and thin wrappers over Kotlin range and string helpers and PictureMimeType
 * checks.
 */
package app.download;

import app.device.DeviceInfoProvider;

import com.luck.picture.lib.config.PictureMimeType;

import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

// Two lazily computed strings, each supplied by its provider on first access.
public final class DownloadPaths {
    public static final kotlin.Lazy keyA;
    public static final kotlin.Lazy keyB;

    static {
        DeviceInfoProvider callbackA = new DeviceInfoProvider(16);
        // kotlin.LazyKt.lazy with no mode argument is synchronized, so each provider runs at most
        // once, even when two threads read the key at the same time.
        keyA = kotlin.LazyKt.lazy(callbackA);

        DeviceInfoProvider callbackB = new DeviceInfoProvider(17);
        keyB = kotlin.LazyKt.lazy(callbackB);
    }

    public static final String getKeyA() {
        // The first call triggers the provider; later calls return the same cached string.
        return (String) keyA.getValue();
    }

    public static final String getKeyB() {
        return (String) keyB.getValue();
    }

    /** The pending scan's reply, taken once by ScanActivity: (success, text or reason). */
    public static Function2 scanCallback;

    public static int clamp(int value, int min, int max) {
        // coerceIn throws IllegalArgumentException when min is greater than max. Otherwise
        // clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
        return RangesKt.coerceIn(value, min, max);
    }

    public static boolean isVideo(String mimeType) {
        return PictureMimeType.isHasVideo(mimeType);
    }

    public static boolean isAudio(String mimeType) {
        return PictureMimeType.isHasAudio(mimeType);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        // With ignoreCase true, startsWith("Video/mp4", "video/", true) is true; with false it is
        // false.
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
