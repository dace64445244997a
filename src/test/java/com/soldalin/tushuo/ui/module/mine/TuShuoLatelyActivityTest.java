/*
 * Checks the recent works screen for the seeded user: adapter row 0 is a fixed header with the
 * recent-works label, and the presenter's items start at adapter row 1, so presenter item 0
 * appears as row 1. A row's share button starts WXEntryActivity.
 */
package com.soldalin.tushuo.ui.module.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TuShuoLatelyActivityTest extends MineTests {

    /** The recent works follow a fixed header, and a row's share opens the share sheet. */
    @Test
    public void recentWorksListAndShare() {
        MineTests.login("wx");
        TuShuoLatelyActivity activity = Robolectric.buildActivity(TuShuoLatelyActivity.class).setup().get();
        // Waits for the first load to fill the presenter before any row is laid out.
        TestApi.waitUntil(() -> !activity.getPresenter().getItems().isEmpty());
        View root = activity.getWindow().getDecorView();
        assertEquals(activity.getString(R.string.tushuo_lately_work),
                ((TextView) MineTests.row(root, 0).findViewById(R.id.tvTime)).getText().toString());
        View first = MineTests.row(root, 1);
        assertEquals(activity.getPresenter().getItems().get(0).name, ((TextView) first.findViewById(R.id.tvName)).getText().toString());

        first.findViewById(R.id.tvShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
    }
}
