/*
 * Exercises the page's media messages from end to end. A bridge message starts
 * BridgeMediaPickActivity, the picker's result listener is called directly with LocalMedia items,
 * and the replies posted back to the page are read from PageShadowWebView. setUp grants the media,
 * camera and audio permissions, clears the cached S3 credentials and launches MainActivity once,
 * keeping its bridge. It then drains the queue of started activities, so each pickScreen finds
 * only the intent its own message starts. Images and voice go to the backend's file upload, and
 * anchor material goes to S3 with progress replies. The tests check the bytes that arrive and that
 * the temporary cache folders are emptied afterwards.
 */
package com.video.xm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelectorFragment;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.luck.picture.lib.utils.MediaUtils;
import com.video.xm.bridge.ui.BridgeMediaPickActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import app.record.RecordingController;
import app.upload.S3Uploader;
import bridge.JsBridge;
import screen.PickerFragment;
import stubs.backend.BackendStandIn;

/** Media: chooseImage / chooseVideo through the picker to the uploads, cancel, voice recording. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class MediaFlowTest {
    private BackendStandIn backend;
    private Application app;
    /**
     * The launched page's androidJsBridge. Messages posted here are handled like the page's own.
     */
    private JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        backend = StandIns.backend();
        // Credentials last an hour by default, so one set covers a whole test unless the test
        // shortens it.
        backend.credentialSeconds = 3600;
        // The credentials cache belongs to a singleton, so entries from earlier tests would
        // otherwise be reused.
        S3Uploader.INSTANCE.getCredentialsCache().clear();
        PageShadowWebView.scripts.clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        WebView webView = StandIns.launch().get().getBinding().webView;
        bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("androidJsBridge");
        // Each call removes one started intent. Looping until null leaves the queue empty.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    @Test
    public void chooseImageCompressesAndUploadsThePickedImage() throws Exception {
        // count 2, module avatar and quality 40 are read from config and passed on as extras or
        // upload settings.
        BridgeMediaPickActivity screen = pickScreen("{\"type\":\"chooseImage\",\"config\":{\"count\":2,\"module\":\"avatar\",\"quality\":40}}");
        Intent extras = screen.getIntent();
        assertEquals("image", extras.getStringExtra("mode"));
        assertEquals(2, extras.getIntExtra("count", 0));
        // chooseImage offers the camera inside the picker instead of opening the camera directly.
        assertTrue(extras.getBooleanExtra("include_camera", false) && !extras.getBooleanExtra("from_camera", true));
        openPicker();

        // The same solid 64×48 bitmap is encoded twice. The PNG is what the gallery returns, and
        // the JPEG at quality 40 is what the upload must match byte for byte.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ByteArrayOutputStream jpeg40 = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        photo.compress(Bitmap.CompressFormat.JPEG, 40, jpeg40);
        // Item 41 can only be read through its content Uri.
        pick(galleryItem(41, "image/png", png.toByteArray()));

        JSONObject data = waitForReply("chooseImage").getJSONObject("data");
        String name = data.getString("fileName");
        // The reply's url is the backend's /files/ path followed by the stored file name, and the
        // upload type recorded is the module.
        assertEquals(backend.baseUrl() + "/files/" + name, data.getString("url"));
        assertEquals("avatar", backend.uploadTypes.get(name));
        // Re-encoded as a JPEG at the quality asked.
        assertArrayEquals(jpeg40.toByteArray(), backend.uploads.get(name));
        assertTrue(screen.isFinishing());
        // The cleanup finishes after the reply, so the two cache folders are polled until they are
        // empty.
        StandIns.runUntil(() -> emptyDir("picture_selector_pick") && emptyDir("bridge_media"));

        // The upload fails: the page still gets its answer, with code 0.
        backend.outages.put("/upload/file", 1);
        PageShadowWebView.scripts.clear();
        // With no config, the defaults apply. A new item id registers a new resolver stream.
        pickScreen("{\"type\":\"chooseImage\"}");
        pick(galleryItem(42, "image/png", png.toByteArray()));
        assertEquals(0, waitForReply("chooseImage").getInt("code"));
    }

    @Test
    public void chooseVideoUploadsAnchorMaterialToS3WithProgress() throws Exception {
        // Asking for camera as the only source sets from_camera, and the screen shows
        // PickerFragment under tag "a".
        BridgeMediaPickActivity screen = pickScreen("{\"type\":\"chooseVideo\",\"config\":{\"sourceType\":[\"camera\"]}}");
        assertTrue(screen.getIntent().getBooleanExtra("from_camera", false));
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("a") instanceof PickerFragment);
        // The file holds 300,000 random bytes and has metadata registered with the retriever.
        File video = cameraVideo(screen, 300_000, ".mp4");

        pick(media(video.getPath(), "video/mp4", video.length()));

        JSONObject reply = waitForReply("anchorMaterial");
        assertEquals(1, reply.getInt("code"));
        JSONObject data = reply.getJSONObject("data");
        // size and ext come from the file itself.
        assertEquals(300_000, data.getLong("size"));
        assertEquals("mp4", data.getString("ext"));
        // The duration text matches the value 12345 registered for the file, shown with three
        // decimals.
        assertEquals("12.345", data.getString("duration"));
        // S3 object keys are the returned path without its leading slash. The cover frame is
        // stored as an object of its own.
        assertArrayEquals(Files.readAllBytes(video.toPath()), backend.s3Objects.get(data.getString("path").substring(1)));
        assertTrue(backend.s3Objects.containsKey(data.getString("cover").substring(1)));
        // The path segment 2 and the saved record's type 2 go together for videos.
        assertTrue(data.getString("path").startsWith("/material/2/"));
        Map<String, String> saved = backend.materials.get(backend.materials.size() - 1);
        assertEquals(data.getString("path"), saved.get("path"));
        assertEquals(data.getString("cover"), saved.get("cover"));
        assertEquals("2", saved.get("type"));
        // The progress replies rise without stepping back, from 0 to 100, across more than ten
        // updates.
        List<Integer> percents = new ArrayList<>();
        for (JSONObject r : PageShadowWebView.replies()) {
            if (r.getString("type").equals("anchorMaterialProgress")) percents.add(r.getInt("percent"));
        }
        // The first value is 0, the last is 100, and there are more than ten.
        assertTrue(percents.size() > 10 && percents.get(0) == 0 && percents.get(percents.size() - 1) == 100);
        for (int i = 1; i < percents.size(); i++) assertTrue(percents.get(i) >= percents.get(i - 1));
        StandIns.runUntil(() -> emptyDir("bridge_media"));
    }

    @Test
    public void cancelAnchorMaterialStopsTheUploadInFlight() throws Exception {
        CountDownLatch store = new CountDownLatch(1);
        // Every request on the /s3 path is held until this latch counts down.
        backend.holds.put("/s3", store);
        int savedBefore = backend.materials.size();
        pickScreen("{\"type\":\"chooseVideo\"}");
        openPicker();
        // Robolectric's MimeTypeMap starts empty, so the mp4 extension is mapped by hand.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        pick(galleryItem(61, "video/mp4", new byte[200_000]));
        // Cancelling happens only once an S3 call is recorded and progress has reached 99, so it
        // hits the request while the backend holds it.
        StandIns.runUntil(() -> !S3Uploader.calls.isEmpty() && progressReached(99));

        bridge.postMessage("{\"type\":\"cancelAnchorMaterial\"}");

        JSONObject reply = waitForReply("anchorMaterial");
        // Released after the reply, so the held request does not block the backend thread.
        store.countDown();
        assertEquals(0, reply.getInt("code"));
        assertTrue(reply.getBoolean("cancelled"));
        assertEquals("已取消上传", reply.getString("msg"));
        // The cancelled upload saves no material, and its entry in S3Uploader.calls is removed.
        assertEquals(savedBefore, backend.materials.size());
        assertTrue(S3Uploader.calls.isEmpty());
        StandIns.runUntil(() -> emptyDir("picture_selector_pick"));
    }

    @Test
    public void pickRulesCapTheCountAndSkipWhatCannotBeRead() throws Exception {
        // Three readable images for two: the toast, and only two go up; a path nobody can read is skipped.
        pickScreen("{\"type\":\"chooseImage\",\"config\":{\"count\":2}}");
        File own = new File(app.getCacheDir(), "own.jpg");
        Files.write(own.toPath(), "own".getBytes());
        LocalMedia fileUri = media("/storage/emulated/0/DCIM/x.jpg", "image/jpeg", 3);
        fileUri.setOriginalPath("file://" + own.getPath());
        pick(media("/storage/emulated/0/DCIM/gone.jpg", "image/jpeg", 10), galleryItem(51, "image/png", "a".getBytes()),
                fileUri, galleryItem(52, "image/png", "b".getBytes()));
        assertEquals("最多只能选择2张图片", lastToast());
        // Exactly two chooseImage replies, one for each uploaded image.
        StandIns.runUntil(() -> replies("chooseImage") == 2);
        // A file that the app only read in place is not deleted.
        assertTrue(own.exists());

        // Nothing readable: the toast and a failure reply.
        PageShadowWebView.scripts.clear();
        pickScreen("{\"type\":\"chooseImage\"}");
        pick(media("/storage/emulated/0/DCIM/gone.jpg", "image/jpeg", 10));
        assertEquals("图片路径获取失败，请重试", lastToast());
        assertEquals(0, waitForReply("chooseImage").getInt("code"));

        // Videos: only mp4, under 200 MiB; with none left, the video failure.
        BridgeMediaPickActivity screen = pickScreen("{\"type\":\"chooseVideo\"}");
        // The album query for chooseVideo is limited to mp4 and capped by file size.
        SelectorConfig album = SelectorProviders.getInstance().getSelectorConfig();
        assertEquals(Arrays.asList("video/mp4"), album.queryOnlyList);
        // The cap is 200 × 1024 × 1024 = 209,715,200 bytes.
        assertEquals(200L * 1024 * 1024, album.filterMaxFileSize);
        File mov = cameraVideo(screen, 10, ".mov");
        File big = cameraVideo(screen, 10, ".mp4");
        // The .mov fails the type rule. The mp4 of exactly 209,715,200 bytes fails the size rule,
        // so the size limit must stay strictly below 200 MiB.
        pick(media(mov.getPath(), "video/quicktime", 10), media(big.getPath(), "video/mp4", 200L * 1024 * 1024));
        assertTrue(toasts().contains("仅支持 mp4 格式视频"));
        assertTrue(toasts().contains("视频大小不能超过200MB"));
        // With both items rejected, the last toast is the video path failure.
        assertEquals("视频路径获取失败，请重试", lastToast());
        JSONObject failed = waitForReply("anchorMaterial");
        assertEquals(0, failed.getInt("code"));
        // cancelled false tells this failure apart from a cancelled upload.
        assertFalse(failed.getBoolean("cancelled"));
    }

    @Test
    public void uploadCredentialsAreReusedUntilAMinuteBeforeExpiryAndSigned() throws Exception {
        File own = new File(app.getCacheDir(), "material.png");
        Files.write(own.toPath(), "material".getBytes());
        int issued = backend.credentialsIssued();
        // A 50-second lifetime is under the one-minute margin, so each upload asks for new
        // credentials, giving issued + 1 and then issued + 2.
        backend.credentialSeconds = 50;
        for (int i = 1; i <= 2; i++) {
            anchorImage(own, 1);
            assertEquals(issued + i, backend.credentialsIssued());
        }
        // With an hour's lifetime, the first upload fetches once more (issued + 3) and the second
        // reuses those credentials.
        backend.credentialSeconds = 3600;
        anchorImage(own, 1);
        anchorImage(own, 1);
        assertEquals(issued + 3, backend.credentialsIssued());

        // Signed with a secret the store did not issue: refused, nothing saved, the page told.
        S3Uploader.INSTANCE.getCredentialsCache().get(1).setSecretAccessKey("not-the-issued-secret");
        int saved = backend.materials.size();
        JSONObject reply = anchorImage(own, 0);
        // The backend's refusal reaches the page as msg "HTTP 403".
        assertEquals("HTTP 403", reply.getString("msg"));
        assertEquals(saved, backend.materials.size());
    }

    @Test
    public void voiceRecordingIsSentInlineOrUploaded() throws Exception {
        // Recorded, stopped, then ended with cbMode "file": inline as a data URI, the file deleted.
        File first = startRecording("voice one");
        bridge.postMessage("{\"type\":\"appStopRecord\"}");
        bridge.postMessage("{\"type\":\"appEndRecord\",\"cbMode\":\"file\"}");
        JSONObject inline = waitForReply("appEndRecord");
        // With cbMode file, the reply is an audio/mp4 base64 data URI, and fileName is the
        // recorded file's name.
        assertEquals("data:audio/mp4;base64," + Base64.getEncoder().encodeToString("voice one".getBytes()), inline.getString("data"));
        assertEquals(first.getName(), inline.getString("fileName"));
        assertFalse(first.exists());

        // Ended without cbMode: uploaded as "voice", the page gets the url.
        File second = startRecording("voice two");
        bridge.postMessage("{\"type\":\"appEndRecord\"}");
        JSONObject data = waitForReply("appEndRecord").getJSONObject("data");
        String name = data.getString("fileName");
        assertEquals(backend.baseUrl() + "/files/" + name, data.getString("url"));
        assertEquals("voice", backend.uploadTypes.get(name));
        assertArrayEquals("voice two".getBytes(), backend.uploads.get(name));
        // The uploaded recording is deleted after the reply, so its removal is polled.
        StandIns.runUntil(() -> !second.exists());

        // Cancelled, or nothing recorded: the file is dropped and appEndRecord answers "".
        File third = startRecording("voice three");
        bridge.postMessage("{\"type\":\"appCancelRecord\"}");
        StandIns.runUntil(() -> !third.exists());
        bridge.postMessage("{\"type\":\"appEndRecord\",\"cbMode\":\"file\"}");
        assertEquals("", waitForReply("appEndRecord").getString("data"));
        // An empty recording is answered the same way as no recording.
        startRecording("");
        bridge.postMessage("{\"type\":\"appEndRecord\"}");
        assertEquals("", waitForReply("appEndRecord").getString("data"));
    }

    /** Starts a recording; what the microphone hears is written to the recorder's file (Robolectric's writes nothing). */
    private File startRecording(String heard) throws Exception {
        // Earlier replies are cleared, so waitForReply cannot be satisfied by an appStartRecord or
        // appEndRecord from a previous round.
        PageShadowWebView.scripts.clear();
        bridge.postMessage("{\"type\":\"appStartRecord\"}");
        waitForReply("appStartRecord");
        assertTrue(RecordingController.recording);
        File file = RecordingController.recordFile;
        // The bytes are written only after recording starts, into the file the controller chose.
        Files.write(file.toPath(), heard.getBytes());
        return file;
    }

    /** Picks one image for chooseImage with cbMode anchorMaterial; returns the reply once its code is the one expected. */
    private JSONObject anchorImage(File image, int code) throws Exception {
        PageShadowWebView.scripts.clear();
        pickScreen("{\"type\":\"chooseImage\",\"config\":{\"cbMode\":\"anchorMaterial\"}}");
        pick(media(image.getPath(), "image/png", image.length()));
        JSONObject reply = waitForReply("anchorMaterial");
        // The message of a failed assertion carries the whole reply.
        assertEquals(reply.toString(), code, reply.getInt("code"));
        assertEquals("image", reply.getString("mediaType"));
        // S3 bytes are compared only for a successful upload.
        if (code == 1) {
            assertArrayEquals(Files.readAllBytes(image.toPath()),
                    backend.s3Objects.get(reply.getJSONObject("data").getString("path").substring(1)));
        }
        return reply;
    }

    /** Posts the page's message and opens the pick screen it starts. */
    private BridgeMediaPickActivity pickScreen(String message) throws Exception {
        // A person's taps are further apart than the picker's double-tap guard (600 ms), which keeps
        // the last tap across tests while their clocks start over.
        while (DoubleUtils.isFastDoubleClick()) ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The loop's own check counts as a tap, so one more second passes before the picker's
        // first real tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Drains old intents, so the peek below sees only the one that this message starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        bridge.postMessage(message);
        // peek leaves the intent in the queue, and the next line takes it.
        StandIns.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BridgeMediaPickActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BridgeMediaPickActivity.class, intent).setup().get();
    }

    /** Creates the picker screen the pick screen started, as the system would: it shows its album and the app settles. */
    private void openPicker() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), intent.getComponent().getClassName());
        // The picker is built from the intent the pick screen started, and the looper is idled so
        // its album fragment appears.
        PictureSelectorSupporterActivity picker = Robolectric.buildActivity(PictureSelectorSupporterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.getSupportFragmentManager().findFragmentByTag(PictureSelectorFragment.TAG).isVisible());
    }

    /** Plays the picker: the picked media go to the result listener the pick screen gave PictureSelector. */
    @SuppressWarnings("unchecked")
    private static void pick(LocalMedia... picked) {
        // Calls the listener that the pick screen put into the shared selector config, just as the
        // picker would on confirm.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Arrays.asList(picked)));
    }

    /**
     * path and realPath are set to the same value.
     */
    private static LocalMedia media(String path, String mimeType, long size) {
        LocalMedia media = LocalMedia.create();
        media.setPath(path);
        media.setRealPath(path);
        media.setMimeType(mimeType);
        media.setSize(size);
        return media;
    }

    /** A gallery item as the picker reports it from Android 10: its MediaStore content Uri, readable through the resolver. */
    private LocalMedia galleryItem(long id, String mimeType, byte[] bytes) {
        // Makes the MediaStore content Uri for this id and MIME type, and serves the given bytes
        // for it through the resolver.
        Uri uri = Uri.parse(MediaUtils.getRealPathUri(id, mimeType));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        LocalMedia media = media(uri.toString(), mimeType, bytes.length);
        media.setId(id);
        // The real path names a camera file that does not exist here, so reading must go through
        // the Uri.
        media.setRealPath("/storage/emulated/0/DCIM/Camera/IMG_" + id);
        return media;
    }

    /** A video the camera recorded into the pick screen's folder, with the frame and duration a retriever reads from it. */
    private static File cameraVideo(BridgeMediaPickActivity screen, int size, String extension) throws Exception {
        // Each name includes System.nanoTime, so repeated calls in one test make separate files.
        File video = new File(screen.getExternalFilesDir("Pictures"), "VID_" + System.nanoTime() + extension);
        byte[] bytes = new byte[size];
        // The Random is seeded with the size, so the same size always gives the same bytes.
        new Random(size).nextBytes(bytes);
        Files.write(video.toPath(), bytes);
        // The retriever reports 12345 and a blank 8×8 frame for this path.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), 9, "12345");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return video;
    }

    /** The texts of the toasts shown so far (the app's toast facility shows its text in its own view). */
    private List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // A toast whose view is not a TextView adds null to the list.
            TextView text = toast.getView() instanceof TextView ? (TextView) toast.getView() : null;
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    private String lastToast() {
        List<String> texts = toasts();
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private boolean emptyDir(String name) {
        String[] files = new File(app.getCacheDir(), name).list();
        // A folder that does not exist counts as empty.
        return files == null || files.length == 0;
    }

    private static JSONObject waitForReply(String type) throws Exception {
        // Polls until some reply of the type exists, then returns what reply(type) gives for it.
        StandIns.runUntil(() -> replies(type) > 0);
        return PageShadowWebView.reply(type);
    }

    private static int replies(String type) {
        try {
            int n = 0;
            // Counts every reply of the type among all the scripts collected so far.
            for (JSONObject reply : PageShadowWebView.replies()) if (type.equals(reply.getString("type"))) n++;
            return n;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean progressReached(int percent) {
        try {
            // True once the reply that reply() finds for anchorMaterialProgress reports at least
            // the given percent.
            JSONObject progress = PageShadowWebView.reply("anchorMaterialProgress");
            return progress != null && progress.getInt("percent") >= percent;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
