/*
 * Receives the outcome of a patch attempt. It first shuts down the patch service process for every
 * non-null result. On success it deletes the raw patch file, sets patchApplied and, when
 * checkIfNeedKill agrees, ends its own process. isAppInBackground chooses between killing at once
 * and waiting. ScreenOffRestarter registers a one-shot receiver for the screen-off broadcast,
 * which later calls killProcessQuietly.
 */
package com.soldalin.tushuo.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;

import java.io.File;
import java.util.List;

/**
 * Restarts the process after a patch is applied: at once when the app is
 * in background, otherwise when the screen turns off.
 */
public class HotFixResultService extends DefaultTinkerResultService {
    private static final String  TAG = "Tinker.HotFixResultService";

    /**
     * Public and static so other code in the process can read it; set once result.isSuccess is true,
     * before any restart is tried, and never reset here.
     */
    public static boolean patchApplied = false;

    /**
     * Starts listening for ACTION_SCREEN_OFF as soon as it is constructed, so the caller need not
     * keep a reference. On the first such broadcast it unregisters itself and then invokes the
     * callback if one was given.
     */
    static class ScreenOffRestarter{
        interface RestartCallback {
            void onScreenOff();
        }
        ScreenOffRestarter(Context context, final RestartCallback callback) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            BroadcastReceiver screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent maps to an empty action, which fails the equals check below
                    // and leaves the receiver registered.
                    String action = intent == null ? "" : intent.getAction();
                    com.tencent.tinker.lib.util.TinkerLog.i(TAG, "ScreenReceiver action [%s] ", action);
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        // Unregistering before the callback runs ensures that a later screen-off
                        // broadcast cannot trigger the callback a second time.
                        context.unregisterReceiver(this);
                        if (callback != null) {
                            callback.onScreenOff();
                        }
                    }
                }
            };
            context.registerReceiver(screenReceiver, intentFilter);
        }
    }

    @Override
    public void onPatchResult(final com.tencent.tinker.lib.service.PatchResult result) {
        if (result == null) {
            com.tencent.tinker.lib.util.TinkerLog.e(TAG, "HotFixResultService received null result!!!!");
            return;
        }

        com.tencent.tinker.lib.util.TinkerLog.i(TAG, "HotFixResultService receive result: %s", result.toString());

        // Runs for every non-null result, before the result.isSuccess check.
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        if (result.isSuccess) {
            // This class deletes the raw patch file only on success; a failed result leaves the
            // file untouched here.
            deleteRawPatchFile(new File(result.rawPatchFilePath));
            patchApplied = true;
            // When checkIfNeedKill(result) is false only a log line follows and no restart is scheduled.
            if (checkIfNeedKill(result)) {
                try {
                    // Any exception from the background check or from registering the screen-off
                    // receiver is caught below and logged as a failed restart.
                    if(isAppInBackground(this)){
                        com.tencent.tinker.lib.util.TinkerLog.i(TAG, "it is in background, just restart process");
                        killProcessQuietly();
                    }else{
                        com.tencent.tinker.lib.util.TinkerLog.i(TAG, "tinker wait screen to restart process");
                        new ScreenOffRestarter(getApplicationContext(), new ScreenOffRestarter.RestartCallback() {
                            @Override
                            public void onScreenOff() {
                                killProcessQuietly();
                            }
                        });
                    }
                } catch (Exception e) {
                    com.tencent.tinker.lib.util.TinkerLog.i(TAG, "Restart failed!");
                }
            } else {
                com.tencent.tinker.lib.util.TinkerLog.i(TAG, "I have already install the newly patch version!");
            }
        }
    }

    /**
     * Scans the running processes for the one whose name equals the package name. The app counts
     * as background only when that process is found with an importance other than FOREGROUND or
     * VISIBLE. If no process matches, the method returns false and the caller waits for the screen
     * to turn off instead.
     */
    private boolean isAppInBackground(Context context){
        boolean background = false;
        android.app.ActivityManager am = (android.app.ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for(android.app.ActivityManager.RunningAppProcessInfo processInfo : runningProcesses){
            if(processInfo.processName.equals(context.getPackageName())){
                if(processInfo.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE){
                    background = true;
                }
                break;
            }
        }
        return background;
    }

    private void killProcessQuietly() {
        com.tencent.tinker.lib.util.TinkerLog.i(TAG, "app is background now, i can kill quietly");
        android.os.Process.killProcess(android.os.Process.myPid());
    }



}
