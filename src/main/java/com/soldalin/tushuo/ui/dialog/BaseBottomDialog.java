package com.soldalin.tushuo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldalin.mjuyh.R;

/**
 * A dialog that sits at the bottom of the screen across its full width. The content is built in
 * onCreate, so subclasses may set their fields after the super constructor.
 */
public abstract class BaseBottomDialog extends Dialog {

    protected Context context;

    protected BaseBottomDialog(Context context) {
        super(context, R.style.uikit_bottom_dialog);
        this.context = context;
    }

    public abstract View createContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContentView());
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
