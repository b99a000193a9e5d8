package app.device;

import java.util.LinkedHashMap;
import java.util.Map;

import app.config.AppConfig;
import app.download.OpConfig;
import app.download.OpConfigLoader;
import app.functions.Action0;
import app.insets.AppPrefs;
import app.shield.TaskSyncJob;
import holder.AppContextHolder;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The app's value suppliers, one per mode: 6 the operation info (the stored attribution), 7 the API
 * token, 8 the registration (fetches the attribution again), 9 nothing (an end action), 16 and 17
 * the two shield keys.
 */
public final class DeviceInfoProvider implements Action0<Object> {
    public final int mode;

    public DeviceInfoProvider(int mode) {
        this.mode = mode;
    }

    public final Object provide() {
        return invoke();
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 6: {
                OpConfig config = OpConfigLoader.loadOpConfig();
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("channel", config.channel);
                info.put("data", config.data);
                return info;
            }
            case 7:
                return AppPrefs.getPrefs().getString("local_token", "");
            case 8:
                return BuildersKt.launch(AppContextHolder.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> new TaskSyncJob(2).invoke(scope, (Continuation) continuation));
            case 16:
                return AppConfig.shieldKeyA;
            case 17:
                return AppConfig.shieldKeyB;
            default:
                return Unit.INSTANCE;
        }
    }
}
