// Stand-in for Huawei HMS push (com.huawei.hms.support.api.push, not served by any registry): the
// base of the app's Huawei receiver. The HMS push service is a host these machines lack; this base
// turns the broadcasts it would send (the actions below, with the extras below) into the callbacks
// the app overrides.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    /** The device token in EXTRA_DEVICE_TOKEN. */
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    /** A pass-through message: its bytes in EXTRA_MSG_DATA, with EXTRA_DEVICE_TOKEN. */
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    /** A notification was opened. */
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    /** Whether the push connection is up, in EXTRA_PUSH_STATE. */
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

    public static final String EXTRA_DEVICE_TOKEN = "device_token";
    public static final String EXTRA_MSG_DATA = "msg_data";
    public static final String EXTRA_PUSH_STATE = "push_state";

    public enum Event {
        NOTIFICATION_OPENED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            onToken(context, intent.getStringExtra(EXTRA_DEVICE_TOKEN), extras);
        } else if (ACTION_RECEIVE.equals(action)) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MSG_DATA), extras);
        } else if (ACTION_CLICK.equals(action)) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, intent.getBooleanExtra(EXTRA_PUSH_STATE, false));
        }
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    /**
     * Hands the message on with the device token; true when the app has consumed it.
     */
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        onPushMsg(context, msg, extras.getString(EXTRA_DEVICE_TOKEN));
        return true;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
    }
}
