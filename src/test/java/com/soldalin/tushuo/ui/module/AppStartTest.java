package com.soldalin.tushuo.ui.module;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.soldalin.tushuo.MyApplication;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.app.AppContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** A1: the manifest's MyApplication starts App, and a presenter gets its repository from the component. */
    @Test
    public void applicationStartsAndPresenterIsInjected() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getInstance().getContext());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getPresenter().apiService);
    }
}
