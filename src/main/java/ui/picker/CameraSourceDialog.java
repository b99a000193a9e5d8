/*
 * A bottom-sheet dialog that lets the user choose between taking a photo and recording a video, or
 * cancel. The photo and video rows each call the presenter's beforeOpenCamera and then request the
 * camera permissions, passing a photo or video callback. Either of those clicks clears
 * cancelOnDismiss, and every click closes the dialog. When the dialog closes with cancelOnDismiss
 * still true and the presenter's config is camera-only, the presenter's cancel handler runs, so
 * closing a camera-only flow without a choice ends it.
 */
package ui.picker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fzksmsnh.skammn2.R;

import picker.fragment.PhotoCallback;
import picker.fragment.PickerPresenter;
import picker.fragment.VideoCallback;

import picker.permission.PermissionHelper;
import picker.permission.PermissionNames;

import picker.utils.ScreenUtils;

public class CameraSourceDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Stays true unless a photo or video choice started a permission request. onDismiss reads it
     * to decide whether to cancel.
     */
    public boolean cancelOnDismiss = true;
    public PhotoCallback photoCallback;
    public VideoCallback videoCallback;

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        PhotoCallback photoCallback = this.photoCallback;
        // Without a photoCallback no choice is acted on, and the click only dismisses the dialog.
        if (photoCallback != null) {
            PickerPresenter pickerPresenter = photoCallback.presenter;
            String[] permArray = PermissionNames.CAMERA;
            if (id == R.id.ps_tv_photo) {
                pickerPresenter.config.getClass();
                pickerPresenter.beforeOpenCamera();
                pickerPresenter.config.getClass();
                PermissionHelper.getInstance();
                PermissionHelper.requestPermissions(pickerPresenter, permArray, new PhotoCallback(pickerPresenter));
                // Stops onDismiss from cancelling the flow while the permission request continues.
                this.cancelOnDismiss = false;
            } else if (id == R.id.ps_tv_video) {
                pickerPresenter.config.getClass();
                pickerPresenter.beforeOpenCamera();
                pickerPresenter.config.getClass();
                PermissionHelper.getInstance();
                PermissionHelper.requestPermissions(pickerPresenter, permArray, new VideoCallback(pickerPresenter));
                this.cancelOnDismiss = false;
            }
        }
        // Every click, including the cancel row and ids not matched above, closes the dialog,
        // allowing state loss if the state is already saved.
        dismissAllowingStateLoss();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed and the window background made transparent, so only the
        // inflated layout's own background shows.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        // The layout is inflated into the container passed in.
        return inflater.inflate(R.layout.ps_dialog_camera_selected, container);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        VideoCallback videoCallback = this.videoCallback;
        if (videoCallback != null) {
            boolean cancelOnDismiss = this.cancelOnDismiss;
            PickerPresenter pickerPresenter = videoCallback.presenter;
            // The cancel check reads the presenter through videoCallback. Without a videoCallback,
            // closing never cancels.
            if (pickerPresenter.config.isOnlyCamera && cancelOnDismiss) {
                pickerPresenter.handleCancel();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Full screen width with wrap-content height (-2), anchored to the bottom with the
                // dialog animation style.
                window.setLayout(ScreenUtils.getScreenWidth(getContext()), -2);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.PictureThemeDialogFragmentAnim);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView photoView = view.findViewById(R.id.ps_tv_photo);
        TextView videoView = view.findViewById(R.id.ps_tv_video);
        TextView cancelView = view.findViewById(R.id.ps_tv_cancel);
        // All three rows share this fragment's onClick, which tells them apart by view id.
        videoView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
}
