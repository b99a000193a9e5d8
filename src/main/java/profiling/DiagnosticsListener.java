package profiling;

import androidx.profileinstaller.ProfileInstaller;

/**
 * profileinstaller's {@link ProfileInstaller.DiagnosticsCallback} under the app's names: a
 * diagnostic goes to {@link #onDiagnostic()}, an install result to {@link #onResult(int, Object)}.
 */
public interface DiagnosticsListener extends ProfileInstaller.DiagnosticsCallback {
    void onDiagnostic();

    void onResult(int code, Object data);

    @Override
    default void onDiagnosticReceived(int code, Object data) {
        onDiagnostic();
    }

    @Override
    default void onResultReceived(int code, Object data) {
        onResult(code, data);
    }
}
