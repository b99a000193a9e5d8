package defaults;

/** Shared default values. */
public final class Defaults {
    /** The shared target of delegates that are created without state of their own. */
    public static final Object VALUE = new Object();

    private Defaults() {
    }
}
