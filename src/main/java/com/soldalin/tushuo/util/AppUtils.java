/*
 * Static helpers for the running app and the device: copying text to the clipboard with a toast,
 * looking up the install channel through StatConfig, package and manifest queries, building a
 * request-parameter map from a JSON list of parameter names, foreground and task checks through
 * ActivityManager, reading a process name from /proc, and installing a downloaded APK only after
 * its MD5 matches. The methods keep no state of their own. Most reach the application context
 * through AppContext.getInstance(), and the rest take a Context argument. installLocalPackage
 * depends on verifyFileMd5, which deletes a mismatching file, and buildRequestParams calls
 * getChannel.
 */
package com.soldalin.tushuo.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.stat.StatConfig;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.manager.UserSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class AppUtils {

    /**
     * Puts the text on the system clipboard through the application context, then shows a
     * confirmation toast taken from a string resource.
     */
    public static void copyToClipboard(String text){
        ClipboardManager cmb = (ClipboardManager) AppContext.getInstance().getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
        ToastUtils.showToast(AppContext.getString(R.string.share_shear_plate));
    }

    /**
     * Calls equals on the argument, so channel must not be null; a null result from getChannel
     * just gives false.
     */
    public static boolean isChannel(String channel) {
        return channel.equals(getChannel());
    }

    /**
     * Reads the install channel that StatConfig keeps for the application context; isChannel and
     * buildRequestParams both rely on it.
     */
    public static String getChannel() {
        return StatConfig.getInstallChannel(AppContext.getInstance().getContext());
    }

    /**
     * Looks the package up with no flags. A NameNotFoundException is printed and leaves info null,
     * so the method returns false.
     */
    public static boolean isPackageInstalled(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }

    // 读取 manifest meta-data 中的 BuildTimeValue，取不到时返回 default
    public static String getBuildTime() {
        // Starts from the literal "default", so a missing meta-data bundle, a missing or empty
        // key, or a failed lookup all fall back to it.
        String buildTime = "default";
        try {
            ApplicationInfo info = AppContext.getInstance().getContext().getPackageManager().getApplicationInfo(
                    AppContext.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                String value = info.metaData.getString("BuildTimeValue");
                if (!TextUtils.isEmpty(value)) {
                    buildTime = value;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buildTime;
    }

    public static String getVersionName() {
        // Stays an empty string when the package lookup fails.
        String versionName = "";
        try {
            versionName = AppContext.getInstance().getContext().getPackageManager().getPackageInfo(AppContext.getInstance().getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // otherParams 为参数名的 JSON 数组，按参数名填入对应的值
    public static com.google.gson.internal.LinkedTreeMap<String, String> buildRequestParams(Context context, String otherParams) {
        // Gson's LinkedTreeMap iterates in insertion order, so entries follow the order of names
        // in otherParams. A repeated name just overwrites its key with the same value.
        com.google.gson.internal.LinkedTreeMap<String, String> params = new com.google.gson.internal.LinkedTreeMap<String, String>();

        try {
            // Null or empty otherParams returns the empty map. Example: ["sys","channel","foo"]
            // gives sys=1 and channel=the install channel, and the unknown name foo is skipped.
            if (!TextUtils.isEmpty(otherParams)){
                List<String > list = new com.google.gson.Gson().fromJson(otherParams, new com.google.gson.reflect.TypeToken<List<String>>(){}.getType());
                for (String item : list) {
                    if (item.equals("phoneSys")) {
                        params.put(item, Build.VERSION.RELEASE);
                    } else if (item.equals("phoneModel")) {
                        params.put(item, Build.MODEL);
                    } else  if(item.equals("imei")){
                        // A failure reading the device id is swallowed, so that key is left out
                        // and the remaining names are still processed.
                        try {
                            params.put(item, DeviceUtils.getImei(context));
                        } catch (Exception e) {

                        }
                    } else  if(item.equals("px")) {
                        try {
                            // Stored as width*height, for example 1080*1920; on failure the key is
                            // left out.
                            int screenSize[] = com.zhy.autolayout.utils.ScreenUtils.getScreenSize(context, false);
                            params.put(item, screenSize[0] + "*" + screenSize[1]);
                        } catch (Exception e) {

                        }
                    } else if (item.equals("sys")) {
                        // sys, appver, bugver, apiver and fixver get fixed literal values, not
                        // values read from the build.
                        params.put(item, "1");
                    } else if (item.equals("appver")) {
                        params.put(item, "3");
                    }else {
                        if(item.equals("bugver")){
                            params.put(item, "3");
                        }else {
                            if(item.equals("apiver")){
                                params.put(item, "1");
                            }else {
                                if(item.equals("fixver")){
                                    params.put(item, "3" + ".0");
                                }else {
                                    if(item.equals("channel")){
                                        params.put(item,AppUtils.getChannel());
                                    }else {
                                        if(item.equals("token")){
                                            // token and openid are added only for a logged-in
                                            // session; otherwise the key is left out rather than
                                            // sent empty.
                                            if(UserSession.getInstance().isLoggedIn()) {
                                                params.put(item, UserSession.getInstance().getUserInfo().token);
                                            }
                                        } else {
                                            if(item.equals("openid")){
                                                if(UserSession.getInstance().isLoggedIn()) {
                                                    params.put(item, UserSession.getInstance().getUserInfo().openId);
                                                }
                                            }
                                        }
                                    }

                                }

                            }

                        }

                    }

                }

            }

        } catch (Exception e) {
            // Malformed JSON or a null entry in the list ends up here, and the map returned holds
            // whatever was put before the failure.
            e.printStackTrace();
        }
        return params;

    }

    // app 进程既不在前台也不可见时返回 true
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // Finds the app's own process by matching the package name. Any importance other than
        // foreground or visible counts as background.
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        // If no process with the package name is in the list, the app is reported as not in the
        // background.
        return false;
    }

    // 最近的 10 个任务中是否有以该 Activity 为根的任务
    public static boolean isActivityOnTop(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        // Resolving through the PackageManager gives the ComponentName to compare against each
        // task's base activity; a class that cannot be resolved returns false.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the 10 most recent tasks are checked, and only their root activity, so a match
            // holds even when other activities sit above it.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                if (taskInfo.baseActivity.equals(componentName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 读取进程名称
     * @param pid 进程id
     * @return 进程名称(如果读取失败，则返回空)
     */
    public static String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds NUL-separated arguments and no newline, so readLine returns the whole
            // content. trim then also strips trailing NULs, because it removes every leading and
            // trailing char at or below U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String name = reader.readLine();
            if (!TextUtils.isEmpty(name)) {
                name = name.trim();
            }
            return name;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    // 安装本地apk文件
    public static boolean installLocalPackage(Context context, String targetMd5) {
        File apkFile = FileUtils.getDownloadApkFile();
        // verifyFileMd5 deletes the file on a mismatch, so a bad download is removed and this
        // returns false without starting the installer.
        if (apkFile.exists() && verifyFileMd5(apkFile, targetMd5)) {
            ActivityLauncher.installApk(context, apkFile);
            return true;
        }
        return false;
    }

    // 校验文件 MD5，不一致时删除该文件
    public static boolean verifyFileMd5(File file, String targetMd5) {
        String md5 = FileHasher.md5Hex(file);
        boolean verify = false;
        // An empty hash or a missing file never verifies and is not deleted. Otherwise the
        // comparison ignores case, and a mismatch deletes the file.
        if (file != null && file.exists()
                && !TextUtils.isEmpty(md5)) {
            verify = (md5 != null && md5.equalsIgnoreCase(targetMd5));
            if (!verify) {
                file.delete();
            }
        }
        return verify;
    }

    public static boolean isDebuggable(Application application) {
        try {
            // Tests the FLAG_DEBUGGABLE bit of the application flags; any exception reads as not
            // debuggable.
            return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return false;
    }

}
