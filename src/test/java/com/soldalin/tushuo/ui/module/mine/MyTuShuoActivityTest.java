package com.soldalin.tushuo.ui.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.stubs.api.ApiServer;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.ProductionComponent;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.module.MainActivity;
import com.soldalin.tushuo.ui.module.video.ExportActivity;
import com.soldalin.tushuo.ui.webgroup.WebActivity;
import com.soldalin.tushuo.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTuShuoActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTests.freshServer();
    }

    @After
    public void tearDown() throws Exception {
        MineTests.close(server);
    }

    private static MyTuShuoActivity open() {
        MyTuShuoActivity activity = Robolectric.buildActivity(MyTuShuoActivity.class).setup().get();
        MineTests.waitFor(() -> !activity.getPresenter().getItems().isEmpty());
        return activity;
    }

    private static List<ProductionComponent> rows(MyTuShuoActivity activity) {
        return activity.getPresenter().getItems();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the row of the bottom sheet (or double dialog button) with this text. */
    private static void clickDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = findText(dialog.getWindow().getDecorView(), label);
        view.performClick();
        MineTests.waitFor(() -> true);
    }

    private static View findText(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (row.getParent() instanceof View && !row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void more(MyTuShuoActivity activity, int pos, int item) {
        MineTests.row(activity.getWindow().getDecorView(), pos).findViewById(R.id.tvMore).performClick();
        clickDialog(activity.getString(item));
    }

    /** D3: the works come grouped under their dates, and the next page continues the last group. */
    @Test
    public void listGroupsWorksUnderTimeHeaders() {
        MineTests.login("wx");
        MyTuShuoActivity activity = open();
        View root = activity.getWindow().getDecorView();
        assertEquals(14, rows(activity).size());
        assertEquals("2024-05-12", text(MineTests.row(root, 0), R.id.tvTime));
        assertEquals("春日", text(MineTests.row(root, 1), R.id.tvName));
        assertEquals("2024-05-11", text(MineTests.row(root, 4), R.id.tvTime));

        // The laid-out list shows its end, which loads the next page.
        MineTests.waitFor(() -> rows(activity).size() > 14);
        assertEquals(16, rows(activity).size());
        assertEquals("星空", rows(activity).get(15).production.name);
    }

    /** D3: a refresh starts with a header again, even when the list ended on the same date. */
    @Test
    public void refreshKeepsTheFirstHeader() {
        MineTests.login("fresh");
        MineTests.await(MineTests.api().createProduction(null, "A", null, null));
        MyTuShuoActivity activity = open();
        MineTests.await(MineTests.api().createProduction(null, "B", null, null));

        activity.loadData(false);
        MineTests.waitFor(() -> rows(activity).size() == 3);
        assertEquals(0, rows(activity).get(0).type);
    }

    /** D3: with no works, the empty state's action switches the main screen to the Create tab. */
    @Test
    public void emptyListOpensCreateTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MineTests.login("nobody");
        MyTuShuoActivity activity = Robolectric.buildActivity(MyTuShuoActivity.class).setup().get();
        View empty = activity.findViewById(R.id.llEmptyState);
        MineTests.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        MineTests.waitFor(() -> true);
        assertTrue(main.findViewById(R.id.tvCreate).isSelected());
        assertTrue(activity.isFinishing());
    }

    /** D4: a row opens the work's page, the sheet's edit item its editor. */
    @Test
    public void rowAndEditOpenWebPages() {
        MineTests.login("wx");
        MyTuShuoActivity activity = open();
        Production first = rows(activity).get(1).production;
        MineTests.row(activity.getWindow().getDecorView(), 1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(((WebData) page.getSerializableExtra("webData")).getUrl().startsWith(first.detailsUrl));

        more(activity, 1, R.string.tushuo_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertTrue(((WebData) edit.getSerializableExtra("webData")).getUrl().startsWith(first.editUrl));
    }

    /** D5: the settings come back with the changed work, which replaces its row. */
    @Test
    public void settingsResultReplacesRow() {
        MineTests.login("wx");
        MyTuShuoActivity activity = open();
        more(activity, 2, R.string.tushuo_setting);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TuShuoSettingActivity.class.getName(), settings.getComponent().getClassName());
        Production work = (Production) settings.getSerializableExtra("production");
        assertEquals("海边", work.name);

        work.name = "海边日落";
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, MyTuShuoActivity.buildIntent(work));
        assertEquals("海边日落", text(MineTests.row(activity.getWindow().getDecorView(), 2), R.id.tvName));
    }

    /** D6: a copy is made on the server and the reloaded list shows it first. */
    @Test
    public void copyAddsWork() {
        MineTests.login("wx");
        MyTuShuoActivity activity = open();
        more(activity, 1, R.string.tushuo_copy);
        MineTests.waitFor(() -> !"1001".equals(rows(activity).get(1).production.id));
        Production copy = rows(activity).get(1).production;
        assertNotEquals("1001", copy.id);
        assertEquals("春日", copy.name);
    }

    /** D7: deleting the only work under a date removes its header too, and the server drops it. */
    @Test
    public void deleteRemovesRowAndLoneHeader() {
        MineTests.login("wx");
        String copy = MineTests.await(MineTests.api().copyProduction("1001")).data.id;
        MyTuShuoActivity activity = open();
        assertEquals(copy, rows(activity).get(1).production.id);

        more(activity, 1, R.string.tushuo_del);
        clickDialog(activity.getString(R.string.dialog_work_del));
        MineTests.waitFor(() -> rows(activity).get(0).type == 0 && "2024-05-12".equals(rows(activity).get(0).time));
        assertEquals("1001", rows(activity).get(1).production.id);
        assertEquals("1001", rows(open()).get(1).production.id);
    }

    /** D8, D9: export opens the export screen, share the share sheet. */
    @Test
    public void exportAndShareOpenTheirScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MineTests.login("wx");
        MyTuShuoActivity activity = open();
        more(activity, 1, R.string.tushuo_export);
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals("1001", export.getStringExtra("productID"));

        MineTests.row(activity.getWindow().getDecorView(), 1).findViewById(R.id.tvShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
    }
}
