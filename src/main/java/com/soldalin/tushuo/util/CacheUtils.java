/*
 * Clears and measures the app's cached data: the internal cache and files directories, the
 * external app directory, and the WebView database files. Deletion and sizing both walk directory
 * trees recursively. The reported total is formatted as megabytes, gigabytes or terabytes.
 */
package com.soldalin.tushuo.util;

import android.os.Environment;

import com.soldalin.tushuo.app.AppContext;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    public static void clearAllCaches() {
        deleteRecursively(StorageDirs.getInternalCacheDir(null));
        deleteRecursively(StorageDirs.getInternalDir(null));
    }

    public static void clearExternalCache() {
        String state = Environment.getExternalStorageState();
        // The external directory is touched only while external storage is mounted with read-write
        // access.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            deleteRecursively(FileUtils.getAppDir());
        }
    }

    public static void clearWebViewDatabases() {
        try {
            AppContext.getInstance().getContext().deleteDatabase("webview.db");
            AppContext.getInstance().getContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAll() {
        clearAllCaches();
        clearExternalCache();
        clearWebViewDatabases();
    }

    /**
     * Children are deleted first, so a directory is removed only once it has ended up empty; a
     * child that fails to delete keeps its parent in place. Errors are logged and end the work at
     * that level.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            if (!file.isDirectory()) {
                file.delete();
            } else if (file.listFiles().length == 0) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getTotalCacheSize() {
        return formatFileSize(computeTotalCacheBytes());
    }

    public static long computeTotalCacheBytes() {
        return getDirSize(FileUtils.getAppDir())
                + getDirSize(StorageDirs.getInternalCacheDir(null))
                + getDirSize(StorageDirs.getInternalDir(null));
    }

    /**
     * Sums file lengths under dir at any depth. Directory entries add nothing themselves, and a
     * null, missing or unlistable dir counts as 0.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        if (dir != null && dir.exists()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size = size + getDirSize(fileList[i]);
                    } else {
                        size = size + fileList[i].length();
                    }
                }
            }
        }

        return size;
    }

    /**
     * Sizes under 1 GB are shown in MB, rounded half up to two places. Example: 512000 bytes is
     * 0.48828 MB, shown as "0.49MB"; 1610612736 bytes is 1.5 GB, shown as "1.50GB".
     */
    public static String formatFileSize(double filesize) {
        double megaByte = filesize / 1024.0 / 1024.0;
        double gigaByte = megaByte / 1024.0;
        String sizeText;
        if (gigaByte < 1) {
            sizeText = new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        } else {
            double teraByte = gigaByte / 1024.0;
            if (teraByte < 1) {
                sizeText = new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
            } else {
                sizeText = new BigDecimal(teraByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
            }
        }
        return sizeText;
    }

}
