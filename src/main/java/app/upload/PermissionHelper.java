/*
 * Turns a feature name into Android permission strings and reports through a callback whether they
 * are all granted, asking the user through PermissionUtils only when they are not.
 */
package app.upload;

import android.os.Build;

import com.blankj.utilcode.util.PermissionUtils;

import functions.Invokable;

import java.util.Arrays;

public abstract class PermissionHelper {
    /**
     * The callback gets FALSE at once for an unknown type, TRUE at once when every permission is
     * already granted, and otherwise a later answer from PermissionResultCallback, which keeps the
     * array to recheck the full set.
     */
    public static void requestPermissions(String permissionType, String rationale, String title, Invokable resultCallback) {
        String[] strArr = permissionsFor(permissionType);
        if (strArr.length == 0) {
            resultCallback.invoke(Boolean.FALSE);
        } else if (PermissionUtils.isGranted((String[]) Arrays.copyOf(strArr, strArr.length))) {
            resultCallback.invoke(Boolean.TRUE);
        } else {
            PermissionUtils.permission((String[]) Arrays.copyOf(strArr, strArr.length)).callback(new PermissionResultCallback(resultCallback, rationale, title, strArr)).request();
        }
    }

    /**
     * Unknown types, including a different letter case, give an empty array; a null type throws on
     * equals.
     */
    public static String[] permissionsFor(String permissionType) {
        // call types map onto the matching permission groups
        if (permissionType.equals("AUDIO_CALL")) {
            permissionType = "record";
        } else if (permissionType.equals("VIDEO_CALL")) {
            permissionType = "video_call";
        }
        switch (permissionType) {
            case "video_call":
                return new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
            case "camera":
                return new String[]{"android.permission.CAMERA"};
            case "record":
                return new String[]{"android.permission.RECORD_AUDIO"};
            case "photoLibrary":
                // API 33 and above split media access into image and video permissions; older
                // versions use the single external-storage read permission.
                if (Build.VERSION.SDK_INT >= 33) {
                    return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
                }
                return new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            default:
                break;
        }
        return new String[0];
    }
}
