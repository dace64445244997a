/*
 * Models an update-check response: a full app version and a hot-fix package, both built on
 * DownloadInfo's URL, MD5 and fix version. Version adds prompt texts and flags from JSON, plus
 * local download state (status and percent) that callers set as a download proceeds.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

/**
 * 更新信息
 */
public class UpdateInfo extends BaseInfo {

    private static final long serialVersionUID = -6370521482324309148L;

    @SerializedName("version")
    public Version version;

    @SerializedName("hotFix")
    public DownloadInfo hotFix;

    public static class Version extends DownloadInfo {

        private static final int INIT = 0;
        private static final int DOING = 1;
        private static final int DONE = 2;

        private static final long serialVersionUID = 1607954850019137625L;
        @SerializedName("title")
        public String title;
        @SerializedName("forceUpdate")
        public int forceUpdate;// 0代表默认不是强更 1代表启强更
        @SerializedName("confirmText")
        public String confirmText;
        @SerializedName("cancelText")
        public String cancelText;
        @SerializedName("needWifi")
        public int needWifi;// 是否需要wifi环境下更新
        @SerializedName("infoCode")
        public String infoCode;

        /**
         * A new Version starts in INIT; isStatus compares by enum identity.
         */
        public DownloadStatus status = DownloadStatus.INIT;

        /**
         * Stored exactly as passed to setPercent; no range is enforced here.
         */
        public long percent;

        public void setStatus(DownloadStatus status) {
            this.status = status;
        }

        public boolean isStatus(DownloadStatus status) {
            return this.status == status;
        }

        public boolean needWifi() {
            // Any nonzero value, not just 1, means the update needs Wi-Fi.
            return needWifi != 0;
        }

        public boolean isForce() {
            // Only exactly 1 forces the update; a value such as 2 does not.
            return forceUpdate == 1;
        }

        public void setPercent(long percent) {
            this.percent = percent;
        }
    }

    /**
     * Shared download fields; also used alone for the hot fix that HotFixEvent carries.
     */
    public static class DownloadInfo extends BaseInfo {

        private static final long serialVersionUID = -6720487394101857989L;
        @SerializedName("url")
        public String downUrl;
        /**
         * MD5 of the file as sent by the server.
         */
        @SerializedName("md5")
        public String md5;// 文件md5值
        @SerializedName("fixVer")
        public String fixVer;

    }

    public enum DownloadStatus {
        INIT, DOING, DONE;
    }


}
