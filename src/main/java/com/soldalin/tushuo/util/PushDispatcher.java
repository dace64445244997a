/*
 * Turns incoming push payloads into either a system notification or an in-app EventBus event, and
 * handles taps on those notifications. handlePushMessage parses the JSON into PushOutMessage,
 * unwrapping a nested JSON string from content when no message object is present, and
 * isSelfMessage drops messages meant for another user. A forced or background message becomes a
 * notification whose tap broadcasts to NotificationReceiver; otherwise the message is posted to
 * EventBus tagged for MainActivity. handleNotificationClick later opens the message's page or
 * relaunches the app, and clears the push message kept by AppActivityManager.
 */
package com.soldalin.tushuo.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.manager.AppActivityManager;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.model.PushMessage;
import com.soldalin.tushuo.model.PushOutMessage;
import com.soldalin.tushuo.receiver.NotificationReceiver;
import com.soldalin.tushuo.ui.module.MainActivity;
import com.soldalin.tushuo.util.log.Logger;

public class PushDispatcher {

    /**
     * Returns true when the message should be skipped. Example: uId "42" with a logged-in uid of
     * "7", or with no session at all, gives true. An empty uId gives false, so that message goes
     * to any user.
     */
    private static boolean isSelfMessage(PushMessage message) {
        // 消息指定了uId，且当前未登录或登录用户的uid与之不同时返回true，此时不处理该消息
        return !TextUtils.isEmpty(message.uId) &&
                (!UserSession.getInstance().isLoggedIn() || !UserSession.getInstance().getUserInfo().uid.equals(message.uId));
    }

    // 解析推送消息，按 app 状态显示通知或交给主页面处理
    public static void handlePushMessage(Context context, String message) {
        Logger.debug("PushReceiver ======= > message = " + message);
        if (message != null) {
            try {
                PushOutMessage outMessage = new com.google.gson.Gson().fromJson(message, PushOutMessage.class);
                if (outMessage != null) {
                    PushMessage pushMessage = null;
                    if (outMessage.mMessage != null) {
                        pushMessage = outMessage.mMessage;
                    } else if (!TextUtils.isEmpty(outMessage.content)) {
                        // When the outer object has no message but does have a content string,
                        // that string is parsed again as a full PushOutMessage.
                        outMessage = new com.google.gson.Gson().fromJson(outMessage.content, PushOutMessage.class);
                        pushMessage = outMessage.mMessage;
                    }
                    if (pushMessage != null && !pushMessage.isIllegal()) {
                        // 强制通知或 app 不在前台时，显示通知栏提醒；否则交给主页面处理
                        if (pushMessage.isForceNotify() || AppUtils.isAppInBackground(context)) {
                            if (!isSelfMessage(pushMessage)) {
                                Intent intent = new Intent(context, NotificationReceiver.class);
                                intent.putExtras(NotificationReceiver.createExtras(pushMessage));
                                // The truncated millisecond clock is used as both the request code
                                // and the notification id, so each push gets its own PendingIntent
                                // and notification instead of replacing the last one.
                                int id = (int) System.currentTimeMillis();
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                NotificationCompat.Builder builder = new NotificationCompat
                                        .Builder(context)
                                        .setTicker(context.getString(R.string.app_name))
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setAutoCancel(true)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setContentTitle(pushMessage.notifyTitle)
                                        .setContentText(pushMessage.notifyContent)
                                        .setContentIntent(pendingIntent);
                                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                manager.notify(id, builder.build());
                            }
                        } else {
                            if (!isSelfMessage(pushMessage)) {
                                // app 在前台且未强制通知，发送给 MainActivity 处理
                                pushMessage.receiverActivity = MainActivity.class.getName();
                                org.greenrobot.eventbus.EventBus.getDefault().post(pushMessage);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    // MainActivity 在任务中时打开消息指定的页面，否则启动应用
    public static void handleNotificationClick(Activity activity, PushMessage message) {
        if (message != null && !isSelfMessage(message)) {
            // isActivityOnTop only checks whether MainActivity is the root of a recent task. If it
            // is, the page opens in the running app; otherwise the launcher intent starts the app.
            if (AppUtils.isActivityOnTop(activity, MainActivity.class)) {
                ActivityLauncher.launchPage(activity, message.page);
                AppActivityManager.getInstance().finishAll();
                AppActivityManager.getInstance().clearPushMessage();
            } else {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                activity.startActivity(intent);
            }
            // The calling activity is finished in every branch.
            activity.finish();
        } else {
            AppActivityManager.getInstance().clearPushMessage();
            activity.finish();
        }
    }

}
