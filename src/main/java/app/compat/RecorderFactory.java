package app.compat;

import android.content.Context;
import android.media.MediaRecorder;

/** Creates recorders the API 31 way, bound to a context (the no-argument constructor is deprecated from 31). */
public final class RecorderFactory {
    private RecorderFactory() {
    }

    public static MediaRecorder create(Context context) {
        return new MediaRecorder(context);
    }
}
