/*
 * Colours the status and navigation bars and requests light or dark status icons in a way chosen
 * by ROM: MIUI is detected by a getprop version code, Flyme by Build.DISPLAY, and anything else
 * uses decor-view visibility flags. setStatusBarColors clears translucency, calls
 * setDarkStatusIcon, then paints both bars. setDarkStatusIcon probes the ROM once and caches the
 * class in the static cachedMiuiVersion, which every caller shares. When vendor reflection fails,
 * it falls back to applyDarkIconsFallback.
 */
package app.statusbar;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public abstract class StatusBarHelper {
    public static final String[] knownBrands = {"samsung"};
    // Cached ROM type: 1 = MIUI, 2 = Flyme, 3 = other
    public static Integer cachedMiuiVersion;

    /**
     * Must run before the content view is set: requestFeature(1), Window.FEATURE_NO_TITLE, throws
     * after that, and the catch then skips every later step.
     */
    public static void setStatusBarColors(Activity activity, int statusBarColor, int navigationBarColor) {
        try {
            Window window = activity.getWindow();
            window.requestFeature(1);
            // Translucent bar flags would override the colours set below, and those colours only
            // take effect while the system-bar-backgrounds flag is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // enableFallback is true only for a transparent colour (0). On the generic path that
            // gives visibility 1280, laying content under the bar, and any other colour gives 0.
            setDarkStatusIcon(activity, false, false, statusBarColor == 0);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(navigationBarColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 256 is SYSTEM_UI_FLAG_LAYOUT_STABLE and 1280 adds SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.
     * darkStatusBar with autoAdjustLayout sets 256, darkStatusBar alone leaves visibility
     * untouched, and a light bar sets 1280 either way.
     */
    public static void applyDecorViewVisibility(Activity activity, boolean darkStatusBar, boolean autoAdjustLayout) {
        if (darkStatusBar) {
            if (autoAdjustLayout) {
                activity.getWindow().getDecorView().setSystemUiVisibility(256);
            }
        } else if (!autoAdjustLayout) {
            activity.getWindow().getDecorView().setSystemUiVisibility(1280);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(1280);
        }
    }

    /**
     * ROM class 1 means MIUI version code 4 or more, 2 means Flyme 4 or more, and 3 means anything
     * else. A missing or unparsable version code counts as 0.
     */
    public static void setDarkStatusIcon(Activity activity, boolean darkStatusBar, boolean autoAdjustLayout,
            boolean enableFallback) {
        int row;
        if (cachedMiuiVersion != null) {
            row = cachedMiuiVersion;
        } else {
            String miuiVersionString = StatusBarHelper.getMiuiVersionCode();
            int miuiVersion = 0;
            if (!android.text.TextUtils.isEmpty(miuiVersionString)) {
                try {
                    miuiVersion = Integer.parseInt(miuiVersionString);
                }
                catch (Exception e){
                    e.printStackTrace();
                    miuiVersion = 0;
                }
            }
            if(miuiVersion >= 4){
                row = 1;
            }
            else if(getFlymeVersion() >= 4){
                row = 2;
            }
            else{
                row = 3;
            }
            cachedMiuiVersion = row;
        }


        switch (row) {
            case 1:
                // The cache holds only the class, so each call on MIUI runs getprop again for the
                // exact version.
                String miuiVersionString = StatusBarHelper.getMiuiVersionCode();
                int miuiVersion4 = 0;

                if(!android.text.TextUtils.isEmpty(miuiVersionString)){
                    try{
                        miuiVersion4 = Integer.parseInt(miuiVersionString);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        miuiVersion4 = 0;
                    }
                }

                // MIUI code 7 and later use the generic path. Older versions set the MIUI extra
                // flag by reflection and fall back if the class, field or method is missing.
                if(miuiVersion4 >= 7){
                    applyDarkIconsFallback(activity, darkStatusBar, autoAdjustLayout, enableFallback);
                }
                else{
                    StatusBarHelper.applyDecorViewVisibility(activity, darkStatusBar, autoAdjustLayout);
                    Class<?> clazz = activity.getWindow().getClass();

                    try {
                        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                        int darkModeFlag = field.getInt(layoutParams);
                        Method extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                        // Clears the dark mode flag (value 0 under the dark mode mask)
                        extraFlagField.invoke(activity.getWindow(), 0, darkModeFlag);
                    } catch (Exception e) {
                        applyDarkIconsFallback(activity, darkStatusBar, autoAdjustLayout, enableFallback);
                    }
                }
                break;
            case 2:
                applyDecorViewVisibility(activity, darkStatusBar, autoAdjustLayout);
                try {
                    // Clears the dark-icon bit in the hidden meizuFlags field and writes the
                    // attributes back. A value of 0b1010 with bit 0b0010 becomes 0b1000, so the
                    // other bits are kept.
                    WindowManager.LayoutParams winParams = activity.getWindow().getAttributes();
                    Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                    Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                    darkFlag.setAccessible(true);
                    meizuFlags.setAccessible(true);
                    int bit = darkFlag.getInt(null);
                    int value = meizuFlags.getInt(winParams);

                    value &= ~bit;
                    meizuFlags.setInt(winParams, value);

                    activity.getWindow().setAttributes(winParams);

                    int meizuVersion = StatusBarHelper.getFlymeVersion();
                    // Flyme 7 or later also applies the generic flags after the vendor bit.
                    if (meizuVersion >= 7) {
                        applyDarkIconsFallback(activity, darkStatusBar, autoAdjustLayout, enableFallback);
                    }
                } catch (Exception e) {
                    applyDarkIconsFallback(activity, darkStatusBar, autoAdjustLayout, enableFallback);
                }
                break;
            case 3:
                applyDarkIconsFallback(activity, darkStatusBar, autoAdjustLayout, enableFallback);
                break;
        }

    }

    /**
     * Returns the first line getprop prints for the MIUI version code, or null when the process
     * cannot be started or read. The output may also hold no line, which also gives null.
     */
    public static String getMiuiVersionCode() {
        String versionCode = null;
        java.lang.Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.code");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            versionCode = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException e) {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // destroy() also closes the process's streams.
            if (process != null) {
                process.destroy();
            }
        }
        return versionCode;
    }

    /**
     * Returns the Flyme major version from Build.DISPLAY, or 0 when Flyme is absent or the kept
     * character is not a digit.
     */
    public static int getFlymeVersion() {
        final String sysVersion = Build.DISPLAY;
        if (!TextUtils.isEmpty(sysVersion) && sysVersion.contains("Flyme")) {
            String regStr = sysVersion.replaceAll("Flyme", "").replaceAll("OS", "").replaceAll(" ", "").substring(0, 1);
            String pattern = "^[-\\+]?[\\d]+$";
            boolean cache = Pattern.compile(pattern).matcher(regStr).matches();
            if (cache) {
                return Integer.parseInt(regStr);
            }
        }

        return 0;
    }

    /**
     * With enableFallback the mapping matches applyDecorViewVisibility. Without it, visibility is
     * reset to 0, dropping any layout flags set before. Exceptions are swallowed.
     */
    public static void applyDarkIconsFallback(Activity activity, boolean darkStatusBar, boolean autoAdjustLayout,
            boolean enableFallback) {
        try {
            if (enableFallback) {
                Window window = activity.getWindow();
                if (darkStatusBar) {
                    if (autoAdjustLayout) {
                        window.getDecorView().setSystemUiVisibility(256);
                    }
                } else if (!autoAdjustLayout) {
                    window.getDecorView().setSystemUiVisibility(1280);
                } else {
                    window.getDecorView().setSystemUiVisibility(1280);
                }
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(0);
            }
        } catch (Exception e) {
        }

    }
}
