/*
 * Tests the image upload flow under Robolectric. MediaStoreHost adds media files on disk and
 * collects the picker's posted results in store.picks. TestServer answers the token request and
 * accepts the uploads. Each test reaches UploadImagesActivity either directly or through
 * GalleryPickActivity, waits for it to finish, and then reads its result intent, the latest toast,
 * and the token cached in app prefs under qiniu_V3.3tushuo. That prefs object and the StringCache
 * singleton persist across tests, so tearDown resets both.
 */
package com.soldalin.tushuo.ui.module;

import static com.soldalin.tushuo.ui.module.album.MediaStoreHost.openPicker;
import static com.soldalin.tushuo.ui.module.album.MediaStoreHost.tapItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.model.QinNiuToken;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.model.web.UploadImage;
import com.soldalin.tushuo.ui.module.album.MediaStoreHost;
import com.soldalin.tushuo.ui.module.album.gallery.GalleryPickActivity;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.PrefsStore;
import com.soldalin.tushuo.util.StringCache;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadImagesTest {

    /**
     * Set fresh in setUp and removed in tearDown, so media files added by one test never show up
     * in another.
     */
    private MediaStoreHost store;

    @BeforeClass
    public static void startServers() throws Exception {
        // Both servers start once for the whole class; TestServer.start() also returns the object
        // that the cancel test locks to hold back the token answer.
        TestServer.start();
        TestServer.startUpload();
    }

    @Before
    public void setUp() {
        store = MediaStoreHost.install();
    }

    @After
    public void tearDown() {
        store.uninstall();
        // The StringCache singleton outlives each test, and clearing it keeps one test's entries
        // out of the next.
        StringCache.getInstance().clear();
        // The prefs object outlives the test; later tests fetch their own token.
        PrefsStore.getAppPrefs().putObject("qiniu_V3.3tushuo", null);
    }

    /**
     * dir and imageType become path segments of the served URL: dir "album" with imageType
     * "tushuo" gives .../files/tushuo/album/<yyyyMM>/... . The paths are copied into a new
     * ArrayList, so the list stays mutable.
     */
    private static UploadImage uploadImage(String dir, String... paths) {
        UploadImage upload = new UploadImage();
        upload.dir = dir;
        upload.imageType = "tushuo";
        upload.imgsIds = new ArrayList<>(Arrays.asList(paths));
        return upload;
    }

    /** The upload screen as the pickers start it, run until it closes. */
    private static UploadImagesActivity upload(UploadImage upload) {
        // startUploadImagesForResult needs an Activity to start from. Robolectric only records the
        // started intent, so the screen is then built from that recorded intent under request code
        // 122.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startUploadImagesForResult(host, upload, 122);
        UploadImagesActivity screen = Robolectric.buildActivity(UploadImagesActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // The screen finishes once it has set its result, so after this wait the result code and
        // intent can be read.
        TestApi.waitUntil(screen::isFinishing);
        return screen;
    }

    private static ArrayList<String> resultUrls(Activity screen) {
        // The result intent carries a GalleryEvent under UploadImagesPresent.DATA_KEY, and its
        // data lists one URL per requested path, in request order.
        return ((GalleryEvent) shadowOf(screen).getResultIntent().getSerializableExtra(UploadImagesPresent.DATA_KEY)).data;
    }

    /** A multi pick that needs upload finishes through the upload screen; the picker posts the URLs the files are served at. */
    @Test
    public void pickWithUploadPostsServedUrls() throws Exception {
        long now = System.currentTimeMillis();
        File first = store.addImage("DCIM/Camera", "first.jpg", "image/jpeg", now, 100);
        // Both photos fall on the same day, and second is 1 ms older, so the grid reads: header at
        // 0, first at 1, second at 2.
        File second = store.addImage("DCIM/Camera", "second.jpg", "image/jpeg", now - 1, 200);
        GalleryPickActivity picker = openPicker(GalleryConfig.create().setUiType(GalleryConfig.UI_MULTI).setMaxNum(9)
                .setNeedUpload(true).setUploadImage(uploadImage("album")).setExtraData("page")).get();
        // Positions 1 and 2 skip the day header at 0, so the pick order is first.jpg and then
        // second.jpg.
        tapItem(picker, 1);
        tapItem(picker, 2);
        // Because needUpload is set, confirming does not post the paths; the picker starts the
        // upload screen for a result instead.
        picker.findViewById(R.id.tvRight).performClick();

        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(122, started.requestCode);
        UploadImagesActivity screen = Robolectric.buildActivity(UploadImagesActivity.class, started.intent).setup().get();
        TestApi.waitUntil(screen::isFinishing);
        // "2/2 (100.0%)" is the screen's final progress text after both files are done.
        assertEquals("2/2 (100.0%)", ((TextView) screen.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Handing the upload result back to the picker makes it post the uploaded URLs, together
        // with the config's extraData, into store.picks.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("page", store.picks.get(0).extraData);
        List<String> urls = store.picks.get(0).data;
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        // The expected name reads <dir>/<current yyyyMM>/android-<4 digits>-moli33-<digits>.jpg.
        assertTrue(urls.get(0), urls.get(0).matches(".*/files/tushuo/album/" + month + "/android-\\d{4}-moli33-\\d+\\.jpg"));
        // Downloading each URL and comparing its bytes with the source file proves the file was
        // stored unchanged and the URL order follows the pick order.
        assertArrayEquals(Files.readAllBytes(first.toPath()), TestServer.download(urls.get(0)));
        assertArrayEquals(Files.readAllBytes(second.toPath()), TestServer.download(urls.get(1)));
        assertTrue(picker.isFinishing());
    }

    /** Web paths pass through, "video" keeps the file as is under .mp4 even with compress set, and ids already uploaded are not sent again. */
    @Test
    public void uploaderSkipsWebAndUploadedPathsAndKeepsVideo() throws Exception {
        File clip = store.addImage("DCIM/Camera", "clip.mp4", "video/mp4", System.currentTimeMillis(), 300);
        // The http path is expected back unchanged as the first URL; only the local clip is
        // uploaded.
        UploadImage video = uploadImage("video", "http://example.com/a.jpg", clip.getAbsolutePath());
        // compress is set, yet the downloaded bytes must equal the clip's, which shows that dir
        // "video" skips any re-encoding.
        video.compress = 1;

        ArrayList<String> urls = resultUrls(upload(video));
        assertEquals("http://example.com/a.jpg", urls.get(0));
        assertTrue(urls.get(1), urls.get(1).endsWith(".mp4"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), TestServer.download(urls.get(1)));

        // Uploading the same request again must return the same URLs, so paths that already have
        // an uploaded URL are not sent again.
        assertEquals(urls, resultUrls(upload(video)));
    }

    /** An expired cached token is replaced by a new one from the server, which is then cached. */
    @Test
    public void expiredTokenIsRenewedAndCached() throws Exception {
        QinNiuToken old = new QinNiuToken();
        old.token = "stub:old:e30";
        // expired is in seconds, so now/1000 - 1 puts the deadline one second in the past.
        old.expired = System.currentTimeMillis() / 1000 - 1;
        PrefsStore.getAppPrefs().putObject("qiniu_V3.3tushuo", old);
        File photo = store.addImage("DCIM/Camera", "a.jpg", "image/jpeg", System.currentTimeMillis(), 10);

        // A RESULT_OK upload shows that the app did not use the expired token and fetched a new
        // one.
        assertEquals(Activity.RESULT_OK, shadowOf(upload(uploadImage("album", photo.getAbsolutePath()))).getResultCode());
        QinNiuToken cached = PrefsStore.getAppPrefs().getObject("qiniu_V3.3tushuo", QinNiuToken.class);
        // The cached entry now holds a different token that has not yet timed out, so the renewed
        // token was written back under the same key.
        assertNotEquals(old.token, cached.token);
        assertFalse(cached.isTimeout());
    }

    /** Back while uploading asks first, then cancels; offline, a missing file and a refused token each say so and cancel. */
    @Test
    public void uploadScreenCancelsOnBackAndErrors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = store.addImage("DCIM/Camera", "a.jpg", "image/jpeg", System.currentTimeMillis(), 10);
        // Built directly with createArguments, because this screen has to be created inside the
        // lock below.
        Intent intent = new Intent(app, UploadImagesActivity.class)
                .putExtras(UploadImagesActivity.createArguments(uploadImage("album", photo.getAbsolutePath())));
        UploadImagesActivity uploading;
        // The API server answers the token request only once the test lets go of it, so the upload is still on.
        synchronized (TestServer.start()) {
            // While the token answer is held back, the screen is still uploading, so back shows
            // the confirm dialog and the screen stays open until tvSure is tapped.
            uploading = Robolectric.buildActivity(UploadImagesActivity.class, intent).setup().get();
            uploading.onBackPressed();
            assertEquals(app.getString(R.string.dialog_is_upload_image),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
            assertFalse(uploading.isFinishing());
            ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        }
        // Checked after the lock is released; confirming the dialog closes the screen with
        // RESULT_CANCELED.
        assertTrue(uploading.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(uploading).getResultCode());

        // A path with no file behind it cancels, and the toast is tip_update_fail followed by "~".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upload(uploadImage("album", photo.getPath() + ".gone"))).getResultCode());
        assertEquals(app.getString(R.string.tip_update_fail) + "~", ShadowToast.getTextOfLatestToast());

        QinNiuToken unknown = new QinNiuToken();
        unknown.expired = System.currentTimeMillis() / 1000 + 3600;
        // The token expires an hour ahead, so the app does not renew it. Its payload is URL-safe
        // Base64 JSON with the scope and the same deadline, and the server refuses its "unknown"
        // key.
        unknown.token = "stub:unknown:" + Base64.getUrlEncoder().encodeToString(
                ("{\"scope\":\"tushuo\",\"deadline\":" + unknown.expired + "}").getBytes(StandardCharsets.UTF_8));
        PrefsStore.getAppPrefs().putObject("qiniu_V3.3tushuo", unknown);
        File other = store.addImage("DCIM/Camera", "b.jpg", "image/jpeg", System.currentTimeMillis(), 10);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upload(uploadImage("album", other.getAbsolutePath()))).getResultCode());
        // A refused token ends with "。" rather than "~", so the two failures can be told apart by
        // their toast text.
        assertEquals(app.getString(R.string.tip_update_fail) + "。", ShadowToast.getTextOfLatestToast());

        // With no active network info, the screen reports error_no_network and cancels without
        // trying to upload.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upload(uploadImage("album", other.getAbsolutePath()))).getResultCode());
        assertEquals(app.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
    }
}
