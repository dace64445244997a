/*
 * Handles a launch whose intent data is a link with a data query parameter holding JSON, and has
 * no visible content of its own. initView parses that JSON into a PushOutMessage and stores the
 * inner PushMessage in AppActivityManager. It then passes the message to
 * PushDispatcher.handleNotificationClick and closes the screen.
 */
package com.soldalin.tushuo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.soldalin.tushuo.manager.AppActivityManager;
import com.soldalin.tushuo.model.PushMessage;
import com.soldalin.tushuo.model.PushOutMessage;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.util.PushDispatcher;
import com.soldalin.tushuo.util.log.Logger;

public class PushActivity extends BaseActivity {
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected View getActivityContentView(ViewGroup container, LayoutInflater inflater) {
        // An empty View serves as the content because the screen finishes inside initView and only
        // routes the message.
        return new View(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        try {
            Intent intent = getIntent();
            Uri uri = intent.getData();

            if (uri != null) {
                // getQueryParameter returns null when the link has no data parameter; in that case
                // nothing is parsed or dispatched.
                String message = uri.getQueryParameter("data");
                Logger.debug("PushReceiver message:" + message);
                if (message != null) {
                    Gson gson = new Gson();
                    PushOutMessage pushOutMessage = gson.fromJson(message, PushOutMessage.class);
                    PushMessage pushMessage = pushOutMessage.mMessage;
                    // A null message, or one whose isIllegal reports true, is skipped. The
                    // dispatcher receives the message read back from AppActivityManager right
                    // after it is stored there.
                    if (pushMessage != null && !pushMessage.isIllegal()) {
                        AppActivityManager.getInstance().setPushMessage(pushMessage);
                        PushDispatcher.handleNotificationClick(this, AppActivityManager.getInstance().getPushMessage());
                        Logger.debug("PushReceiver: 进入PushActivity");
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or dispatch failure is logged.
            Logger.error(e);
        }
        // Whatever the link held, this invisible screen closes.
        finish();
    }

    @Override
    protected void setListener() {
    }
}
