package ui

import app.config.AppConfig
import app.download.H5Bundle
import app.download.ProgressLambda
import app.download.ServerStarter
import app.insets.AppPrefs
import app.log.AppLogger
import app.shield.ShieldStartup
import app.splash.SplashTask
import app.ui.ActivityIntentHandler
import app.ui.MainActivityAction
import com.video.xm.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import kotlin.coroutines.Continuation

/**
 * MainActivity's start routines. Mode 1 is the launch: shield up, H5 bundle checked (downloaded and
 * unpacked when the manifest names a version not on disk), local server started, then the H5 page
 * loaded and the splash shown, with every step on the splash progress bar. Mode 0 ends a splash that
 * has no banners: the fake splash fades out, then the bars come back and the overlay goes.
 */
class MainActivityRoutine(val activity: MainActivity, val mode: Int) : suspend (CoroutineScope) -> Unit {
    /** The form MainActivity constructs: (activity, completion, mode); the launch supplies the completion. */
    constructor(activity: MainActivity, completion: Continuation<*>?, mode: Int) : this(activity, mode)

    override suspend fun invoke(p1: CoroutineScope) {
        if (mode == 0) {
            withContext(Dispatchers.Main) { activity.fadeOutThen(MainActivityAction(activity, 3)) }
        } else {
            launch()
        }
    }

    private suspend fun launch() {
        val progress = ActivityIntentHandler(activity, 1)
        post(progress, 2)
        // No usable shield: ShieldStartup has shown the "service unavailable" dialog.
        ShieldStartup { MainActivityAction(activity, 4).invoke() }(null) ?: return
        post(progress, 3)
        val manifest = withContext(Dispatchers.IO) {
            try {
                H5Bundle.fetchManifest()
            } catch (e: Exception) {
                AppLogger.error(e, "H5 版本信息获取失败")
                null
            }
        }
        post(progress, 4)
        val (version, root) = prepareBundle(progress, manifest) ?: return
        if (!File(root, "index.html").isFile) {
            post(progress, 1)
            return
        }
        var port = -1
        ServerStarter.startServer(root.path, { value, text -> progress.invoke(value, text) }) { port = it }
        if (port < 0) return
        AppPrefs.putString("key_h5_version", version)
        AppPrefs.putString("local_server_root_path", root.path)
        AppPrefs.putInt("local_server_port", port)
        withContext(Dispatchers.Main) {
            AppConfig.pageCallback?.invoke()
            activity.showSplash(false)
        }
    }

    /**
     * The bundle to serve, as (version, folder): the manifest's version, downloaded and unpacked
     * unless already on disk; without a manifest, the stored version when it is on disk. Null after
     * posting why there is none.
     */
    private suspend fun prepareBundle(progress: ActivityIntentHandler, manifest: H5Bundle.Manifest?): Pair<String, File>? {
        val h5Dir = File(activity.filesDir, "h5")
        if (manifest == null) {
            val stored = AppPrefs.prefs.getString("key_h5_version", "") ?: ""
            val local = H5Bundle.dirFor(h5Dir, stored)
            if (stored.isNotEmpty() && File(local, "index.html").isFile) {
                post(progress, 5)
                return stored to local
            }
            post(progress, 10)
            return null
        }
        val target = H5Bundle.dirFor(h5Dir, manifest.version)
        if (File(target, "index.html").isFile) {
            post(progress, 5)
            return manifest.version to target
        }
        if (h5Dir.list()?.isNotEmpty() == true) {
            post(progress, 6)
            withContext(Dispatchers.IO) { h5Dir.deleteRecursively() }
        }
        post(progress, 7)
        val zip = File(h5Dir, "bundle.zip")
        val downloaded = withContext(Dispatchers.IO) {
            // the download's 0..100 % is shown as 4..96 on the bar
            H5Bundle.download(manifest.urls, zip) { percent ->
                withContext(Dispatchers.Main) { SplashTask(2, 4 + percent * 92 / 100, progress).run() }
            }
        }
        if (!downloaded) {
            post(progress, 10)
            return null
        }
        post(progress, 8)
        post(progress, 9)
        try {
            withContext(Dispatchers.IO) { H5Bundle.unzip(zip, target) }
        } catch (e: IOException) {
            AppLogger.error(e, "H5 资源解压失败")
            post(progress, 1)
            return null
        } finally {
            zip.delete()
        }
        post(progress, 0)
        return manifest.version to target
    }

    /** Posts ProgressLambda [step] (its fixed value and text) to the splash progress bar. */
    private suspend fun post(progress: ActivityIntentHandler, step: Int) {
        ServerStarter.onMain(ProgressLambda(progress, null, step))
    }
}
