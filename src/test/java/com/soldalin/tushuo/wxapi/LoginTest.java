package com.soldalin.tushuo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.soldalin.mjuyh.R;
import com.soldalin.stubs.api.ApiServer;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.model.event.LoginEvent;
import com.soldalin.tushuo.model.web.NativePage;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.module.MainActivity;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.ui.module.mine.MyTuShuoActivity;
import com.soldalin.tushuo.ui.module.mine.SettingActivity;
import com.soldalin.tushuo.ui.webgroup.WebActivity;
import com.soldalin.tushuo.ui.webgroup.WebPages;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        UserSession.getInstance().logout();
        WeChatHost.install();
    }

    /** The screens subscribe to the app-wide EventBus: end them so the next test's events reach only its own. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** A page that needs login opens the login screen; WeChat's code logs in at the server and the page opens. */
    @Test
    public void weChatLoginLogsInAndOpensThePendingPage() {
        MainActivity main = open(MainActivity.class, null).get();
        NativePage page = new Gson().fromJson("{\"className\":\"MyTuShuoActivity\",\"needLogin\":1}", NativePage.class);
        ActivityLauncher.openNativePage(main, page);
        ActivityController<LoginActivity> login = open(LoginActivity.class, nextStarted());

        logInThroughWeChat(login, "wx-code-pending-page");

        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("wx-code-pending-page", server.lastParams().get("weixinId"));
        assertTrue(login.get().isFinishing());
        assertEquals("TUSHUO_MyTuShuoActivity", nextStarted().getAction());
    }

    /** A cancelled or denied WeChat login is told, reported as failed and logs nobody in. */
    @Test
    public void cancelledOrDeniedLoginIsToldAndLogsNobodyIn() {
        LoginEvents events = new LoginEvents();
        EventBus.getDefault().register(events);
        try {
            assertEquals("取消登录", answerLogin(BaseResp.ErrCode.ERR_USER_CANCEL));
            assertEquals("未通过审核", answerLogin(BaseResp.ErrCode.ERR_AUTH_DENIED));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(2, events.received.size());
        assertFalse(events.received.get(0).isLoginSuccess || events.received.get(1).isLoginSuccess);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    /** "my works" on the Mine tab opens the login screen while logged out, the page itself once logged in. */
    @Test
    public void mineTabPagesNeedLogin() throws Exception {
        MainActivity main = open(MainActivity.class, null).get();
        main.findViewById(R.id.tvMine).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.tvTushuo).performClick();
        Intent gate = nextStarted();
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());

        logInThroughWeChat(open(LoginActivity.class, gate), "wx-code-mine-tab");
        Thread.sleep(600); // past the click throttle
        main.findViewById(R.id.tvTushuo).performClick();
        assertEquals(MyTuShuoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Logging out from the settings clears the session after the confirmation. */
    @Test
    public void logoutFromSettings() {
        logInThroughWeChat(open(LoginActivity.class, null), "wx-code-settings");
        SettingActivity setting = open(SettingActivity.class, null).get();

        setting.findViewById(R.id.tvLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();

        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(setting.getString(R.string.login_out_success), ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
    }

    /** A web page that asks for login is told once the login is done. */
    @Test
    public void webPageIsToldOfTheLogin() {
        ActivityLauncher.start(RuntimeEnvironment.getApplication(), WebActivity.class, WebActivity.buildArguments(WebData.newInstance(server.baseUrl())));
        WebActivity web = open(WebActivity.class, nextStarted()).get();

        WebPages.call(web, "login", null, null);
        logInThroughWeChat(open(LoginActivity.class, nextStarted()), "wx-code-web-page");

        String js = shadowOf(WebPages.webView(web)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\\\"handlerName\\\":\\\"loginCallback\\\"") && js.contains("\\\"data\\\":\\\"1\\\""));
    }

    /**
     * The login screen's WeChat button, played through: WeChat gets the SendAuth request and
     * answers with the code; the login screen is paused behind the entry screen meanwhile, and
     * this returns once it has finished after the server's reply.
     */
    private void logInThroughWeChat(ActivityController<LoginActivity> login, String code) {
        login.get().findViewById(R.id.rlLogin).performClick();
        ActivityController<WXEntryActivity> entry = open(WXEntryActivity.class, nextStarted());
        login.pause();
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, WeChatHost.awaitRequest().getIntExtra("_wxapi_command_type", 0));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.newIntent(WeChatHost.reply(resp));
        assertTrue(entry.get().isFinishing());

        login.resume();
        TestApi.waitUntil(() -> login.get().isFinishing());
    }

    /** Starts the WeChat login screen the way the login button does and answers with an error code; returns the toast. */
    private String answerLogin(int errCode) {
        ActivityController<LoginActivity> login = open(LoginActivity.class, null);
        login.get().findViewById(R.id.rlLogin).performClick();
        ActivityController<WXEntryActivity> entry = open(WXEntryActivity.class, nextStarted());
        WeChatHost.awaitRequest();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        entry.newIntent(WeChatHost.reply(resp));
        assertTrue(entry.get().isFinishing());
        assertFalse(login.get().isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    public static class LoginEvents {
        final List<LoginEvent> received = new ArrayList<>();

        @Subscribe
        public void onLoginEvent(LoginEvent event) {
            received.add(event);
        }
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
