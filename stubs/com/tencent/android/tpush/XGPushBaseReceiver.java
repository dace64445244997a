// Stand-in for Tencent XG push (com.tencent.android.tpush, not served by any registry): the base of
// the app's push receiver. The XG service is a host these machines lack; this base turns the
// broadcasts it would send (the actions below, with the extras below) into the callbacks the app
// overrides, so a test or the stand-in XGPushManager can deliver them.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    /** Messages: EXTRA_TYPE is TYPE_TEXT_MESSAGE or TYPE_NOTIFICATION_SHOWED. */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    /** Results: EXTRA_TYPE is TYPE_REGISTER, TYPE_UNREGISTER, TYPE_SET_TAG, TYPE_DELETE_TAG or TYPE_NOTIFICATION_CLICKED. */
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_MSG_ID = "msgId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "customContent";
    /** Of a clicked notification, a long: 0 opened, 2 cleared. */
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_TAG_NAME = "tagName";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ACCOUNT = "account";

    public static final int TYPE_TEXT_MESSAGE = 1;
    public static final int TYPE_NOTIFICATION_SHOWED = 2;
    public static final int TYPE_REGISTER = 3;
    public static final int TYPE_UNREGISTER = 4;
    public static final int TYPE_SET_TAG = 5;
    public static final int TYPE_DELETE_TAG = 6;
    public static final int TYPE_NOTIFICATION_CLICKED = 7;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_PUSH_MESSAGE.equals(intent.getAction()) && !ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        long msgId = intent.getLongExtra(EXTRA_MSG_ID, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_TEXT_MESSAGE:
                onTextMessage(context, new XGPushTextMessage(title, content, customContent));
                break;
            case TYPE_NOTIFICATION_SHOWED:
                onNotifactionShowedResult(context, new XGPushShowedResult(msgId, title, content, customContent));
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(msgId, title, content, customContent,
                        intent.getLongExtra(EXTRA_ACTION_TYPE, 0)));
                break;
            case TYPE_REGISTER:
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN),
                        intent.getStringExtra(EXTRA_ACCOUNT)));
                break;
            case TYPE_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            case TYPE_SET_TAG:
                onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                break;
            case TYPE_DELETE_TAG:
                onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                break;
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
