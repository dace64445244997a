/*
 * Exercises the screen listing the logged-in user's own works: date-grouped rows, paging, refresh,
 * the empty state, and the actions behind a row and its "more" sheet. open waits for the
 * presenter's first page, and rows reads the presenter's item list, which does not include the
 * list's load-more footer. more taps a named entry in a row's bottom sheet. Read-only tests use
 * the seeded user; copy and delete run as a new user.
 */
package com.soldalin.tushuo.ui.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.ProductionComponent;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.module.MainActivity;
import com.soldalin.tushuo.ui.module.video.ExportActivity;
import com.soldalin.tushuo.ui.webgroup.WebActivity;
import com.soldalin.tushuo.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTuShuoActivityTest extends MineTests {

    /**
     * Blocks until the presenter holds at least one item, so callers can index rows at once; it
     * only suits users that have works.
     */
    private static MyTuShuoActivity open() {
        MyTuShuoActivity activity = Robolectric.buildActivity(MyTuShuoActivity.class).setup().get();
        TestApi.waitUntil(() -> !activity.getPresenter().getItems().isEmpty());
        return activity;
    }

    private static List<ProductionComponent> rows(MyTuShuoActivity activity) {
        return activity.getPresenter().getItems();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens a row's "more" sheet and taps the item with this label. */
    private static void more(MyTuShuoActivity activity, int pos, int label) {
        // MineTests.row lays the list out so the row exists as a view; its more button then shows
        // the sheet as the latest dialog.
        MineTests.row(activity.getWindow().getDecorView(), pos).findViewById(R.id.tvMore).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.llContent);
        // Entries are matched by their visible tvFunction text, so a label absent from the sheet
        // falls through to the AssertionError below.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (activity.getString(label).equals(text(items.getChildAt(i), R.id.tvFunction))) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + activity.getString(label));
    }

    /** The works come grouped under their dates, and the next page continues the last group. */
    @Test
    public void listGroupsWorksUnderTimeHeaders() {
        MineTests.login("wx");
        MyTuShuoActivity activity = open();
        View root = activity.getWindow().getDecorView();
        // The first page gives 14 items, headers and works together: row 0 is a date header, rows
        // 1 to 3 are its works, and row 4 opens the next date.
        assertEquals(14, rows(activity).size());
        assertEquals("2024-05-12", text(MineTests.row(root, 0), R.id.tvTime));
        assertEquals("春日", text(MineTests.row(root, 1), R.id.tvName));
        assertEquals("2024-05-11", text(MineTests.row(root, 4), R.id.tvTime));

        // The laid-out list shows its end, which loads the next page.
        TestApi.waitUntil(() -> rows(activity).size() > 14);
        // The second page adds two items for 16 in all, and index 15 holds a work.
        assertEquals(16, rows(activity).size());
        assertEquals("星空", rows(activity).get(15).production.name);
    }

    /** A refresh starts with a header again, even when the list ended on the same date. */
    @Test
    public void refreshKeepsTheFirstHeader() {
        // A new user with one work gives two items, a header and that work; the second work made
        // on the server next only shows after a reload.
        TestApi.loginNewUser(1);
        MyTuShuoActivity activity = open();
        TestApi.await(TestApi.repository().createProduction(null, "work 2", null, null));

        // As a refresh, loadData(false) rebuilds the items: one header and both works, three in
        // all, even though both works fall under one date.
        activity.loadData(false);
        TestApi.waitUntil(() -> rows(activity).size() == 3);
        // Type 0 is the header kind, so the rebuilt list must still lead with a header.
        assertEquals(0, rows(activity).get(0).type);
    }

    /** With no works, the empty state's action switches the main screen to the Create tab. */
    @Test
    public void emptyListOpensCreateTab() {
        // The main screen is built first so it exists for the empty state to switch to its Create
        // tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApi.loginNewUser(0);
        MyTuShuoActivity activity = Robolectric.buildActivity(MyTuShuoActivity.class).setup().get();
        // The empty state only shows after the first load returns no works, so the test waits for
        // it instead of using open, whose wait needs an item.
        View empty = activity.findViewById(R.id.llEmptyState);
        TestApi.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        assertTrue(main.findViewById(R.id.tvCreate).isSelected());
        // Besides selecting the tab, the works screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    /** A row opens the work's page, the sheet's edit item its editor. */
    @Test
    public void rowAndEditOpenWebPages() {
        MineTests.login("wx");
        MyTuShuoActivity activity = open();
        // Row 1 holds the first work, since row 0 is its date header.
        Production first = rows(activity).get(1).production;
        MineTests.row(activity.getWindow().getDecorView(), 1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // Only the prefix is checked, as the page URL may carry more after the work's detailsUrl.
        assertTrue(((WebData) page.getSerializableExtra("webData")).getUrl().startsWith(first.detailsUrl));

        more(activity, 1, R.string.tushuo_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertTrue(((WebData) edit.getSerializableExtra("webData")).getUrl().startsWith(first.editUrl));
    }

    /** The settings come back with the changed work, which replaces its row. */
    @Test
    public void settingsResultReplacesRow() {
        MineTests.login("wx");
        MyTuShuoActivity activity = open();
        more(activity, 2, R.string.tushuo_setting);
        // Settings is started for a result and gets the work itself as the "production" extra.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TuShuoSettingActivity.class.getName(), settings.getComponent().getClassName());
        Production work = (Production) settings.getSerializableExtra("production");
        assertEquals("海边", work.name);

        work.name = "海边日落";
        // The edited work comes back as an OK result through buildIntent, and the row at the same
        // position then shows the new name.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, MyTuShuoActivity.buildIntent(work));
        assertEquals("海边日落", text(MineTests.row(activity.getWindow().getDecorView(), 2), R.id.tvName));
    }

    /** A copy is made on the server and the reloaded list shows it first. */
    @Test
    public void copyAddsWork() {
        TestApi.loginNewUser(1);
        MyTuShuoActivity activity = open();
        // The new user's only work, at row 1 under its header.
        Production original = rows(activity).get(1).production;
        more(activity, 1, R.string.tushuo_copy);
        // The copy is made on the server and the list reloads to three items: the header, the copy
        // at row 1 with a new id but the same name, and the original moved to row 2.
        TestApi.waitUntil(() -> rows(activity).size() == 3);
        Production copy = rows(activity).get(1).production;
        assertNotEquals(original.id, copy.id);
        assertEquals(original.name, copy.name);
        assertEquals(original.id, rows(activity).get(2).production.id);
    }

    /** Deleting the only work under a date takes its header along; with none left the list is empty. */
    @Test
    public void deleteLastWorkLeavesEmptyList() {
        TestApi.loginNewUser(1);
        MyTuShuoActivity activity = open();
        // The short list has asked for its next page and heard there is none.
        String end = activity.getString(R.string.uikit_load_more_end);
        // Adapter position 2 is the footer after the header and the work; waiting for its end text
        // ensures paging is over before the delete changes the list.
        TestApi.waitUntil(() -> end.equals(text(MineTests.row(activity.getWindow().getDecorView(), 2), R.id.tvLoadMore)));
        more(activity, 1, R.string.tushuo_del);
        // In this dialog the confirming button is the one with id tvCancel, whose text is the
        // delete confirmation.
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel);
        assertEquals(activity.getString(R.string.dialog_work_del), confirm.getText().toString());
        confirm.performClick();
        View empty = activity.findViewById(R.id.llEmptyState);
        TestApi.waitUntil(() -> rows(activity).isEmpty() && empty.getVisibility() == View.VISIBLE);
        // The server side is checked too: page 1 of the user's works comes back empty.
        assertTrue(TestApi.await(TestApi.repository().getProductions(1)).data.list.isEmpty());
    }

    /** Export opens the export screen, share the share sheet. */
    @Test
    public void exportAndShareOpenTheirScreens() {
        // Both storage permissions are granted to the app before the export entry is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MineTests.login("wx");
        MyTuShuoActivity activity = open();
        more(activity, 1, R.string.tushuo_export);
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        // The export screen gets the work's id as a string extra; "1001" is the id of the seeded
        // user's first listed work.
        assertEquals("1001", export.getStringExtra("productID"));

        // Share sits on the row itself rather than in the sheet, and it starts WXEntryActivity.
        MineTests.row(activity.getWindow().getDecorView(), 1).findViewById(R.id.tvShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
    }
}
