package com.soldalin.tushuo.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.soldalin.tushuo.TestApi;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the WeChat app, which these machines lack: it is installed as a package, takes the
 * requests the SDK starts it with, and answers the way WeChat does, with the response's bundle
 * sent through the SDK's own message channel to the app's wxapi.WXEntryActivity.
 */
final class WeChatHost {

    static final String PACKAGE = "com.tencent.mm";

    private WeChatHost() {
    }

    static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The next request the app started WeChat with, skipping other started screens; null if none. */
    static Intent nextRequest() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for the app's next request to WeChat (sent after a delay or an image download). */
    static Intent awaitRequest() {
        Intent[] request = new Intent[1];
        TestApi.waitUntil(() -> request[0] != null || (request[0] = nextRequest()) != null);
        return request[0];
    }

    /** WeChat's reply intent to the app for the given response. */
    static Intent reply(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        return shadowOf(app).getNextStartedActivity();
    }
}
