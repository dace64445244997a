package com.soldalin.tushuo.ui.module;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldalin.stubs.api.ApiServer;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.util.PrefsStore;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base and shared steps of the Create tab, template and Found tests: each test starts on a fresh
 * install against the shared server; a server of the test's own goes in ownServer.
 */
public abstract class HomeFoundSupport {

    protected ApiServer ownServer;

    /** The app as freshly installed: the prefs singletons outlive a test, so their data is cleared. */
    @Before
    public void freshInstall() throws IOException {
        STARTED.clear();
        PrefsStore.getAppPrefs().clear();
        UserSession.getInstance().logout();
        System.setProperty("tushuo.api.url", TestServer.start().baseUrl());
    }

    /** Stops the test's own server, if any, and points the app at the shared one again. */
    @After
    public void backToSharedServer() throws IOException {
        if (ownServer != null) {
            ownServer.stop();
        }
        System.setProperty("tushuo.api.url", TestServer.start().baseUrl());
    }

    /** Points the app at a port where nothing listens yet; returns the port. */
    static int useUnreachableServer() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("tushuo.api.url", "http://127.0.0.1:" + port + "/api/");
        return port;
    }

    /** Plays the seeded owner removing every production on this server, so the Found feed has none left. */
    static void hideAllProductions(ApiServer server) throws IOException {
        String token = call(server, "user/login?name=wx").getAsJsonObject("data").get("token").getAsString();
        while (true) {
            JsonArray list = call(server, "found/list?page=1").getAsJsonObject("data").getAsJsonArray("list");
            if (list.size() == 0) {
                return;
            }
            for (JsonElement item : list) {
                call(server, "production/remove?token=" + token + "&pid=" + item.getAsJsonObject().get("id").getAsString());
            }
        }
    }

    private static JsonObject call(ApiServer server, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }

    /** Starts the app's main screen and taps the tab view with this id. */
    static MainActivity openTab(int tabViewId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tabViewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static final List<Intent> STARTED = new ArrayList<>();

    /** The first started screen whose class name or action ends with name; others (the update check's) are left. */
    static Intent started(String name) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            STARTED.add(intent);
        }
        for (Intent intent : STARTED) {
            String target = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
            if (target != null && target.endsWith(name)) {
                STARTED.remove(intent);
                return intent;
            }
        }
        throw new AssertionError(name + " not started");
    }

    static View tabView(MainActivity activity, int index) {
        return activity.getSupportFragmentManager().findFragmentByTag("TAG:" + index).getView();
    }

    static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    /** The first shown view under root whose text is this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The item view of the list row showing this text. */
    static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Pulls the list down to refresh. Robolectric's clock stands still while the header's scroll
     * animation re-posts itself, so the animations are made instant first.
     */
    static void pullToRefresh(PtrFrameLayout refreshLayout) {
        refreshLayout.setDurationToClose(0);
        refreshLayout.setDurationToCloseHeader(0);
        refreshLayout.autoRefresh(true, 0);
    }

    /** The texts of the view with this id in each shown row, in order. */
    static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }
}
