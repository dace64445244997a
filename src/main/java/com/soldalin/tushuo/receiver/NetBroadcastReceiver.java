/*
 * Turns connectivity-change broadcasts into a NetEvent on the default EventBus. The event carries
 * whether NetworkUtils reports the network as available at that moment.
 */
package com.soldalin.tushuo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.soldalin.tushuo.model.event.NetEvent;
import com.soldalin.tushuo.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化广播：posts a NetEvent with whether the network is available now.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored, and no event is posted for it.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            EventBus.getDefault().post(new NetEvent(NetworkUtils.isNetworkAvailable()));
        }
    }
}
