/*
 * Wraps the hot-fix DownloadInfo of an update response so it can be passed as one event object.
 */
package com.soldalin.tushuo.model.event;

import com.soldalin.tushuo.model.UpdateInfo;

public class HotFixEvent {

    public HotFixEvent(UpdateInfo.DownloadInfo hotFix) {
        this.mDownloadInfo = hotFix;
    }

    public UpdateInfo.DownloadInfo mDownloadInfo;
}
