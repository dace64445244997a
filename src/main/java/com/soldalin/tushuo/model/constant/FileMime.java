/*
 * Maps audio extensions to a type, accepting each with or without a leading dot. getMime folds the
 * dotless constants onto the dotted ones, so it returns only MP3, AAC, M4A or UNKNOWN.
 */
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
     * getValue of UNKNOWN returns "UNKNOWN".
     */
    UNKNOWN("UNKNOWN");

    String value;

    FileMime(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares the whole name ignoring case: "MP3" and ".Mp3" give MP3, while "song.mp3", "wav",
     * null or empty give UNKNOWN.
     */
    public static FileMime getMime(String name) {
        if (TextUtils.isEmpty(name)) {
            return UNKNOWN;
        }
        if (MP3.value.equalsIgnoreCase(name) || MP32.value.equalsIgnoreCase(name)) {
            return MP3;
        }
        if (AAC.value.equalsIgnoreCase(name) || AAC2.value.equalsIgnoreCase(name)) {
            return AAC;
        }
        if (M4A.value.equalsIgnoreCase(name) || M4A2.value.equalsIgnoreCase(name)) {
            return M4A;
        }
        return UNKNOWN;
    }

}
