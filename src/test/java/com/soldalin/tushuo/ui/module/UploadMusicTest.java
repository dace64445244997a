/*
 * Opens UploadMusicActivity the way a native-page request opens it:
 * ActivityLauncher.openNativePage receives a NativePage whose params carry a Gson-encoded
 * UploadMusic and Music, and the screen is built from the intent that call starts. One test
 * uploads a file larger than 4 MB and checks the MusicEvent result against the bytes TestServer
 * serves. The other holds back the token answer to test back and cancel, then checks that a
 * missing file fails with a toast. Both servers start once for the class.
 */
package com.soldalin.tushuo.ui.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.Music;
import com.soldalin.tushuo.model.event.MusicEvent;
import com.soldalin.tushuo.model.web.NativePage;
import com.soldalin.tushuo.model.web.PageParams;
import com.soldalin.tushuo.model.web.UploadMusic;
import com.soldalin.tushuo.util.ActivityLauncher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UploadMusicTest {

    @BeforeClass
    public static void startServers() throws Exception {
        TestServer.start();
        TestServer.startUpload();
    }

    /**
     * For an UploadMusic value, dataType becomes "1&com.soldalin.tushuo.model.web.UploadMusic" and
     * data is the value's Gson JSON.
     */
    private static PageParams param(String key, Object value) {
        PageParams param = new PageParams();
        param.key = key;
        param.dataType = "1&" + value.getClass().getName();
        param.data = new Gson().toJson(value);
        return param;
    }

    /** The music upload screen as a native page opens it, for the music file at path. */
    private static UploadMusicActivity open(String path) {
        Music music = new Music();
        music.name = "song";
        music.url = path;
        UploadMusic upload = new UploadMusic();
        upload.dir = "music";
        upload.imageType = "tushuo";
        NativePage page = new NativePage();
        // The page names the screen by its simple class name, and the keys below are the ones the
        // screen reads its arguments under.
        page.className = "UploadMusicActivity";
        page.params = Arrays.asList(param("KEY_MUSIC_UPLOAD", upload), param("KEY_MUSIC", music));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.openNativePage(host, page);
        // openNativePage starts the screen with a plain start, not for a result, so the started
        // intent is taken from getNextStartedActivity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(UploadMusicActivity.class, intent).setup().get();
    }

    /** The file (above 4 MB, so sent in blocks) goes up under its own extension; the result pairs the music with its served URL. */
    @Test
    public void musicUploadReturnsServedUrl() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        // 4,500,000 bytes is above 4 MB (4,194,304), so the file goes up in blocks; the fixed seed
        // 1 makes the content the same on every run.
        byte[] data = new byte[4_500_000];
        new Random(1).nextBytes(data);
        Files.write(song.toPath(), data);

        UploadMusicActivity screen = open(song.getPath());
        TestApi.waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        MusicEvent event = (MusicEvent) shadowOf(screen).getResultIntent().getSerializableExtra(UploadMusicPresent.DATA_KEY);
        assertEquals("song", event.music.name);
        // \d{6} is the yyyyMM folder, and the .mp3 extension comes from the local file's name.
        assertTrue(event.url, event.url.matches(".*/files/tushuo/music/\\d{6}/android-\\d{4}-moli33-\\d+\\.mp3"));
        assertArrayEquals(Files.readAllBytes(song.toPath()), TestServer.download(event.url));
        assertEquals("100%", ((TextView) screen.findViewById(R.id.tvContent)).getText().toString());
    }

    /** Back is ignored while uploading; cancel closes with RESULT_CANCELED; a failed upload says so and cancels. */
    @Test
    public void musicUploadCancelsAndFails() throws Exception {
        UploadMusicActivity screen;
        // The API server answers the token request only once the test lets go of it, so the upload is still on.
        synchronized (TestServer.start()) {
            // a.mp3 is never written; that does not matter here, because the upload is still
            // waiting for its token when it gets cancelled.
            screen = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.mp3").getPath());
            // Unlike the image screen, back neither asks nor finishes while the upload runs; only
            // tvCancel ends it.
            screen.onBackPressed();
            assertFalse(screen.isFinishing());
            screen.findViewById(R.id.tvCancel).performClick();
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // gone.mp3 does not exist, so the upload fails on its own and shows the same "~" toast as
        // a missing image.
        UploadMusicActivity missing = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.mp3").getPath());
        TestApi.waitUntil(missing::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
        assertEquals(missing.getString(R.string.tip_update_fail) + "~", ShadowToast.getTextOfLatestToast());
    }
}
