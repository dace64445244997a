/*
 * Base for centered full-screen alert dialogs: subclasses supply a content view, which onCreate
 * places into the dialog_content container of the frame chosen by getLayoutId. The frame's
 * dialog_top and dialog_bottom views send clicks to onClick, which dismisses only when
 * dismissOnClick is set, so by default tapping around the content closes the dialog.
 * createContentView is called from onCreate, so it runs on the first show, not at construction.
 */
package com.soldalin.tushuo.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.soldalin.mjuyh.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 对话框
 */
public abstract class BaseDialog extends AlertDialog implements View.OnClickListener {

    protected Context context;
    private boolean dismissOnClick;
    private View topView;
    private View bottomView;

    protected BaseDialog(Context context) {
        this(context, true);
    }

    /**
     * dismissOnClick governs only the top and bottom frame views; other views in the dialog are
     * not affected by it.
     */
    protected BaseDialog(Context context, boolean dismissOnClick) {
        super(context, R.style.fullscreen_dialog);
        this.dismissOnClick = dismissOnClick;
        this.context = context;
    }

    /**
     * An override must still name a layout containing dialog_top, dialog_bottom and a LinearLayout
     * dialog_content, because onCreate looks these up and uses them without null checks.
     */
    public int getLayoutId() {
        return R.layout.dialog_default;
    }

    public abstract View createContentView(LayoutInflater inflater);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to come before setContentView; Android throws if it is called after
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = createContentView(inflater);
        View mainView = inflater.inflate(getLayoutId(), null);
        AutoUtils.autoSize(mainView);
        topView = mainView.findViewById(R.id.dialog_top);
        bottomView = mainView.findViewById(R.id.dialog_bottom);
        topView.setOnClickListener(this);
        bottomView.setOnClickListener(this);

        LinearLayout dialogLayout = mainView.findViewById(R.id.dialog_content);
        dialogLayout.addView(contentView, layoutParams);
        setContentView(mainView, layoutParams);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Recalculate the layout params after setContentView
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window covers the whole screen and dimAmount 0 removes any dimming behind it.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.alpha = 1.0f;
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        if (dismissOnClick) {
            dismiss();
        }
    }
}
