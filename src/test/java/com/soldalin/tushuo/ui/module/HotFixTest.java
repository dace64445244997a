/*
 * Drives the app's hot-fix flow under Robolectric against a shared test server: the main screen's
 * start-up check, the About screen's hidden copy of a sideloaded patch, the md5 check of local
 * patches, the settings check and the result service's restart. Tests start screens through
 * startMain, which records each controller so closeMainScreens can destroy it afterwards. They
 * read what reached Tinker through patchesToTinker, which drains the application's started-service
 * queue into a list that lasts for one test. setUp clears the static update info and applied flag
 * so one test's results can't satisfy the next.
 */
package com.soldalin.tushuo.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.soldalin.tushuo.TestApi.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.UpdateInfo;
import com.soldalin.tushuo.ui.HotFixResultService;
import com.soldalin.tushuo.ui.module.mine.AboutUsActivity;
import com.soldalin.tushuo.ui.module.mine.SettingActivity;
import com.soldalin.tushuo.ui.module.update.UpdateManager;
import com.soldalin.tushuo.ui.module.update.VersionActivity;
import com.soldalin.tushuo.util.FileHasher;
import com.soldalin.tushuo.util.FileUtils;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.service.TinkerPatchService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tinker can't load or apply a patch under Robolectric (no dex loading), so these tests follow the
 * app's own steps up to handing the patch file to Tinker's patch service, and start the result
 * service the way Tinker's patch process does.
 */
@RunWith(RobolectricTestRunner.class)
public class HotFixTest {

    /**
     * Bytes written as a patch by several tests. Patch files are named after an md5, so a file
     * named from md5(PATCH) passes the app's content check, while one named from other bytes fails
     * it.
     */
    private static final byte[] PATCH = "sideloaded patch".getBytes();

    private Application app;
    /** The patch files handed to Tinker's patch service so far. */
    private final List<String> patchesToTinker = new ArrayList<>();
    /**
     * Controllers of every main screen a test started, kept so closeMainScreens can take each one
     * through the rest of its lifecycle.
     */
    private final List<ActivityController<MainActivity>> mainScreens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before any test runs, because the checks these tests trigger
        // make requests to it.
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Process-wide state that outlives a test's application.
        UpdateManager.getInstance().setUpdateInfo(null);
        HotFixResultService.patchApplied = false;
    }

    @After
    public void closeMainScreens() {
        // An open main screen keeps its EventBus subscription and its checks beyond the test.
        for (ActivityController<MainActivity> main : mainScreens) {
            // Steps each screen through pause, stop and destroy in that order, so its destroy-time
            // cleanup runs before the next test.
            main.pause().stop().destroy();
        }
    }

    /** The start-up check downloads the server's patch and hands it to Tinker. */
    @Test
    public void startUpDownloadsThePatchAndHandsItToTinker() {
        startMain();
        // Waits for both the update info and at least one hand-off; each poll of patchesToTinker
        // also consumes any other services started on the way.
        waitUntil(() -> UpdateManager.getInstance().getUpdateInfo() != null && !patchesToTinker().isEmpty());

        UpdateInfo.DownloadInfo hotFix = UpdateManager.getInstance().getUpdateInfo().hotFix;
        // The expected path is built from the server's fix version and md5. The asserts below
        // therefore check that the download landed where the app looks for that patch, and that
        // its content hashes to the advertised md5.
        File patch = FileUtils.getHotfixFile(hotFix.fixVer, hotFix.md5);
        assertTrue(hotFix.downUrl.endsWith("/download/patch.zip"));
        assertTrue(patchesToTinker().contains(patch.getAbsolutePath()));
        assertEquals(hotFix.md5, FileHasher.md5Hex(patch));
    }

    /** The "google play" build checks nothing; the "market360" build checks the version but takes no patch. */
    @Test
    public void channelsNamedByTheCodeSkipTheChecks() throws Exception {
        // The channel is changed by writing into the installed package's meta-data Bundle before
        // each start, so only screens started afterwards see the new value.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // A matching local patch is put in place first, so the first channel shows that even a
        // valid local file is not handed to Tinker.
        File local = new File(FileUtils.getHotfixDir(), "3.2_" + md5(PATCH));
        write(local, PATCH);

        metaData.putString("InstallChannel", "google play");
        MainActivity main = startMain();
        // Checked right after setup, without waiting, for both no hand-off and no started screen.
        assertTrue(patchesToTinker().isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Removed so that no file written by the test is left in the hot-fix directory when the
        // second channel's check runs.
        assertTrue(local.delete());
        metaData.putString("InstallChannel", "market360");
        MainActivity main360 = startMain();
        // This channel's version check opens the version screen. The next lines read the update
        // info, so it is expected to be set by then.
        waitUntil(() -> shadowOf(main360).peekNextStartedActivity() != null);
        assertEquals(VersionActivity.class.getName(), shadowOf(main360).getNextStartedActivity().getComponent().getClassName());
        // Gives a patch download, if one had started, time to write its file before the absence
        // check.
        Thread.sleep(1000);
        UpdateInfo.DownloadInfo hotFix = UpdateManager.getInstance().getUpdateInfo().hotFix;
        assertFalse(FileUtils.getHotfixFile(hotFix.fixVer, hotFix.md5).exists());
        assertTrue(patchesToTinker().isEmpty());
    }

    /** Five taps on the About screen copy a sideloaded patch; the next start hands it to Tinker. */
    @Test
    public void sideloadedPatchIsCopiedAndAppliedAtTheNextStart() throws Exception {
        // A sideloaded file sits in the app directory under a "fix" prefix followed by the same
        // "3.2_<md5>" name it gets in the hot-fix directory.
        write(new File(FileUtils.getAppDir(), "fix3.2_" + md5(PATCH)), PATCH);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        View temp = about.findViewById(R.id.tvTemp);
        View logo = about.findViewById(R.id.ivLogo);

        // The toast and the disabled logo are asserted before any waiting, so both must appear at
        // once on the fifth tap.
        for (int i = 0; i < 5; i++) {
            temp.performClick();
        }
        assertEquals("start", ShadowToast.getTextOfLatestToast());
        assertFalse(logo.isEnabled());
        // The copy completes asynchronously; only after the success toast is the logo enabled
        // again.
        waitUntil(() -> "copy success".equals(ShadowToast.getTextOfLatestToast()));
        File copied = new File(FileUtils.getHotfixDir(), "3.2_" + md5(PATCH));
        assertTrue(copied.exists());
        assertTrue(logo.isEnabled());

        // A new main screen finds the copied file in the hot-fix directory during its start-up
        // check.
        startMain();
        waitUntil(() -> patchesToTinker().contains(copied.getAbsolutePath()));
    }

    /** A local patch whose content doesn't match its md5 is deleted, not applied. */
    @Test
    public void localPatchWithBadMd5IsDeleted() throws Exception {
        // Named with the md5 of bytes other than the ones it holds, so the content check fails for
        // it.
        File bad = new File(FileUtils.getHotfixDir(), "3.2_" + md5("other".getBytes()));
        write(bad, PATCH);

        startMain();

        // The deletion happens during the start-up check, so the test waits for it, then confirms
        // the path never reached Tinker.
        waitUntil(() -> !bad.exists());
        assertFalse(patchesToTinker().contains(bad.getAbsolutePath()));
    }

    /** An applied patch is marked and its raw file removed; the restart waits for the screen to go off, or comes at once in the background. */
    @Test
    public void patchResultRestartsWhenTheAppIsOutOfSight() throws Exception {
        File raw = new File(FileUtils.getHotfixDir(), "3.2_" + md5(PATCH));
        write(raw, PATCH);
        // With foreground importance the result service must not restart at once; it defers until
        // the screen goes off.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        runResultService(raw);
        // The deferral shows up as a receiver registered for screen-off, found by
        // waitsForScreenOff.
        waitUntil(this::waitsForScreenOff);
        assertTrue(HotFixResultService.patchApplied);
        assertFalse(raw.exists());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The broadcast is queued, and idling the main looper runs the registered receiver, which
        // kills the process.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clears the recorded kill and rewrites the raw file, which the first run removed, so the
        // background case starts from the same state.
        ShadowProcess.clearKilledProcesses();
        write(raw, PATCH);
        // With background importance no receiver is waited for; the kill itself is awaited.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        runResultService(raw);
        waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The settings check posts the patch it found, and the main screen downloads it and hands it to Tinker. */
    @Test
    public void settingsCheckDownloadsThePatch() {
        startMain();
        waitUntil(() -> UpdateManager.getInstance().getUpdateInfo() != null && !patchesToTinker().isEmpty());
        // The first hand-off's file is deleted and the list emptied, so the later exists check
        // proves that the settings check caused a fresh download to the same path.
        File patch = new File(patchesToTinker().get(0));
        assertTrue(patch.delete());
        patchesToTinker.clear();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tvCheckVersion).performClick();
        // Polls the list, now empty, until a new hand-off appears.
        waitUntil(() -> !patchesToTinker().isEmpty());

        assertTrue(patchesToTinker().contains(patch.getAbsolutePath()));
        assertTrue(patch.exists());
    }

    /**
     * Builds the screen and runs it through setup to resumed, recording the controller for
     * teardown.
     */
    private MainActivity startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        mainScreens.add(main);
        return main.get();
    }

    /**
     * Drains every service start made since the last call and adds the patch path of each start
     * aimed at Tinker's patch service to the accumulated list, then returns that list. Other
     * starts are consumed and dropped, so nothing else can read them later. Calling it repeatedly
     * is how waitUntil polls for new hand-offs.
     */
    private List<String> patchesToTinker() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(TinkerPatchService.class.getName())) {
                // The path travels in the extra that Tinker's patch service reads it from.
                patchesToTinker.add(intent.getStringExtra("patch_path_extra"));
            }
        }
        return patchesToTinker;
    }

    /** Plays Tinker's patch process: reports a successful patch to the app's result service. */
    private void runResultService(File raw) {
        // Only the success flag and the raw file path are filled in, which are what the result
        // service is given to act on.
        PatchResult result = new PatchResult();
        result.isSuccess = true;
        result.rawPatchFilePath = raw.getAbsolutePath();
        AbstractResultService.runResultService(app, result, HotFixResultService.class.getName());
        Intent intent;
        // Skips any services started earlier until it reaches the result service's own intent. The
        // service is then built directly, since Robolectric does not run a service from a start
        // request.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(HotFixResultService.class.getName()));
        // Runs create, then one start command with flags 0 and start id 1, as a delivered start
        // would.
        Robolectric.buildService(HotFixResultService.class, intent).create().startCommand(0, 1);
    }

    /**
     * True once any receiver registered on the application listens for screen-off, which is how a
     * deferred restart is detected.
     */
    private boolean waitsForScreenOff() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)) {
                return true;
            }
        }
        return false;
    }

    private void setImportance(int importance) {
        // Replaces the running-process list with a single entry for this package and pid, so the
        // app's foreground check sees the given importance.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /**
     * Lower-case hex of the MD5, two digits per byte and 32 characters in all. For example, byte
     * -1 gives "ff" and byte 10 gives "0a".
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Overwrites the file with exactly these bytes; the parent directory must already exist.
     */
    private static void write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
