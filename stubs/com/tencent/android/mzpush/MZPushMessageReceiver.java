// Stand-in for Tencent XG push's Meizu channel (com.tencent.android.mzpush, not served by any
// registry): the base of the app's Meizu receiver. The Meizu push service is a host these machines
// lack; this base turns the broadcast it would send (ACTION_MESSAGE, whose EXTRA_TYPE names the
// callback, with the extras below) into the callbacks the app overrides, and hands pass-through
// messages on to XG, which delivers them to the app's XGPushBaseReceiver as text messages.
package com.tencent.android.mzpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.tencent.android.tpush.XGPushBaseReceiver;

public class MZPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";

    public static final String EXTRA_TYPE = "type";
    /** Of a message: its text; of a notification: its title, content and self-defined content. */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_SELF_DEFINE_CONTENT = "selfDefineContent";
    /** Of a status: its code and message, and the value of its kind. */
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_STATUS_MESSAGE = "statusMessage";
    public static final String EXTRA_PUSH_ID = "pushId";
    public static final String EXTRA_UNREGISTER_SUCCESS = "unRegisterSuccess";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_SWITCH_NOTIFICATION_MESSAGE = "switchNotificationMessage";

    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String TYPE_NOTIFICATION_DELETED = "notification_deleted";
    public static final String TYPE_PUSH_STATUS = "push_status";
    public static final String TYPE_REGISTER_STATUS = "register_status";
    public static final String TYPE_UNREGISTER_STATUS = "unregister_status";
    public static final String TYPE_SUB_TAGS_STATUS = "sub_tags_status";
    public static final String TYPE_SUB_ALIAS_STATUS = "sub_alias_status";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (!ACTION_MESSAGE.equals(intent.getAction()) || type == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String selfDefineContent = intent.getStringExtra(EXTRA_SELF_DEFINE_CONTENT);
        String code = intent.getStringExtra(EXTRA_CODE);
        String statusMessage = intent.getStringExtra(EXTRA_STATUS_MESSAGE);
        switch (type) {
            case TYPE_MESSAGE:
                onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
                break;
            case TYPE_NOTIFICATION_ARRIVED:
                onNotificationArrived(context, title, content, selfDefineContent);
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotificationClicked(context, title, content, selfDefineContent);
                break;
            case TYPE_NOTIFICATION_DELETED:
                onNotificationDeleted(context, title, content, selfDefineContent);
                break;
            case TYPE_PUSH_STATUS:
                onPushStatus(context, new PushSwitchStatus(code, statusMessage,
                        intent.getBooleanExtra(EXTRA_SWITCH_NOTIFICATION_MESSAGE, false)));
                break;
            case TYPE_REGISTER_STATUS:
                onRegisterStatus(context, new RegisterStatus(code, statusMessage, intent.getStringExtra(EXTRA_PUSH_ID)));
                break;
            case TYPE_UNREGISTER_STATUS:
                onUnRegisterStatus(context, new UnRegisterStatus(code, statusMessage,
                        intent.getBooleanExtra(EXTRA_UNREGISTER_SUCCESS, false)));
                break;
            case TYPE_SUB_TAGS_STATUS:
                onSubTagsStatus(context, new SubTagsStatus(code, statusMessage, intent.getStringExtra(EXTRA_TAGS)));
                break;
            case TYPE_SUB_ALIAS_STATUS:
                onSubAliasStatus(context, new SubAliasStatus(code, statusMessage, intent.getStringExtra(EXTRA_ALIAS)));
                break;
        }
    }

    public void onMessage(Context context, String message) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_TEXT_MESSAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message));
    }

    public void onNotificationArrived(Context context, String title, String content, String selfDefineContent) {
    }

    public void onNotificationClicked(Context context, String title, String content, String selfDefineContent) {
    }

    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContent) {
    }

    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }
}
