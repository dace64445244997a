/*
 * Groups local photos by folder. Each folder holds a list of PhotoTime groups, getSize counts the
 * photos across those groups, and equals compares folders by path, ignoring case.
 */
package com.soldalin.tushuo.model;

import java.util.ArrayList;
import java.util.List;

public class FolderInfo {
    public String name, path;
    public String photoPath;
    public List<PhotoTime> mPhotoTimes;
    public boolean isSelect;
    public boolean isAll = false;
    public boolean isShowCamera = false;

    public FolderInfo() {
        mPhotoTimes = new ArrayList<>();
    }

    public int getSize() {
        int size = 0;
        for (PhotoTime photoTime : mPhotoTimes) {
            size += photoTime.photoInfoList.size();
        }
        // When isAll and isShowCamera are both set, one is subtracted; with zero photos this gives
        // -1, which Math.max then turns into 0.
        if (isAll && isShowCamera) {
            size -= 1;
        }
        return Math.max(size, 0);
    }

    @Override
    public boolean equals(Object object) {
        boolean isEquals = false;
        try {
            FolderInfo folderInfo = (FolderInfo) object;
            // Folders match if they are the same object or their paths are equal ignoring case; a
            // null path never matches another object, and a non-FolderInfo argument is handled by
            // the catch through Object equality.
            isEquals = object == this || (folderInfo != null && path != null && path.equalsIgnoreCase(folderInfo.path));
        } catch (ClassCastException e) {
            e.printStackTrace();
            isEquals = super.equals(object);
        }
        return isEquals;
    }

    @Override
    public String toString() {
        return "FolderInfo{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", photoPath='" + photoPath + '\'' +
                ", photoInfoList=" + mPhotoTimes +
                '}';
    }
}
