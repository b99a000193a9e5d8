package app.record;

import android.media.MediaRecorder;

import com.blankj.utilcode.util.SizeUtils;

import java.io.File;

/** The one voice recording in progress, and the app's dp-to-pixel conversion. */
public final class RecordingController {
    public static MediaRecorder recorder;
    public static boolean recording;
    public static File recordFile;

    /** Releases the recorder; with deleteFile, the recording's file goes too. */
    public static void release(boolean deleteFile) {
        MediaRecorder current = recorder;
        recorder = null;
        recording = false;
        if (current != null) {
            current.release();
        }
        if (deleteFile && recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }
    }

    /** Stops a running recording and keeps its file, or discards the file when cancel is set. */
    public static void stopRecording(boolean cancel) {
        MediaRecorder current = recorder;
        if (current != null && recording) {
            try {
                current.stop();
            } catch (RuntimeException e) {
                // a recording stopped too early has no data; its file stays empty
            }
        }
        release(cancel);
    }

    public static int dpToPx(float dp) {
        return SizeUtils.dp2px(dp);
    }
}
