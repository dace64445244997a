/*
 * Extends the push library's receiver to log pass-through messages, notification arrivals and
 * clicks, command results, registration results and permission requests, then passes every
 * callback unchanged to the base class. In each override the log line comes before the super call,
 * so the base class sees each callback only after it has been logged.
 */
package com.soldalin.tushuo.receiver;

import android.content.Context;

import com.tencent.android.mipush.XMPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.soldalin.tushuo.util.log.Logger;

import java.util.Arrays;

/**
 * 小米推送服务
 */
public class XiaomiReceiver extends XMPushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Title, content and description are concatenated straight into the log line, so a null
        // field shows as the text null.
        Logger.debug("onReceivePassThroughMessage->  Title: " + message.getTitle() + ", Content: " + message.getContent() + ", description :" + message.getDescription());
        super.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.debug("onNotificationMessageClicked->  Title: " + message.getTitle() + ", Content: " + message.getContent() + ", description :" + message.getDescription());
        super.onNotificationMessageClicked(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Only the arrival callback also logs the extra data, by calling toString on whatever
        // getExtra returns.
        Logger.debug("onNotificationMessageArrived->  Title: " + message.getTitle() + ", Content: " + message.getContent() + ", Extra: " + message.getExtra().toString() + ", description :" + message.getDescription());
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Only the command category is logged, not the rest of the command message; the
        // registration callback below logs the same way.
        Logger.debug("onCommandResult->  miPushCommandMessage: " + miPushCommandMessage.getCategory());
        super.onCommandResult(context, miPushCommandMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Logger.debug("onReceiveRegisterResult->  miPushCommandMessage: " + miPushCommandMessage.getCategory());
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }

    @Override
    public void onRequirePermissions(Context context, String[] strings) {

        // Arrays.toString lists the requested permission names in order and yields the text null
        // for a null array.
        Logger.debug("onRequirePermissions-> strings " + Arrays.toString(strings));
        super.onRequirePermissions(context, strings);
    }
}
