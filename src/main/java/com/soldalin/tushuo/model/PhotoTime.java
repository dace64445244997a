/*
 * Groups PhotoInfo entries under one time label; FolderInfo holds a list of these groups, and
 * equals matches them by that label, ignoring case.
 */
package com.soldalin.tushuo.model;

import java.util.ArrayList;
import java.util.List;

public class PhotoTime {
    public String time;
    public List<PhotoInfo> photoInfoList;

    public PhotoTime() {
        photoInfoList = new ArrayList<>();
    }

    @Override
    public boolean equals(Object object) {
        boolean isEquals = false;
        try {
            // The same object is always equal. Otherwise a null argument or a null time gives
            // false, and a non-PhotoTime argument with time set falls back to Object equality in
            // the catch.
            isEquals = object == this || (object != null && time != null && time.equalsIgnoreCase(((PhotoTime) object).time));
        } catch (ClassCastException e) {
            e.printStackTrace();
            isEquals = super.equals(object);
        }

        return isEquals;
    }

    @Override
    public String toString() {
        return "PhotoTime{" +
                "time='" + time + '\'' +
                ", photoInfoList=" + photoInfoList +
                '}';
    }
}
