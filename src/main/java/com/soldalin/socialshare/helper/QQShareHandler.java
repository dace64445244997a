/*
 * Builds a QQ share request from a ShareEntity, either to a friend or to Qzone, and turns the
 * reply of Tencent's IUiListener into a ShareCallback result. The reply arrives later, through
 * onActivityResult, so share keeps its listener in a field and onActivityResult hands that
 * listener to Tencent.onActivityResultData. A share must therefore come before the activity result
 * it belongs to, and each new share replaces the listener that later results reach.
 */
package com.soldalin.socialshare.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldalin.socialshare.model.ShareEntity;
import com.soldalin.socialshare.model.ShareResult;
import com.soldalin.socialshare.platform.ShareFactory;
import com.soldalin.socialshare.platform.SharePlatform;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ：分享到好友或QQ空间。QQ reports through the activity result, which ShareHelper hands on here.
 */
class QQShareHandler extends ShareHandler {

    private final Tencent tencent;
    private IUiListener listener;

    QQShareHandler(Activity activity) {
        super(activity);
        // One Tencent instance per handler, built from the QQ app id that ShareFactory gives and
        // the application context.
        tencent = Tencent.createInstance(ShareFactory.getConfig(SharePlatform.QQ).getAppId(), activity.getApplicationContext());
    }

    @Override
    public void share(ShareEntity entity, SharePlatform.ShareAction action, ShareCallback callback) {
        // Kept in a field, not just passed on. A second share before the first reply replaces it,
        // so any later reply goes to the newer callback.
        listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                callback.onResult(true, new ShareResult("分享成功"));
            }

            @Override
            public void onError(UiError uiError) {
                callback.onResult(false, new ShareResult("分享失败"));
            }

            @Override
            public void onCancel() {
                // A cancel counts as not successful, like an error, but carries an empty message
                // instead of the error text.
                callback.onResult(false, new ShareResult(""));
            }
        };
        Bundle params = new Bundle();
        // Only QQ_QZONE takes this branch; every other action, a WX_ one included, is shared as a
        // QQ friend message.
        if (action == SharePlatform.ShareAction.QQ_QZONE) {
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, entity.getTitle());
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, entity.getContent());
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, entity.getLink());
            // Qzone takes a list of image URLs. Without an image URL the list is sent empty rather
            // than left out.
            ArrayList<String> images = new ArrayList<>();
            if (!TextUtils.isEmpty(entity.getImageUrl())) {
                images.add(entity.getImageUrl());
            }
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
            tencent.shareToQzone(activity, params, listener);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, entity.getTitle());
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, entity.getContent());
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, entity.getLink());
            // The friend share takes a single image URL and puts it in as it is, even when null or
            // empty.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, entity.getImageUrl());
            tencent.shareToQQ(activity, params, listener);
        }
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Until the first share there is no listener, and activity results that come in before
        // then are dropped.
        if (listener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }
}
