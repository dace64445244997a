package com.soldalin.tushuo.model.constant;

import android.text.TextUtils;

/**
 * 文件类型
 */
public enum FileMime {

    AAC(".aac"), AAC2("aac"),
    MP3(".mp3"), MP32("mp3"),
    M4A(".m4a"), M4A2("m4a"),
    /**
     * getV of UNKNOWN returns "UNKNOWN".
     */
    UNKNOWN("UNKNOWN");

    String v;

    FileMime(String v) {
        this.v = v;
    }

    public String getV() {
        return v;
    }

    /**
     * Matches the bare extension with or without the dot, ignoring case. "a.mp3" gives UNKNOWN,
     * and AAC2, MP32 and M4A2 are never returned.
     */
    public static FileMime getMime(String name) {
        if (TextUtils.isEmpty(name)) {
            return UNKNOWN;
        }
        if (MP3.v.equalsIgnoreCase(name) || MP32.v.equalsIgnoreCase(name)) {
            return MP3;
        }
        if (AAC.v.equalsIgnoreCase(name) || AAC2.v.equalsIgnoreCase(name)) {
            return AAC;
        }
        if (M4A.v.equalsIgnoreCase(name) || M4A2.v.equalsIgnoreCase(name)) {
            return M4A;
        }
        return UNKNOWN;
    }

}
