/*
 * Single callback through which handlers report success or failure with a result.
 */
package com.soldalin.socialshare.helper;

import com.soldalin.socialshare.model.ShareResult;

/**
 * 平台操作结果回调
 */
public interface ShareCallback {
    void onResult(boolean success, ShareResult result);
}
