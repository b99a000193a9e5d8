/*
 * Runs one of two file jobs as a coroutine block, chosen by mode. Mode 0 reads a video's duration
 * and first frame, saves the frame as a JPEG in the cache and returns a CompressResult; any other
 * mode deletes the file and returns Unit. invoke first calls create to get a fresh task bound to
 * the given continuation, then runs that task's invokeSuspend.
 */
package app.upload;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import holder.AppContextHolder;

import kotlinx.coroutines.CoroutineScope;

import closeables.Closeables;

import continuations.LambdaContinuation;

import core.VoidResult;

import kotlin.coroutines.Continuation;

import errors.ErrorReporter;

import functions.Invokable2;

import java.io.File;
import java.io.FileOutputStream;

import app.log.AppLogger;

import text.StringParsing;

public final class CoverExtractionTask extends LambdaContinuation implements Invokable2<Object, Object, Object> {
    /**
     * 0 selects metadata extraction and any other value selects deletion; create keeps 0 as 0 and
     * turns any other value into 1.
     */
    public final int mode;
    public final File file;

    public CoverExtractionTask(File file, Continuation continuation, int mode) {
        super(continuation);
        this.mode = mode;
        this.file = file;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        int mode = this.mode;
        CoroutineScope taskScope = (CoroutineScope) scope;
        Continuation resumable = (Continuation) continuation;
        switch (mode) {
            case 0:
                // Mode 0 hands back the CompressResult produced by invokeSuspend.
                return ((CoverExtractionTask) create(taskScope, resumable)).invokeSuspend(VoidResult.INSTANCE);
            default:
                // Other modes run the deletion and return Unit whatever invokeSuspend gives back.
                CoverExtractionTask task = (CoverExtractionTask) create(taskScope, resumable);
                kotlin.Unit done = VoidResult.INSTANCE;
                task.invokeSuspend(done);
                return done;
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.mode) {
            case 0:
                return new CoverExtractionTask(this.file, continuation, 0);
        }
        return new CoverExtractionTask(this.file, continuation, 1);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.mode) {
            case 0: {
                ErrorReporter.throwOnFailure(result);
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                CompressResult compressResult;
                try {
                    try {
                        mediaMetadataRetriever.setDataSource(this.file.getAbsolutePath());
                        String extractMetadata = mediaMetadataRetriever.extractMetadata(9);
                        Long parsedDuration;
                        long longValue;
                        // A missing or non-numeric value falls back to 0. The number is read as
                        // milliseconds, so 90500 becomes 90.5 seconds.
                        if (extractMetadata != null && (parsedDuration = StringParsing.toLongOrNull(extractMetadata)) != null) {
                            longValue = parsedDuration;
                        } else {
                            longValue = 0L;
                        }
                        double durationSeconds = longValue / 1000.0d;
                        Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(0L, 2);
                        File coverFile = null;
                        // Without a frame, coverFile stays null and the result carries only the
                        // duration.
                        if (frameAtTime != null) {
                            try {
                                File coverDir = new File(AppContextHolder.getContext().getCacheDir(), "bridge_media");
                                if (!coverDir.exists()) {
                                    coverDir.mkdirs();
                                }
                                // The millisecond timestamp keeps file names apart across
                                // extractions made at different moments.
                                coverFile = new File(coverDir, "cover_" + System.currentTimeMillis() + ".jpg");
                                FileOutputStream fileOutputStream = new FileOutputStream(coverFile);
                                try {
                                    frameAtTime.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                                } catch (Throwable writeError) {
                                    Closeables.closeFinally(fileOutputStream, writeError);
                                    throw writeError;
                                }
                                fileOutputStream.close();
                            } finally {
                                // The bitmap is recycled whether or not the JPEG was written.
                                frameAtTime.recycle();
                            }
                        }
                        compressResult = new CompressResult(coverFile, durationSeconds);
                    } catch (Exception e) {
                        AppLogger.debug("extractVideoMeta fail: " + e.getMessage());
                        compressResult = new CompressResult(null, 0.0d);
                    }
                } finally {
                    try {
                        // release runs on every path; a failure here goes to ErrorReporter.capture
                        // and does not replace the result.
                        mediaMetadataRetriever.release();
                    } catch (Throwable releaseError) {
                        ErrorReporter.capture(releaseError);
                    }
                }
                return compressResult;
            }
            default:
                ErrorReporter.throwOnFailure(result);
                // A null file, a missing file or an exception from delete all end in Unit without
                // a report.
                File target = this.file;
                if (target != null) {
                    try {
                        if (target.exists()) {
                            target.delete();
                        }
                    } catch (Exception ignored) {
                    }
                }
                return VoidResult.INSTANCE;
        }
    }
}
