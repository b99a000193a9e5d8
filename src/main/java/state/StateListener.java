package state;

/** Told when the state it watches changes, e.g. when a preview page is tapped to close it. */
public interface StateListener {
    void onStateChanged();
}
