package com.soldalin.tushuo.ui.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.soldalin.mjuyh.R;
import com.soldalin.stubs.api.ApiServer;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.ui.widget.LToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MessageSetActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTests.freshServer();
    }

    @After
    public void tearDown() throws Exception {
        MineTests.close(server);
    }

    private static boolean isOn(LToggleButton toggle) throws Exception {
        Field state = LToggleButton.class.getDeclaredField("toggleState");
        state.setAccessible(true);
        return state.getBoolean(toggle);
    }

    /** D18: turning the likes switch off is saved on the server and in the session. */
    @Test
    public void switchIsSaved() throws Exception {
        MineTests.login("wx");
        MessageSetActivity activity = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        LToggleButton good = (LToggleButton) activity.findViewById(R.id.lbGood);
        assertTrue(isOn(good));

        good.performClick();
        MineTests.waitFor(() -> server.lastParams().containsKey("isOn"));
        MineTests.waitFor(() -> !UserSession.getInstance().getUserInfo().isOpenAlbumGoodSwitch());
        assertFalse(isOn(good));
        assertTrue(isOn((LToggleButton) activity.findViewById(R.id.lbComment)));
        assertEquals(0, MineTests.await(MineTests.api().login(null, null, "wx", null, null)).data.albumGoodSwitch);
    }

    /** D18: logged out, a tapped switch flips back and the login screen opens instead. */
    @Test
    public void loggedOutSwitchGoesToLogin() throws Exception {
        UserSession.getInstance().logout();
        MessageSetActivity activity = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        LToggleButton comment = (LToggleButton) activity.findViewById(R.id.lbComment);
        assertFalse(isOn(comment));

        comment.performClick();
        assertFalse(isOn(comment));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MineTests.waitFor(() -> true);
        assertFalse(server.lastParams().containsKey("isOn"));
    }
}
