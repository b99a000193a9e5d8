/*
 * Shows a dropdown list of media albums under an anchor view and keeps a selected mark on each
 * album row. setItems loads the rows into the adapter and sizes the list, and showAsDropDown opens
 * the window, fades the anchor view in, turns the toolbar arrow and recomputes every album's
 * selected flag from the config's current picks. dismiss hides the anchor view, turns the arrow
 * back and posts the close as a task. The dismissing flag is shared by both paths, so repeated
 * dismiss calls while one is pending do nothing.
 */
package ui.picker;

import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.download.Utils;
import app.media.MediaAlbum;
import app.media.MediaItem;
import app.picker.PictureSelectorAdapter;
import app.task.TaskRunnable;
import com.luck.picture.lib.config.SelectorConfig;

import picker.main.PickerController;
import picker.main.PickerToolbar;

import java.util.ArrayList;
import java.util.List;

public final class AlbumDropdownPopup extends PopupWindow {
    public SelectorConfig dataSource;
    public View anchorView;
    public PictureSelectorAdapter adapter;
    public PickerController toolbarHolder;
    public RecyclerView recyclerView;
    /**
     * Set by dismiss and cleared each time the popup is shown again.
     */
    public boolean dismissing;
    /**
     * List height used once there are more than eight albums.
     */
    public int maxHeight;

    /**
     * Closes the window straight through PopupWindow.dismiss, skipping the fade and arrow handling
     * in the dismiss override.
     */
    public static void dismissNow(AlbumDropdownPopup popup) {
        popup.superDismiss();
    }

    /**
     * Copies the given list into the adapter, so later changes to the caller's list do not reach
     * the rows.
     */
    public final void setItems(List items) {
        adapter.items = new ArrayList<>(items);
        // notify the adapter that its whole data set changed
        adapter.notifyDataSetChanged();
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        // The layout params object is changed in place: 9 albums give a list of maxHeight, while 8
        // or fewer give WRAP_CONTENT.
        layoutParams.height = items.size() > 8 ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Returns the first album, or null when the adapter holds no items.
     */
    public final MediaAlbum getFirstItem() {
        if (adapter.getItems().size() > 0)
            if (adapter.getItems().size() > 0)
                return (MediaAlbum) adapter.getItems().get(0);
        return null;
    }

    @Override
    public final void dismiss() {
        // A second call before the posted task runs returns here.
        if (dismissing) return;

        anchorView.setAlpha(0);
        PickerController toolbarHolder = this.toolbarHolder;
        if (toolbarHolder != null) {
            PickerToolbar toolbar = toolbarHolder.toolbar;
            toolbar.config.getClass();
            Utils.rotateArrow(toolbar.titleBar.getImageArrow(), false);
        }
        dismissing = true;
        // The flag is set before the task is posted, so the guard above covers the whole time
        // until the task runs.
        anchorView.post(new TaskRunnable(this, 9));
    }

    @Override
    public final void showAsDropDown(View anchor) {
        adapter.getItems();
        // With no albums the popup is not shown, and no state below is reset.
        if (adapter.getItems().size() == 0) return;

        // On API 24 only, the popup is placed with showAtLocation at x 0 and the anchor's window y
        // plus its height. Other versions use the default drop-down placement.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            // Place the popup right below the anchor using its position in the window
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int yOnScreen = location[1];
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, yOnScreen + anchor.getHeight());
        } else {
            super.showAsDropDown(anchor);
        }
        dismissing = false;
        PickerController toolbarHolder = this.toolbarHolder;
        if (toolbarHolder != null) {
            PickerToolbar toolbar = toolbarHolder.toolbar;
            toolbar.config.getClass();
            Utils.rotateArrow(toolbar.titleBar.getImageArrow(), true);
        }
        // The anchor view fades from its current alpha to 1 over 250 ms, after a 250 ms delay.
        anchorView.animate().alpha(1).setDuration(250).setStartDelay(250).start();

        SelectorConfig dataSource = this.dataSource;
        List albums = adapter.getItems();
        // Each row is first cleared and then marked again if any picked media matches it. This may
        // notify the same row twice.
        for (int i = 0; i < albums.size(); i++) {
            MediaAlbum album = (MediaAlbum) albums.get(i);
            album.selected = false;
            adapter.notifyItemChanged(i);
            for (int j = 0; j < dataSource.getSelectCount(); j++) {
                MediaItem media = MediaItem.of(dataSource.getSelectedResult().get(j));
                // An album is marked when a picked media's tag equals its display title. An album
                // with id -1 is marked as soon as there is at least one pick, and with zero picks
                // every album ends unselected.
                if (TextUtils.equals(album.getDisplayTitle(), media.tag) || album.id == -1) {
                    album.selected = true;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Gives the static dismissNow access to the superclass dismiss.
     */
    private void superDismiss() {
        super.dismiss();
    }
}
