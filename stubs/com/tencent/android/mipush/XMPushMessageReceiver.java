// Stand-in for Tencent XG push's Xiaomi channel (com.tencent.android.mipush, not served by any
// registry): the base of the app's Xiaomi receiver. The Xiaomi push service is a host these
// machines lack; this base turns the broadcasts it would send (the actions below, with the extras
// below) into the callbacks the app overrides, and hands pass-through messages on to XG, which
// delivers them to the app's XGPushBaseReceiver as text messages.
package com.tencent.android.mipush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Map;

public class XMPushMessageReceiver extends BroadcastReceiver {

    /** A message (EXTRA_TYPE TYPE_PASS_THROUGH or TYPE_NOTIFICATION_CLICKED) or a command result (TYPE_COMMAND). */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** A notification message has been shown. */
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    /** The channel lacks the permissions in EXTRA_PERMISSIONS. */
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_DESCRIPTION = "description";
    /** A Bundle of strings. */
    public static final String EXTRA_EXTRA = "extra";
    /** "register" for the registration result. */
    public static final String EXTRA_COMMAND = "command";
    /** A long. */
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_REASON = "reason";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_PERMISSIONS = "permissions";

    public static final String TYPE_PASS_THROUGH = "pass_through";
    public static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String TYPE_COMMAND = "command";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, message(intent));
        } else if (ACTION_ERROR.equals(action)) {
            onRequirePermissions(context, intent.getStringArrayExtra(EXTRA_PERMISSIONS));
        } else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            if (TYPE_PASS_THROUGH.equals(type)) {
                onReceivePassThroughMessage(context, message(intent));
            } else if (TYPE_NOTIFICATION_CLICKED.equals(type)) {
                onNotificationMessageClicked(context, message(intent));
            } else if (TYPE_COMMAND.equals(type)) {
                String command = intent.getStringExtra(EXTRA_COMMAND);
                MiPushCommandMessage result = new MiPushCommandMessage(command,
                        intent.getLongExtra(EXTRA_RESULT_CODE, 0), intent.getStringExtra(EXTRA_REASON),
                        intent.getStringExtra(EXTRA_CATEGORY));
                if ("register".equals(command)) {
                    onReceiveRegisterResult(context, result);
                } else {
                    onCommandResult(context, result);
                }
            }
        }
    }

    private static MiPushMessage message(Intent intent) {
        Map<String, String> extra = new HashMap<>();
        Bundle bundle = intent.getBundleExtra(EXTRA_EXTRA);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extra.put(key, bundle.getString(key));
            }
        }
        return new MiPushMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
                intent.getStringExtra(EXTRA_DESCRIPTION), extra);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_TEXT_MESSAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, message.getTitle())
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message.getContent()));
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
