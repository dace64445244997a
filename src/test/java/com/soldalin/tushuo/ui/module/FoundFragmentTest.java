package com.soldalin.tushuo.ui.module;

import static com.soldalin.tushuo.TestApi.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.soldalin.mjuyh.R;
import com.soldalin.stubs.api.ApiServer;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.model.UserInfo;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.ui.module.mine.MyTuShuoActivity;
import com.soldalin.tushuo.ui.webgroup.WebActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest extends HomeFoundSupport {

    /** Other tests add and report productions on the shared server, so each test here has its own. */
    @Before
    public void setUp() throws Exception {
        ownServer = ApiServer.start(0);
        System.setProperty("tushuo.api.url", ownServer.baseUrl());
    }

    private static RecyclerView foundList(MainActivity activity) {
        return tabView(activity, 0).findViewById(R.id.rvList);
    }

    /** The Found tab as the app opens on it, with its first page shown. */
    private static MainActivity openFound() {
        MainActivity activity = openTab(R.id.tvFound);
        waitUntil(() -> withText(foundList(activity), "春日") != null);
        return activity;
    }

    /** The feed loads page after page until the server has no more, then says so. */
    @Test
    public void feedLoadsPagesToTheEnd() {
        MainActivity activity = openFound();
        RecyclerView list = foundList(activity);

        String end = activity.getString(R.string.uikit_load_more_end);
        waitUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return withText(list, end) != null;
        });
        assertEquals(12 + 1, list.getAdapter().getItemCount());
    }

    /** A refresh for which the server has nothing keeps the items already shown. */
    @Test
    public void refreshKeepsItemsWhenServerHasNone() throws Exception {
        MainActivity activity = openFound();
        hideAllProductions(ownServer);

        PtrFrameLayout refresh = tabView(activity, 0).findViewById(R.id.refreshLayout);
        pullToRefresh(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        assertTrue(withText(foundList(activity), "春日") != null);
        assertFalse(shown(tabView(activity, 0), R.id.llEmptyState));
    }

    /** The refresh that keeps the shown items copies one sent without share info too. */
    @Test
    public void productionWithoutShareIsCopied() {
        Production production = new Production();
        production.name = "春日";
        assertEquals("春日", production.clone().name);
    }

    /** An empty first page shows the empty view. */
    @Test
    public void emptyFeedShowsEmptyView() throws Exception {
        hideAllProductions(ownServer);
        MainActivity activity = openTab(R.id.tvFound);
        waitUntil(() -> shown(tabView(activity, 0), R.id.llEmptyState));
    }

    /** A failed first page shows the error view; tapping it loads the feed. */
    @Test
    public void firstPageErrorRetries() throws Exception {
        ownServer.stop();
        int port = useUnreachableServer();
        MainActivity activity = openTab(R.id.tvFound);
        View found = tabView(activity, 0);
        waitUntil(() -> shown(found, R.id.llErrorState));

        ownServer = ApiServer.start(port);
        found.findViewById(R.id.llErrorState).performClick();
        waitUntil(() -> withText(foundList(activity), "春日") != null);
    }

    /** Tapping a production opens its page with sharing. */
    @Test
    public void productionOpensItsPage() {
        MainActivity activity = openFound();
        rowWithText(foundList(activity), "海边").performClick();

        WebData webData = (WebData) started(WebActivity.class.getName()).getSerializableExtra("webData");
        assertTrue(webData.getOriginalUrl().endsWith("page/production/1002"));
        assertTrue(webData.isShowShare());
    }

    /** Scrolling back up shows the top button, which takes the list to the top; so does a double tap on the title. */
    @Test
    public void backToTop() {
        MainActivity activity = openFound();
        RecyclerView list = foundList(activity);
        View top = tabView(activity, 0).findViewById(R.id.ivClickTop);

        list.scrollToPosition(9);
        waitUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 3);
        list.scrollBy(0, -10);
        waitUntil(() -> top.getVisibility() == View.VISIBLE);
        top.performClick();
        waitUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        assertEquals(View.GONE, top.getVisibility());

        list.scrollToPosition(9);
        waitUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 3);
        View title = tabView(activity, 0).findViewById(R.id.title_center);
        title.performClick();
        title.performClick();
        waitUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0);
    }

    private static View moreMenuItem(MainActivity activity, int id) {
        tabView(activity, 0).findViewById(R.id.title_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    /** "more" switches to the Create tab, and its own-work items ask for a login first. */
    @Test
    public void moreMenuCreatesOrAsksForLogin() {
        MainActivity activity = openFound();

        moreMenuItem(activity, R.id.tvMyWork).performClick();
        started(LoginActivity.class.getName());
        moreMenuItem(activity, R.id.tvFeedback).performClick();
        started(LoginActivity.class.getName());

        UserInfo user = new UserInfo();
        user.uid = "1";
        UserSession.getInstance().updateUserInfo(new Response<>(Response.CODE_SUCCESS, null, user));
        moreMenuItem(activity, R.id.tvMyWork).performClick();
        started(MyTuShuoActivity.class.getName());

        moreMenuItem(activity, R.id.tvCreateTemplate).performClick();
        waitUntil(() -> tabView(activity, 1).isShown());
        assertTrue(activity.findViewById(R.id.tvCreate).isSelected());
    }
}
