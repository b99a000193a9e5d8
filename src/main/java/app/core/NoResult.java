package app.core;

import kotlin.Unit;

/** The app's name for Kotlin's Unit, the result of its actions that return nothing. */
public final class NoResult {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private NoResult() {
    }
}
