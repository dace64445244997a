/*
 * Drives TemplateTypeActivity under Robolectric against the API server the tests run. The activity
 * is opened with a type id and name, then each test waits for the type strip and the template-list
 * fragment in flTemplateList to fill in before it asserts. The tests cover paging to the end, a
 * row tap that starts WebActivity, switching type, pull-to-refresh, and the error view's retry.
 * The helpers withText, rowWithText, rowTexts, started, pullToRefresh, shown and
 * useUnreachableServer, and the field ownServer, are not declared here, so they are inherited from
 * HomeFoundSupport.
 */
package com.soldalin.tushuo.ui.module;

import static com.soldalin.tushuo.TestApi.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.mjuyh.R;
import com.soldalin.stubs.api.ApiServer;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.module.Home.TemplateTypeActivity;
import com.soldalin.tushuo.ui.webgroup.WebActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TemplateTypeActivityTest extends HomeFoundSupport {

    /** Opened as the home's menu and "more" open it. */
    private static TemplateTypeActivity open(int tId, String name) {
        // The extras come from TemplateTypeActivity.createArguments, so the screen reads tId and
        // name exactly as it would from the app's own launchers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateTypeActivity.class)
                .putExtras(TemplateTypeActivity.createArguments(tId, name));
        // setup() runs create, start and resume, so the views exist on return; data from the
        // server arrives later, which is why every check afterwards goes through waitUntil.
        return Robolectric.buildActivity(TemplateTypeActivity.class, intent).setup().get();
    }

    private static View listScreen(TemplateTypeActivity activity) {
        // getView() returns null until the fragment has built its view, so callers must check for
        // null before searching it, as the first wait does.
        return activity.getSupportFragmentManager().findFragmentById(R.id.flTemplateList).getView();
    }

    /** The opened type is selected and its templates load page by page; another type replaces them. */
    @Test
    public void typeTemplatesLoadPageByPageAndRefresh() {
        TemplateTypeActivity activity = open(3, "节日");
        RecyclerView types = activity.findViewById(R.id.rvTemplateTypes);
        // Waits for three things in order: the selected type's chip, the list fragment's view, and
        // a first-page template row.
        waitUntil(() -> withText(types, "节日") != null && listScreen(activity) != null
                && withText(listScreen(activity), "新年祝福") != null);
        assertTrue(withText(types, "节日").isSelected());
        RecyclerView list = listScreen(activity).findViewById(R.id.rvList);

        // Scrolling near the end makes the list ask for further pages; the wait passes once the
        // adapter holds 12 items and the load-more-end footer shows that no page is left.
        list.scrollToPosition(10);
        waitUntil(() -> list.getAdapter().getItemCount() == 12
                && withText(list, activity.getString(R.string.uikit_load_more_end)) != null);
        // Only bound rows can be found by text, so the list is scrolled back to the top before
        // looking for the first template again.
        list.scrollToPosition(0);
        waitUntil(() -> withText(list, "新年祝福") != null);
        rowWithText(list, "新年祝福").performClick();
        // The tap starts WebActivity, and its webData extra must point at the tapped template's
        // preview page.
        WebData preview = (WebData) started(WebActivity.class.getName()).getSerializableExtra("webData");
        assertTrue(preview.getOriginalUrl().endsWith("page/template/107"));

        rowWithText(types, "旅行").performClick();
        waitUntil(() -> withText(list, "山海之间") != null);
        // An exact list comparison proves that the new type's rows replaced the old ones rather
        // than being appended to them.
        assertEquals(Arrays.asList("旅行日记", "山海之间", "城市漫步"), rowTexts(list, R.id.tvName));

        PtrFrameLayout refresh = listScreen(activity).findViewById(R.id.refreshLayout);
        pullToRefresh(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        // After a refresh the same three rows remain, with no duplicates from reloading the first
        // page.
        assertEquals(Arrays.asList("旅行日记", "山海之间", "城市漫步"), rowTexts(list, R.id.tvName));
    }

    /** Types that fail to load show the error view; tapping it loads them. */
    @Test
    public void typesErrorRetries() throws Exception {
        // The first load goes to a port that nothing listens on, so loading the types fails.
        int port = useUnreachableServer();
        TemplateTypeActivity activity = open(1, "生日");
        // The screen's own state view sits next to the types and list it covers.
        View state = ((ViewGroup) activity.findViewById(R.id.llTemplateType).getParent()).getChildAt(1);
        waitUntil(() -> shown(state, R.id.llErrorState));

        // A server is started on that same port, so the address the screen already uses now
        // answers, and the error view's click has something to reload from.
        ownServer = ApiServer.start(port);
        state.findViewById(R.id.llErrorState).performClick();
        waitUntil(() -> withText(listScreen(activity), "生日快乐") != null);
    }
}
