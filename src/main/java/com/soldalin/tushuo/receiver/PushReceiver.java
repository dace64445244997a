/*
 * Handles the message-push library's callbacks. In this class, only pass-through text messages
 * reach app logic, through PushDispatcher.handlePushMessage. Notification, register, unregister
 * and tag results become debug log lines. Each callback returns early when the context, or the
 * result object where one is given, is null. A notification click result also cancels every
 * notification the app has posted.
 */
package com.soldalin.tushuo.receiver;

import android.app.NotificationManager;
import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.soldalin.tushuo.util.PushDispatcher;
import com.soldalin.tushuo.util.log.Logger;

/**
 * 腾讯信鸽推送服务
 */
public class PushReceiver extends XGPushBaseReceiver {
    // 透传消息的处理
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (context == null || message == null) {
            return;
        }
        Logger.debug("收到消息:" + message.toString());
        String text = message.getContent();
        // A missing or empty body is dropped here, so handlePushMessage only ever receives
        // non-empty text.
        if (null == text || text.length() == 0) {
            return;
        }
        PushDispatcher.handlePushMessage(context, text);

    }

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        Logger.debug("收到通知:" + notifiShowedRlt.toString());
    }

    // 通知点击回调 actionType=0为该消息被点击，actionType=2为该消息被清除
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        // cancelAll runs before the action type is checked, so it applies to every clicked result,
        // whether the notification was opened, cleared or reported some other action type.
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        String text = "";
        // getActionType is compared with long literals. For any value other than 0 or 2, text
        // stays empty and an empty debug line is logged.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        Logger.debug(text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // An errorCode of zero means registration succeeded; any other code is logged together
        // with the result object.
        if (errorCode == 0) {
            text = "注册成功: " + message;
            // 在这里拿token
            message.getToken();

        } else {
            text = "注册失败错误码：errorCode: " + errorCode + ", message: " + message;
        }
        Logger.debug(text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败: " + errorCode;
        }
        Logger.debug(text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // The tag name is wrapped in quotes so that an empty tag, or one with spaces, stays
        // visible in the log line.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Logger.debug("addTags: " + text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Logger.debug("delTags: " + text);
    }
}
