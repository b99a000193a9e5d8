package com.video.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.binding.MainBinding;
import app.config.AppConfig;
import app.log.AppLogger;
import com.fzksmsnh.skammn2.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchRunsTheApplicationAndBindsTheMainLayout() throws Exception {
        // The settings are in place before the app first reads them, as in any run: the shield keys
        // are read once per process (DownloadPaths.keyA/keyB), and later tests in this JVM launch with them.
        StandIns.backend();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertTrue(AppConfig.shieldEnabled);
        assertEquals("95", AppConfig.cid);
        assertTrue(AppConfig.opInfoProvider != null && AppConfig.tokenProvider != null && AppConfig.registerProvider != null);
        assertFalse(AppLogger.instance.listeners.isEmpty());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, AppConfig.mainAction.activity);
        MainBinding binding = activity.getBinding();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(binding.root, content.getChildAt(0));
        assertSame(binding.webView, activity.findViewById(R.id.webView));
        assertSame(binding.splashView, activity.findViewById(R.id.ivFakeSplash));
        assertSame(binding.flowingProgressBar, activity.findViewById(R.id.flowingProgressBar));
        assertSame(binding.progressContainer, activity.findViewById(R.id.progressContainer));
        assertSame(binding.tvProgressText, activity.findViewById(R.id.tvProgressText));
    }
}
