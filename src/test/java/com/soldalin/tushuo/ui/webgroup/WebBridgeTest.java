/*
 * Tests the JavaScript bridge handlers of WebActivity. Each test opens a page with WebPages.open
 * and invokes a handler by name, data and callback id with WebPages.call. It then reads what the
 * page received through WebPages.lastMessage, or inspects the intents the activity started. Login
 * state lives in the UserSession singleton: logIn fills it with uid "1" and token "tk", and the
 * @After method logs out so no test inherits a session. Several handlers answer later through
 * EventBus events or activity results, which the tests post or deliver themselves to drive the
 * callbacks.
 */
package com.soldalin.tushuo.ui.webgroup;

import static com.soldalin.tushuo.ui.webgroup.WebPages.call;
import static com.soldalin.tushuo.ui.webgroup.WebPages.lastMessage;
import static com.soldalin.tushuo.ui.webgroup.WebPages.open;
import static com.soldalin.tushuo.ui.webgroup.WebPages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.model.JumpMain;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.model.UserInfo;
import com.soldalin.tushuo.model.event.FinishEvent;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.model.web.NativePage;
import com.soldalin.tushuo.model.web.UploadImage;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.module.MainActivity;
import com.soldalin.tushuo.ui.module.UploadImagesActivity;
import com.soldalin.tushuo.ui.module.UploadImagesPresent;
import com.soldalin.tushuo.ui.module.album.gallery.GalleryPickActivity;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.util.BundleBuilder;
import com.soldalin.tushuo.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Runs under Robolectric, so activities, the web view, the package manager and the main looper are
 * all simulated in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * Gives each image test real files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void logOut() {
        // UserSession is a shared singleton; without this, a logIn in one test would change what
        // later tests see in URLs, getBaseInfo and needLogin checks.
        UserSession.getInstance().logout();
    }

    private static WebActivity page() {
        // The address is not the test server's, so per sessionOnlyForOwnServer no token is
        // attached to it.
        return open(WebData.newInstance("http://www.example.com/a")).get();
    }

    private static void logIn() {
        UserInfo user = new UserInfo();
        user.uid = "1";
        user.token = "tk";
        // Feeds the session as a successful login response would, which is also what makes a
        // waiting page receive loginCallback.
        UserSession.getInstance().updateUserInfo(new Response<>(Response.CODE_SUCCESS, "", user));
    }

    private static JSONObject lastData(WebActivity activity) throws Exception {
        // The message's data field holds a JSON string, so it is parsed a second time to reach
        // type, extraData and urls.
        return new JSONObject(lastMessage(activity).getString("data"));
    }

    /** finish closes the screen. */
    @Test
    public void finish() {
        WebActivity activity = page();
        call(activity, "finish", "", "");
        assertTrue(activity.isFinishing());
    }

    /** The page's screen opens by its action with the params as extras and "from"; it can close the web page. */
    @Test
    public void openNativePage() {
        WebActivity activity = page();
        // Each param carries key, dataType and data; the int and String values must arrive as
        // typed intent extras.
        call(activity, "openNativePage", "{\"className\":\"TemplateTypeActivity\",\"params\":["
                + "{\"key\":\"tId\",\"dataType\":\"int\",\"data\":\"2\"},"
                + "{\"key\":\"name\",\"dataType\":\"String\",\"data\":\"旅行\"}]}", "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ResolveInfo screen = activity.getPackageManager().resolveActivity(intent, 0);
        // The intent is implicit, so the screen is found by resolving it rather than reading a
        // component.
        assertEquals("com.soldalin.tushuo.ui.module.Home.TemplateTypeActivity", screen.activityInfo.name);
        assertEquals(2, intent.getIntExtra("tId", 0));
        assertEquals("旅行", intent.getStringExtra("name"));
        // The "from" extra is "from_" plus the web activity's class name, which is the value a
        // FinishEvent must carry to close this page.
        assertEquals("from_" + WebActivity.class.getName(), intent.getStringExtra("from"));
        assertFalse(activity.isFinishing());

        // the opened screen (e.g. TuShuoSettingActivity after saving) closes the page through "from"
        EventBus.getDefault().post(new FinishEvent(intent.getStringExtra("from")));
        assertTrue(activity.isFinishing());
    }

    /** needLogin 1 while logged out goes through login, which opens the page once logged in; closeLastPage closes the opener. */
    @Test
    public void openNativePageNeedsLogin() {
        WebActivity activity = page();
        // needLogin 1 and closeLastPage 1 are both set, and the same JSON is sent again after
        // login to see the second path.
        String page = "{\"className\":\"MyTuShuoActivity\",\"needLogin\":1,\"closeLastPage\":1}";
        call(activity, "openNativePage", page, "");
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // While logged out only the login screen starts, and closeLastPage is not applied yet.
        assertFalse(activity.isFinishing());

        // LoginActivity is built from the login intent so it carries the pending page.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        logIn();
        loginActivity.navigateToNativePage();
        // Once logged in, the login screen opens the pending page by its action and then finishes
        // itself.
        assertEquals("TUSHUO_MyTuShuoActivity", shadowOf(loginActivity).getNextStartedActivity().getAction());
        assertTrue(loginActivity.isFinishing());

        call(activity, "openNativePage", page, "");
        // Now logged in, the same call opens the page directly and closeLastPage finishes the web
        // page.
        assertEquals("TUSHUO_MyTuShuoActivity", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    /** Every screen a page can name opens by its NativePage className. */
    @Test
    public void everyNativePageResolves() {
        // Paths relative to com.soldalin.tushuo; the part after the last dot is what a page sends
        // as className.
        String[] screens = {"ui.module.MainActivity", "ui.webgroup.WebActivity", "ui.module.Home.TemplateTypeActivity",
                "ui.module.login.LoginActivity", "ui.module.mine.MyTuShuoActivity", "ui.module.mine.TuShuoLatelyActivity",
                "ui.module.mine.TuShuoSettingActivity", "ui.module.mine.TushuoCoversActivity",
                "ui.module.mine.FeedbackActivity", "ui.module.mine.SettingActivity", "ui.module.mine.MessageSetActivity",
                "ui.module.mine.AboutUsActivity", "ui.module.album.LargerImageActivity",
                "ui.module.album.gallery.GalleryPickActivity", "ui.module.UploadMusicActivity",
                "ui.module.login.CanvasPreviewActivity", "ui.module.video.ExportActivity",
                "ui.module.video.LocalVideoPlayActivity", "ui.module.video.PreviewActivity"};
        Context app = RuntimeEnvironment.getApplication();
        for (String screen : screens) {
            NativePage page = new NativePage();
            page.className = screen.substring(screen.lastIndexOf('.') + 1);
            // An implicit intent with the page's action and the default category, limited to the
            // app's package, so only the app's intent filters can match.
            Intent intent = new Intent(page.getActionClassName()).addCategory(Intent.CATEGORY_DEFAULT)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // The className is the failure message, so a broken filter names the screen; a null
            // ResolveInfo compares as null and fails.
            assertEquals(page.className, "com.soldalin.tushuo." + screen, info == null ? null : info.activityInfo.name);
        }
    }

    /** login opens the login screen; once logged in the page gets loginCallback "1". */
    @Test
    public void login() throws Exception {
        WebActivity activity = page();
        call(activity, "login", "", "");
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // Idling the main looper lets the session change reach the page before its last message is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject message = lastMessage(activity);
        assertEquals("loginCallback", message.getString("handlerName"));
        assertEquals("1", message.getString("data"));
    }

    /** The page sets the title bar buttons, or hides the bar. */
    @Test
    public void needShowMore() {
        WebActivity activity = page();
        // showBackButton 0 makes the back button INVISIBLE, not GONE, while the more and close
        // buttons show.
        call(activity, "needShowMore", "{\"showTitleBar\":1,\"showMoreButton\":1,\"showBackButton\":0,\"showClose\":1}", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivRight).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivLeft).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivLeftClose).getVisibility());
        call(activity, "needShowMore", "{\"showTitleBar\":0}", "");
        // showTitleBar 0 removes the whole toolbar.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    /** getBaseInfo answers the page's callback with the asked values. */
    @Test
    public void getBaseInfo() throws Exception {
        WebActivity activity = page();
        // The data is a JSON array of the keys wanted, and js_cb_1 is the callback id the answer
        // must echo.
        call(activity, "getBaseInfo", "[\"sys\",\"appver\",\"fixver\",\"token\"]", "js_cb_1");
        JSONObject message = lastMessage(activity);
        assertEquals("js_cb_1", message.getString("responseId"));
        // The answer sits in responseData as a JSON string; the session is logged out here, so
        // token is absent.
        JSONObject info = new JSONObject(message.getString("responseData"));
        assertEquals("1", info.getString("sys"));
        assertEquals("3", info.getString("appver"));
        assertEquals("3.0", info.getString("fixver"));
        assertFalse(info.has("token"));
    }

    /** A logged-in session goes only to the app's own server, in the address and in getBaseInfo. */
    @Test
    public void sessionOnlyForOwnServer() throws Exception {
        logIn();
        WebActivity other = page();
        // A logged-in session still adds no token to a page on another host, in the URL or in the
        // getBaseInfo answer.
        assertFalse(shadowOf(webView(other)).getLastLoadedUrl().contains("token"));
        call(other, "getBaseInfo", "[\"sys\",\"token\"]", "js_cb_1");
        assertFalse(new JSONObject(lastMessage(other).getString("responseData")).has("token"));

        WebActivity own = open(WebData.newInstance(TestServer.start().baseUrl() + "page")).get();
        // On the test server's own address the URL carries the token and openid, and getBaseInfo
        // returns token "tk".
        assertTrue(shadowOf(webView(own)).getLastLoadedUrl().contains("&token=tk&openid="));
        call(own, "getBaseInfo", "[\"sys\",\"token\"]", "js_cb_2");
        assertEquals("tk", new JSONObject(lastMessage(own).getString("responseData")).getString("token"));
    }

    /** share opens the share sheet; empty data is ignored. The title bar's share button opens it too. */
    @Test
    public void share() {
        WebActivity activity = page();
        call(activity, "share", "", "");
        // Empty share data starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        call(activity, "share", "{\"type\":1,\"title\":\"t\",\"link\":\"http://www.example.com/s\"}", "");
        Intent sheet = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), sheet.getComponent().getClassName());
        // The share data travels to the share screen in the shareEntityBuilder extra.
        assertTrue(sheet.hasExtra("shareEntityBuilder"));

        WebActivity shared = open(WebData.newInstance("http://www.example.com/a").setShowShare(true)).get();
        // With setShowShare(true) the right title button becomes the share button.
        shared.findViewById(R.id.ivRight).performClick();
        assertEquals(WXEntryActivity.class.getName(),
                shadowOf(shared).getNextStartedActivity().getComponent().getClassName());
    }

    /** copyToClipboard copies msg and toasts; an empty msg is ignored. */
    @Test
    public void copyToClipboard() {
        WebActivity activity = page();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        call(activity, "copyToClipboard", "{\"msg\":\"abc\",\"toast\":\"copied\"}", "");
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
        // An empty msg changes neither the clipboard nor the toast, so both still hold the first
        // call's values.
        call(activity, "copyToClipboard", "{\"msg\":\"\",\"toast\":\"again\"}", "");
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
    }

    /** jumpMainPage opens the main screen on the asked tab. */
    @Test
    public void jumpMainPage() {
        WebActivity activity = page();
        call(activity, "jumpMainPage", "{\"type\":3}", "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // type 3 selects the tvMine tab and not tvFound.
        assertTrue(main.findViewById(R.id.tvMine).isSelected());
        assertFalse(main.findViewById(R.id.tvFound).isSelected());
    }

    /** gotoWeChat starts the app when it is installed, else shows showmsg. */
    @Test
    public void gotoWeChat() {
        WebActivity activity = page();
        // showmsg is the toast text for a missing app, and androidPageName is the package to
        // launch.
        String data = "{\"showmsg\":\"请安装微信\",\"androidPageName\":\"com.tencent.mm\"}";
        call(activity, "gotoWeChat", data, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With no launcher registered for the package, nothing starts and showmsg is toasted.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.tencent.mm";
        launcher.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        // Registering a launcher activity for the package is what makes it count as installed to
        // the package manager.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), launcher);
        call(activity, "gotoWeChat", data, "");
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    /** The album the page opened, as the gallery gets it. */
    private static GalleryConfig openedAlbum(WebActivity activity) {
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryPickActivity.class.getName(), gallery.getComponent().getClassName());
        // The GalleryConfig passed to the gallery screen carries the extraData that later picks
        // must echo to reach this page.
        return (GalleryConfig) gallery.getSerializableExtra("galleryConfig");
    }

    /** Picked images come back as local URLs under ids that count up; another page's pick is ignored. */
    @Test
    public void openAlbum() throws Exception {
        WebActivity activity = page();
        call(activity, "openAlbum", "{\"num\":1,\"upload\":0,\"extraData\":\"e\"}", "");
        GalleryConfig album = openedAlbum(activity);
        // Posting the event the gallery would post, tagged with this page's extraData, delivers
        // the pick to the page.
        EventBus.getDefault().post(new GalleryEvent(album.getExtraData(), new ArrayList<>(Arrays.asList("/sd/a.jpg"))));
        JSONObject data = lastData(activity);
        assertEquals("openAlbumCallback", lastMessage(activity).getString("handlerName"));
        assertEquals(0, data.getInt("type"));
        assertEquals("e", data.getString("extraData"));
        assertEquals("http://localpath//sd/a.jpg", data.getJSONObject("urls").getString("1"));

        EventBus.getDefault().post(new GalleryEvent(album.getExtraData(), new ArrayList<>(Arrays.asList("/sd/b.jpg"))));
        // A second pick on the same page continues the count, so its image gets id "2" rather than
        // reusing "1".
        assertEquals("http://localpath//sd/b.jpg", lastData(activity).getJSONObject("urls").getString("2"));

        // The last evaluated script is kept so the next check can prove that no new JavaScript
        // ran.
        String before = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        EventBus.getDefault().post(new GalleryEvent("{\"albumExtraTemp\":{\"url\":\"other\"}}",
                new ArrayList<>(Arrays.asList("/sd/c.jpg"))));
        // A pick whose extraData belongs to no album of this page is dropped without any callback.
        assertEquals(before, shadowOf(webView(activity)).getLastEvaluatedJavascript());
    }

    /** needLogin 1 while logged out opens login instead of the album. */
    @Test
    public void openAlbumNeedsLogin() {
        WebActivity activity = page();
        call(activity, "openAlbum", "{\"num\":1,\"needLogin\":1}", "");
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** needPixel 1 gives each image's width and height. */
    @Test
    public void openAlbumWithPixels() throws Exception {
        File image = folder.newFile("p.png");
        // A real 4x3 PNG is written, so the reported size comes from the file itself.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", image);
        WebActivity activity = page();
        call(activity, "openAlbum", "{\"num\":1,\"needPixel\":1}", "");
        GalleryConfig album = openedAlbum(activity);
        EventBus.getDefault().post(new GalleryEvent(album.getExtraData(), new ArrayList<>(Arrays.asList(image.getPath()))));
        // With needPixel each id maps to an object holding w, h and url instead of a bare URL, and
        // the sizes arrive as strings.
        JSONObject first = lastData(activity).getJSONObject("urls").getJSONObject("1");
        assertEquals("4", first.getString("w"));
        assertEquals("3", first.getString("h"));
        assertEquals("http://localpath/" + image.getPath(), first.getString("url"));
    }

    /** loadBase64 1 first says "processing" (99), then sends the images as data URLs; a failure sends 98. */
    @Test
    public void openAlbumAsBase64() throws Exception {
        File image = folder.newFile("b.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", image);
        WebActivity activity = page();
        call(activity, "openAlbum", "{\"num\":1,\"loadBase64\":1}", "");
        GalleryConfig album = openedAlbum(activity);
        EventBus.getDefault().post(new GalleryEvent(album.getExtraData(), new ArrayList<>(Arrays.asList(image.getPath()))));
        // The processing callback of type 99 is sent at once; the data URLs follow later, so
        // waitForType polls for type 0.
        assertEquals(99, lastData(activity).getInt("type"));
        JSONObject done = waitForType(activity, 0);
        // a PNG data URL
        assertTrue(done.getJSONObject("urls").getString("1").contains(";base64,iVBORw0KGgo"));

        // Robolectric decodes a missing file as a blank image unless told otherwise
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A missing file must end in a type 98 callback and the system-busy toast.
        EventBus.getDefault().post(new GalleryEvent(album.getExtraData(), new ArrayList<>(Arrays.asList("/no/such.png"))));
        waitForType(activity, 98);
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls for up to ten seconds, idling the main looper each round so posted callbacks run, then
     * checks the type of the page's last message. It sleeps 20 ms between rounds and throws
     * AssertionError if the type never shows.
     */
    private static JSONObject waitForType(WebActivity activity, int type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            JSONObject data = lastData(activity);
            if (data.getInt("type") == type) {
                return data;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no openAlbumCallback of type " + type);
    }

    /** With upload 1 the gallery's uploaded URLs come back as a JSON list. */
    @Test
    public void openAlbumWithUpload() throws Exception {
        WebActivity activity = page();
        call(activity, "openAlbum", "{\"num\":1,\"upload\":1,\"extraData\":\"e\"}", "");
        GalleryConfig album = openedAlbum(activity);
        // upload 1 reaches the gallery as isNeedUpload, so it is the gallery that uploads.
        assertTrue(album.isNeedUpload());
        // what the gallery posts once the upload screen returns
        EventBus.getDefault().post(new GalleryEvent(album.getExtraData(), new ArrayList<>(Arrays.asList("http://cdn.example/a.jpg"))));
        JSONObject data = lastData(activity);
        assertEquals(1, data.getInt("type"));
        assertEquals("e", data.getString("extraData"));
        // In upload mode, urls is a JSON list of the uploaded addresses with type 1, not an
        // id-keyed object.
        assertEquals("[\"http://cdn.example/a.jpg\"]", data.getString("urls"));
    }

    /** uploadImgs uploads the picked images the page names; the URLs come back; no known id or a failed upload. */
    @Test
    public void uploadImgs() throws Exception {
        WebActivity activity = page();
        call(activity, "uploadImgs", "{\"imgs\":[\"1\"]}", "");
        // Before any pick no image ids exist, so uploadImgs starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        call(activity, "openAlbum", "{\"num\":1}", "");
        EventBus.getDefault().post(new GalleryEvent(openedAlbum(activity).getExtraData(),
                new ArrayList<>(Arrays.asList("/sd/a.jpg"))));
        // After one pick only id "1" is known; an unknown id such as "9" alone still starts
        // nothing.
        call(activity, "uploadImgs", "{\"imgs\":[\"9\"]}", "");
        assertNull(shadowOf(activity).getNextStartedActivity());

        call(activity, "uploadImgs", "{\"imgs\":[\"1\",\"9\"],\"extraData\":\"u\"}", "");
        ShadowActivity.IntentForResult upload = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UploadImagesActivity.class.getName(), upload.intent.getComponent().getClassName());
        UploadImage image = (UploadImage) upload.intent.getSerializableExtra("KEY_IMAGE");
        // From ids "1" and "9" only the known id's local path goes into the UploadImage handed to
        // the upload screen.
        assertEquals(Arrays.asList("/sd/a.jpg"), image.imgsIds);
        assertTrue(image.needUpload());

        // what UploadImagesPresent returns
        GalleryEvent uploaded = new GalleryEvent(new Gson().toJson(image), new ArrayList<>(Arrays.asList("http://cdn.example/a.jpg")));
        // The result carries a GalleryEvent under UploadImagesPresent.DATA_KEY whose extraData is
        // the UploadImage as JSON.
        shadowOf(activity).receiveResult(upload.intent, Activity.RESULT_OK,
                new Intent().putExtras(BundleBuilder.of(UploadImagesPresent.DATA_KEY, uploaded).build()));
        JSONObject data = lastData(activity);
        assertEquals(1, data.getInt("type"));
        // The extraData of the uploadImgs call, "u", comes back with the uploaded URLs as type 1.
        assertEquals("u", data.getString("extraData"));
        assertEquals("[\"http://cdn.example/a.jpg\"]", data.getString("urls"));

        call(activity, "uploadImgs", "{\"imgs\":[\"1\"]}", "");
        // A cancelled upload with no data makes the page receive uploadFail.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("uploadFail", lastMessage(activity).getString("handlerName"));
    }
}
