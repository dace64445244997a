/*
 * Tests the message-settings switches: turning one off is saved both on the server and in the user
 * session, and tapping one while logged out leaves it unchanged and opens the login screen
 * instead.
 */
package com.soldalin.tushuo.ui.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.ui.widget.LToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MessageSetActivityTest extends MineTests {

    /**
     * Reads the private toggleState field by reflection, since the tests need the switch's on or
     * off state.
     */
    private static boolean isOn(LToggleButton toggle) throws Exception {
        Field state = LToggleButton.class.getDeclaredField("toggleState");
        state.setAccessible(true);
        return state.getBoolean(toggle);
    }

    /** Turning the likes switch off is saved on the server and in the session. */
    @Test
    public void switchIsSaved() throws Exception {
        String user = TestApi.loginNewUser(0);
        MessageSetActivity activity = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        LToggleButton good = activity.findViewById(R.id.lbGood);
        // A newly created user starts with the likes switch on.
        assertTrue(isOn(good));

        good.performClick();
        // The session changes only after the server replies, so the test waits on it before
        // checking the view.
        TestApi.waitUntil(() -> !UserSession.getInstance().getUserInfo().isOpenAlbumGoodSwitch());
        assertFalse(isOn(good));
        assertTrue(isOn(activity.findViewById(R.id.lbComment)));
        // Logging in again with the same user fetches the stored settings from the server, where 0
        // means the likes switch is off.
        assertEquals(0, TestApi.await(TestApi.repository().login(user, null, null, null, null)).data.albumGoodSwitch);
    }

    /** Logged out, a tapped switch flips back and the login screen opens instead. */
    @Test
    public void loggedOutSwitchGoesToLogin() throws Exception {
        // No user is logged in within this test, so each switch starts off.
        MessageSetActivity activity = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        LToggleButton comment = activity.findViewById(R.id.lbComment);
        assertFalse(isOn(comment));

        comment.performClick();
        // The tap leaves the switch off, and the login screen is opened in its place.
        assertFalse(isOn(comment));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
