package app.task;

import ui.picker.AlbumDropdownPopup;

/**
 * A task the picker posts, its kind chosen by number. Kind 9, the one the app posts, is the album
 * popup's deferred close: it runs after the current frame, and a later dismiss may then start again.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TaskRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        AlbumDropdownPopup popup = (AlbumDropdownPopup) this.target;
        AlbumDropdownPopup.dismissNow(popup);
        popup.dismissing = false;
    }
}
