package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's list builders, as the app calls them. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** A read-only list of the given items, in their order (Kotlin's listOf). */
    public static <T> List<T> asList(T[] items) {
        return CollectionsKt.listOf(items);
    }
}
