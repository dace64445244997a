/*
 * Bridges a notification click to PushActivity. createExtras packs a PushMessage under a fixed
 * key. onReceive reads it back under the same key, wraps it in a PushOutMessage and serializes
 * that with Gson. The JSON is passed as the data query of a URI, which PushActivity reads.
 */
package com.soldalin.tushuo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.soldalin.tushuo.model.PushMessage;
import com.soldalin.tushuo.model.PushOutMessage;
import com.soldalin.tushuo.ui.PushActivity;

/**
 * Receives the click on a push notification and opens its target through PushActivity, in the
 * form a push link takes (query "data" = PushOutMessage JSON).
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String KEY_PUSH_MESSAGE = "pushMessage";

    /**
     * The bundle is meant for the click intent; onReceive only finds the message if it was stored
     * under this key.
     */
    public static Bundle createExtras(PushMessage pushMessage) {
        Bundle extras = new Bundle();
        extras.putParcelable(KEY_PUSH_MESSAGE, pushMessage);
        return extras;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessage pushMessage = intent.getParcelableExtra(KEY_PUSH_MESSAGE);
        // Without the extra, the click opens nothing.
        if (pushMessage != null) {
            PushOutMessage outMessage = new PushOutMessage();
            outMessage.mMessage = pushMessage;
            // The URI has no scheme or host, only ?data=…, and appendQueryParameter
            // percent-encodes the JSON.
            Uri data = new Uri.Builder().appendQueryParameter("data", new Gson().toJson(outMessage)).build();
            context.startActivity(new Intent(context, PushActivity.class)
                    .setData(data)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
