// Stand-in for Tencent XG push (com.tencent.android.tpush, not served by any registry): the calls
// the app makes on the push service. The service is a host these machines lack; registering here
// answers as it would, with the FEEDBACK broadcast of the result to the app's XGPushBaseReceiver,
// carrying the device token (one per process here) and the bound account.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    public static void registerPush(Context context) {
        registerPush(context, null);
    }

    /**
     * Registers the device and binds it to the account, so pushes sent to the account reach it.
     */
    public static void registerPush(Context context, String account) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, TOKEN)
                .putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account));
    }
}
