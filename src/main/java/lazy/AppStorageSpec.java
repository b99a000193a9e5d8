package lazy;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** A value computed once, on first use, by its initializer: Kotlin's synchronized lazy. */
public final class AppStorageSpec<T> implements Lazy<T> {
    private final Lazy<T> lazy;

    public AppStorageSpec(Function0<? extends T> initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    @Override
    public T getValue() {
        return lazy.getValue();
    }

    /** The same as getValue(), in the form the app's Java callers use. */
    public T get() {
        return lazy.getValue();
    }

    @Override
    public boolean isInitialized() {
        return lazy.isInitialized();
    }
}
