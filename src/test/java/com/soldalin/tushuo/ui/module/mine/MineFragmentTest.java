/*
 * Drives the Mine tab inside a real MainActivity under Robolectric and checks where its header and
 * menu rows lead in three states: logged out, logged in with an expired token, and logged in as
 * the seeded user. openMineTab switches to the tab. nextScreen taps one view and turns the intent
 * it starts into a class, so each assertion compares screen classes directly.
 */
package com.soldalin.tushuo.ui.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.ui.module.MainActivity;
import com.soldalin.tushuo.ui.module.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends MineTests {

    /**
     * Builds the main screen, taps the Mine tab and waits until the tab's tvTushuo row is in the
     * view tree, so callers never look up rows that are not there yet.
     */
    private static MainActivity openMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvMine).performClick();
        TestApi.waitUntil(() -> main.findViewById(R.id.tvTushuo) != null);
        return main;
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so consecutive calls each see only
     * the screen their own click opened.
     */
    private static Class<?> nextScreen(MainActivity main, int viewId) throws Exception {
        main.findViewById(viewId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Class.forName(next.getComponent().getClassName());
    }

    /** Logged out, the header asks for a login and the gated rows open the login screen. */
    @Test
    public void loggedOutHeaderAndMenuGoToLogin() throws Exception {
        MainActivity main = openMineTab();
        assertEquals(main.getString(R.string.mine_click_login), ((TextView) main.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals(LoginActivity.class, nextScreen(main, R.id.ivAvatar));
        assertEquals(LoginActivity.class, nextScreen(main, R.id.tvTushuo));
        assertEquals(LoginActivity.class, nextScreen(main, R.id.tvLately));
        assertEquals(LoginActivity.class, nextScreen(main, R.id.tvFeedback));
        // About and Settings are not gated, so they open directly even when logged out.
        assertEquals(AboutUsActivity.class, nextScreen(main, R.id.tvAboutUs));
        assertEquals(SettingActivity.class, nextScreen(main, R.id.tvSetting));
    }

    /** A session whose token timed out counts as logged out: the header asks for a login, the rows open it, requests carry no token. */
    @Test
    public void timedOutSessionCountsAsLoggedOut() throws Exception {
        TestApi.loginNewUser(0);
        // currentTimeMillis()/1000 is now in seconds, and 31*24*3600 = 2,678,400 seconds are
        // subtracted, putting the token's end 31 days in the past.
        UserSession.getInstance().getUserInfo().tokenEndTime = System.currentTimeMillis() / 1000 - 31 * 24 * 3600;
        MainActivity main = openMineTab();
        assertEquals(main.getString(R.string.mine_click_login), ((TextView) main.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals(LoginActivity.class, nextScreen(main, R.id.tvTushuo));
        // Any repository request will do; it is awaited so the server has recorded its parameters
        // before lastParams is read.
        TestApi.await(TestApi.repository().getTemplateTypes(1));
        assertFalse(server.lastParams().containsKey("token"));
    }

    /** After a login the header shows the nickname and the rows open their screens. */
    @Test
    public void loggedInHeaderAndMenu() throws Exception {
        // The tab is opened before the login, so the header and rows below must follow a login
        // made while the tab is already showing.
        MainActivity main = openMineTab();
        MineTests.login("wx");
        assertEquals("图说用户", ((TextView) main.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals(MyTuShuoActivity.class, nextScreen(main, R.id.tvTushuo));
        assertEquals(TuShuoLatelyActivity.class, nextScreen(main, R.id.tvLately));
        assertEquals(FeedbackActivity.class, nextScreen(main, R.id.tvFeedback));
    }
}
