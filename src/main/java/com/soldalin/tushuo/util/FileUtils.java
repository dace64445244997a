/*
 * Builds the app's storage locations from the StorageDir labels through StorageDirs. It also does
 * the file work around them: deleting a directory tree, copying a file, saving a stream to a file,
 * and writing the list file that ffmpeg's concat input reads. The getters return paths from
 * StorageDirs and join a name where one is given. clearEveryCache ties the two halves together: it
 * resolves the EVERY_CACHE directory and then removes it with deleteRecursively.
 */
package com.soldalin.tushuo.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * 文件相关的工具类,主要用于管理外存卡缓存目录的创建与移除
 */

public class FileUtils {
    /**
     * 删除文件夹及其目录内的所有文件
     *
     * @param file 文件
     */
    public static void deleteRecursively(File file) {
        // A null or missing target does nothing, so calling this again on an already cleared
        // directory is harmless.
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles gives null when the directory cannot be listed; with nothing to walk, only
            // the directory itself is deleted.
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }

            // Plain files are deleted in place and subdirectories recurse first, because
            // File.delete only removes a directory once it is empty; the directory itself is
            // deleted after the loop.
            for (File sub : files) {
                if (!sub.exists()) {
                    return;
                }

                if (sub.isFile()) {
                    sub.delete();
                } else {
                    deleteRecursively(sub);
                }
            }

            file.delete();
        } else {
            file.delete();
        }
    }

    /**
     * 获取APP的私有目录
     */
    public static File getAppDir() {
        return StorageDirs.getStorageDir(null, null);
    }


    /**
     * 获取APP的图片存放目录
     */
    public static String getPhotoDir() {
        // Environment.DIRECTORY_DCIM is "DCIM", so dirName becomes "DCIM" plus the platform
        // separator plus "tushuo", and it is handed to StorageDirs together with the PHOTO label.
        String dirName = Environment.DIRECTORY_DCIM + File.separator + StorageDir.TUSHUO.getLabel();
        return StorageDirs.getPublicDir(dirName, StorageDir.PHOTO).getAbsolutePath();
    }

    public static String getEveryCachePath(String name) {
        // Uses the same EVERY_CACHE type that clearEveryCache deletes, so anything stored under
        // this path is lost when the cache is cleared.
        return StorageDirs.getStorageDir(StorageDir.EVERY_CACHE,name).getAbsolutePath();
    }

    public static String getVideoDir() {
        // Unlike getPhotoDir, no tushuo segment is added here; only the DCIM name and the VIDEO
        // label reach StorageDirs.
        String dirName = Environment.DIRECTORY_DCIM;
        return StorageDirs.getPublicDir(dirName, StorageDir.VIDEO).getAbsolutePath();
    }

    public static String getVideoCachePath(String name) {
        // The name is appended as a child of the VIDEO_CACHE internal cache directory; only the
        // path is built, and no file is created here.
        return new File(StorageDirs.getInternalCacheDir(StorageDir.VIDEO_CACHE),name).getAbsolutePath();
    }


    /**
     * 清空普通缓存
     *
     */
    public static void clearEveryCache() {
        // The EVERY_CACHE directory itself is removed, not only its contents, since
        // deleteRecursively deletes its argument last.
        File dir = StorageDirs.getStorageDir(StorageDir.EVERY_CACHE, null);
        deleteRecursively(dir);
    }

    /**
     * 把数据流保存为一个文件，失败时返回null
     */
    public static File writeStreamToFile(InputStream inputStream,File file) throws IOException {
        FileOutputStream output=null;
        try {
            //父目录不存在则创建
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            // Any old file is deleted before the stream is opened, so the result holds only the
            // new bytes.
            if(file!=null&&file.exists()){
                file.delete();
            }
            output= new FileOutputStream(file);
            // Copies in 2 KB chunks; read returns -1 only at end of stream, and on the last chunk
            // length may be smaller than the buffer.
            byte[] buffer = new byte[2 * 1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file=null;
        }finally {
            // Both streams are closed here, so the caller's InputStream is consumed and closed
            // whether or not the copy succeeded.
            IoUtils.closeQuietly(inputStream,output);
        }
        return file;
    }
    /**
     * 复制文件的逻辑，读写失败时抛出异常
     */
    public static void copyFile(File src, File dst) throws IOException {
        // A missing source returns silently and leaves dst untouched, so callers cannot tell this
        // case apart from a finished copy.
        if(src==null||!src.exists()){
            return;
        }
        // dst is deleted and then recreated empty before the copy; a createNewFile failure is only
        // logged, and the FileOutputStream below then raises its own error if the file still
        // cannot be opened.
        if(dst!=null&&dst.exists()){
            dst.delete();
        }
        if(!dst.exists()) {
            try {
                dst.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileInputStream input=null;
        FileOutputStream output=null;
        try {
            input=new FileInputStream(src);
            output= new FileOutputStream(dst);
            byte[] buffer = new byte[2 * 1024];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Only IOException can come out of this try block, so rethrowing the Exception-typed
            // variable still matches the declared throws clause.
            throw e;
        }finally {
            IoUtils.closeQuietly(input,output);
        }
    }

    /**
     * 列表按照顺序合成一个单独的txt文件，目的是为了使用ffmpeg合成文件
     * txt文件格式： file 文件路径
                    file 文件路径
     * @param path 新的txt文件路径
     */
    public static void writeConcatList(List<String> videoPaths,String path) {
        File file = new File(path);
        if (file == null) {
            return;
        }
        if (file.isFile() && file.exists()) { //判断文件是否存在
            file.delete();
        }
        // Each path becomes one "file <path>" line ending in CR LF, in list order, so ["a.mp4",
        // "b.mp4"] yields "file a.mp4\r\nfile b.mp4\r\n".
        String content="";
        for (int index = 0; index < videoPaths.size(); index++) {
            content += "file "+videoPaths.get(index)+"\r\n";
        }
        RandomAccessFile randomFile = null;
        try {
            // Mode "rwd" creates the file if it is missing and writes content updates
            // synchronously to the device.
            randomFile = new RandomAccessFile(file, "rwd");  //在文件末尾写入
            // Any existing file was deleted above, so this seek normally lands at offset zero and
            // the list replaces old content rather than extending it.
            randomFile.seek(file.length());
            // getBytes uses the platform default charset, so the paths are encoded with it.
            randomFile.write(content.getBytes());
            randomFile.close();
        } catch (Exception e) {
            // With no list ffmpeg fails, so the caller takes its failure path, not a partial list.
            file.delete();
        } finally {
            if (randomFile != null){
                try {
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File getDownloadApkFile(){
        return StorageDirs.getStorageDir(StorageDir.DOWNLOAD, "tushuo.apk");
    }

    public static File getHotfixFile(String fileName, String mode){
        return new File(StorageDirs.getInternalDir(StorageDir.HOTFIX), fileName + "_" + mode);
    }

    public static File getHotfixDir( ){
        return new File(StorageDirs.getInternalDir(StorageDir.HOTFIX).getAbsolutePath());
    }

    public enum StorageDir {
        DOWNLOAD("DownLoad"), HOTFIX("HotFix"), TUSHUO("tushuo"),
        PHOTO("tushuo_image"), VIDEO("tushuoVideo"),
        VIDEO_CACHE("VideoCache"), EVERY_CACHE("EveryCache");

        private String label;

        StorageDir(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }
}
