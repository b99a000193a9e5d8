// STAND-IN for the ChengZi attribution SDK (com.chengzi.api), which is not available here. Only the
// members the app calls exist; they are written from the app's calls, not from the real SDK.
package com.chengzi.api.listener;

import com.chengzi.api.model.AppData;
import com.chengzi.api.model.Error;

/**
 * Receives the result of {@code ChengZi.getInstall}. The SDK reports every request once through
 * {@link #onInstallFinish}: with the data and a null error on success, with a null data and the
 * error on failure. This adapter hands a successful result on to {@link #onInstall}.
 */
public abstract class AppInstallAdapter {
    /** The attribution of this install, on success. */
    public abstract void onInstall(AppData appData);

    /** The end of a request; called on the SDK's worker thread. */
    public void onInstallFinish(AppData appData, Error error) {
        if (error == null && appData != null) {
            onInstall(appData);
        }
    }
}
