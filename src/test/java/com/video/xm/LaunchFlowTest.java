/*
 * Runs MainActivity's startup under Robolectric and follows the progress texts it reports, which
 * the listener set in setUp captures in order. The main test checks the stored H5 version and
 * server port, the page URL built from them, and that the local server serves the bundle's
 * index.html byte for byte. The failure tests change the backend or AppConfig before building the
 * activity. They wait for the matching progress text or dialog, then check that no page URL was
 * loaded. Two more tests cover the progress bar's animation and the restart of a stopped local
 * server on resume.
 */
package com.video.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import app.config.AppConfig;
import com.video.xm.updater.widget.FlowingProgressBar;
import app.insets.AppPrefs;
import data.LocalServerController;
import stubs.backend.BackendStandIn;

/** The launch: shield, H5 bundle, local server, page load; its failure branches. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    /**
     * Every progress text, in the order the launch reported it.
     */
    private final List<String> progress = new ArrayList<>();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIns.backend();
        StandIns.onProgress(progress::add);
    }

    @Test
    public void launchDownloadsUnpacksServesAndLoadsThePage() throws Exception {
        MainActivity activity = StandIns.launch().get();

        List<String> steps = new ArrayList<>(progress);
        // Texts ending with the download suffix are filtered out, so the remaining steps can be
        // compared exactly.
        steps.removeIf(step -> step.endsWith("资源下载中..."));
        // A smaller filtered list proves that at least one download text was reported.
        assertTrue(progress.size() > steps.size());
        assertEquals(Arrays.asList("检测线路中", "正在为你匹配最佳线路…", "检查本地资源中…", "准备下载资源…",
                "下载完成", "开始解压资源", "解压完毕", "服务启动中", "服务启动完毕"), steps);
        SharedPreferences prefs = AppPrefs.getPrefs();
        assertEquals("1.0.0", prefs.getString("key_h5_version", null));
        // The URL is built from the stored port, the version, sourceType app, the API host and cid
        // 95.
        int port = prefs.getInt("local_server_port", 0);
        assertEquals("http://localhost:" + port + "/index.html?h5Version=1.0.0&sourceType=app&host="
                + AppConfig.apiHost + "&cid=95", StandIns.loadedUrl(activity.getBinding().webView));
        // After the shield starts, the API host is a loopback address.
        assertTrue(AppConfig.apiHost.startsWith("http://127.0.0.1:"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.getBinding().webView.getSettings().getMixedContentMode());
        // The \A delimiter makes Scanner return the whole stream as one token.
        String served = new Scanner(new java.net.URL("http://127.0.0.1:" + port + "/index.html").openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        // What the server sends must equal the source index.html byte for byte.
        assertEquals(new String(Files.readAllBytes(new File("stubs/h5/index.html").toPath()), "UTF-8"), served);
    }

    @Test
    public void progressBarFlowsOnlyWhileAttached() throws Exception {
        FlowingProgressBar bar = StandIns.launch().get().getBinding().flowingProgressBar;
        ViewGroup parent = (ViewGroup) bar.getParent();
        // Removing the bar and adding it back detaches and then reattaches it, which restarts the
        // flowing animation.
        parent.removeView(bar);
        parent.addView(bar);
        float offset = bar.shaderOffset;
        // After 600 ms of looper time, the shader offset has moved.
        ScreenSupport.idleFor(600);
        assertNotEquals(offset, bar.shaderOffset, 0.01f);
        // Once the bar is detached, the same 600 ms leaves the offset exactly where it was.
        parent.removeView(bar);
        offset = bar.shaderOffset;
        ScreenSupport.idleFor(600);
        assertEquals(offset, bar.shaderOffset, 0f);
    }

    @Test
    public void resumeRestartsAStoppedServerOnItsPort() throws Exception {
        ActivityController<MainActivity> controller = StandIns.launch();
        int port = AppPrefs.getPrefs().getInt("local_server_port", 0);
        // The server is stopped behind the activity's back.
        LocalServerController.server.stop();

        // Pausing and then resuming is the lifecycle path that restarts it.
        controller.pause().resume();

        assertTrue(LocalServerController.server.isAlive());
        // The same port matters because the page URL that was already loaded names that port.
        assertEquals(port, LocalServerController.server.getListeningPort());
    }

    @Test
    public void launchStopsWhenNoDownloadAddressWorks() throws Exception {
        // The backend reports version 2.0.0 but serves no bundle.
        backend.h5Version = "2.0.0";
        backend.bundleAvailable = false;
        // Built with Robolectric directly, since this launch never reaches the page.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        StandIns.runUntil(() -> progress.contains("所有下载地址都不可用，请重新打开APP"));
        assertNull(StandIns.loadedUrl(activity.getBinding().webView));
    }

    @Test
    public void launchStopsOnABundleWithoutIndex() throws Exception {
        // The bundle folder holds only app.js, with no index.html.
        File folder = Files.createTempDirectory("h5-no-index").toFile();
        Files.write(new File(folder, "app.js").toPath(), "var a = 1;".getBytes("UTF-8"));
        backend.h5Folder = folder;
        // A new version, 3.0.0, makes the launch take this folder as its bundle.
        backend.h5Version = "3.0.0";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        StandIns.runUntil(() -> progress.contains("HTTP服务器目录无效，请检查资源文件"));
        assertNull(StandIns.loadedUrl(activity.getBinding().webView));
    }

    @Test
    public void launchShowsServiceUnavailableWhenNoShieldWorks() throws Exception {
        // Nothing listens on loopback port 1, so the shield cannot connect anywhere.
        AppConfig.shieldTarget = "127.0.0.1:1";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The launch ends in a dialog instead of a progress text.
        StandIns.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("当前无可用节点服务"));
        // No page URL was loaded.
        assertNull(StandIns.loadedUrl(activity.getBinding().webView));
    }
}
