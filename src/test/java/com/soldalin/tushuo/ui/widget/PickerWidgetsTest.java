package com.soldalin.tushuo.ui.widget;

import static com.soldalin.tushuo.TestApi.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.ui.module.mine.FeedbackActivity;
import com.soldalin.tushuo.ui.module.mine.MessageSetActivity;
import com.soldalin.tushuo.ui.module.mine.MineTests;
import com.soldalin.tushuo.ui.widget.wheelpicker.WheelPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickerWidgetsTest extends MineTests {

    /** Each tap flips the message switch and reports the new state, which the screen sends and keeps. */
    @Test
    public void toggleReportsEachNewState() {
        TestApi.loginNewUser(0);
        MessageSetActivity activity = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        View good = activity.findViewById(R.id.lbGood);

        good.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        assertEquals("1", server.lastParams().get("type"));
        assertEquals("0", server.lastParams().get("isOn"));
        assertEquals(0, UserSession.getInstance().getUserInfo().albumGoodSwitch);

        good.performClick();
        waitUntil(() -> !loading.isShowing());
        assertEquals("1", server.lastParams().get("isOn"));
        assertEquals(1, UserSession.getInstance().getUserInfo().albumGoodSwitch);
    }

    /** The feedback type wheel: Sure reports the picked row, which is preselected next time and sent. */
    @Test
    public void wheelReportsThePickedType() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TextView type = activity.findViewById(R.id.tvType);

        type.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelPicker wheel = dialog.findViewById(R.id.wpType);
        wheel.setValue(3);
        dialog.findViewById(R.id.tvSure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(wheel.getData().get(3), type.getText().toString());

        Thread.sleep(600); // clicks on one view are throttled to one per 500 ms
        type.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(3, ((WheelPicker) again.findViewById(R.id.wpType)).getCurrentItemPosition());
        again.findViewById(R.id.tvCancel).performClick();

        int sent = server.feedback().size();
        ((EditText) activity.findViewById(R.id.etMessage)).setText("export stops at 50%");
        activity.findViewById(R.id.tvCommit).performClick();
        waitUntil(() -> server.feedback().size() > sent);
        assertEquals("3", server.feedback().get(sent).get("type").getAsString());
    }
}
