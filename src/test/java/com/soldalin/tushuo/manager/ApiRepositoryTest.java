/*
 * Tests ApiRepository against the local ApiServer, which is started once for the class;
 * TestServer.start also points the app's API url at it. Each test starts and ends logged out,
 * because UserSession is a singleton that would otherwise carry one test's token into the next.
 * Each test waits for a repository call with TestApi.await and then checks one of three things:
 * what the server last received (server.lastParams()), what was cached in the app prefs, or what
 * UserSession holds.
 */
package com.soldalin.tushuo.manager;

import static com.soldalin.tushuo.TestApi.await;
import static com.soldalin.tushuo.TestApi.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.soldalin.mjuyh.R;
import com.soldalin.stubs.api.ApiServer;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.QinNiuToken;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.model.UserInfo;
import com.soldalin.tushuo.ui.module.mine.MessageSetActivity;
import com.soldalin.tushuo.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ApiRepositoryTest {

    private static ApiServer server;
    private ApiRepository api;

    @BeforeClass
    public static void startServer() throws Exception {
        // TestServer.start creates the server only on its first call, but it sets the
        // tushuo.api.url property on every call.
        server = TestServer.start();
    }

    @Before
    public void setUp() {
        // Logging out before building the repository keeps any token left by an earlier test out
        // of this test's calls.
        UserSession.getInstance().logout();
        api = TestApi.repository();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().logout();
    }

    /**
     * A failing reply reaches the presenter's onError with the server's text: here the account
     * logged in on another device, which ended this session's token.
     */
    @Test
    public void failingReplyReachesPresenterOnErrorWithServerMessage() throws Exception {
        // Keeps the new account's name so that the second login below can be made for the same
        // account.
        String name = TestApi.loginNewUser(0);
        MessageSetActivity activity = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        // Logs the same name in again directly on the server, outside the app; per the test's
        // description this ends the token the app still holds. The stream is opened only to send
        // the request and is closed unread.
        new URL(server.baseUrl() + "user/login?name=" + name).openStream().close();

        // The click sends a request with the stale token; the loading dialog it shows is captured
        // at once so the wait below can tell when the reply has been handled.
        activity.findViewById(R.id.lbGood).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());

        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
    }

    /** Every call carries sys, apiver, appver, bugver and fixver, and the token once logged in. */
    @Test
    public void commonParamsAndTokenReachServer() {
        // Made before any login, so the request must carry the common params and no token.
        await(api.getTemplateTypes(1));
        Map<String, String> params = server.lastParams();
        assertEquals("1", params.get("sys"));
        assertEquals("1", params.get("apiver"));
        assertEquals("3", params.get("appver"));
        assertEquals("3", params.get("bugver"));
        assertEquals("3.0", params.get("fixver"));
        assertFalse(params.containsKey("token"));

        // The login is itself a request, so lastParams now holds the login's params, which must
        // also include sys.
        TestApi.loginNewUser(1);
        assertEquals("1", server.lastParams().get("sys"));
        await(api.getMyProductions(1));
        // The token sent to the server must be the same one the session stored from the login
        // reply.
        assertEquals(UserSession.getInstance().getUserInfo().token, server.lastParams().get("token"));
        assertEquals("3.0", server.lastParams().get("fixver"));
    }

    /** The upload token is asked for once and reused until its end time. */
    @Test
    public void qiniuTokenIsCachedUntilItsEndTime() {
        // A random bucket gives a fresh cache key ("qiniu_V3.3" plus the bucket), so no token
        // cached by another test can be found.
        String bucket = "b" + UUID.randomUUID();
        Response<QinNiuToken> first = await(api.getQiniuToken(1, bucket));
        assertTrue(first.data.domain.startsWith("http://127.0.0.1:"));
        // The second call returns the same token, which shows the cached one was reused.
        assertEquals(first.data.token, await(api.getQiniuToken(1, bucket)).data.token);

        // Its end time passes (the cache is read again on each call).
        QinNiuToken cached = PrefsStore.getAppPrefs().getObject("qiniu_V3.3" + bucket, QinNiuToken.class);
        // expired is in seconds: if now is 1700000000 s, it becomes 1699999999, one second in the
        // past, so the next read sees the token as ended.
        cached.expired = System.currentTimeMillis() / 1000 - 1;
        PrefsStore.getAppPrefs().putObject("qiniu_V3.3" + bucket, cached);
        // A different token shows that a new one was fetched from the server once the cached one
        // had ended.
        assertNotEquals(first.data.token, await(api.getQiniuToken(1, bucket)).data.token);
    }

    /** Login keeps the server's user in the session. */
    @Test
    public void loginStoresSession() {
        // A random name makes each run log in as a new account.
        Response<UserInfo> reply = await(api.login("user-" + UUID.randomUUID(), null, null, null, null));
        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals(reply.data.uid, session.getUserInfo().uid);
        assertEquals(reply.data.token, session.getUserInfo().token);
    }
}
