package core;

import kotlin.Unit;

/** The app's name for Kotlin's Unit value. */
public final class VoidResult {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private VoidResult() {
    }
}
