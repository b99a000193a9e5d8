/*
 * Turns an install-attribution callback into the result of a suspended coroutine. onInstall reads
 * the channel and JSON data from AppData, copies every top-level JSON key into an ordered map,
 * saves the non-empty pid, activity_invite and channel values to AppPrefs, and resumes with code
 * 0. onInstallFinish resumes with code -1 and the error text, but only when an error is passed.
 * Both methods return early once the continuation is no longer active, so the first resume wins
 * and later callbacks do nothing.
 */
package app.download;

import kotlinx.coroutines.CancellableContinuation;

import java.util.Iterator;

import org.json.JSONObject;

public final class ChengZiInstallListener extends com.chengzi.api.listener.AppInstallAdapter {
    public final CancellableContinuation<? super app.download.InstallResult> continuation;

    public ChengZiInstallListener(CancellableContinuation<? super app.download.InstallResult> cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public final void onInstall(com.chengzi.api.model.AppData appData) {
        String pid;
        String activityInvite;
        String agent;
        String data;
        boolean isActive;
        isActive = this.continuation.isActive();
        if (!isActive) {
            return;
        }
        agent = appData.getChannel();
        // A null channel becomes "", so the length checks, the log line and the result never see
        // null.
        String finalAgent = agent != null ? agent : "";
        data = appData.getData();
        String finalData = data != null ? data : "";

        java.util.Map dataMap = new java.util.LinkedHashMap();
        pid = "";
        activityInvite = "";
        try {
            // Empty data skips parsing entirely: the result carries an empty map, and pid and
            // activityInvite stay "".
            if (finalData.length() > 0) {
                JSONObject jsonObj = new JSONObject(finalData);
                Iterator keysIt = jsonObj.keys();
                while (keysIt.hasNext()) {
                    String key = (String) keysIt.next();
                    // opt returns values as JSON holds them, so nested objects stay JSONObject
                    // values rather than maps; LinkedHashMap keeps the key order the iterator
                    // gives.
                    dataMap.put(key, jsonObj.opt(key));
                }
                // Missing keys fall back to "". For example, data {"pid":"p1"} gives pid "p1" and
                // activityInvite "".
                pid = jsonObj.optString("pid", "");
                activityInvite = jsonObj.optString("activity_invite", "");
            }
        } catch (java.lang.Exception e)
        {
            // The message says parsing the attribution data failed. The method still goes on to
            // resume with code 0, and dataMap keeps any entries copied before the exception.
            app.log.AppLogger.error("解析归因 data 失败: " + e.getMessage());
            activityInvite = "";
        }

        boolean pidIsEmpty = false;
        if (pid.length() <= 0) {
        } else {
            // The flag is set only when the string has at least one character. An empty value
            // therefore never overwrites a value saved earlier under the same key.
            pidIsEmpty = true;
        }
        if (pidIsEmpty) {
            app.insets.AppPrefs.putString("open_install_pid", pid);
        }
        pidIsEmpty = false;
        if (activityInvite.length() <= 0) {
        } else {
            pidIsEmpty = true;
        }
        if (pidIsEmpty) {
            app.insets.AppPrefs.putString("open_install_activity_invite", activityInvite);
        }
        pidIsEmpty = false;
        if (finalAgent.length() <= 0) {
        } else {
            pidIsEmpty = true;
        }
        if (pidIsEmpty) {
            app.insets.AppPrefs.putString("open_install_agent", finalAgent);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("ChengZi onInstall pid: ");
        sb.append(pid);
        sb.append(", agent: ");
        sb.append(finalAgent);
        sb.append(", activityInvite: ");
        sb.append(activityInvite);
        app.log.AppLogger.info(sb.toString());

        // Code 0 with a null errorMsg is what marks a successful install result.
        this.continuation.resumeWith(new app.download.InstallResult(0, finalAgent, dataMap, null));
    }

    @Override
    public final void onInstallFinish(com.chengzi.api.model.AppData data, com.chengzi.api.model.Error error) {
        // The base adapter is called first, before the active check.
        super.onInstallFinish(data, error);
        boolean isActive = this.continuation.isActive();
        if (!isActive) {
            return;
        }
        // With a null error nothing is resumed here, which leaves onInstall to deliver the result.
        if (error != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("ChengZi onInstallFinish Error: ");
            sb.append(error);
            String msg = sb.toString();
            app.log.AppLogger.error(msg);

            // Code -1, an empty channel and an empty map mark failure; errorMsg carries the
            // error's toString.
            app.download.InstallResult result = new app.download.InstallResult(-1, "", java.util.Collections.emptyMap(), error.toString());
            this.continuation.resumeWith(result);
        }
    }
}
