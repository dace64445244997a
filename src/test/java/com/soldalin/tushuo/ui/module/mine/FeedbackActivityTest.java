/*
 * Tests the feedback screen for a freshly logged-in user: a full form reaches the server with each
 * field under its own name, and a missing message or type stops the send with a hint toast. Sent
 * feedback is counted before and after each commit, so entries left by other tests do not matter.
 */
package com.soldalin.tushuo.ui.module.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.ui.widget.wheelpicker.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends MineTests {

    /**
     * A new screen is built for each test after the login in setUp.
     */
    private FeedbackActivity activity;

    @Before
    public void setUp() {
        TestApi.loginNewUser(0);
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps commit (past the half-second tap throttle) and returns the toast it shows. */
    private String commit() {
        try {
            // Sleeps in real time for longer than the half-second throttle, so this tap is never
            // dropped as too close to the last one.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Resetting first means the returned text comes from this tap only, or is null if the tap
        // shows no toast.
        ShadowToast.reset();
        activity.findViewById(R.id.tvCommit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message, the contacts and the picked type reach the server under their own names. */
    @Test
    public void submitFeedback() {
        activity.findViewById(R.id.tvType).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelPicker) picker.findViewById(R.id.wpType)).setValue(2);
        picker.findViewById(R.id.tvSure).performClick();
        assertEquals("导出相关问题", ((TextView) activity.findViewById(R.id.tvType)).getText().toString());
        type(R.id.etMessage, "导出的视频没有声音");
        type(R.id.etPhone, "13800000000");
        type(R.id.etWx, "wx_tushuo");

        // The server can already hold feedback from other tests, so only entries added after this
        // count are checked.
        int before = server.feedback().size();
        commit();
        // The screen finishes only after a successful submit, so this waits for the server's
        // reply.
        TestApi.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.tip_submit_feed_succeed), ShadowToast.getTextOfLatestToast());
        List<JsonObject> received = server.feedback();
        assertEquals(before + 1, received.size());
        JsonObject sent = received.get(before);
        assertEquals("导出的视频没有声音", sent.get("message").getAsString());
        assertEquals("13800000000", sent.get("wPhone").getAsString());
        assertEquals("2", sent.get("type").getAsString());
    }

    /** The message is checked first, then the type; nothing is sent until both are there. */
    @Test
    public void messageAndTypeAreRequired() {
        int before = server.feedback().size();
        assertEquals(activity.getString(R.string.feedback_message_hint), commit());
        type(R.id.etMessage, "  ");
        // A message of only spaces counts as empty and gets the same hint as no message.
        assertEquals(activity.getString(R.string.feedback_message_hint), commit());
        type(R.id.etMessage, "建议");
        assertEquals(activity.getString(R.string.feedback_type_hint), commit());
        // Runs any queued main-looper work first, so a request that had been started would be
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.feedback().size());
    }
}
