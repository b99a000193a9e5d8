package holder;

import android.app.Application;
import android.content.Context;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import scope.AppScope;

/** The process-wide application and the scope its background jobs run in. */
public final class AppContextHolder {
    public static Application application;
    public static final AppScope scope =
            AppScope.of(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));

    public static Context getContext() {
        return application;
    }
}
