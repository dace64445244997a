/*
 * Shows toasts from plain text, string resources, API errors or response messages. Every toast is
 * built with the application context of the given context or of AppContext.
 */
package com.soldalin.tushuo.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.network.exception.ApiException;

public class ToastUtils {

    /**
     * Shows e.msg; showToast drops it if it is null or blank.
     */
    public static void showApiError(ApiException e) {
        ToastUtils.showToast(e.msg);
    }

    public static void showResponseMessage(Response response) {
        if(response != null){
            ToastUtils.showToast(response.msg);
        }
    }

    public static void showToast(String msg) {
        showToast(AppContext.getInstance().getContext(), msg);
    }

    public static void showToast(int resId) {
        showToast(AppContext.getInstance().getContext(), AppContext.getInstance().getContext().getResources().getString(resId));
    }

    public static void showToast(Context context, String msg) {
        // Any exception, such as one from calling on a thread without a Looper, is logged instead
        // of thrown.
        try {
            if (context == null) {
                return;
            }
            // Null or blank text shows nothing; any other text is trimmed and shown for the short
            // duration.
            if (msg == null || msg.trim().length() == 0) {
                return;
            }
            Toast.makeText(context.getApplicationContext(), msg.trim(), Toast
                    .LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 长内容Toast
     */
    public static void showLongToast(String msg) {
        showLongToast(AppContext.getInstance().getContext(), msg);
    }

    public static void showLongToast(Context context, String msg) {
        try {
            // Only null or empty text is skipped here. Text made only of spaces passes, unlike in
            // showToast, and is trimmed before it is shown.
            if (TextUtils.isEmpty(msg))
                return;
            if (context == null)
                return;
            Toast.makeText(context.getApplicationContext(), msg.trim(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
