/*
 * Full-screen loading dialog created through the static factories, with an optional message and
 * back-key hook. The cancelable field is written before show() because onCreate, which runs during
 * the first show, copies it into setCancelable; outside touches never cancel.
 */
package com.soldalin.tushuo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;

/**
 * 全局加载框
 */
public class ProgressDialog extends Dialog {

    //是否可以被取消,默认设置为false
    boolean cancelable = false;
    private TextView messageView;
    private BackPressListener cancelListener;


    protected ProgressDialog(Context context) {
        super(context, R.style.ProgressDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.tvContent);
    }

    /**
     * messageView exists only after onCreate, so a call before the first show does nothing; a null
     * text shows the loading_dialog string instead.
     */
    public void setMessage(String text) {
        if (messageView != null) {
            messageView.setText(text == null ? AppContext.getString(R.string.loading_dialog) : text);
        }
    }


    //创建并显示这个对话框
    public static ProgressDialog createAndShow(Context context) {
        return createAndShowCancelable(context, false);
    }

    /**
     * cancelable must be assigned before show(), since onCreate reads it during that call.
     */
    public static ProgressDialog createAndShowCancelable(Context context, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.cancelable = cancelable;
        dialog.show();
        return dialog;
    }

    /**
     * With a cancelListener the back key only calls it, and the dialog stays open unless that
     * callback closes it; without one the default handling cancels only when cancelable is true.
     */
    @Override
    public void onBackPressed() {
        if (cancelListener != null) {
            cancelListener.onBack();
        } else {
            super.onBackPressed();
        }
    }


    public interface BackPressListener {
        void onBack();
    }
}
