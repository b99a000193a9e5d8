/*
 * Rebuilds the saved operation config from the "opConfig" preference string. It also holds a
 * shared coroutine scope that runs on the IO dispatcher.
 */
package app.download;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Dispatchers;

import scope.AppScope;

public abstract class OpConfigLoader {
    public static final AppScope scope;

    static {
        CoroutineDispatcher baseDispatcher = Dispatchers.getDefault();
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        // A SupervisorJob lets one child coroutine fail without cancelling the other children of
        // the scope.
        CompletableJob job = kotlinx.coroutines.SupervisorKt.SupervisorJob(null);
        scope = AppScope.of(dispatcher.plus(job));
    }

    /**
     * For example, {"channel":"a","data":{"k":1}} gives OpConfig("a", {k=1}). A missing channel
     * gives "", and a missing data object gives an empty map. A null, empty or unparsable string
     * gives the default of "" and an empty map.
     */
    public static final OpConfig loadOpConfig() {
        String opConfigStr = app.insets.AppPrefs.getPrefs().getString("opConfig", "");
        Map emptyMap = java.util.Collections.emptyMap();
        boolean nullOrEmpty;
        if (opConfigStr != null) {
            if (opConfigStr.length() == 0) {
                nullOrEmpty = true;
            } else {
                nullOrEmpty = false;
            }
            if (!nullOrEmpty) {
                try {
                    JSONObject json = new JSONObject(opConfigStr);
                    String channel = json.optString("channel", "");
                    // optJSONObject returns null when "data" is absent or is not an object, such
                    // as an array; the config then gets an empty map.
                    JSONObject dataObj = json.optJSONObject("data");
                    Map dataMap = new LinkedHashMap();
                    if (dataObj != null) {
                        Iterator keys = dataObj.keys();
                        if (keys != null) {
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                // Nested values are copied as JSON holds them, and the
                                // LinkedHashMap keeps the iterator's key order.
                                dataMap.put(key, dataObj.opt(key));
                            }
                        }
                    }
                    return new OpConfig(channel, dataMap);
                } catch (Exception e) {
                    // A malformed config falls back to the empty default below.
                }
            }
        }
        String defaultChannel = "";
        Map defaultData = emptyMap;
        return new OpConfig(defaultChannel, defaultData);
    }
}
