package picker.permission;

import com.luck.picture.lib.permissions.PermissionConfig;

/** PictureSelector's permission groups. */
public final class PermissionNames {
    /** What taking a photo or a video needs. */
    public static final String[] CAMERA = PermissionConfig.CAMERA;

    private PermissionNames() {
    }
}
