package picker.fragment;

import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.permissions.PermissionResultCallback;

/** The answer to the camera permission asked for a video: granted, the video capture starts. */
public final class VideoCallback implements PermissionResultCallback {
    public final PickerPresenter presenter;

    public VideoCallback(PickerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onGranted() {
        presenter.startCameraVideoCapture();
    }

    @Override
    public void onDenied() {
        presenter.handlePermissionDenied(PermissionConfig.CAMERA);
    }
}
