package com.soldalin.tushuo.ui.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.JumpMain;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainJumpTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** The first screen the app started whose action is a native page's, or null. */
    private static Intent startedNativePage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Consumes the queue up to and including the first action with the native-page prefix; any
        // later entries stay queued.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getAction() != null && intent.getAction().startsWith("TUSHUO_")) {
                return intent;
            }
        }
        return null;
    }

    private static Intent deepLink(String data) {
        // The JSON is URL-encoded so its braces and quotes survive as a single query value.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("tushuo://main?data=" + Uri.encode(data)));
    }

    /** A tushuo://main link opens the main screen, which opens the native page in data. */
    @Test
    public void deepLinkOpensNativePage() {
        Intent link = deepLink("{\"className\":\"AboutUsActivity\",\"params\":[{\"key\":\"k\",\"dataType\":\"String\",\"data\":\"v\"}]}");
        // First confirms that the manifest routes this link to the main screen, then builds the
        // screen directly with the link.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(MainActivity.class, link).setup();
        Intent page = startedNativePage();
        // The action is the prefix followed by the className, and each params entry becomes an
        // extra: here key k with the String value v.
        assertEquals("TUSHUO_AboutUsActivity", page.getAction());
        assertEquals("v", page.getStringExtra("k"));
    }

    /** Bad JSON in data is ignored. */
    @Test
    public void deepLinkWithBadJsonIsIgnored() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, deepLink("{bad")).setup().get();
        assertNull(startedNativePage());
        // The first tab still being selected shows the screen fell back to its default.
        assertTrue(main.findViewById(R.id.tvFound).isSelected());
    }

    /** jumpMain selects tab type-1; a type past the tabs changes nothing, 0 or less gives the first tab. */
    @Test
    public void jumpToTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // All three jumps go to the same running screen through newIntent. Each step also shows
        // what it leaves in place: type 9 keeps tvCreate selected from the type 2 jump before it.
        controller.newIntent(jump(2));
        assertTrue(main.findViewById(R.id.tvCreate).isSelected());
        controller.newIntent(jump(9));
        assertTrue(main.findViewById(R.id.tvCreate).isSelected());
        controller.newIntent(jump(0));
        assertTrue(main.findViewById(R.id.tvFound).isSelected());
    }

    private static Intent jump(int type) {
        JumpMain jumpMain = new JumpMain();
        jumpMain.type = type;
        // createArguments turns the JumpMain into the extras the main screen reads.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtras(MainActivity.createArguments(jumpMain));
    }
}
