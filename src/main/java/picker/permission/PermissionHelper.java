package picker.permission;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.permissions.PermissionResultCallback;

/** PictureSelector's permission requests, as the picker screens call them. */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static PermissionChecker getInstance() {
        return PermissionChecker.getInstance();
    }

    /** Asks for {@code permissions} from {@code fragment}; {@code callback} hears whether they were granted. */
    public static void requestPermissions(Fragment fragment, String[] permissions, PermissionResultCallback callback) {
        PermissionChecker.getInstance().requestPermissions(fragment, permissions, callback);
    }
}
