/*
 * Handles three web-bridge events for a WebView, chosen by the type given to the constructor. Type
 * 0 receives a permission result and, when granted, starts a new microphone recording into a fresh
 * file in the app cache. It stores the file, recorder and recording state in RecordingController
 * and tells the page appStartRecord. Type 1 reports an upload error as an empty appEndRecord. Any
 * other type forwards a transfer's percent and speed as anchorMaterialProgress.
 */
package web.bridge;

import android.media.MediaRecorder;
import android.os.Build;
import android.webkit.WebView;

import app.compat.RecorderFactory;
import holder.AppContextHolder;
import app.log.AppLogger;
import app.record.RecordingController;
import app.upload.BridgeResponder;
import app.upload.TransferProgress;

import java.io.File;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.collections.MapsKt;

public final class BridgeRecordCallback implements functions.Invokable {
    public final int type;
    public final WebView webView;

    public BridgeRecordCallback(WebView webView, int type) {
        this.type = type;
        this.webView = webView;
    }

    @Override
    public final Object invoke(Object object) {
        switch (type) {
            case 0:
                {
                    WebView webView = this.webView;
                    // A denied permission returns without starting a recording or replying to the
                    // page.
                    if ((Boolean) object) {
                        // Any earlier recorder is released before a new one is made.
                        RecordingController.release(true);
                        try {
                            File cacheDir = AppContextHolder.getContext().getCacheDir();
                            File directory = new File(cacheDir, "bridge_audio");
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            // Named by the current millisecond time, for example voice_1000.m4a,
                            // so each start gets its own file.
                            String fileName = "voice_" + System.currentTimeMillis() + ".m4a";
                            // The file is stored in RecordingController before recording starts,
                            // so other code can find it when the recording ends.
                            File outputFile = RecordingController.recordFile = new File(directory, fileName);
                            MediaRecorder recorder;
                            if (Build.VERSION.SDK_INT >= 31) {
                                recorder = RecorderFactory.create(AppContextHolder.getContext());
                            } else {
                                recorder = new MediaRecorder();
                            }
                            // Stored at once, so a failed start below can release it.
                            RecordingController.recorder = recorder;
                            // MediaRecorder needs this order: audio source, output format,
                            // encoder, output file, then prepare and start. Changing it makes the
                            // recorder throw an illegal state error.
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            recorder.setOutputFile(outputFile.getAbsolutePath());
                            recorder.prepare();
                            recorder.start();
                            RecordingController.recording = true;
                            BridgeResponder.respond(webView, "appStartRecord", null, null, null, null, null, 124);
                        } catch (Exception e) {
                            // A failed start is logged and released, and the page gets an
                            // appStartRecord reply with code 0.
                            AppLogger.error(e, "BridgeAudioRecorder start failed");
                            RecordingController.release(true);
                            String message = e.getMessage();
                            // A null exception message is replaced by "start record failed" in
                            // both the log and the msg field sent to the page.
                            AppLogger.log("appStartRecord error: ".concat(message == null ? "start record failed" : message));
                            BridgeResponder.respond(webView, "appStartRecord", null, 0, null, null, MapsKt.mapOf(new Pair("msg", message == null ? "start record failed" : message)), 52);
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    WebView webView = this.webView;
                    // Used by BridgeFileCallback as the upload's error handler. The page gets an
                    // empty appEndRecord result.
                    String error = (String) object;
                    AppLogger.log("appEndRecord upload error: ".concat(error));
                    BridgeResponder.respond(webView, "appEndRecord", "", null, null, null, null, 120);
                    break;
                }
            default:
                {
                    WebView webView = this.webView;
                    Pair[] pairs = new Pair[2];
                    // percent and speed are passed through as they are, including null values, in
                    // a two-entry map.
                    TransferProgress progress = (TransferProgress) object;
                    Integer percent = progress.percent;
                    pairs[0] = new Pair("percent", percent);
                    String speed = progress.speed;
                    pairs[1] = new Pair("speed", speed);
                    BridgeResponder.respond(webView, "anchorMaterialProgress", null, null, null, null, MapsKt.mapOf(pairs), 60);
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
