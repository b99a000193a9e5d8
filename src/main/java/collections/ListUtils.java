package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's list slicing, as the app calls it. */
public final class ListUtils {
    private ListUtils() {
    }

    /** The first {@code count} items of {@code list}, or all of them when it is shorter (Kotlin's take). */
    public static <T> List<T> limit(int count, Iterable<? extends T> list) {
        return CollectionsKt.take(list, count);
    }
}
