package com.soldalin.tushuo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldalin.socialshare.model.ShareEntityBuilder;
import com.soldalin.socialshare.platform.SharePlatform;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.model.AnyApp;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.model.web.NativePage;
import com.soldalin.tushuo.model.web.OpenAlbum;
import com.soldalin.tushuo.model.web.UploadImage;
import com.soldalin.tushuo.ui.module.UploadImagesActivity;
import com.soldalin.tushuo.ui.module.login.LoginActivity;
import com.soldalin.tushuo.util.log.Logger;
import com.soldalin.tushuo.wxapi.WXEntryActivity;

import java.io.File;

/**
 * Every screen launch of the app. Where callers name one action twice, one name hands on to the
 * other.
 */
public class ActivityLauncher {

    public static void start(Context context, Class<?> clazz) {
        start(context, clazz, null);
    }

    public static void start(Context context, Class<?> clazz, Bundle extras) {
        startIntent(context, createIntent(context, clazz, extras));
    }

    /**
     * The result comes back only when context is an Activity; otherwise this is a plain start.
     */
    public static void start(Context context, Class<?> clazz, Bundle extras, int requestCode) {
        startForResult(context, clazz, extras, requestCode);
    }

    public static void start(Context context, Class<?> clazz, Bundle extras, int enterAnim, int exitAnim) {
        start(context, clazz, extras);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static void start(Context context, NativePage page) {
        openNativePage(context, page);
    }

    public static void start(Context context, ShareEntityBuilder builder) {
        openShare(context, builder);
    }

    public static void startActivity(Context context, Class<?> clazz) {
        start(context, clazz);
    }

    public static void startActivity(Context context, Class<?> clazz, Bundle extras) {
        start(context, clazz, extras);
    }

    public static void startActivityWithBundle(Context context, Class<?> clazz, Bundle extras) {
        start(context, clazz, extras);
    }

    public static void startActivityWithAnim(Context context, Class<?> clazz, Bundle extras, int enterAnim, int exitAnim) {
        start(context, clazz, extras, enterAnim, exitAnim);
    }

    /**
     * Returns whether the screen was started.
     */
    public static boolean startForResult(Context context, Class<?> clazz, Bundle extras, int requestCode) {
        Intent intent = createIntent(context, clazz, extras);
        if (!(context instanceof Activity)) {
            return startIntent(context, intent);
        }
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
            return false;
        }
    }

    public static void startUploadImagesForResult(Activity activity, UploadImage uploadImage, int requestCode) {
        startForResult(activity, UploadImagesActivity.class, UploadImagesActivity.createArguments(uploadImage), requestCode);
    }

    public static void startUploadForResult(Activity activity, UploadImage uploadImage, int requestCode) {
        startUploadImagesForResult(activity, uploadImage, requestCode);
    }

    public static void startThirdPartyLogin(Activity activity, SharePlatform platform, String extraData) {
        start(activity, WXEntryActivity.class, WXEntryActivity.createLoginArgs(platform.name(), extraData));
    }

    /**
     * Opens the screen whose manifest intent filter holds the page's action, with the page's
     * params as extras; a page that needs login goes through LoginActivity first, which opens it
     * after a successful login.
     */
    public static void openNativePage(Context context, NativePage page) {
        if (page.isNeedLogin() && !UserSession.getInstance().isLoggedIn()) {
            start(context, LoginActivity.class, LoginActivity.createArguments(page));
            return;
        }
        if (page.isSystemWeb()) {
            openUri(context, page.params.get(0).data);
        } else {
            Intent intent = new Intent(page.getActionClassName());
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(context.getPackageName());
            if (page.params != null) {
                intent.putExtras(BundleBuilder.fromPageParams(page.params));
            }
            startIntent(context, intent);
        }
        // The caller closes only once the page itself opens, not when login comes first.
        if (page.needClosePage() && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void launchPage(Activity activity, NativePage page) {
        openNativePage(activity, page);
    }

    public static void openUri(Context context, String uri) {
        startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * The system picker; the chosen image comes back as the result's data Uri.
     */
    public static void openImagePicker(Activity activity, boolean multiple, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }

    public static void openShare(Context context, ShareEntityBuilder builder) {
        start(context, WXEntryActivity.class, WXEntryActivity.createShareArgs(builder));
    }

    /**
     * The system share sheet with the given text.
     */
    public static void openMore(Activity activity, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startIntent(activity, Intent.createChooser(intent, null));
    }

    /**
     * Starts the app with the package pageName, or shows showMsg when it cannot be started.
     */
    public static void openApp(Context context, AnyApp app) {
        Intent intent = TextUtils.isEmpty(app.pageName) ? null
                : context.getPackageManager().getLaunchIntentForPackage(app.pageName);
        if (intent == null || !startIntent(context, intent)) {
            ToastUtils.showToast(app.showMsg);
        }
    }

    /**
     * The album for a web page: the result is posted as a GalleryEvent whose extraData is the
     * album request as JSON, which the page's controller matches.
     */
    public static void openAlbum(Context context, OpenAlbum album) {
        if (album.isNeedLogin() && !UserSession.getInstance().isLoggedIn()) {
            start(context, LoginActivity.class);
            return;
        }
        GalleryConfig.create()
                .setUiType(album.num > 1 ? GalleryConfig.UI_MULTI : GalleryConfig.UI_SINGLE)
                .setMaxNum(album.num)
                .setNeedUpload(album.needUpload())
                .setUploadImage(album)
                .setAlbumFolder(album.albumFolder)
                .setExtraData(new Gson().toJson(album))
                .start(context, 0);
    }

    /**
     * The phone album; the picked photos are uploaded first (under "cover/") and their URLs are
     * posted as a GalleryEvent tagged with extraData.
     */
    public static void launch(Activity activity, String extraData, int requestCode) {
        UploadImage upload = new UploadImage();
        upload.dir = "cover";
        GalleryConfig.create()
                .setNeedUpload(true)
                .setUploadImage(upload)
                .setExtraData(extraData)
                .start(activity, requestCode);
    }

    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent(context, intent);
    }

    public static void openAppSettings(Activity activity) {
        startIntent(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /**
     * This app's page in the given store app, or in any store when that one is missing.
     */
    public static void openAppStore(Activity activity, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.setPackage(marketPackage);
        if (!startIntent(activity, intent)) {
            intent.setPackage(null);
            startIntent(activity, intent);
        }
    }

    private static Intent createIntent(Context context, Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Adds NEW_TASK outside an Activity; returns false when nothing handles the intent.
     */
    private static boolean startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
            return false;
        }
    }
}
