package app.checks;

/** A mutable int one object fills in and another reads later (the picker's navigation bar colour). */
public final class IntHolder {
    public int value;
}
