/*
 * Upload progress event. The constructor sets only totalSize and the tag; the other fields keep
 * Java defaults until the sender fills them.
 */
package com.soldalin.tushuo.model.event;

/**
 * 上传进度事件
 */
public class UploadProgressEvent {

    public double percent;
    public int currentSize;
    public int totalSize;
    public boolean needShowProgress;
    public boolean isAllUpload;
    public String uploadUrl;
    public String extraData;

    public UploadProgressEvent(int totalSize, String extraData) {
        this.totalSize = totalSize;
        this.extraData = extraData;
    }

    public boolean isExtraData(String dataName) {
        // Null-safe tag match: both null, or equal strings.
        return extraData == dataName || (dataName != null && extraData != null && dataName.equals(extraData));
    }
}
