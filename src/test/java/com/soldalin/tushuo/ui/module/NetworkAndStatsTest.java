/*
 * Covers three app-wide behaviours under Robolectric: how the export screen reacts to losing the
 * network, what the logger writes for an error, and page counting together with the install
 * channel. The tests share only the server started for the class. The launcher test reuses
 * AppStartTest's start helper.
 */
package com.soldalin.tushuo.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.ui.module.video.ExportActivity;
import com.soldalin.tushuo.util.AppUtils;
import com.soldalin.tushuo.util.log.Logger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndStatsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** The system's network change broadcast, with the network gone, stops the export with a notice whose closing closes the screen. */
    @Test
    public void networkLossDuringExportShowsNotice() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ExportActivity.class).putExtras(ExportActivity.build("1001", null));
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();

        // Removing the active network makes the app's connectivity check report no network when
        // the broadcast arrives.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so the looper is idled before looking for the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(export.getString(R.string.video_export_net), ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.dismiss();
        // Idled again so that whatever the dismissal posts runs before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(export.isFinishing());
    }

    /** An error record that the app logs reaches the system log with its stack trace. */
    @Test
    public void errorRecordsReachTheSystemLog() {
        Logger.error(new IllegalStateException("disk full"));
        // The message must begin with the exception's toString followed by a newline, a tab and
        // "at ", the first stack-frame line, which shows the trace was appended.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR
                && log.msg.startsWith("java.lang.IllegalStateException: disk full\n\tat ")));
    }

    /** From the launcher on, the app's pages are counted by the stats service; the channel is the manifest's. */
    @Test
    public void pagesAreCountedAndChannelIsTheManifests() throws Exception {
        AppStartTest.startLauncher();
        // The stats service's log tag must record a page begin for the launcher screen.
        assertTrue(ShadowLog.getLogsForTag("StatService").stream()
                .anyMatch(log -> log.msg.equals("page begin: " + LaunchActivity.class.getName())));
        assertEquals("official", AppUtils.getChannel());
    }
}
