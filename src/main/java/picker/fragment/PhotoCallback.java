package picker.fragment;

import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.permissions.PermissionResultCallback;

/** The answer to the camera permission asked for a photo: granted, the photo capture starts. */
public final class PhotoCallback implements PermissionResultCallback {
    public final PickerPresenter presenter;

    public PhotoCallback(PickerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onGranted() {
        presenter.startCameraImageCapture();
    }

    @Override
    public void onDenied() {
        presenter.handlePermissionDenied(PermissionConfig.CAMERA);
    }
}
