package app.math;

import kotlin.ranges.RangesKt;

/** The app's name for Kotlin's coerceIn (kotlin.ranges.RangesKt). */
public final class RangeUtils {
    private RangeUtils() {
    }

    public static int clamp(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
