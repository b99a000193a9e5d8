/*
 * A single-argument callback bound to MainActivity. Mode 0 takes a route and builds the URL of the
 * locally served H5 page. It draws on the local server's base address, saved preferences and the
 * API host, then runs a DeferredAction carrying that URL on the UI thread. Any other mode shows a
 * non-cancelable alert whose message is the argument and whose positive button uses a
 * DialogDismissListener. Both paths return NoResult.INSTANCE.
 */
package app.ui;

import android.app.Activity;


import app.alert.DialogParams;
import app.config.AppConfig;
import app.core.NoResult;
import app.dialog.DialogBuilder;
import app.functions.Action1;
import app.insets.AppPrefs;
import app.range.TextMatch;
import app.range.TextOps;
import app.download.ServerStarter;
import app.support.DeferredAction;
import app.checks.Checks;

import com.video.xm.MainActivity;

public final class ActivityUrlHandler implements Action1 {

    public final int mode;
    public final MainActivity activity;

    public ActivityUrlHandler(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.mode) {
            case 0:
                Activity activity = this.activity;
                String str = (String) arg;
                int flag = MainActivity.DEFAULT_FLAG;
                Checks.checkParameter(str, "url");
                // Build the local H5 page address with version, token, host and route.
                String baseUrl = TextOps.removeSuffix(
                        TextOps.removeSuffix(
                                TextMatch.replace(ServerStarter.baseUrl, "127.0.0.1", "localhost"),
                                "/index.html"),
                        "/");
                String h5Version = AppPrefs.get().getString("key_h5_version", null);
                String validVersion = baseUrl + "/index.html?h5Version=" + (h5Version == null ? "" : h5Version);
                // A blank AppConfig.apiHost is filled from the cached host and written back for
                // later calls; if the cache is empty too, the host stays empty.
                if (TextOps.isBlank(AppConfig.apiHost)) {
                    String ipHost = AppPrefs.get().getString("cache_api_host", "");
                    AppConfig.apiHost = ipHost == null ? "" : ipHost;
                }
                String apiHost = AppConfig.apiHost;
                String string = AppPrefs.get().getString("local_token", "");
                if (string == null) {
                    string = "";
                }
                // validVersion always holds "?" from the h5Version query, so paramSymbol comes out
                // as "&".
                String paramSymbol = TextOps.contains(validVersion, "?", false) ? "&" : "?";
                // An empty token leaves the token parameter out entirely instead of sending
                // "token=".
                String tokenParam = string.length() > 0 ? "&token=".concat(string) : "";
                // Example: route "/home" with token t and host h ends in
                // "?h5Version=v2&sourceType=app&token=t&host=h&cid=95#/home"; stripping the
                // leading slash keeps a single slash after "#".
                String finalUrl = String.join("",
                        new StringBuilder().append(validVersion).append(paramSymbol).append("sourceType=app")
                                .append(tokenParam).append("&host="),
                        apiHost,
                        "&cid=95")
                        + "#/"
                        + TextOps.removePrefix(str, "/");
                // runOnUiThread runs the action at once when already on the UI thread and posts it
                // otherwise, so this handler may be called from any thread.
                activity.runOnUiThread(new DeferredAction(activity, 6, finalUrl));
                break;
            default:
                MainActivity mainActivity = this.activity;
                String str2 = (String) arg;
                DialogBuilder builder = new DialogBuilder(mainActivity);
                DialogParams params = (DialogParams) builder.params;
                params.title = "提示";
                params.message = str2;
                params.cancelable = false;
                DialogDismissListener dismissListener = new DialogDismissListener();
                params.positiveText = "确定";
                params.positiveListener = dismissListener;
                builder.create().show();
                break;
        }
        return NoResult.INSTANCE;
    }
}
