package com.soldalin.socialshare.helper;

import android.app.Activity;
import android.content.Intent;

import com.soldalin.socialshare.platform.SharePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the platform SDKs for an activity: create(platform, activity) gives the handler that
 * shares, logs in or opens a mini program; the activity hands its new intents, activity results
 * and its end to the static methods, which pass them to the handler it last created.
 */
public class ShareHelper {

    private static final Map<Activity, ShareHandler> HANDLERS = new HashMap<>();

    public static ShareHandler create(SharePlatform platform, Activity activity) {
        ShareHandler handler;
        switch (platform) {
            case WEIXIN:
                handler = new WeixinShareHandler(activity);
                break;
            case QQ:
                handler = new QQShareHandler(activity);
                break;
            default:
                handler = new SinaShareHandler(activity);
                break;
        }
        ShareHandler old = HANDLERS.put(activity, handler);
        if (old != null) {
            old.release();
        }
        return handler;
    }

    public static void handleNewIntent(Activity activity, Intent intent) {
        ShareHandler handler = HANDLERS.get(activity);
        if (handler != null) {
            handler.onNewIntent(intent);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ShareHandler handler = HANDLERS.get(activity);
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void release(Activity activity) {
        ShareHandler handler = HANDLERS.remove(activity);
        if (handler != null) {
            handler.release();
        }
    }
}
