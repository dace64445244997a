package com.soldalin.tushuo.ui.module.mine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.stubs.api.ApiServer;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.manager.UserSession;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the Mine tab tests. The jobs here change the server's data (copy, delete, save),
 * so each test gets a fresh server; closing it logs out and points the app back at TestServer's.
 */
final class MineTests {

    private MineTests() {
    }

    /** A fresh API server that the next application instance talks to. */
    static ApiServer freshServer() throws IOException {
        TestServer.start();
        ApiServer server = ApiServer.start(0);
        System.setProperty("tushuo.api.url", server.baseUrl());
        return server;
    }

    static void close(ApiServer server) throws IOException {
        UserSession.getInstance().logout();
        System.setProperty("tushuo.api.url", TestServer.start().baseUrl());
        server.stop();
    }

    /** The app's repository, as the component injects it. */
    static ApiRepository api() {
        FeedbackPresent present = new FeedbackPresent();
        AppContext.getInstance().getAppComponent().inject(present);
        return present.api;
    }

    /** Logs in through the app's login call (the server's seeded user is "wx", uid 1). */
    static void login(String weixinId) {
        UserSession.getInstance().logout();
        await(api().login(null, null, weixinId, null, null));
    }

    /** Runs a repository call to its end and returns its reply. */
    static <T> T await(Observable<T> call) {
        AtomicReference<T> reply = new AtomicReference<>();
        call.subscribe(reply::set, Throwable::printStackTrace);
        waitFor(() -> reply.get() != null);
        return reply.get();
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

    /** The view of adapter position pos, with the list laid out tall enough to hold every row. */
    static View row(View root, int pos) {
        RecyclerView list = find(root, RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
