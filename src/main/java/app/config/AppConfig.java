package app.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.LinkedHashMap;
import java.util.Map;

import app.device.DeviceInfoProvider;
import app.ui.ActivityUrlHandler;
import app.ui.MainActivityAction;
import app.ui.ResultMapper;

/** The app's process-wide settings and the callbacks its screens register. */
public final class AppConfig {
    // Settings: the addresses and keys the app works with. They are empty by default; a run points
    // them at its servers before the app starts.
    /** The backend's origin (scheme, host and port), the base of every API call. */
    public static String apiBaseUrl = "";
    /** Where the H5 front-end's current version and its bundle's download addresses are read. */
    public static String h5ManifestUrl = "";
    /** host:port that the shield maps a local port to. */
    public static String shieldTarget = "";
    /** The keys of the two shields. */
    public static String shieldKeyA = "";
    public static String shieldKeyB = "";
    /** The S3 endpoint uploads go to, instead of the bucket's own AWS address, when set. */
    public static String s3Endpoint = "";

    // State of the running app.
    public static String apiHost = "";
    public static String opHost = "";
    public static boolean shieldEnabled;
    public static String cid = "";
    public static MainActivityAction mainAction;
    public static ActivityUrlHandler urlHandler;
    public static MainActivityAction pageCallback;
    /** Shows a message as a toast (ResultMapper mode 0): the picture-in-picture notice, server messages. */
    public static ResultMapper pipUnsupportedCallback;
    public static DeviceInfoProvider opInfoProvider;
    public static DeviceInfoProvider tokenProvider;
    public static DeviceInfoProvider registerProvider;
    public static ShieldChecker shieldChecker;

    /** Tells whether a shield host answers. */
    public interface ShieldChecker {
        boolean check(String host);
    }

    /** The device description the H5 page asks for. */
    public static Map<String, Object> deviceInfo(Context context) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("platform", "android");
        map.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("systemVersion", Build.VERSION.RELEASE);
        map.put("sdkInt", Build.VERSION.SDK_INT);
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // an unknown version stays empty
        }
        map.put("appVersion", version == null ? "" : version);
        map.put("cid", cid);
        return map;
    }
}
