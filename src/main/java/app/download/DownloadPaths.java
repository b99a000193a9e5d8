package app.download;

import app.device.DeviceInfoProvider;

// Two lazily computed strings, each supplied by its provider on first access.
public final class DownloadPaths {
    public static final u5.g_2 keyA;
    public static final u5.g_2 keyB;

    static {
        // getKeyA and getKeyB cast the result to String, so each provider must yield a String or a
        // ClassCastException follows.
        DeviceInfoProvider callbackA = new DeviceInfoProvider(16);
        keyA = new u5.g_2(callbackA);

        DeviceInfoProvider callbackB = new DeviceInfoProvider(17);
        keyB = new u5.g_2(callbackB);
    }

    public static final String getKeyA() {
        return (String) keyA.a();
    }

    public static final String getKeyB() {
        return (String) keyB.a();
    }
}
