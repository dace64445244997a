package com.soldalin.tushuo.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.manager.AppActivityManager;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.model.UserInfo;
import com.soldalin.tushuo.ui.PushActivity;
import com.soldalin.tushuo.util.log.Logger;
import com.tencent.android.mipush.XMPushMessageReceiver;
import com.tencent.android.mzpush.MZPushMessageReceiver;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Push messages and links, with the push services played by their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Synchronized, as lines may be added from threads other than the one reading them.
     */
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    /**
     * The action a started settings page carries: the native-page prefix plus the className that
     * every message here names.
     */
    private static final String PAGE = "TUSHUO_SettingActivity";

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestServer.start();
        // Planted once for the class, so every test's log lines land in LOG.
        Logger.plant(new Logger.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                LOG.add(message);
            }
        });
    }

    @After
    public void tearDown() {
        // Resets the login, the pending message and the captured lines, so none can satisfy the
        // next test's checks.
        UserSession.getInstance().logout();
        AppActivityManager.getInstance().clearPushMessage();
        LOG.clear();
    }

    /** A push link opens the app, whose main screen binds the user's push account and opens the page. */
    @Test
    public void pushLinkStartsAppWhichBindsAccountAndOpensPage() throws Exception {
        logIn("u1");
        Activity push = openLink(message("u1", 1, 1, "hello"));
        // With no main screen running, the link goes through the launcher, and the push screen
        // finishes itself.
        assertEquals(LaunchActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
        assertTrue(push.isFinishing());

        // The main screen started afterwards consumes the pending message: it opens the page and
        // the message is cleared.
        MainActivity main = AppStartTest.startMain();
        assertTrue(startedActions(main).contains(PAGE));
        assertNull(AppActivityManager.getInstance().getPushMessage());
        // Idled before LOG is read, so lines logged by queued main-looper work, such as the
        // registration line with the account, are present.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LOG.stream().anyMatch(line -> line.startsWith("注册成功") && line.contains("account=u1")));
    }

    /** In the foreground, a message for this user shows a dialog (type 2 in the centre, type 1 at the top) whose button opens the page; broken or others' messages show nothing. */
    @Test
    public void foregroundMessageShowsDialogThatOpensPage() throws Exception {
        logIn("u1");
        MainActivity main = AppStartTest.startMain();
        // Each dropped message changes one field of a valid one: empty content, action 2, type 0,
        // type 4, or another user's id. None of them may produce a dialog.
        for (String dropped : new String[]{message("u1", 1, 1, ""), message("u1", 1, 2, "hello"),
                message("u1", 0, 1, "hello"), message("u1", 4, 1, "hello"), message("u2", 1, 1, "hello")}) {
            xg(XGPushBaseReceiver.TYPE_TEXT_MESSAGE, new Intent().putExtra(XGPushBaseReceiver.EXTRA_CONTENT, dropped));
            // The message is used as the failure text, so a failing assert names the message that
            // produced a dialog.
            assertNull(dropped, ShadowDialog.getLatestDialog());
        }

        xg(XGPushBaseReceiver.TYPE_TEXT_MESSAGE, new Intent().putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message("u1", 2, 1, "hello")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("hello", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        // Type 2 places the content in the centre, leaving a gap above it in the frame.
        assertTrue(contentTop(dialog) > 0);
        dialog.findViewById(R.id.tvSure).performClick();
        assertTrue(startedActions(main).contains(PAGE));

        // Type 1 with action 0 still shows a dialog, with its content at the very top.
        xg(XGPushBaseReceiver.TYPE_TEXT_MESSAGE, new Intent().putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message("u1", 1, 0, "on top")));
        assertEquals(0, contentTop(ShadowDialog.getLatestDialog()));
    }

    /** Where the dialog's content begins in its screen-filling frame, once laid out. */
    private static int contentTop(Dialog dialog) {
        // Idles the looper so the dialog's layout pass has run before getTop is read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.findViewById(R.id.dialog_content).getTop();
    }

    /** In the background, a message becomes a notification whose click opens the push screen, which starts the app for the page. */
    @Test
    public void backgroundMessageNotifiesAndItsClickLeadsToPage() throws Exception {
        // Cached importance makes the app count as being in the background.
        toBackground();
        // Another user's message produces no notification, even in the background.
        xg(XGPushBaseReceiver.TYPE_TEXT_MESSAGE, new Intent().putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message("u2", 1, 1, "hello")));
        assertTrue(notifications().isEmpty());

        // A message with no user id is accepted. Its notification uses the sh and sc fields rather
        // than the dialog's title and content.
        xg(XGPushBaseReceiver.TYPE_TEXT_MESSAGE, new Intent().putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message(null, 1, 1, "hello")));
        Notification notification = notifications().get(0);
        assertEquals("Notice", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the pending intent only queues a start. The push screen is then built from that
        // queued intent, since Robolectric does not launch activities itself.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity push = Robolectric.buildActivity(PushActivity.class, open).setup().get();
        assertEquals(LaunchActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
        // The content is kept as the pending message, for the main screen to use after the
        // launcher.
        assertEquals("hello", AppActivityManager.getInstance().getPushMessage().content);
    }

    /** While the main screen runs, a push link opens the page at once and the pending message is used up; another user's message or a broken one only closes. */
    @Test
    public void pushLinkWhileMainRunsOpensPageAtOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A task whose base is the main screen is how the push screen learns that the main screen
        // is running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        Activity push = openLink(message(null, 1, 1, "hello"));
        // The page is started straight from the push screen, and nothing is left pending.
        assertEquals(PAGE, shadowOf(push).getNextStartedActivity().getAction());
        assertTrue(push.isFinishing());
        assertNull(AppActivityManager.getInstance().getPushMessage());

        // A message for another user and one with empty content start nothing. The push screen
        // still finishes and leaves no pending message.
        for (String ignored : new String[]{message("u2", 1, 1, "hello"), message(null, 1, 1, "")}) {
            push = openLink(ignored);
            assertNull(shadowOf(push).getNextStartedActivity());
            assertTrue(push.isFinishing());
            assertNull(AppActivityManager.getInstance().getPushMessage());
        }
    }

    /** XG telling that a notification was opened or cleared removes the app's notifications. */
    @Test
    public void notificationClickedOrClearedCancelsAll() throws Exception {
        toBackground();
        // Type 3 with action 0 still becomes a notification in the background.
        xg(XGPushBaseReceiver.TYPE_TEXT_MESSAGE, new Intent().putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message(null, 3, 0, "hello")));
        assertEquals(1, notifications().size());

        // The clicked type goes out as a feedback broadcast through xg; with action type 2 the app
        // cancels every notification.
        xg(XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, new Intent().putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 2L));
        assertTrue(notifications().isEmpty());
    }

    /** Pass-through messages of the Xiaomi and Meizu channels reach the app as XG messages. */
    @Test
    public void vendorChannelMessagesArriveAsPushMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        toBackground();
        // The vendor pass-through wraps the XG message as a JSON string under a content key, with
        // its quotes escaped.
        String wrapped = "{\"content\":\"" + message(null, 1, 1, "xiaomi").replace("\"", "\\\"") + "\"}";
        app.sendBroadcast(new Intent(XMPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XMPushMessageReceiver.EXTRA_TYPE, XMPushMessageReceiver.TYPE_PASS_THROUGH)
                .putExtra(XMPushMessageReceiver.EXTRA_CONTENT, wrapped));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After the cancel above, this broadcast carries the message unwrapped in its own extra,
        // so the single notification must come from it.
        app.sendBroadcast(new Intent(MZPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(MZPushMessageReceiver.EXTRA_TYPE, MZPushMessageReceiver.TYPE_MESSAGE)
                .putExtra(MZPushMessageReceiver.EXTRA_MESSAGE, message(null, 1, 1, "meizu")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
    }

    private static String message(String uid, int type, int action, String content) {
        // Content and uid are pasted in unescaped, so they must not contain quotes, and without a
        // uid the u field is left out. For example, message(null, 1, 1, "hi") gives extras h
        // Title, c hi, v 1, a 1, sh Notice, sc Text and a page naming SettingActivity.
        return "{\"extras\":{\"h\":\"Title\",\"c\":\"" + content + "\"," + (uid == null ? "" : "\"u\":\"" + uid + "\",")
                + "\"v\":" + type + ",\"a\":" + action + ",\"sh\":\"Notice\",\"sc\":\"Text\",\"page\":{\"className\":\"SettingActivity\"}}}";
    }

    private static void logIn(String uid) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        // Stores a success response carrying only the uid as the current user's info.
        UserSession.getInstance().updateUserInfo(new Response<>(Response.CODE_SUCCESS, null, user));
    }

    /** The push link as a browser or the notification hands it on. */
    private static Activity openLink(String json) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tushuo://push?data=" + Uri.encode(json)));
        return Robolectric.buildActivity(PushActivity.class, link).setup().get();
    }

    /** Delivers what the XG service sends: a message or a result of the given type, with the given extras. */
    private static void xg(int type, Intent extras) {
        Context app = RuntimeEnvironment.getApplication();
        // Types up to the notification-shown type are sent with the push-message action, and later
        // types with the feedback action.
        String action = type <= XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED
                ? XGPushBaseReceiver.ACTION_PUSH_MESSAGE : XGPushBaseReceiver.ACTION_FEEDBACK;
        // Restricted to the app's package and followed by idling the looper, so the receiver has
        // run when xg returns.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtras(extras)
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toBackground() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // Cached importance on the entry for this package name is what the app reads as being in
        // the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        // Reads what the shadow notification manager currently holds, so the list reflects both
        // posts and cancels.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The actions of the activities started so far (used up). */
    private static List<String> startedActions(Activity activity) {
        List<String> actions = new ArrayList<>();
        // Drains the screen's started-activity queue, dropping entries with no action, such as
        // starts that name only a component.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getAction() != null) {
                actions.add(next.getAction());
            }
        }
        return actions;
    }
}
