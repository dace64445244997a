/*
 * Tests the paged-list rules on TuShuoLatelyActivity, reading the presenter's item list, the
 * RecyclerView's footer row and the requests recorded by the server inherited from MineTests.
 * Scrolling to the last adapter position brings the footer into view, and that is what asks for
 * the next page. Every check polls with waitUntil, so the list is inspected only once it has
 * reached the expected state.
 */
package com.soldalin.tushuo.ui.listgroup;

import static com.soldalin.tushuo.TestApi.await;
import static com.soldalin.tushuo.TestApi.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.ui.module.mine.MineTests;
import com.soldalin.tushuo.ui.module.mine.TuShuoLatelyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The paged list screens' rules, on the recent-works screen (one header row, then the user's works). */
@RunWith(RobolectricTestRunner.class)
public class ListPageTest extends MineTests {

    /** Reaching the footer appends the next page; an empty page ends loading for good. */
    @Test
    public void loadMoreAppendsPagesAndStopsAtTheEnd() throws Exception {
        // The user logged in here is expected to have 12 works: the assertions below expect 10 on
        // the first page and 2 more on the second.
        TestApi.loginNewUser(12);
        TuShuoLatelyActivity activity = Robolectric.buildActivity(TuShuoLatelyActivity.class).setup().get();
        List<Production> items = activity.getPresenter().getItems();
        RecyclerView list = activity.findViewById(R.id.rvList);
        waitUntil(() -> items.size() == 10);
        String firstId = items.get(0).id;

        scrollToEnd(list);
        waitUntil(() -> items.size() == 12);
        // An unchanged first item shows the second page was appended rather than replacing the
        // first.
        assertEquals(firstId, items.get(0).id);

        scrollToEnd(list);
        String end = activity.getString(R.string.uikit_load_more_end);
        // The third page comes back empty, so the footer switches to the end text.
        waitUntil(() -> end.equals(footerText(list)));
        Map<String, String> lastRequest = server.lastParams();
        assertEquals("3", lastRequest.get("page"));
        // One header row, 12 works and one footer: 14 rows in all.
        assertEquals(1 + 12 + 1, list.getAdapter().getItemCount());

        // The end footer, shown again, asks for nothing more.
        list.getAdapter().notifyItemChanged(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> !list.hasPendingAdapterUpdates());
        // Gives any request started by the rebind time to reach the server, then runs the
        // main-thread work that is due.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Compared by identity rather than by content, because a repeated page-3 request would
        // carry equal params.
        assertSame(lastRequest, server.lastParams());
        assertEquals(end, footerText(list));
    }

    /** A failed first page shows the server's message; tapping it reloads, as does tapping the empty state. */
    @Test
    public void loadingViewShowsErrorAndRetryReloads() {
        // No one is logged in yet, so the first page fails with the server's login message.
        TuShuoLatelyActivity activity = Robolectric.buildActivity(TuShuoLatelyActivity.class).setup().get();
        View error = activity.findViewById(R.id.llErrorState);
        View empty = activity.findViewById(R.id.llEmptyState);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Please log in first", ((TextView) activity.findViewById(R.id.tvLoadingError)).getText().toString());

        // The newly logged-in user has no works, so retrying from the error view leads to the
        // empty state.
        TestApi.loginNewUser(0);
        error.performClick();
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());

        // One work is created on the server through the repository, so tapping the empty state
        // reloads a one-item list.
        await(TestApi.repository().createProduction(null, "work", null, null));
        empty.performClick();
        waitUntil(() -> activity.getPresenter().getItems().size() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refreshLayout).getVisibility());
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /**
     * Returns null when the footer is not laid out or has no tvLoadMore, so a waitUntil that polls
     * it keeps waiting instead of failing on a null.
     */
    private static String footerText(RecyclerView list) {
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        TextView text = footer == null ? null : footer.itemView.findViewById(R.id.tvLoadMore);
        return text == null ? null : text.getText().toString();
    }
}
