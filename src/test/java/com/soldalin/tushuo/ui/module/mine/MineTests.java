package com.soldalin.tushuo.ui.module.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.stubs.api.ApiServer;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.model.Production;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base and shared steps of the tests of the Mine tab's screens: the shared server runs, and each
 * test starts and ends logged out. Tests that change data (copy, delete, save, switches) run as
 * a new user with works of their own, so the seeded user's works ("wx", uid 1) stay as seeded.
 */
public abstract class MineTests {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @Before
    @After
    public void logout() {
        UserSession.getInstance().logout();
    }

    /** Logs in through the app's login call; the server's seeded user is "wx". */
    static void login(String weixinId) {
        UserSession.getInstance().logout();
        TestApi.await(TestApi.repository().login(null, null, weixinId, null, null));
    }

    /** A new user, logged in, with one work that has a cover from the server. */
    static Production newUserWithWork() {
        TestApi.loginNewUser(0);
        String cover = server.baseUrl().replace("api/", "download/cover.png");
        return TestApi.await(TestApi.repository().createProduction(null, "海边", cover, "海边的照片故事")).data;
    }

    /** The view of adapter position pos, with the list laid out tall enough to hold every row. */
    static View row(View root, int pos) {
        RecyclerView list = find(root, RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
