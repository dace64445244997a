package com.soldalin.tushuo.ui.module.mine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.manager.UserSession;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the Mine tab tests: logging in through the app's own repository call, and
 * waiting for replies of the local API server.
 */
final class MineTests {

    private MineTests() {
    }

    /** Logs in as the server's seeded user (uid 1), the way a login reply is stored. */
    static void login() {
        FeedbackPresent present = new FeedbackPresent();
        AppContext.getInstance().getAppComponent().inject(present);
        present.api.login(null, null, "wx", null, null).subscribe(r -> { }, Throwable::printStackTrace);
        waitFor(() -> UserSession.getInstance().isLoggedIn());
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
