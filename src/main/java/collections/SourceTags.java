/*
 * Holds one shared read-only empty list as a constant; the private constructor prevents instances.
 */
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's shared empty list. */
public final class SourceTags {
    public static final List EMPTY = CollectionsKt.emptyList();

    private SourceTags() {
    }
}
