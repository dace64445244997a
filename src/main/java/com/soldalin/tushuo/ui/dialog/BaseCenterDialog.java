package com.soldalin.tushuo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.View;

import com.soldalin.mjuyh.R;

/**
 * A dialog in the middle of the screen, 80% of the screen wide. onCreateView runs in onCreate, so
 * during the first show().
 */
public abstract class BaseCenterDialog extends Dialog {

    protected BaseCenterDialog(Context context) {
        super(context, R.style.uikit_center_dialog);
    }

    public abstract View onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(onCreateView());

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
