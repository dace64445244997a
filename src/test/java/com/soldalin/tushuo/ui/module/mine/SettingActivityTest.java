/*
 * Checks the app settings screen: the cache size label and its clearing, the version check, the
 * login gate on message settings, and the remind dialogs with two buttons and one. Each test
 * builds its own SettingActivity and waits on labels or started screens that fill in after
 * background work.
 */
package com.soldalin.tushuo.ui.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.ui.module.update.UpdateManager;
import com.soldalin.tushuo.ui.module.update.VersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends MineTests {

    /** The cache size is shown, and clearing it empties the cache and the label. */
    @Test
    public void clearCache() throws IOException {
        // This first screen only serves to reach the cache directory; a second one is built after
        // the file exists so its size label counts it.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File cached = new File(activity.getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2 * 1024 * 1024 = 2,097,152 zero bytes, which the label must show as "2.00MB", that
            // is, in units of 1024 * 1024 with two decimals.
            out.write(new byte[2 * 1024 * 1024]);
        }
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.tvCacheSize);
        // The label fills in asynchronously, so the test polls it.
        TestApi.waitUntil(() -> "2.00MB".equals(size.getText().toString()));

        activity.findViewById(R.id.llClearCache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_clear_cache),
                ((TextView) confirm.findViewById(R.id.tvContent)).getText().toString());
        // Only the sure button clears; the label then drops to "0.00MB" and the file itself is
        // gone.
        confirm.findViewById(R.id.tvSure).performClick();
        TestApi.waitUntil(() -> "0.00MB".equals(size.getText().toString()));
        assertFalse(cached.exists());
    }

    /** The server's newer version is stored and the version screen opens. */
    @Test
    public void checkVersionOpensVersionScreen() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.tvCheckVersion).performClick();
        // The check asks the server first, so the version screen starts later and the test waits
        // for it before taking the intent.
        TestApi.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VersionActivity.class.getName(), next.getComponent().getClassName());
        // UpdateManager keeps the server's answer, whose version must be set.
        assertNotNull(UpdateManager.getInstance().getUpdateInfo().version);
    }

    /** Message settings need a login; logged in, they open. */
    @Test
    public void messageSettingsAreLoginGated() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.tvMessage).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MineTests.login("wx");
        // After the login a new settings screen is built, and its message row opens
        // MessageSetActivity instead of the login screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        again.findViewById(R.id.tvMessage).performClick();
        assertEquals(MessageSetActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The remind dialogs: each button runs the listener set for it. */
    @Test
    public void remindDialogButtonsRunTheirOwnListeners() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        StringBuilder ran = new StringBuilder();
        // One builder holding both listeners is reused for three dialogs, so every dialog it
        // builds must take the listeners set on it.
        RemindDialogBuilder builder = RemindDialogBuilder.create(activity)
                .setSureListener(v -> ran.append("sure ")).setCancelListener(v -> ran.append("cancel "));
        builder.buildDouble().show();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        builder.buildDouble().show();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        builder.buildSingle().show();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        // Each click appends its own word, so "sure cancel sure " proves each button ran its own
        // listener, the single dialog's sure button included.
        assertEquals("sure cancel sure ", ran.toString());
    }
}
