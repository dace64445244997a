/*
 * Robolectric tests of the in-app update flow, with a test server started once for the class. The
 * update info and the apk it serves drive the flow. The tests let MainActivity's start-up check
 * run, catch the VersionActivity intent it starts, and open that screen themselves.
 * UpdateManager's singleton holds the UpdateInfo that MainActivity, VersionActivity and
 * UpDownLoadService share, so a test can change the version object between catching the intent and
 * opening the screen. The download service is never run by the framework; the tests build it from
 * the recorded start intent. setUp resets the shared state before each test, and closeMainScreens
 * tears down each main screen afterwards.
 */
package com.soldalin.tushuo.ui.module.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.soldalin.tushuo.TestApi.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.UpdateInfo;
import com.soldalin.tushuo.ui.module.MainActivity;
import com.soldalin.tushuo.util.FileHasher;
import com.soldalin.tushuo.util.FileUtils;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Its bytes have the md5 given in the served update info, so a copy of it on disk counts as an
     * already downloaded apk.
     */
    private static final File SERVED_APK = new File("stubs/com/soldalin/stubs/api/files/tushuo.apk");

    private Application app;
    /**
     * Every MainActivity built by versionIntentFromStart is added here so that closeMainScreens
     * can destroy each one.
     */
    private final List<ActivityController<MainActivity>> mainScreens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The holder and FileProvider's roots are process-wide and outlive a test's application
        // (each test has its own directories).
        UpdateManager.getInstance().setUpdateInfo(null);
        // The private static field is reached by reflection, so if the library renames it,
        // getDeclaredField throws and every test fails in setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void closeMainScreens() {
        // An open main screen keeps its EventBus subscription and its checks beyond the test.
        for (ActivityController<MainActivity> main : mainScreens) {
            // The controller needs the lifecycle steps in this order, which takes each main screen
            // from resumed to destroyed.
            main.pause().stop().destroy();
        }
    }

    /** The start-up check finds a new version and opens the version screen with it. */
    @Test
    public void startUpCheckOpensTheVersionScreen() {
        // The intent comes from the start-up check, so UpdateManager already holds the fetched
        // info when the screen is created.
        VersionActivity screen = open(versionIntentFromStart());
        UpdateInfo.Version version = UpdateManager.getInstance().getUpdateInfo().version;

        assertTrue(version.downUrl.endsWith("/download/tushuo.apk"));
        assertEquals(version.title, text(screen, R.id.tvTitle));
        assertEquals(version.confirmText, text(screen, R.id.tvSure));
        assertEquals(version.cancelText, text(screen, R.id.tvCancel));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivClose).getVisibility());
        // INIT means the click has not started a download yet.
        assertTrue(version.isStatus(UpdateInfo.DownloadStatus.INIT));
    }

    /** A forced update offers no way out. */
    @Test
    public void forcedUpdateHidesCancelAndSwallowsBack() {
        Intent intent = versionIntentFromStart();
        // The flag is set after the intent is caught but before the screen opens, and the screen
        // sees it, so the screen reads the shared version object rather than a copy in the intent.
        UpdateManager.getInstance().getUpdateInfo().version.forceUpdate = 1;
        VersionActivity screen = open(intent);

        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ivClose).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvCancel).getVisibility());
        // A forced update ignores back, so the screen stays open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }

    /** An apk already on disk counts as downloaded only when its md5 matches. */
    @Test
    public void apkOnDiskCountsOnlyWithTheRightMd5() throws Exception {
        Intent intent = versionIntentFromStart();
        File apk = FileUtils.getDownloadApkFile();

        // These bytes cannot match the version's md5, so opening the screen deletes the file and
        // keeps the normal confirm text.
        write(apk, "broken".getBytes());
        VersionActivity screen = open(intent);
        assertFalse(apk.exists());
        assertEquals(UpdateManager.getInstance().getUpdateInfo().version.confirmText, text(screen, R.id.tvSure));

        // Files.copy without REPLACE_EXISTING throws if the target exists; it works here only
        // because the screen deleted the broken file.
        Files.copy(SERVED_APK.toPath(), apk.toPath());
        screen = open(intent);
        assertEquals(app.getString(R.string.dialog_download_version_success), text(screen, R.id.tvSure));
    }

    /** With nothing cached the screen asks the server itself. */
    @Test
    public void withoutCachedInfoTheScreenFetchesIt() {
        VersionActivity screen = open(new Intent(app, VersionActivity.class));
        // The screen's own fetch is asynchronous, so the test polls until the holder is filled.
        waitUntil(() -> UpdateManager.getInstance().getUpdateInfo() != null);

        assertEquals(UpdateManager.getInstance().getUpdateInfo().version.title, text(screen, R.id.tvTitle));
    }

    /** Update info holding only a hot fix gives the screen nothing to show; it closes, and back works. */
    @Test
    public void hotFixOnlyInfoClosesTheScreen() {
        UpdateInfo info = new UpdateInfo();
        info.hotFix = new UpdateInfo.DownloadInfo();
        UpdateManager.getInstance().setUpdateInfo(info);
        VersionActivity screen = open(new Intent(app, VersionActivity.class));
        assertTrue(screen.isFinishing());
        // Back on a screen that is already finishing must not throw.
        screen.onBackPressed();
    }

    /** Sure downloads the apk in the service, with progress, then hands it to the installer. */
    @Test
    public void sureDownloadsTheApkAndInstallsIt() throws Exception {
        VersionActivity screen = open(versionIntentFromStart());
        UpdateInfo.Version version = UpdateManager.getInstance().getUpdateInfo().version;

        // The click only asks for the service to start; Robolectric records that start and does
        // not run the service.
        screen.findViewById(R.id.tvSure).performClick();
        assertEquals(app.getString(R.string.dialog_download_background), text(screen, R.id.tvSure));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());

        ServiceController<UpDownLoadService> service = startDownloadService();
        waitUntil(() -> version.isStatus(UpdateInfo.DownloadStatus.DONE));

        assertEquals(app.getString(R.string.dialog_download_version_success), text(screen, R.id.tvSure));
        assertEquals(version.md5, FileHasher.md5Hex(FileUtils.getDownloadApkFile()));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The last foreground notification shows 100, so progress was reported through to the end.
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The service stops itself once the apk is handed to the installer.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Offline only tells so; off Wi-Fi a Wi-Fi-only update asks first. */
    @Test
    public void offlineToastsAndWifiOnlyAsksFirst() {
        VersionActivity screen = open(versionIntentFromStart());
        UpdateInfo.Version version = UpdateManager.getInstance().getUpdateInfo().version;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network the click only toasts, leaves the status at INIT and starts no
        // service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.findViewById(R.id.tvSure).performClick();
        assertEquals(app.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(version.isStatus(UpdateInfo.DownloadStatus.INIT));
        assertNull(startedDownloadService());

        // A connected mobile network is online but not Wi-Fi, so with needWifi set to 1 the screen
        // asks before downloading.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        version.needWifi = 1;
        // A second click inside the screen's 500 ms window would be ignored, so this click waits
        // first.
        clickAgain(screen.findViewById(R.id.tvSure));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_update_version), text(dialog, R.id.tvContent));
        assertNull(startedDownloadService());

        dialog.findViewById(R.id.tvSure).performClick();
        // Confirming the dialog starts the download, which moves the status from INIT to DOING.
        assertTrue(version.isStatus(UpdateInfo.DownloadStatus.DOING));
        assertNotNull(startedDownloadService());
    }

    /** A download that can't be written goes back to the start. */
    @Test
    public void writeErrorPutsTheDownloadBackToInit() {
        VersionActivity screen = open(versionIntentFromStart());
        UpdateInfo.Version version = UpdateManager.getInstance().getUpdateInfo().version;
        // A directory at the apk's path means the service cannot open that path as a file to write
        // to. The assert makes sure the directory was really created.
        assertTrue(FileUtils.getDownloadApkFile().mkdirs());

        screen.findViewById(R.id.tvSure).performClick();
        ServiceController<UpDownLoadService> service = startDownloadService();
        // The test waits for the service to stop rather than for INIT, because INIT is also the
        // starting status and would match at once.
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());

        assertTrue(version.isStatus(UpdateInfo.DownloadStatus.INIT));
        assertEquals(version.confirmText, text(screen, R.id.tvSure));
    }

    /** Sure on a downloaded apk asks for the install permission, checks the md5 and installs. */
    @Test
    public void installChecksTheMd5() throws Exception {
        Intent intent = versionIntentFromStart();
        File apk = FileUtils.getDownloadApkFile();
        Files.copy(SERVED_APK.toPath(), apk.toPath());
        // The user allows this app to install unknown apps.
        shadowOf(app).grantPermissions("android.permission.REQUEST_INSTALL_PACKAGES");
        // The permission and the app-op are both allowed, so the click goes straight to the md5
        // check and the install without a permission screen.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_REQUEST_INSTALL_PACKAGES, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        VersionActivity screen = open(intent);
        screen.findViewById(R.id.tvSure).performClick();
        // Running the main looper's pending work lets the posted install step start the installer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        // FileOutputStream truncates the good apk, so the second click finds an md5 mismatch and
        // deletes the file.
        write(apk, "broken".getBytes());
        clickAgain(screen.findViewById(R.id.tvSure));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(apk.exists());
        assertEquals(UpdateManager.getInstance().getUpdateInfo().version.confirmText, text(screen, R.id.tvSure));
    }

    /** An install permission the user keeps refusing leads to the unknown-sources settings. */
    @Test
    public void refusedInstallPermissionLeadsToTheSettings() throws Exception {
        Intent intent = versionIntentFromStart();
        Files.copy(SERVED_APK.toPath(), FileUtils.getDownloadApkFile().toPath());
        VersionActivity screen = open(intent);

        screen.findViewById(R.id.tvSure).performClick();
        // The permission screen is built from the intent the version screen started, so the test
        // can answer its request as denied.
        Activity request = Robolectric.buildActivity(PermissionActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        request.onRequestPermissionsResult(1, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Advancing the clock by a second lets the delayed result handling run and show the
        // settings dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.version_permission), text(dialog, R.id.tvContent));

        dialog.findViewById(R.id.tvSure).performClick();
        // The settings are opened for a result, so the started intent is read from the activity's
        // for-result queue.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    private Intent versionIntentFromStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mainScreens.add(controller);
        MainActivity main = controller.get();
        // The start-up check runs asynchronously, so the test waits until MainActivity has started
        // something. It peeks, so the intent stays queued for the next line.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The first activity MainActivity starts must be the version screen; any other start fails
        // here.
        assertEquals(VersionActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static VersionActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so its views are laid out
        // before the test reads them.
        return Robolectric.buildActivity(VersionActivity.class, intent).setup().get();
    }

    /** Plays the system's part: runs the download service the screen asked for. */
    private ServiceController<UpDownLoadService> startDownloadService() {
        Intent intent = startedDownloadService();
        assertNotNull(intent);
        // startCommand passes flags 0 and start id 1 to the service's onStartCommand, which begins
        // the download.
        return Robolectric.buildService(UpDownLoadService.class, intent).create().startCommand(0, 1);
    }

    /** The download service start among the started services (Tinker's patch services are skipped). */
    private Intent startedDownloadService() {
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop drops other services'
        // starts. A later call sees only starts made after this one, which is what the offline
        // test relies on between its null and non-null checks.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(UpDownLoadService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The screen's clicks pass once in 500 ms. */
    private static void clickAgain(View view) {
        try {
            // 600 ms is past the 500 ms window, so the next click is accepted.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    private static String text(Object parent, int id) {
        // parent must be a Dialog or an Activity; anything else fails the cast.
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // try-with-resources closes the stream even when the write fails. Opening the stream
        // truncates an existing file, so only the new bytes remain.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
