/*
 * Extends the push library's receiver to watch message, notification and status callbacks. Every
 * override first lets the base class handle the callback and only then writes the arguments to the
 * debug log. Notification callbacks log their three strings unnamed, as s, s1 and s2, while status
 * callbacks log the status object they receive.
 */
package com.soldalin.tushuo.receiver;

import android.content.Context;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.tencent.android.mzpush.MZPushMessageReceiver;
import com.soldalin.tushuo.util.log.Logger;

/**
 * 魅族推送服务
 */
public class MeiZuReceiver extends MZPushMessageReceiver {

    @Override

    public void onMessage(Context context, String s) {
        // super runs before the log line, so an exception thrown by the base handler would skip
        // the logging for that callback.
        super.onMessage(context, s);
        Logger.debug("onMessage-> s: " + s);

    }

    @Override

    public void onNotificationArrived(Context context, String s, String s1, String s2) {

        super.onNotificationArrived(context, s, s1, s2);
        Logger.debug("onNotificationArrived-> s: " + s + ", s1: " + s1 +", s2: " + s2);

    }

    @Override

    public void onNotificationClicked(Context context, String s, String s1, String s2) {

        super.onNotificationClicked(context, s, s1, s2);
        Logger.debug("onNotificationClicked-> s: " + s + ", s1: " + s1 +", s2: " + s2);

    }

    @Override

    public void onNotificationDeleted(Context context, String s, String s1, String s2) {

        super.onNotificationDeleted(context, s, s1, s2);
        Logger.debug("onNotificationDeleted-> s: " + s + ", s1: " + s1 +", s2: " + s2);

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        // The status object is turned into text with its own toString, so what appears in the log
        // depends entirely on that class's toString.
        super.onPushStatus(context, pushSwitchStatus);
        Logger.debug("onPushStatus-> pushSwitchStatus: " + pushSwitchStatus.toString());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        super.onRegisterStatus(context, registerStatus);
        Logger.debug("onRegisterStatus-> registerStatus: " + registerStatus.toString());
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        super.onUnRegisterStatus(context, unRegisterStatus);
        Logger.debug("onUnRegisterStatus-> unRegisterStatus: " + unRegisterStatus.toString());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        // Tag and alias subscription results get the same treatment as the other status callbacks:
        // base handling first, then one debug line.
        super.onSubTagsStatus(context, subTagsStatus);
        Logger.debug("onSubTagsStatus-> subTagsStatus: " + subTagsStatus.toString());

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        super.onSubAliasStatus(context, subAliasStatus);
        Logger.debug("onSubAliasStatus-> subAliasStatus: " + subAliasStatus.toString());

    }

}
