package com.video.xm.bridge.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import app.download.DownloadPaths;
import base.BaseActivity;

import kotlin.jvm.functions.Function2;

/**
 * Scans a code for the H5 page's "scan" message. The scanning itself is done by an installed
 * scanner app, started by its scan Intent; its result goes back through DownloadPaths.scanCallback
 * once, as (true, text) or (false, reason), and this screen closes.
 */
public final class ScanActivity extends BaseActivity {
    /** The scanner app's scan action, and the extra its result text comes in. */
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    private static final int REQUEST_SCAN = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created screen is still waiting for the scanner it started before.
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            deliver(false, "no scanner app");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        String text = data != null ? data.getStringExtra(EXTRA_SCAN_RESULT) : null;
        if (resultCode == RESULT_OK && text != null) {
            deliver(true, text);
        } else {
            deliver(false, "cancel");
        }
    }

    /** Hands the result to the pending callback (taken, so it is answered only once) and closes. */
    private void deliver(boolean success, String text) {
        Function2 callback = DownloadPaths.scanCallback;
        DownloadPaths.scanCallback = null;
        if (callback != null) {
            callback.invoke(success, text);
        }
        finish();
    }
}
