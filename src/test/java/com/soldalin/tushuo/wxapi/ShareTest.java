/*
 * Drives the share sheet screen, WXEntryActivity, under Robolectric from the outside: each test
 * builds a share through ShareHelper, opens the sheet as the app does through ActivityLauncher,
 * clicks an item by its label and checks what reaches the target app or the system, plus the toast
 * and whether the screen finished. WeChat requests are awaited from WeChatHost, and its answers
 * return to the sheet as intents built by WeChatHost.reply. QQ and Weibo are made resolvable by
 * registering packages with intent filters in the shadow package manager. Shares that count as
 * done are seen through ShareSuccessEvent posts collected by a Shares subscriber, and every opened
 * screen is recorded so tearDown can end it.
 */
package com.soldalin.tushuo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldalin.mjuyh.R;
import com.soldalin.socialshare.model.ShareEntityBuilder;
import com.soldalin.stubs.api.ApiServer;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.manager.ShareHelper;
import com.soldalin.tushuo.model.MiniProgramModel;
import com.soldalin.tushuo.model.event.MiniProgramEvent;
import com.soldalin.tushuo.model.event.ShareSuccessEvent;
import com.soldalin.tushuo.model.web.ShareInfo;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.module.video.ExportActivity;
import com.soldalin.tushuo.ui.webgroup.WebActivity;
import com.soldalin.tushuo.ui.webgroup.WebPages;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Started once for the class; shareInfo derives the image URL from its base URL, and
     * refreshReloadsThePage loads that base URL in the web screen.
     */
    private static ApiServer server;

    /**
     * Every controller opened by the test, through open(Intent) or added by hand, so tearDown can
     * pause, stop and destroy each one and no screen outlives its test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time; tests count
     * its entries to tell whether an answer counted as shared.
     */
    private final Shares shares = new Shares();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @Before
    public void setUp() {
        // Installed before any sheet opens, because awaitWeChatShare, answer and the mini program
        // reply all go through WeChatHost.
        WeChatHost.install();
        EventBus.getDefault().register(shares);
    }

    @After
    public void tearDown() {
        // Unregistered before the screens are destroyed, so events posted while they end are not
        // collected.
        EventBus.getDefault().unregister(shares);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** The sheet shows the share's title, the platforms, and the optional items by the share's flags; dismissing it ends the screen. */
    @Test
    public void sheetShowsItemsByFlags() {
        // With the favourite flag on and a product id, the second row holds all five optional
        // items; the private share below, with the flag off and no id, keeps only copy link and
        // more.
        WXEntryActivity sheet = open(ShareHelper.createShare(shareInfo(true), "p1", null)).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("我的图说", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(labels(R.string.dialog_share_wx_session, R.string.dialog_share_wx_timeline, R.string.dialog_share_qq,
                R.string.dialog_share_sina, R.string.dialog_share_zone), items(dialog, R.id.rlView));
        assertEquals(labels(R.string.dialog_share_export, R.string.dialog_share_wx_favorite, R.string.dialog_share_link,
                R.string.dialog_share_refresh, R.string.dialog_share_more), items(dialog, R.id.rlView2));
        // After cancel, the main looper is idled so work queued by the dismissal runs before
        // isFinishing is checked.
        dialog.findViewById(R.id.tvCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.isFinishing());

        // A second sheet in the same test; getLatestDialog now returns its dialog, not the one
        // just dismissed.
        open(ShareHelper.createPrivateShare(shareInfo(false), null, null));
        assertEquals(labels(R.string.dialog_share_link, R.string.dialog_share_more), items(ShadowDialog.getLatestDialog(), R.id.rlView2));
    }

    /** Moments gets the link and the downloaded image as thumb; WeChat's OK is told as shared, a favourite as collected. */
    @Test
    public void weChatShareAndFavourite() {
        ActivityController<WXEntryActivity> sheet = open(ShareHelper.createShare(shareInfo(true), null, null));
        click(sheet.get(), R.string.dialog_share_wx_timeline);
        // Blocks until the thumbnail has been downloaded from the test server and the request
        // reached WeChat; a non-null thumbData shows the image was attached.
        SendMessageToWX.Req req = awaitWeChatShare();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // Compared with startsWith, so anything appended after the shared link does not fail the
        // check.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith("http://tushuo.example/p/1"));
        assertNotNull(req.message.thumbData);
        assertEquals("分享成功", answer(sheet, BaseResp.ErrCode.ERR_OK));
        // The tempData value "t1" from shareInfo's JSON travels through the sheet into the posted
        // ShareSuccessEvent.
        assertEquals("t1", shares.received.get(0).tempData);

        // A fresh sheet is needed because the previous one finished on WeChat's answer.
        sheet = open(ShareHelper.createShare(shareInfo(true), null, null));
        click(sheet.get(), R.string.dialog_share_wx_favorite);
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, awaitWeChatShare().scene);
        assertEquals("收藏成功", answer(sheet, BaseResp.ErrCode.ERR_OK));
    }

    /** A cancelled share says nothing, a denied one is told; neither counts as shared. */
    @Test
    public void weChatShareCancelledOrDenied() {
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            ActivityController<WXEntryActivity> sheet = open(ShareHelper.createShare(shareInfo(false), null, null));
            click(sheet.get(), R.string.dialog_share_wx_session);
            assertEquals(SendMessageToWX.Req.WXSceneSession, awaitWeChatShare().scene);
            // Cleared before each answer, so the cancelled case reads null instead of a toast left
            // over from an earlier step.
            ShadowToast.reset();
            String toast = answer(sheet, errCode);
            assertEquals(errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? null : "未通过审核", toast);
        }
        assertTrue(shares.received.isEmpty());
    }

    /** QQ gets the share for a result; its OK is told as shared. */
    @Test
    public void qqShare() {
        // QQ's package gets an activity that accepts ACTION_SEND with text/plain, so the sheet's
        // intent to QQ resolves.
        installApp("com.tencent.mobileqq", Intent.ACTION_SEND, "text/plain");
        ActivityController<WXEntryActivity> sheet = open(ShareHelper.createShare(shareInfo(false), null, null));
        click(sheet.get(), R.string.dialog_share_qq);
        // The intent is taken from the sheet's for-result starts; feeding RESULT_OK back through
        // receiveResult plays QQ's answer.
        Intent toQq = shadowOf(sheet.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        assertEquals("我的图说", toQq.getStringExtra("title"));

        shadowOf(sheet.get()).receiveResult(toQq, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shares.received.size());
        assertTrue(sheet.get().isFinishing());
    }

    /** Weibo gets the text and the downloaded image; its answer comes back as a new intent and is told. */
    @Test
    public void weiboShare() {
        installApp("com.sina.weibo", "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY", null);
        ActivityController<WXEntryActivity> sheet = open(ShareHelper.createShare(shareInfo(false), null, null));
        click(sheet.get(), R.string.dialog_share_sina);
        // A one-slot array because the lambda cannot assign a local; once an intent is found the
        // short-circuit stops polling, since getNextStartedActivity takes the start off the queue
        // and a second call would lose it.
        Intent[] started = new Intent[1];
        TestApi.waitUntil(() -> started[0] != null || (started[0] = nextStarted()) != null);
        Intent toWeibo = started[0];
        assertTrue(toWeibo.getStringExtra("_weibo_message_text").startsWith("我的图说 来看看 http://tushuo.example/p/1"));
        assertTrue(new File(toWeibo.getStringExtra("_weibo_message_image_path")).length() > 0);

        // Weibo's answer comes in as a new intent carrying error code 0, which the sheet reports
        // as success and posts as a share.
        sheet.newIntent(new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").putExtra("_weibo_resp_errcode", 0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shares.received.size());
        assertTrue(sheet.get().isFinishing());
    }

    /** Copy link puts the copy link on the clipboard; a share with no link copies nothing. */
    @Test
    public void copyLink() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        ActivityController<WXEntryActivity> sheet = open(ShareHelper.createShare(shareInfo(false), null, null));
        click(sheet.get(), R.string.dialog_share_link);
        // Copy link uses the share's cLink, /c/1, not the shared link /p/1.
        assertEquals("http://tushuo.example/c/1", clipboard.getText().toString());
        assertEquals(sheet.get().getString(R.string.share_shear_plate), ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.get().isFinishing());

        // The clipboard is preset so that "before" surviving the click proves nothing was copied
        // for a share with no link.
        clipboard.setText("before");
        sheet = open(new ShareEntityBuilder().setTitle("无链接"));
        click(sheet.get(), R.string.dialog_share_link);
        assertEquals("before", clipboard.getText().toString());
        assertTrue(sheet.get().isFinishing());
    }

    /** Refresh, offered for a public share from a web page, reloads that page. */
    @Test
    public void refreshReloadsThePage() {
        // The web screen is started through ActivityLauncher and built from the captured intent,
        // as the app opens it.
        ActivityLauncher.start(RuntimeEnvironment.getApplication(), WebActivity.class,
                WebActivity.buildArguments(WebData.newInstance(server.baseUrl())));
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup();
        screens.add(web);
        WebView page = WebPages.webView(web.get());
        // Calls the page's share handler with the ShareInfo JSON; the bridge starts the sheet,
        // which is picked up as the next started intent.
        WebPages.call(web.get(), "share", new Gson().toJson(shareInfo(false)), null);
        ActivityController<WXEntryActivity> sheet = open(nextStarted());

        // The reload count is read before the click, so the check holds whatever reloads happened
        // while the page opened.
        int reloads = shadowOf(page).getReloadInvocations();
        click(sheet.get(), R.string.dialog_share_refresh);
        assertEquals(reloads + 1, shadowOf(page).getReloadInvocations());
        assertTrue(sheet.get().isFinishing());
    }

    /** Export opens the export screen for the work once storage may be written; offline it is refused. */
    @Test
    public void exportFromTheSheet() {
        // Storage permissions are granted first so export gets past its permission check and
        // starts the export screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<WXEntryActivity> sheet = open(ShareHelper.createShare(shareInfo(false), "p7", "http://tushuo.example/cover.png"));
        click(sheet.get(), R.string.dialog_share_export);
        Intent[] started = new Intent[1];
        // Polled like the Weibo start, because the export screen is not started at once on the
        // click.
        TestApi.waitUntil(() -> started[0] != null || (started[0] = nextStarted()) != null);
        Intent export = started[0];
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals("p7", export.getStringExtra("productID"));
        assertTrue(sheet.get().isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same export item shows the no-network toast and the sheet
        // still finishes.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sheet = open(ShareHelper.createShare(shareInfo(false), "p7", null));
        click(sheet.get(), R.string.dialog_share_export);
        assertEquals(sheet.get().getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.get().isFinishing());
    }

    /** More hands the title and link to the system share. */
    @Test
    public void moreOpensTheSystemShare() {
        ActivityController<WXEntryActivity> sheet = open(ShareHelper.createShare(shareInfo(false), null, null));
        click(sheet.get(), R.string.dialog_share_more);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; its text starts with the
        // title, a space and the link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我的图说 http://tushuo.example/p/1"));
        assertTrue(sheet.get().isFinishing());
    }

    /** A mini program is launched through WeChat, and WeChat's answer is posted as a MiniProgramEvent. */
    @Test
    public void launchMiniProgram() {
        // Registers WeChatProvider under this authority, so the sheet's launch query lands in
        // WeChatProvider.query.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        // No share builder here: the miniProgram extra alone makes the screen launch the mini
        // program during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("miniProgram", new MiniProgramModel("gh_tushuo", "pages/work?id=1", 0));
        screens.add(Robolectric.buildActivity(WXEntryActivity.class, intent).setup());
        // Index 1 holds the user name and index 2 the path, following the provider's argument
        // order.
        assertEquals("gh_tushuo", WeChatProvider.launched[1]);
        assertEquals("pages/work?id=1", WeChatProvider.launched[2]);

        MiniPrograms answers = new MiniPrograms();
        EventBus.getDefault().register(answers);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.extMsg = "{\"done\":1}";
        // The reply is handled by a freshly built WXEntryActivity rather than by newIntent, and
        // answers is registered only around it.
        ActivityController<WXEntryActivity> reply = Robolectric.buildActivity(WXEntryActivity.class, WeChatHost.reply(resp)).setup();
        screens.add(reply);
        EventBus.getDefault().unregister(answers);
        assertEquals("{\"done\":1}", answers.received.get(0).extMsg);
        assertTrue(reply.get().isFinishing());
    }

    /**
     * Takes the next queued start, so any earlier start the test has not consumed would be opened
     * instead of the sheet.
     */
    private ActivityController<WXEntryActivity> open(ShareEntityBuilder builder) {
        ActivityLauncher.openShare(RuntimeEnvironment.getApplication(), builder);
        return open(nextStarted());
    }

    private ActivityController<WXEntryActivity> open(Intent intent) {
        ActivityController<WXEntryActivity> screen = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        screens.add(screen);
        // Idles the main looper so work queued during setup has run before the test reads or
        // clicks the dialog's items.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The share a web page hands over (its share handler's JSON). */
    private static ShareInfo shareInfo(boolean favourite) {
        // The image URL is built from the server's base URL by replacing "api/" with
        // "download/cover.png", so the sheet downloads a real file from the test server.
        String image = server.baseUrl().replace("api/", "download/cover.png");
        // showWXFavorite is concatenated as the literal true or false into the JSON.
        return new Gson().fromJson("{\"type\":1,\"title\":\"我的图说\",\"content\":\"来看看\",\"link\":\"http://tushuo.example/p/1\","
                + "\"cLink\":\"http://tushuo.example/c/1\",\"img\":\"" + image + "\",\"showWXFavorite\":" + favourite
                + ",\"tempData\":\"t1\"}", ShareInfo.class);
    }

    private static List<String> labels(int... ids) {
        List<String> labels = new ArrayList<>();
        for (int id : ids) {
            labels.add(RuntimeEnvironment.getApplication().getString(id));
        }
        return labels;
    }

    /**
     * Reads the tvItem label of each child view the grid holds, in display order, so the result
     * matches labels only for items actually laid out.
     */
    private static List<String> items(Dialog dialog, int gridId) {
        RecyclerView grid = dialog.findViewById(gridId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvItem)).getText().toString());
        }
        return labels;
    }

    /**
     * Searches the first row, then the second, and clicks the first item whose label matches; a
     * missing item fails the test with an AssertionError naming it.
     */
    private static void click(WXEntryActivity sheet, int labelId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String label = sheet.getString(labelId);
        for (int gridId : new int[]{R.id.rlView, R.id.rlView2}) {
            RecyclerView grid = dialog.findViewById(gridId);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View item = grid.getChildAt(i);
                if (label.equals(((TextView) item.findViewById(R.id.tvItem)).getText().toString())) {
                    item.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Waits for the image download and the share request reaching WeChat, and reads it as WeChat does. */
    private static SendMessageToWX.Req awaitWeChatShare() {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle reads the request's extras back into a SendMessageToWX.Req, the way WeChat
        // would.
        req.fromBundle(WeChatHost.awaitRequest().getExtras());
        return req;
    }

    /** WeChat's answer to a share; returns the toast shown, after checking the screen ended. */
    private static String answer(ActivityController<WXEntryActivity> sheet, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // Delivered as a new intent to the same sheet, and the sheet must finish on it; the latest
        // toast may come from an earlier step if this answer shows none.
        sheet.newIntent(WeChatHost.reply(resp));
        assertTrue(sheet.get().isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Installs a package with one activity named after it, such as com.sina.weibo.ShareActivity,
     * whose filter takes the given action in the default category and, when type is not null, that
     * MIME type.
     */
    private static void installApp(String packageName, String action, String type) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // addDataType throws a checked exception, so a malformed type is turned into an
                // AssertionError and fails the test.
                throw new AssertionError(e);
            }
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    public static class MiniPrograms {
        final List<MiniProgramEvent> received = new ArrayList<>();

        @Subscribe
        public void onMiniProgram(MiniProgramEvent event) {
            received.add(event);
        }
    }

    /** WeChat's provider, which takes a mini program launch as a query (appId, userName, path, type, extData). */
    public static class WeChatProvider extends ContentProvider {
        /**
         * The selection arguments of the latest launch query; static because the screen's query
         * runs in the provider, and it is never reset between tests.
         */
        static String[] launched;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the launch path is recorded; any other query is ignored and every query returns
            // a null cursor.
            if (uri.getPath().endsWith("launchWXMiniprogram")) {
                launched = selectionArgs;
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Removes and returns the next activity start queued on the application, or null when none is
     * queued.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Subscribed on the EventBus in setUp; tests read the events it collects, including their
     * tempData.
     */
    public static class Shares {
        final List<ShareSuccessEvent> received = new ArrayList<>();

        @Subscribe
        public void onShared(ShareSuccessEvent event) {
            received.add(event);
        }
    }
}
