package picker.fragment;

import android.os.Bundle;
import android.view.View;

import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.permissions.PermissionConfig;

/**
 * The base of the picker's screens (PictureSelector's PictureCommonFragment), with the config and the
 * camera and cancel steps that the camera source dialog and its permission callbacks call.
 */
public abstract class PickerPresenter extends PictureCommonFragment {
    public SelectorConfig config;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.config = selectorConfig;
    }

    /** Explains to the user why the camera is asked for, before the permission request. */
    public void beforeOpenCamera() {
        onPermissionExplainEvent(true, PermissionConfig.CAMERA);
    }

    /** Leaves the picker as the back key does: the result listener hears a cancel. */
    public void handleCancel() {
        onKeyBackFragmentFinish();
    }

    // Open to the permission callbacks beside this class, which start a capture once the camera is
    // granted.

    @Override
    protected void startCameraImageCapture() {
        super.startCameraImageCapture();
    }

    @Override
    protected void startCameraVideoCapture() {
        super.startCameraVideoCapture();
    }
}
