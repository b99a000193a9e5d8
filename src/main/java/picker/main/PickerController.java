package picker.main;

/**
 * The album popup's link back to the album screen it drops from: the popup reaches the screen's
 * title bar through it when it opens and closes.
 */
public final class PickerController {
    public final PickerToolbar toolbar;

    public PickerController(PickerToolbar toolbar) {
        this.toolbar = toolbar;
    }
}
