/*
 * Resolves and creates the app's storage directories. It uses external files or cache roots when
 * external storage counts as available, the internal files or cache dir otherwise, and public
 * shared dirs on request. Each getter except getPublicDir creates its directory, drops a .nomedia
 * marker so media scanners skip it, and returns either the directory or a named file inside. The
 * private root resolvers fall back to the internal dir when the external lookup throws, and return
 * null with a toast if that fails too. Subfolder names come from StorageDir.getLabel().
 */
package com.soldalin.tushuo.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.util.FileUtils.StorageDir;
import com.soldalin.tushuo.util.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 存储目录相关
 */

public class StorageDirs {

    /**
     * Non-removable storage counts as available even when its state is not MEDIA_MOUNTED.
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable();
    }

    public static File ensureNoMediaFile(String path) {
        // Creating the marker also creates any missing parent directories, so callers get the
        // directory made as a side effect. Failures are logged, and the File is returned either
        // way.
        String noMediaPath = path + File.separator + ".nomedia";
        File nomedia = new File(noMediaPath);
        if (!nomedia.exists()) {
            try {
                if (!nomedia.getParentFile().exists()) {
                    nomedia.getParentFile().mkdirs();
                }
                nomedia.createNewFile();
            } catch (IOException e) {
                Logger.debug(nomedia.getAbsolutePath());
                e.printStackTrace();
            }
        }
        return nomedia;
    }

    // 应用文件目录下的指定子目录，fileName 不为空时返回其中的文件
    public static File getExternalDir(StorageDir dir, String fileName) {
        // When external storage is unavailable, the internal files root is used with no dir
        // subfolder. A null dir throws inside getExternalFilesRoot, which is caught, and the same
        // fallback is used.
        File baseDir = getAppStorageDir(AppContext.getInstance().getContext(), dir);
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            baseDir.mkdirs();
        }
        ensureNoMediaFile(baseDir.getAbsolutePath());
        if (!TextUtils.isEmpty(fileName)) {
            return new File(baseDir, fileName);
        }
        return baseDir;
    }

    // 应用缓存目录下的指定子目录，fileName 不为空时返回其中的文件
    public static File getStorageDir(StorageDir dir, String fileName) {
        // The cache root is external or internal depending on isExternalStorageAvailable. With a
        // null dir, the root itself gets the .nomedia marker.
        File baseDir = getAppStorageRoot(AppContext.getInstance().getContext());
        if (dir != null) {
            baseDir = new File(baseDir, dir.getLabel());
        }
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            baseDir.mkdirs();
        }
        ensureNoMediaFile(baseDir.getAbsolutePath());
        if (!TextUtils.isEmpty(fileName)) {
            return new File(baseDir, fileName);
        }
        return baseDir;
    }

    // 使用Context.getCacheDir
    public static File getInternalCacheDir(StorageDir dir) {
        File baseDir = AppContext.getInstance().getContext().getCacheDir();
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            baseDir.mkdirs();
        }
        if (dir != null) {
            baseDir = new File(baseDir, dir.getLabel());
        }
        // ensureNoMediaFile creates the subfolder as the marker's parent, so the mkdirs below runs
        // only if that failed.
        ensureNoMediaFile(baseDir.getAbsolutePath());
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            baseDir.mkdirs();
        }
        return baseDir;
    }

    public static File getInternalDir(StorageDir dir) {
        return getInternalFile(dir, null);
    }

    // 使用Context.getFilesDir
    public static File getInternalFile(StorageDir dir, String fileName) {
        File baseDir = AppContext.getInstance().getContext().getFilesDir();
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            baseDir.mkdirs();
        }
        if (dir != null) {
            baseDir = new File(baseDir, dir.getLabel());
        }
        ensureNoMediaFile(baseDir.getAbsolutePath());
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            baseDir.mkdirs();
        }
        // A null or empty fileName returns the directory itself, which is how getInternalDir
        // works.
        if (!TextUtils.isEmpty(fileName)) {
            return new File(baseDir, fileName);
        }
        return baseDir;
    }

    private static File getAppStorageRoot(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Context is required.");
        }
        File baseDir = null;
        try {
            // Any exception here, such as one from the external lookup, falls back to the internal
            // cache dir.
            baseDir = StorageDirs.isExternalStorageAvailable()
                ? StorageDirs.getExternalCacheRoot(ctx) : ctx.getCacheDir();
            if (!baseDir.exists() || !baseDir.isDirectory()) {
                baseDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                baseDir = ctx.getCacheDir();
                if (!baseDir.exists() || !baseDir.isDirectory()) {
                    baseDir.mkdirs();
                }
            } catch (Exception e1) {
                // Both attempts failed, so the caller gets null and the user sees a toast asking
                // to check the storage card and free space.
                baseDir = null;
                e1.printStackTrace();
                ToastUtils.showToast("请检查是否存在存储卡或可用空间大小不足");
            }
        }
        return baseDir;
    }

    private static File getAppStorageDir(Context ctx, StorageDir dir) {
        if (ctx == null) {
            throw new IllegalArgumentException("Context is required.");
        }
        File baseDir = null;
        try {
            // The external path already contains the dir subfolder, but the internal fallback is
            // the bare files root.
            baseDir = StorageDirs.isExternalStorageAvailable()
                    ? StorageDirs.getExternalFilesRoot(ctx, dir) : ctx.getFilesDir();
            if (!baseDir.exists() || !baseDir.isDirectory()) {
                baseDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                baseDir = ctx.getFilesDir();
                if (!baseDir.exists() || !baseDir.isDirectory()) {
                    baseDir.mkdirs();
                }
            } catch (Exception e1) {
                baseDir = null;
                e1.printStackTrace();
                ToastUtils.showToast("请检查是否存在存储卡或可用空间大小不足");
            }
        }
        return baseDir;
    }

    /**
     * 外部存储上的应用缓存目录，获取不到时使用默认路径
     *
     * @param ctx
     *            上下文
     */
    private static File getExternalCacheRoot(Context ctx) {
        File cacheDir = ctx.getExternalCacheDir();
        if (cacheDir == null) {
            // Builds the Android/data/<package>/cache path under external storage by hand when the
            // framework returns null.
            final String cacheDirPath = "/Android/data/" + ctx.getPackageName() + "/cache/";
            cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
        }
        return cacheDir;
    }

    private static File getExternalFilesRoot(Context ctx, StorageDir dir) {
        File baseDir = ctx.getExternalFilesDir(dir.getLabel());
        if (baseDir == null) {
            // The same hand-built fallback, with the dir label placed under a file segment.
            final String cacheDirPath = "/Android/data/" + ctx.getPackageName() + "/file/" + dir.getLabel();
            baseDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
        }
        return baseDir;
    }

    public static File getPublicDir(String type, StorageDir dir) {
        File baseDir = null;
        try {
            // type is passed to getExternalStoragePublicDirectory, for example
            // Environment.DIRECTORY_PICTURES. Without external storage, the internal cache dir is
            // used instead.
            String publicPath = StorageDirs.isExternalStorageAvailable()
                    ? Environment.getExternalStoragePublicDirectory(type).getPath()
                    : AppContext.getInstance().getContext().getCacheDir().getPath();

            baseDir = new File(publicPath + File.separator + dir.getLabel());
            // Unlike the other getters, no .nomedia marker is added here, and a failed mkdirs is
            // ignored.
            baseDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // On an exception, such as one from a null dir, the cache dir root is returned
                // without the label.
                baseDir = AppContext.getInstance().getContext().getCacheDir();
                if (!baseDir.exists() || !baseDir.isDirectory()) {
                    baseDir.mkdirs();
                }
            } catch (Exception e1) {
                baseDir = null;
                e1.printStackTrace();
                ToastUtils.showToast("请检查是否存在存储卡或可用空间大小不足");
            }
        }
        return baseDir;
    }

}
