/*
 * Turns a web page's ShareInfo into a ShareEntityBuilder. Small wrappers fix the public/private
 * flag and choose which optional fields are filled. Every wrapper ends in buildShare with a null
 * source, and shareInfo must be non-null because its fields are read directly.
 */
package com.soldalin.tushuo.manager;

import android.text.TextUtils;

import com.soldalin.socialshare.model.ShareEntityBuilder;
import com.soldalin.tushuo.model.web.ShareInfo;
import com.soldalin.tushuo.model.web.WebData;

public class ShareHelper {

    public static ShareEntityBuilder fromWebData(final WebData wd) {
        // Always builds a public share, using the page's product id and cover URL.
        return createShare(wd.getShareInfo(), wd.getProductID(), wd.getCoverUrl());
    }


    public static ShareEntityBuilder createShare(final ShareInfo shareInfo, String id, String coverUrl) {
        // 分享公开的
        return buildShare(shareInfo, true, id, coverUrl, null);
    }

    /**
     * Leaves product id and cover URL null and lets the caller choose public or private.
     */
    public static ShareEntityBuilder createShareOptions(final ShareInfo shareInfo, boolean sharePublic) {
        return buildShare(shareInfo, sharePublic, null, null, null);
    }

    public static ShareEntityBuilder createPrivateShare(final ShareInfo shareInfo, String id, String coverUrl) {
        // 分享私密的
        return buildShare(shareInfo, false, id, coverUrl, null);
    }

    public static ShareEntityBuilder buildShare(final ShareInfo shareInfo, boolean sharePublic, String id, String coverUrl, String source) {
        ShareEntityBuilder builder = new ShareEntityBuilder();
        builder.setTitle(shareInfo.title);
        builder.setSource(source);
        builder.setContent(shareInfo.content);
        builder.setImageUrl(shareInfo.img);

        // Both the share link and the fallback copy link are shareInfo.link passed through
        // WebData.getUrlParams with false.
        builder.setLink(WebData.getUrlParams(shareInfo.link, false));
        // When shareInfo.cLink is null or empty, the copy link falls back to the processed share
        // link, so the two links are then equal.
        builder.setCLink(TextUtils.isEmpty(shareInfo.cLink) ? WebData.getUrlParams(shareInfo.link, false) : shareInfo.cLink);
        //设置公开私密
        builder.sharePublic = sharePublic;
        //设置显示收藏
        builder.showWxFavorite = shareInfo.showWXFavorite;
        builder.productId = id;
        builder.coverUrl = coverUrl;
        builder.tempData = shareInfo.tempData;
        return builder;
    }
}
