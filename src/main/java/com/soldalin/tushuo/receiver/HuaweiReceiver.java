/*
 * Receives the push library's event, message, push-state and token callbacks. Each override writes
 * its arguments to the debug log through Logger and passes the same arguments to the base
 * receiver, so any handling beyond logging stays with the library.
 */
package com.soldalin.tushuo.receiver;

import android.content.Context;
import android.os.Bundle;

import com.soldalin.tushuo.util.log.Logger;

/**
 * 华为推送服务
 */
public class HuaweiReceiver extends com.huawei.hms.support.api.push.PushReceiver {

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        Logger.debug("onEvent-> Event: " + event + ", Bundle: " + extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        // new String(msg) decodes the payload with the platform default charset, and only for the
        // log line; the original byte array is what reaches super.
        Logger.debug("onPushMsg-> byte[]: " + new String(msg) + ", Bundle " + extras.toString());
        return super.onPushMsg(context, msg, extras);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String s) {
        Logger.debug("onPushMsg-> byte[]: " + new String(msg) + ", s : " + s);
        super.onPushMsg(context, msg, s);
    }

    @Override
    public void onPushState(Context context, boolean b) {
        Logger.debug("onPushState-> boolean: " + b);
        super.onPushState(context, b);
    }

    @Override
    public void onToken(Context context, String s, Bundle extras) {
        Logger.debug(" onToken-> s: " + s + ", Bundle : " + extras.toString());
        super.onToken(context, s, extras);
    }

    @Override
    public void onToken(Context context, String s) {
        Logger.debug(" onToken-> s: " + s);
        super.onToken(context, s);
    }
}
