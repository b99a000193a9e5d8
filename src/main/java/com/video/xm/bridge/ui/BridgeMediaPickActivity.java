/*
 * Opens a media picker when created and turns the picked items into readable file paths for
 * BridgeResponder. onCreate reads four extra-backed suppliers to choose image mode 1 or video mode
 * 2. From the single-select flag it then either adds a PickerFragment over the content view or
 * starts PictureSelectorSupporterActivity. Both routes queue a SelectorConfig on SelectorProviders
 * and set a MediaPickParams as its result listener. returnSelectedPaths resolves each MediaItem
 * through direct file checks and MediaStore lookups, drops items that fail, and for video drops
 * those that are not mp4 or are too large. It then calls BridgeResponder.respond once, with the
 * capped list or an empty result, and finishes the activity.
 */
package com.video.xm.bridge.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.luck.picture.lib.config.SelectorProviders;

import collections.CollectionUtils;
import collections.ListUtils;
import collections.SourceTags;

import com.fzksmsnh.skammn2.R;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;

import base.BaseActivity;

import guard.PickerGuard;

import lazy.AppStorageSpec;
import kotlin.Result;

import app.ui.ActivityCallbacks;

import app.log.AppLogger;

import app.media.MediaItem;

import app.ui2.MediaPickParams;
import app.ui2.PickActivityExtraProvider;

import com.luck.picture.lib.config.SelectorConfig;

import app.upload.BridgeResponder;

import errors.ErrorReporter;

import screen.PickerFragment;

import app.download.DownloadPaths;
import text.TextUtils;

import util.MediaPathUtils;
import util.ToastMessage;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The four AppStorageSpec values are read with get() and cast at each use, so each must yield the
 * type its caller expects: a Number for the count, a Boolean for the two flags, and a value
 * compared with "video" for the mode.
 */
public final class BridgeMediaPickActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;

    public final AppStorageSpec imageEngineSupplier;
    public final AppStorageSpec maxSelectCountSupplier;
    public final AppStorageSpec singleSelectSupplier;
    public final AppStorageSpec previewEnabledSupplier;
    public final ActivityCallbacks lifecycleCallbacks;

    public BridgeMediaPickActivity() {
        super();
        // The four suppliers differ only in the index passed to PickActivityExtraProvider, so that
        // index decides which value each field yields.
        this.imageEngineSupplier = new AppStorageSpec(new PickActivityExtraProvider(this, 0));
        this.maxSelectCountSupplier = new AppStorageSpec(new PickActivityExtraProvider(this, 1));
        this.singleSelectSupplier = new AppStorageSpec(new PickActivityExtraProvider(this, 2));
        this.previewEnabledSupplier = new AppStorageSpec(new PickActivityExtraProvider(this, 3));
        // Built once in the constructor so that onCreate registers and onDestroy unregisters the
        // same instance with the Application.
        this.lifecycleCallbacks = new ActivityCallbacks(1);
    }

    /**
     * Unboxes through Number, so any boxed numeric type works; a null or non-numeric value throws
     * at the cast or the unboxing. It serves both as the multi-select limit and as the cap on
     * returned image paths.
     */
    public final int getMaxSelectCount() {
        return ((Number) this.maxSelectCountSupplier.get()).intValue();
    }

    /**
     * Adds a PickerFragment over android.R.id.content with a camera-only SelectorConfig; mode 2
     * counts as video. When PickerGuard.isBlocked() is true nothing is shown, though the config
     * has already been queued.
     */
    public final void openPickerFragment(int mode) {
        boolean isVideo = (mode == 2);
        // The activity is read back from this SoftReference before use; a cleared reference leads
        // to the "Activity cannot be null" exception below.
        SoftReference activity = new SoftReference<>(this);
        SoftReference<Fragment> fragment = new SoftReference<>(null);
        SelectorConfig config = new SelectorConfig();
        // The config is queued before its fields are set, so the queued object is the same one
        // configured in the lines that follow.
        SelectorProviders.getInstance().addSelectorConfigQueue(config);
        config.chooseMode = mode;
        config.isOnlyCamera = true;
        config.isDisplayTimeAxis = false;
        config.isPreviewFullScreenMode = false;
        config.isPreviewZoomEffect = false;
        // Camera output goes to the app-specific Pictures directory; when getExternalFilesDir
        // returns null, outPutCameraDir keeps its default.
        File externalDir = this.getExternalFilesDir("Pictures");
        if (externalDir != null) {
            String dir = externalDir.getAbsolutePath();
            if (dir != null) {
                config.outPutCameraDir = dir;
            }
        }
        if (isVideo) {
            // Integer.MAX_VALUE removes any practical limit on recording length in video mode.
            config.recordVideoMaxSecond = Integer.MAX_VALUE;
        }
        // Built with isVideo and flag 0, while launchPickerActivity passes its single flag and 1
        // instead.
        MediaPickParams resultListener = new MediaPickParams(this, isVideo, 0);
        if (!PickerGuard.isBlocked()) {
            Activity activityObj = (Activity) activity.get();
            if (activityObj != null) {
                config.isResultListenerBack = true;
                config.onResultCallListener = resultListener;
                FragmentActivity appCompat = null;
                // Only a FragmentActivity supplies a support FragmentManager; any other Activity
                // leaves the manager null and throws below.
                if (activityObj instanceof FragmentActivity) {
                    appCompat = (FragmentActivity) activityObj;
                }
                FragmentManager fragmentManager = appCompat != null ? appCompat.getSupportFragmentManager() : null;
                if (fragmentManager == null) {
                    throw new NullPointerException("FragmentManager cannot be null");
                }
                // Tag "a" names the picker fragment; an existing one under that tag is removed
                // first, so repeated calls do not stack copies.
                String tag = "a";
                Fragment existing = fragmentManager.findFragmentByTag(tag);
                if (existing != null) {
                    FragmentManager manager = fragmentManager;
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(existing);
                    // commitAllowingStateLoss lets this run even after state has been saved, at
                    // the cost of the change being dropped if the activity is later restored.
                    transaction.commitAllowingStateLoss();
                }
                PickerFragment fragmentObj = new PickerFragment();
                FragmentManager manager = fragmentManager;
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(android.R.id.content, fragmentObj, tag);
                // Adding under the same tag to the back stack lets Back pop the fragment off.
                transaction.addToBackStack(tag);
                transaction.commitAllowingStateLoss();
            } else {
                throw new NullPointerException("Activity cannot be null");
            }
        }
    }

    /**
     * Starts PictureSelectorSupporterActivity with a config queued on SelectorProviders. When
     * single is true, selection is capped at 1 and the query is restricted to video/mp4 with a
     * size ceiling. Nothing is launched when PickerGuard.isBlocked() is true.
     */
    public final void launchPickerActivity(int mode, boolean single) {
        SoftReference activity = new SoftReference<>(this);
        SoftReference<Fragment> fragment = new SoftReference<>(null);
        SelectorConfig config = new SelectorConfig();
        SelectorProviders.getInstance().addSelectorConfigQueue(config);
        config.chooseMode = mode;
        // In mode 2 maxVideoSelectNum is forced to 0; other modes keep the config's own default.
        config.maxVideoSelectNum = (mode == 2) ? 0 : config.maxVideoSelectNum;
        config.imageEngine = BridgeResponder.imageEngine;
        int selectionLimit = single ? 1 : this.getMaxSelectCount();
        // selectionMode 1 forces a limit of 1. Otherwise single gives 1 and multi-select uses
        // getMaxSelectCount(); for example, single=false with a count of 9 gives 9.
        config.maxSelectNum = (config.selectionMode == 1) ? 1 : selectionLimit;
        // Must yield a Boolean, which decides whether the picker shows a camera entry; null would
        // throw on unboxing.
        config.isDisplayCamera = (Boolean) this.previewEnabledSupplier.get();
        File externalDir = this.getExternalFilesDir("Pictures");
        if (externalDir != null) {
            String dir = externalDir.getAbsolutePath();
            if (dir != null) {
                config.outPutCameraDir = dir;
            }
        }
        if (single) {
            config.recordVideoMaxSecond = Integer.MAX_VALUE;
            // The single MIME type is run through the video, audio and image checks in that order.
            // It is added to queryOnlyList at most once, by whichever check accepts it first, and
            // is not added if none accepts it.
            String[] videoTypes = new String[]{"video/mp4"};
            String mime = videoTypes[0];
            if (MediaPathUtils.isVideoMime(mime)) {
                if (!config.queryOnlyList.contains(mime)) {
                    config.queryOnlyList.add(mime);
                }
            } else {
                if (MediaPathUtils.isAudioMime(mime)) {
                    if (!config.queryOnlyList.contains(mime)) {
                        config.queryOnlyList.add(mime);
                    }
                } else {
                    if (MediaPathUtils.isImageMime(mime)) {
                        if (!config.queryOnlyList.contains(mime)) {
                            config.queryOnlyList.add(mime);
                        }
                    }
                }
            }
            // 209715200 bytes is 200 × 1024 × 1024. Files at or above it are filtered out and the
            // selectable maximum sits one byte below, which lines up with the size check in
            // returnSelectedPaths.
            config.filterMaxFileSize = 209715200L;
            config.selectMaxFileSize = 209715199L;
        }

        MediaPickParams resultListener = new MediaPickParams(this, single, 1);
        if (!PickerGuard.isBlocked()) {
            Activity activityObj = (Activity) activity.get();
            if (activityObj == null) {
                throw new NullPointerException("Activity cannot be null");
            }
            config.isResultListenerBack = true;
            config.onResultCallListener = resultListener;
            // Every mode except 3 needs an image engine, so a null BridgeResponder.imageEngine
            // throws here once the guard check has passed.
            if (config.imageEngine == null && config.chooseMode != 3) {
                throw new NullPointerException("imageEngine is null,Please implement ImageEngine");
            }
            // The intent carries no extras.
            Intent launchIntent = new Intent(activityObj, PictureSelectorSupporterActivity.class);
            activityObj.startActivity(launchIntent);
            config.selectorStyle.getWindowAnimationStyle();
            // The app's enter and fade-in animations replace the default transition into the
            // picker.
            activityObj.overridePendingTransition(R.anim.ps_anim_enter, R.anim.ps_anim_fade_in);
        }
    }

    /**
     * Registers the lifecycle callbacks, then picks a route. A value of "video" selects mode 2 and
     * anything else, null included, selects mode 1. A single-select value of true opens the
     * fragment and false starts the picker activity. For example, "video" with single false calls
     * launchPickerActivity(2, true), so that route also applies the one-mp4 restriction.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        boolean isVideo = Objects.equals(this.imageEngineSupplier.get(), "video");
        AppStorageSpec singleSelectSupplier = this.singleSelectSupplier;
        if (isVideo) {
            // singleSelectSupplier must yield a Boolean; a null would throw on unboxing.
            if (((Boolean) singleSelectSupplier.get()).booleanValue()) {
                this.openPickerFragment(2);
            } else {
                this.launchPickerActivity(2, true);
            }
        } else if (((Boolean) singleSelectSupplier.get()).booleanValue()) {
            this.openPickerFragment(1);
        } else {
            this.launchPickerActivity(1, false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the instance registered in onCreate, so the Application stops referencing this
        // activity's callbacks.
        this.getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    /**
     * Resolves each picked MediaItem to a path in three passes. First fallbackTitle, title and
     * customLabel are tried as direct files. Then the item's own URI is queried. Then each
     * distinct name is tried as a content URI, file URI or plain path. Unresolved items are logged
     * and skipped, and video items must be mp4 and under 209715200 bytes. It ends with a single
     * respond call and finish().
     */
    public static final void returnSelectedPaths(
            BridgeMediaPickActivity activity,
            ArrayList selections,
            boolean isVideo) {
        ArrayList<String> paths = new ArrayList<>();
        int count = selections.size();
        for (int index = 0; index < count; index++) {
            MediaItem mediaItem = (MediaItem) selections.get(index);
            String path = null;
            // Null entries are skipped silently, with neither a warning nor a toast.
            if (mediaItem != null) {
                List namesOrPaths = CollectionUtils.asList(new String[]{mediaItem.fallbackTitle, mediaItem.title, mediaItem.customLabel});
                for (Object name : namesOrPaths) {
                    if (name != null) {
                        String normalized = TextUtils.trim((String) name).toString();
                        if (normalized.length() > 0) {
                            String candidatePath = normalized;
                            if (DownloadPaths.startsWith(normalized, "file://", true)) {
                                // Names are trimmed and blank ones ignored before any prefix or
                                // file check.
                                candidatePath = Uri.parse(normalized).getPath();
                                if (candidatePath == null) {
                                    candidatePath = "";
                                }
                            }
                            if (candidatePath.length() != 0) {
                                File file = new File(candidatePath);
                                // Both checks must pass: isReadable with the activity context, and
                                // canRead on the File.
                                if (MediaPathUtils.isReadable(activity, candidatePath) && MediaPathUtils.canRead(file)) {
                                    path = candidatePath;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (path == null) {
                    // Second pass: queryPath on a URI built from the item itself, with
                    // thumbnailPath passed along.
                    Uri uri = MediaPathUtils.buildUri(mediaItem);
                    if (uri != null) {
                        path = MediaPathUtils.queryPath(activity, uri, mediaItem.thumbnailPath);
                    }

                    if (path == null) {
                        // LinkedHashSet keeps the field order while dropping duplicate strings, so
                        // the same name is not resolved twice; blank values never enter it.
                        LinkedHashSet candidates = new LinkedHashSet();
                        List rawNames = CollectionUtils.asList(new String[]{mediaItem.getResolveDisplayName(), mediaItem.path, mediaItem.uri, mediaItem.alias});
                        for (Object name : rawNames) {
                            if (name != null) {
                                String normalized = TextUtils.trim((String) name).toString();
                                if (normalized.length() <= 0) {
                                    normalized = null;
                                }
                                if (normalized != null) {
                                    candidates.add(normalized);
                                }
                            }
                        }

                        Iterator candidateIterator = candidates.iterator();
                        while (candidateIterator.hasNext()) {
                            String candidate = (String) candidateIterator.next();
                            String normalized = TextUtils.trim(candidate).toString();
                            String nextPath = null;
                            if (normalized.length() != 0) {
                                if (DownloadPaths.startsWith(normalized, "content://", true)) {
                                    // A content URI that queryPath cannot resolve leaves nextPath
                                    // null, and the loop moves on to the next candidate.
                                    Uri uri2 = Uri.parse(normalized);
                                    nextPath = MediaPathUtils.queryPath(activity, uri2, mediaItem.thumbnailPath);
                                } else {
                                    String filePath;
                                    if (DownloadPaths.startsWith(normalized, "file://", true)) {
                                        filePath = Uri.parse(normalized).getPath();
                                        if (filePath == null) {
                                            filePath = "";
                                        }
                                    } else {
                                        filePath = normalized;
                                    }
                                    if (filePath.length() != 0) {
                                        File file2 = new File(filePath);
                                        if (MediaPathUtils.isReadable(activity, filePath) && MediaPathUtils.canRead(file2)) {
                                            nextPath = filePath;
                                        } else {
                                            // On API 29 and above, a path under /storage/ or under
                                            // the external storage root counts as shared storage
                                            // and gets MediaStore fallbacks. Below 29, this flag
                                            // stays false and canRead alone decides.
                                            boolean utmostMedia = false;
                                            if (Build.VERSION.SDK_INT >= 29) {
                                                if (DownloadPaths.startsWith(filePath, "/storage/", false)) {
                                                    utmostMedia = true;
                                                } else {
                                                    String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                                                    utmostMedia = DownloadPaths.startsWith(filePath, storageRoot, false);
                                                }
                                            }
                                            if (utmostMedia) {
                                                // Scoped storage: resolve the file through MediaStore instead of direct access
                                                Uri mediaUri = MediaPathUtils.buildUri(mediaItem);
                                                if (mediaUri != null) {
                                                    nextPath = MediaPathUtils.queryPath(activity, mediaUri, mediaItem.thumbnailPath);
                                                }
                                                if (nextPath == null) {
                                                    // thumbnailPath is lowercased with Locale.ROOT and
                                                    // matched by prefix. A value starting with "video"
                                                    // picks the video collection and one starting with
                                                    // "audio" picks audio; anything else, including
                                                    // null, picks images.
                                                    String itemUrl = mediaItem.thumbnailPath;
                                                    String thumbLower = (itemUrl != null ? itemUrl : "").toLowerCase(Locale.ROOT);
                                                    Uri utmost;
                                                    if (DownloadPaths.startsWith(thumbLower, "video", false)) {
                                                        utmost = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                                    } else {
                                                        if (DownloadPaths.startsWith(thumbLower, "audio", false)) {
                                                            utmost = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                                        } else {
                                                            utmost = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                                        }
                                                    }

                                                    Uri collection = utmost;
                                                    String[] projection = new String[]{"_id"};
                                                    Object resolved;
                                                    try {
                                                        // Looks up the row whose _data column equals
                                                        // filePath and builds a content URI from its _id. A
                                                        // null cursor or an empty result gives null.
                                                        Cursor cursor = activity.getContentResolver().query(collection, projection, "_data=?", new String[]{filePath}, null);
                                                        if (cursor == null) {
                                                            resolved = null;
                                                        } else {
                                                            try {
                                                                if (!cursor.moveToFirst()) {
                                                                    resolved = null;
                                                                } else {
                                                                    long id = cursor.getLong(0);
                                                                    resolved = ContentUris.withAppendedId(collection, id);
                                                                }
                                                            } catch (Throwable throwable) {
                                                                MediaPathUtils.closeQuietly(cursor, throwable);
                                                                throw throwable;
                                                            }
                                                            cursor.close();
                                                        }
                                                    } catch (Throwable throwable) {
                                                        // Any failure, including the query call itself,
                                                        // becomes a Result.Failure value through
                                                        // ErrorReporter. That value is mapped to a null URI
                                                        // below rather than propagated.
                                                        resolved = ErrorReporter.fromThrowable(throwable);
                                                    }
                                                    Uri resolvedUri;
                                                    if (resolved instanceof Result.Failure) {
                                                        resolvedUri = null;
                                                    } else {
                                                        resolvedUri = (Uri) resolved;
                                                    }
                                                    if (resolvedUri != null) {
                                                        nextPath = MediaPathUtils.queryPath(activity, resolvedUri, mediaItem.thumbnailPath);
                                                    }
                                                    // Last resort for shared-storage paths: accept the
                                                    // file if canRead alone passes; otherwise log the
                                                    // path and leave this candidate unresolved.
                                                    if (nextPath == null) {
                                                        if (MediaPathUtils.canRead(file2)) {
                                                            nextPath = filePath;
                                                        } else {
                                                            AppLogger.warn("PictureSelectorPathHelper: EACCES risk path=" + filePath);
                                                        }
                                                    }
                                                }
                                            } else if (MediaPathUtils.canRead(file2)) {
                                                nextPath = filePath;
                                            }
                                        }
                                    }
                                }
                            }
                            // The first candidate that resolves ends the loop, so later names are
                            // never tried.
                            if (nextPath != null) {
                                path = nextPath;
                                break;
                            }
                        }
                    }
                }

                // An empty resolved string counts as a failure rather than being returned.
                if (path != null && TextUtils.isEmpty(path)) {
                    path = null;
                }
                if (path == null) {
                    // An unresolved item is logged and skipped without a toast, and the loop
                    // continues with the next item.
                    AppLogger.warn("BridgeMediaPick: resolve path failed real=" + mediaItem.path + " available=" + mediaItem.getResolveDisplayName() + " path=" + mediaItem.uri);
                    continue;
                }
                // A video is accepted if thumbnailPath equals video/mp4 ignoring case, or if the
                // path's extension is mp4. Its size is lastModified when that is positive,
                // otherwise the file length, or 0 when the file is missing. For example, 209715200
                // is rejected and 209715199 passes.
                if (isVideo) {
                    String mimeType = mediaItem.thumbnailPath;
                    boolean isMp4 = mimeType != null && mimeType.equalsIgnoreCase("video/mp4");
                    String extension = TextUtils.getExtension(path);
                    String errorMessage = null;
                    if (isMp4 || extension.equalsIgnoreCase("mp4")) {
                        long size = mediaItem.lastModified;
                        if (size <= 0L) {
                            File file = new File(path);
                            if (file.exists()) {
                                size = file.length();
                            } else {
                                size = 0L;
                            }
                        }
                        if (size >= 209715200L) {
                            errorMessage = "视频大小不能超过200MB";
                        }
                    } else {
                        errorMessage = "仅支持 mp4 格式视频";
                    }
                    // A rejected video shows its toast and is skipped; the remaining items are
                    // still processed.
                    if (errorMessage != null) {
                        ToastMessage message = new ToastMessage();
                        message.message = errorMessage;
                        MediaPathUtils.showToast(message);
                        continue;
                    }
                }
                paths.add(path);
            }
        }

        // With no usable paths, a toast chosen by isVideo is shown, respond receives "empty",
        // SourceTags.EMPTY and false, and the activity finishes.
        if (paths.isEmpty()) {
            String un = "图片路径获取失败，请重试";
            if (isVideo) {
                un = "视频路径获取失败，请重试";
            }
            ToastMessage message = new ToastMessage();
            message.message = un;
            MediaPathUtils.showToast(message);
            BridgeResponder.respond("empty", SourceTags.EMPTY, false);
            activity.finish();
        } else {
            // Too many images only triggers a warning toast; the list is trimmed below rather than
            // rejected.
            if (!isVideo && paths.size() > activity.getMaxSelectCount()) {
                String tip = "最多只能选择" + activity.getMaxSelectCount() + "张图片";
                ToastMessage message = new ToastMessage();
                message.message = tip;
                MediaPathUtils.showToast(message);
            }
            // Video sends at most one path and images at most getMaxSelectCount(), with true as
            // the last argument. For example, 12 image paths with a limit of 9 go through
            // ListUtils.limit(9, paths).
            BridgeResponder.respond(null, isVideo ? ListUtils.limit(1, paths) : ListUtils.limit(activity.getMaxSelectCount(), paths), true);
            activity.finish();
        }
    }
}
