/*
 * Tests app start-up: the manifest's Application class and injection, the launcher splash that
 * opens MainActivity, tab switching, and leaving with two back presses. The launcher is found
 * through the package manager's launch intent. awaitNextStarted waits in real time, sleeping and
 * then running the main looper, because the splash's 3 s delay must pass on the wall clock, as the
 * elapsed-time check shows. Since the recorded intent does not create the next activity, startMain
 * builds MainActivity from that intent itself. startLauncher, startMain, awaitNextStarted and
 * shownTexts are package-visible so other tests can reuse them.
 */
package com.soldalin.tushuo.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.MyApplication;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.ui.module.mine.MineFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Points the API url at the shared server before any activity that may call it is built.
        TestServer.start();
    }

    /** The manifest's MyApplication starts App, and a presenter gets its repository from the component. */
    @Test
    public void applicationStartsAndPresenterIsInjected() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // AppContext must hold the very application instance that Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getInstance().getContext());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-null apiService shows that the component injected the presenter during setup.
        assertNotNull(activity.getPresenter().apiService);
    }

    /** The manifest's launcher shows the splash and, 3 s later, opens MainActivity and finishes. */
    @Test
    public void splashOpensMainAfterThreeSeconds() throws Exception {
        // Timed before the launcher is built, so the 3000 ms check below covers the whole splash.
        long start = System.currentTimeMillis();
        Activity splash = startLauncher();
        assertTrue(splash instanceof LaunchActivity);
        assertTrue(shownTexts(splash.getWindow().getDecorView()).contains(splash.getString(R.string.app_name)));

        Intent next = awaitNextStarted(splash);
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The main screen opens on Found; a tap on Mine shows the Mine tab and selects it. */
    @Test
    public void tabSwitchesOnTap() throws Exception {
        // startMain waits out the splash, so each call takes at least about 3 s.
        MainActivity main = startMain();
        assertTrue(shownFragment(main) instanceof FoundFragment);
        assertTrue(main.findViewById(R.id.tvFound).isSelected());

        main.findViewById(R.id.tvMine).performClick();
        // Runs the fragment switch that the click posted, before the shown fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main) instanceof MineFragment);
        assertTrue(main.findViewById(R.id.tvMine).isSelected());
        assertFalse(main.findViewById(R.id.tvFound).isSelected());
    }

    /** One back only asks for another; a second one after more than 2 s asks again; one within 2 s leaves. */
    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = startMain();
        main.onBackPressed();
        assertEquals(main.getString(R.string.tip_click_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 2100 ms is past the 2 s window, so this press counts as a first press again and shows a
        // second toast instead of leaving.
        Thread.sleep(2100);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        // Comes right after the previous press, well within 2 s, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Starts the manifest's launcher activity. */
    static Activity startLauncher() throws Exception {
        // The package manager's launch intent names the manifest's launcher activity as its
        // component.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(activityClass(launch), launch).setup().get();
    }

    /** Starts the launcher, waits out the splash and starts the screen it opens. */
    static MainActivity startMain() throws Exception {
        // The splash only records the start of MainActivity, so the activity is built here from
        // that same intent.
        Intent next = awaitNextStarted(startLauncher());
        return (MainActivity) Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        // Gives up after 10 s; with no intent by then, assertNotNull fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            // Sleeps in real time so the wall-clock delay can pass, then runs any main-looper
            // tasks that have come due.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    /** The texts of the TextViews under view that are shown, in layout order. */
    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or empty TextView adds nothing. The children of a hidden group report isShown()
        // as false, so their texts are skipped as well.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // ClassNotFoundException is passed on if the component's class cannot be loaded.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static Fragment shownFragment(MainActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView().isShown()) {
                // Fails if more than one fragment's view is shown at once; returns null if none is
                // shown.
                assertTrue(shown == null);
                shown = fragment;
            }
        }
        return shown;
    }
}
