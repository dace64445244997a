/*
 * Tests the Create tab, HomeFragment inside MainActivity, against the shared server, against a
 * port where nothing listens, or against a server of the test's own, all set up by
 * HomeFoundSupport. Most tests open the tab and wait for the "推荐" section title as the sign that
 * the server's home has been drawn. The home list uses MyDelegateAdapter, made of one adapter per
 * section; sectionNames matches each laid-out row to its section adapter. Taps are checked through
 * the intents that started() collects. The tall screen qualifier lets every section be laid out,
 * so counting the list's children covers all of them.
 */
package com.soldalin.tushuo.ui.module;

import static com.soldalin.tushuo.TestApi.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.stubs.api.ApiServer;
import com.soldalin.tushuo.model.HomeData;
import com.soldalin.tushuo.model.HomeItem;
import com.soldalin.tushuo.model.Template;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.module.Home.HomeFragment;
import com.soldalin.tushuo.ui.module.Home.TemplateTypeActivity;
import com.soldalin.tushuo.ui.module.Home.adapter.MyDelegateAdapter;
import com.soldalin.tushuo.ui.module.album.LargerImageActivity;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.webgroup.WebActivity;
import com.soldalin.tushuo.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Tall, so that every home section is laid out at once.
@Config(qualifiers = "w400dp-h3000dp")
public class HomeFragmentTest extends HomeFoundSupport {

    /**
     * Searches the whole activity, so the first recycleView in the view tree is returned.
     */
    private static RecyclerView homeList(MainActivity activity) {
        return activity.findViewById(R.id.recycleView);
    }

    /** The template names shown by the home section at this index (banner 0, menu 1, then title and grid rows). */
    private static List<String> sectionNames(RecyclerView list, int index) {
        // getAdapters lists the section adapters in order; findAdapterByPosition returns a pair
        // whose second element is the adapter owning that position. A row counts only when that
        // adapter is the chosen section.
        MyDelegateAdapter adapter = (MyDelegateAdapter) list.getAdapter();
        Object section = adapter.getAdapters().get(index);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int position = list.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.findAdapterByPosition(position).second == section) {
                // Every row of the chosen section must have a tvName TextView, or this line
                // throws.
                names.add(((TextView) child.findViewById(R.id.tvName)).getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns null when no laid-out row has a tvTitle with this text.
     */
    private static View titleRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (view != null && title.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The Create tab shows the server's banner, menus and each section's title and templates. */
    @Test
    public void createTabShowsHomeSections() {
        RecyclerView list = homeList(openTab(R.id.tvCreate));
        waitUntil(() -> withText(list, "推荐") != null);

        // Expects six recommended templates in section 3 and three in section 5, in the server's
        // order.
        assertEquals(Arrays.asList("旅行日记", "生日快乐", "新年祝福", "中秋团圆", "童年相册", "山海之间"), sectionNames(list, 3));
        assertEquals(Arrays.asList("生日快乐", "童年相册", "成长记"), sectionNames(list, 5));
        assertNotNull(withText(list, "旅行"));
        assertTrue(shown(list, R.id.banner));
    }

    /**
     * Stores a one-section HomeData under the prefs key "home", which the tab shows before its
     * fetch returns.
     */
    private static void cacheHome(String title, String templateName) {
        HomeItem item = new HomeItem();
        item.tId = 1;
        item.title = title;
        Template template = new Template();
        template.name = templateName;
        item.templates = Collections.singletonList(template);
        HomeData home = new HomeData();
        home.homeItems = Collections.singletonList(item);
        PrefsStore.getAppPrefs().putObject("home", home);
    }

    /** A cached home shows first; the second fetch failing only toasts. */
    @Test
    public void cachedHomeShowsWithoutNetwork() throws Exception {
        cacheHome("上次的分类", "上次的模板");
        // The only reachable data is the cached home, and the fetch that fails shows a toast.
        useUnreachableServer();
        RecyclerView list = homeList(openTab(R.id.tvCreate));

        // Once the toast has appeared the fetch has failed, so the cached texts must still be on
        // screen.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(withText(list, "上次的分类"));
        assertNotNull(withText(list, "上次的模板"));
    }

    /** When the server's home differs from the cached one, the screen is drawn again from it. */
    @Test
    public void changedHomeReplacesCachedOne() {
        cacheHome("上次的分类", "上次的模板");
        RecyclerView list = homeList(openTab(R.id.tvCreate));

        // Once the server's home is drawn, the cached section title must be gone.
        waitUntil(() -> withText(list, "推荐") != null);
        assertNull(withText(list, "上次的分类"));
    }

    /** A failed first load shows the error view; tapping it loads the home. */
    @Test
    public void firstLoadErrorRetries() throws Exception {
        // The port was free a moment ago and nothing listens on it, so the first load fails.
        int port = useUnreachableServer();
        MainActivity activity = openTab(R.id.tvCreate);
        View home = tabView(activity, 1);
        waitUntil(() -> shown(home, R.id.llErrorState));

        // Listens on the very port the app already points at, so the retry reaches it; kept in
        // ownServer so that @After stops it.
        ownServer = ApiServer.start(port);
        home.findViewById(R.id.llErrorState).performClick();
        waitUntil(() -> withText(homeList(activity), "推荐") != null);
        assertTrue(homeList(activity).isShown());
    }

    /** The Create tab as a screen that also sets its toolbar's height would build it. */
    public static class TallToolbarHome extends HomeFragment {
        @Override
        public void setupToolbarHelper(TitleBarConfig toolbarHelper) {
            super.setupToolbarHelper(toolbarHelper);
            // Called after super so that the height is set after the fragment's own toolbar setup.
            toolbarHelper.setHeight(56);
        }
    }

    /** A toolbar height set on the tab leaves the toolbar's blue background. */
    @Test
    public void toolbarHeightKeepsTheBackground() {
        MainActivity activity = openTab(R.id.tvCreate);
        HomeFragment home = new TallToolbarHome();
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        View toolbar = home.getView().findViewById(R.id.toolbar);
        // The cast fails if the toolbar's background is no longer a ColorDrawable.
        assertEquals(activity.getResources().getColor(R.color.c_149EFF), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    /** A banner with action 1 opens its image large, one with action 5 opens its native page. */
    @Test
    public void bannerTapsOpenImageOrPage() {
        RecyclerView list = homeList(openTab(R.id.tvCreate));
        waitUntil(() -> shown(list, R.id.banner));
        // The banner's first child is its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) list.findViewById(R.id.banner)).getChildAt(0);

        pager.setCurrentItem(1, false);
        // With the default offscreen limit of one page on each side, item 1 has both neighbours
        // loaded, making three children. Clicking all three reaches each banner action.
        waitUntil(() -> pager.getChildCount() == 3);
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }

        Intent large = started(LargerImageActivity.class.getName());
        assertTrue(large.getStringArrayListExtra("imagesUrl").get(0).endsWith("download/banner.png"));
        // started() also matches on an intent's action, and this native page is opened through an
        // action ending in this name.
        Intent page = started("TUSHUO_TemplateTypeActivity");
        assertEquals(2, page.getIntExtra("tId", 0));
        assertEquals("旅行", page.getStringExtra("name"));
    }

    /** A menu item and a section's "more" open the template category screen for their type. */
    @Test
    public void menuAndMoreOpenTemplateCategory() {
        RecyclerView list = homeList(openTab(R.id.tvCreate));
        waitUntil(() -> withText(list, "推荐") != null);

        // rowWithText finds the menu row that shows "旅行".
        rowWithText(list, "旅行").performClick();
        Intent menu = started(TemplateTypeActivity.class.getName());
        assertEquals(2, menu.getIntExtra("tId", 0));
        assertEquals("旅行", menu.getStringExtra("name"));

        titleRow(list, "节日").findViewById(R.id.tvMore).performClick();
        Intent more = started(TemplateTypeActivity.class.getName());
        assertEquals(3, more.getIntExtra("tId", 0));
        assertEquals("节日", more.getStringExtra("name"));
    }

    /** "change" replaces the recommended templates and leaves the category sections as they are. */
    @Test
    public void changeReplacesOnlyRecommendedTemplates() {
        RecyclerView list = homeList(openTab(R.id.tvCreate));
        waitUntil(() -> withText(list, "推荐") != null);
        List<String> recommended = sectionNames(list, 3);

        // vRecommend is the change control; the wait ends once section 3 shows different names.
        list.findViewById(R.id.vRecommend).performClick();
        waitUntil(() -> !sectionNames(list, 3).equals(recommended));

        // The replacement still holds six templates, while section 5 is left unchanged.
        assertEquals(6, sectionNames(list, 3).size());
        assertEquals(Arrays.asList("生日快乐", "童年相册", "成长记"), sectionNames(list, 5));
    }

    /** Tapping a template opens its preview page with sharing. */
    @Test
    public void templateOpensPreview() {
        RecyclerView list = homeList(openTab(R.id.tvCreate));
        waitUntil(() -> withText(list, "推荐") != null);

        rowWithText(list, "成长记").performClick();
        Intent intent = started(WebActivity.class.getName());
        // The template's page is passed to WebActivity as a serialized WebData extra.
        WebData webData = (WebData) intent.getSerializableExtra("webData");
        assertTrue(webData.getOriginalUrl().endsWith("page/template/103"));
        assertTrue(webData.isShowShare());
    }
}
