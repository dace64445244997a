package com.soldalin.tushuo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.ui.module.login.LoginPresent;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

/**
 * Runs the app's requests against the API server stand-in under Robolectric.
 */
public final class TestApi {

    private TestApi() {
    }

    /** The ApiRepository that the app's Dagger graph injects into a presenter. */
    public static ApiRepository repository() {
        LoginPresent presenter = new LoginPresent();
        AppContext.getInstance().getAppComponent().inject(presenter);
        return presenter.apiService;
    }

    /** Idles the main looper until done holds (io-thread work needs real time too). */
    public static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The single reply of a repository call; its error is thrown. */
    public static <T> T await(Observable<T> call) {
        TestObserver<T> observer = call.test();
        waitUntil(() -> observer.isTerminated());
        if (observer.errorCount() > 0) {
            throw new AssertionError(observer.errors().get(0));
        }
        return observer.values().get(0);
    }

    /**
     * Logs a new user in (the session keeps it), creates that many productions for them and returns
     * the login name.
     */
    public static String loginNewUser(int productions) {
        ApiRepository api = repository();
        String name = "user-" + UUID.randomUUID();
        await(api.login(name, null, null, null, null));
        for (int i = 1; i <= productions; i++) {
            await(api.createProduction(null, "work " + i, null, null));
        }
        return name;
    }
}
