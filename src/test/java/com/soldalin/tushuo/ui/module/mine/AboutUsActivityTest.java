/*
 * Checks the about screen for a logged-in user: it must show the version label, and repeated taps
 * on the logo must open a hidden build-info dialog.
 */
package com.soldalin.tushuo.ui.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.soldalin.mjuyh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends MineTests {

    /** The version is shown; the fifth tap on the logo, not the fourth, opens the build info. */
    @Test
    public void versionAndHiddenInfo() {
        MineTests.login("wx");
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("V3.3", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());

        // Four taps must open nothing; the null latest dialog proves no dialog has appeared in
        // this test so far.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.ivLogo).performClick();
        }
        assertEquals(null, ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.ivLogo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        String text = ((TextView) info.findViewById(R.id.tvContent)).getText().toString();
        // The full dialog text is passed as the failure message, so a missing line is easy to
        // spot.
        assertTrue(text, text.contains("[VERSION_NAME] 3.3"));
        assertTrue(text, text.contains("[NICKNAME] 图说用户"));
    }
}
