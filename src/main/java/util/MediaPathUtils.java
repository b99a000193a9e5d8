package util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.utils.MediaUtils;

import bootstrap.AppBootstrap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.media.MediaItem;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

/**
 * Turns what the media picker returns into files the app can read (the log calls it
 * PictureSelectorPathHelper). Files that can only be reached through the content resolver are copied
 * into the cache folder {@value #PICK_DIR}; the uploads delete those copies when they are done.
 */
public final class MediaPathUtils {
    /** The cache folder of the copies; the uploads recognise the copies by this name in their path. */
    public static final String PICK_DIR = "picture_selector_pick";

    private MediaPathUtils() {
    }

    public static boolean isVideoMime(String mimeType) {
        return PictureMimeType.isHasVideo(mimeType);
    }

    public static boolean isAudioMime(String mimeType) {
        return PictureMimeType.isHasAudio(mimeType);
    }

    public static boolean isImageMime(String mimeType) {
        return PictureMimeType.isHasImage(mimeType);
    }

    /** Closes {@code closeable} after {@code cause} was thrown, keeping a close failure as suppressed. */
    public static void closeQuietly(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    /** Shows the message as a short toast (from any thread). */
    public static void showToast(ToastMessage message) {
        AppBootstrap.show(message.message);
    }

    /** True when the path names an existing, readable file. */
    public static boolean canRead(File file) {
        return file.exists() && file.isFile() && file.canRead();
    }

    /**
     * True when the app may open the path directly. Before scoped storage (API 29) every path may be
     * tried; from API 29 on only the app's own folders, unless the app still has legacy access to
     * shared storage (it asks for no all-files access: its manifest has no MANAGE_EXTERNAL_STORAGE).
     */
    public static boolean isReadable(Context context, String path) {
        if (Build.VERSION.SDK_INT < 29 || Environment.isExternalStorageLegacy()) {
            return true;
        }
        File externalFiles = context.getExternalFilesDir(null);
        File[] ownDirs = {
                context.getDataDir(),
                context.getCacheDir(),
                externalFiles != null ? externalFiles.getParentFile() : null,
                context.getExternalCacheDir()
        };
        for (File dir : ownDirs) {
            if (dir != null && isInside(path, dir)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The content Uri of a picked item: its own path when that already is one (as from Android 10),
     * else the MediaStore row of its id in the collection of its MIME type. Null without an id.
     */
    public static Uri buildUri(MediaItem item) {
        String itemUri = item.uri;
        if (itemUri != null && StringsKt.startsWith(itemUri, "content://", true)) {
            return Uri.parse(itemUri);
        }
        if (item.id <= 0L) {
            return null;
        }
        return Uri.parse(MediaUtils.getRealPathUri(item.id, item.thumbnailPath));
    }

    /**
     * Copies what the content Uri points to into the pick folder and returns the copy's path, or null
     * when it cannot be read. The copy keeps the item's display name where the provider gives one,
     * else it is named from the MIME type.
     */
    public static String queryPath(Context context, Uri uri, String mimeType) {
        File dir = new File(context.getCacheDir(), PICK_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        File target = new File(dir, System.nanoTime() + "_" + fileName(resolver, uri, mimeType));
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            target.delete();
            return null;
        }
    }

    private static boolean isInside(String path, File dir) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static String fileName(ContentResolver resolver, Uri uri, String mimeType) {
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            name = null;
        }
        if (name == null || StringsKt.isBlank(name)) {
            String extension = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
            name = extension != null ? "media." + extension : "media";
        }
        return name.replace(File.separatorChar, '_');
    }
}
