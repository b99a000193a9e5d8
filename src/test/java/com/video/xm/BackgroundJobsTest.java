/*
 * Runs the app under Robolectric with the page's WebView shadowed, and checks background work
 * against a backend that records each request and can hold or fail chosen paths. setUp cancels and
 * clears the static TaskRegistry state, meaning the sync job, the per-task jobs and the running
 * ids, because those outlive a single test in the same JVM. The first test performs a full launch
 * and then reads the stored attribution back through the page's getOpInfo message. The second test
 * launches RetryJob and TaskSyncJob coroutines by hand on the IO dispatcher. Both tests poll with
 * StandIns.runUntil until the registry or the backend reaches the expected state.
 */
package com.video.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import app.config.AppConfig;
import app.download.OpConfig;
import app.download.OpConfigLoader;
import app.insets.AppPrefs;
import app.shield.RetryJob;
import app.shield.TaskSyncJob;
import com.video.common.net.data.TaskRandomData;
import bridge.JsBridge;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import stubs.backend.BackendStandIn;
import tasks.TaskInitJob;
import tasks.TaskRegistry;

/** Background work: the random-task sync with its RetryJobs, and the install attribution. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class BackgroundJobsTest {
    /**
     * A new backend is built for each test. Its tasks, attribution records, holds and outages
     * decide what the app sees, and received and reportedTasks record what the app sent.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // The backend comes first because every later step of setUp and launch talks to it.
        backend = StandIns.backend();
        PageShadowWebView.scripts.clear();
        // the sync of an earlier launch in this JVM would keep the page from starting its own
        if (TaskRegistry.syncJob != null) TaskRegistry.syncJob.cancel((CancellationException) null);
        // Each job is cancelled before the map is cleared, so no coroutine from an earlier test
        // keeps running against this test's backend.
        for (Job job : TaskRegistry.INSTANCE.getJobs().values()) job.cancel((CancellationException) null);
        TaskRegistry.INSTANCE.getJobs().clear();
        // The running ids are emptied as well, because the sync test compares them with the job
        // keys.
        TaskRegistry.INSTANCE.getRunningIds().clear();
    }

    /**
     * Turns the checked exception from the reply lookup into an AssertionError, so the check can
     * be used as a runUntil condition.
     */
    private static boolean replied(String type) {
        try {
            return PageShadowWebView.reply(type) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void afterThePageLoadsTasksRunAndTheAttributionIsStoredForGetOpInfo() throws Exception {
        // The backend lists these two task ids, so the sync that the launch starts must report
        // both of them.
        backend.tasks.addAll(Arrays.asList(7001L, 7002L));
        // The attribution is recorded under the app's own package name, with channel ch-9 and a
        // payload holding pid and activity_invite.
        backend.recordAttribution(RuntimeEnvironment.getApplication().getPackageName(), "ch-9",
                new JSONObject().put("pid", "p-1").put("activity_invite", "inv-1"));

        MainActivity activity = StandIns.launch().get();
        // Both conditions are awaited together: both tasks reported, and opConfig stored. Waiting
        // for opConfig means getOpInfo below reads a filled config and not the empty default.
        StandIns.runUntil(() -> backend.reportedTasks.containsAll(Arrays.asList(7001L, 7002L))
                && !AppPrefs.getPrefs().getString("opConfig", "").isEmpty());
        ((JsBridge) shadowOf(activity.getBinding().webView).getJavascriptInterface("androidJsBridge"))
                .postMessage("{\"type\":\"getOpInfo\"}");
        StandIns.runUntil(() -> replied("getOpInfo"));

        // The reply nests the attribution. data.channel holds the channel, and data.data holds the
        // recorded payload, for example pid p-1.
        JSONObject info = PageShadowWebView.reply("getOpInfo").getJSONObject("data");
        assertEquals("ch-9", info.getString("channel"));
        assertEquals("p-1", info.getJSONObject("data").getString("pid"));
        // activity_invite is also copied into its own preference key outside opConfig.
        assertEquals("inv-1", AppPrefs.getPrefs().getString("open_install_activity_invite", ""));
        // fetched once: another start doesn't ask again
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) new TaskInitJob(0, null));
        // TaskInitJob has just been run to completion with runBlocking as a second start. The
        // count of /attribution requests stays at 1.
        assertEquals(1, backend.received.stream().filter(r -> r.path.equals("/attribution")).count());
        // a malformed stored config reads as the empty default
        AppPrefs.putString("opConfig", "{\"channel\":");
        // A truncated JSON value in opConfig gives an OpConfig with an empty channel and an empty
        // map, instead of an exception.
        assertEquals(new OpConfig("", Collections.emptyMap()), OpConfigLoader.loadOpConfig());
    }

    @Test
    public void aSyncRoundCancelsDroppedTasksAndRunsAtMostTwenty() throws Exception {
        // The shield flag is switched on and the API host points straight at the backend, so the
        // jobs' task requests reach it.
        AppConfig.shieldEnabled = true;
        AppConfig.apiHost = backend.baseUrl();
        // task 99 runs, its report held by the server, when the server stops listing it
        CountDownLatch report = new CountDownLatch(1);
        // The backend keeps any request on this path waiting until the latch counts down, so task
        // 99 stays stuck in the middle of its report.
        backend.holds.put("/task/report", report);
        // A RetryJob for task 99 is launched by hand and put into the registry below, as if an
        // earlier sync round had started it.
        Job dropped = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (Function2) (scope, completion) -> new RetryJob(new TaskRandomData(), 99L, 1)
                        .invoke((CoroutineScope) scope, (Continuation) completion));
        // The job is registered under id 99, so the sync can find it among the running jobs.
        TaskRegistry.INSTANCE.getJobs().put(99L, dropped);
        // Waits until task 99's report has reached the backend and is being held there.
        StandIns.runUntil(() -> backend.received.stream().anyMatch(r -> r.path.endsWith("/task/report")));
        // The backend now lists ids 1 to 25 and no longer lists 99, so the sync must treat 99 as
        // dropped.
        LongStream.rangeClosed(1, 25).forEach(backend.tasks::add);
        // the reports fail, so every task's job stays, waiting to try again
        backend.outages.put("/task/report", 1000);

        // The sync runs in its own scope, and its Job is kept so the test can cancel it at the
        // end.
        Job sync = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (Function2) new TaskSyncJob(1, null));
        // 21 reports are expected: the held one for task 99, plus one each for the 20 tasks that
        // the round starts out of the 25 listed.
        StandIns.runUntil(() -> backend.received.stream().filter(r -> r.path.endsWith("/task/report")).count() >= 21);
        // The extra 200 ms gives any report beyond the 21st time to arrive, so the exact count
        // checked below would catch it.
        Thread.sleep(200);

        assertTrue(dropped.isCancelled());
        // Job 99 completes while its report is still held, so the cancellation interrupts the
        // blocked request.
        StandIns.runUntil(dropped::isCompleted);
        // Releases the held request so the backend's handler thread is not left waiting.
        report.countDown();
        // a dropped task just ends: no failed run is logged for it
        assertTrue(ShadowLog.getLogsForTag("XmApp").stream().noneMatch(l -> l.msg.contains("任务 99 ")));
        // Only ids 1 to 20 hold both a job and a running slot. Ids 21 to 25 were not started in
        // this round, and 99 has left both collections.
        Set<Long> first20 = LongStream.rangeClosed(1, 20).boxed().collect(Collectors.toSet());
        assertEquals(first20, new HashSet<>(TaskRegistry.INSTANCE.getJobs().keySet()));
        assertEquals(first20, new HashSet<>(TaskRegistry.INSTANCE.getRunningIds()));
        assertEquals(21, backend.received.stream().filter(r -> r.path.endsWith("/task/report")).count());
        // cancelled with the sync, each task's job frees its slot
        sync.cancel((CancellationException) null);
        // This is polled because the jobs remove their entries only as their cancellation
        // finishes.
        StandIns.runUntil(() -> TaskRegistry.INSTANCE.getJobs().isEmpty() && TaskRegistry.INSTANCE.getRunningIds().isEmpty());
    }
}
