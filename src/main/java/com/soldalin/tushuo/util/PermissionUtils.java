/*
 * Asks for runtime permissions through AndPermission and shows reminder dialogs when storage or
 * camera access is missing. The public request methods each pick a permission set and funnel into
 * requestPermissions. That method maps the library's granted and denied results onto the caller's
 * PermissionCallback. The two dialog methods build the same RemindDialogBuilder dialog with
 * different messages: confirming opens the app's settings screen, and dismissing can finish the
 * activity.
 */
package com.soldalin.tushuo.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class PermissionUtils {

    public static void requestStoragePermissions(Context context, PermissionCallback callback) {
        // CAMERA is requested in the same call as the two storage permissions.
        requestPermissions(context, callback, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    public static void requestReadWriteStorage(Context context, PermissionCallback callback) {
        requestPermissions(context, callback, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static void requestInstallPackages(Context context, PermissionCallback callback) {
        // Below Android O (API 26) no runtime request is made and onSucceed receives null instead
        // of a list, so callbacks must accept null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callback.onSucceed(null);
        } else {
            requestPermissions(context, callback, "android.permission.REQUEST_INSTALL_PACKAGES");
        }
    }

    private static void requestPermissions(Context context, PermissionCallback callback, String...permissions) {
        // With a null callback no request is started at all.
        if (callback != null) {
            AndPermission.with(context).runtime()
                    .permission(permissions)
                    .onGranted(callback::onSucceed)
                    .onDenied(callback::onFailed)
                    .start();
        }
    }

    public static void showStoragePermissionDialog(final boolean delayFinish, final Activity activity) {
        if (activity == null) {
            return;
        }
        // The sure button calls ActivityLauncher.openAppSettings so the user can grant the
        // permission from the app's settings.
        RemindDialogBuilder.create(activity)
                .setMessage(R.string.permission_sd_no)
                .setSureText(R.string.permission_go_setting)
                .setSureListener(v -> ActivityLauncher.openAppSettings(activity))
                .setDismissListener(dialog -> {
                    // With delayFinish set, the activity is finished when the dialog is dismissed.
                    if (delayFinish) {
                        activity.finish();
                    }
                })
                .buildDouble()
                .show();
    }

    /**
     * Builds the same dialog as showStoragePermissionDialog with the camera message; a null
     * activity shows nothing.
     */
    public static void showCameraPermissionDialog(final boolean delayFinish, final Activity activity) {
        if (activity == null) {
            return;
        }
        RemindDialogBuilder.create(activity)
                .setMessage(R.string.permission_camera_no)
                .setSureText(R.string.permission_go_setting)
                .setSureListener(v -> ActivityLauncher.openAppSettings(activity))
                .setDismissListener(dialog -> {
                    if (delayFinish) {
                        activity.finish();
                    }
                })
                .buildDouble()
                .show();
    }

    /**
     * onSucceed receives the granted permissions and onFailed the denied ones, as AndPermission
     * hands them over; onSucceed may receive null below Android O.
     */
    public interface PermissionCallback {

        void onSucceed(List<String> permissions);

        void onFailed(List<String> permissions);
    }
}
