/*
 * Collects texts, style and callbacks for the reminder dialogs. buildDouble and buildSingle pass
 * this same builder to RemindDoubleDialog or RemindSingleDialog, which read the protected fields.
 * The constructor fills title, cancel and confirm texts from resources and selects STYLE_WARN, so
 * a dialog built without setters still has labels, while message and listeners stay null. Int
 * setters resolve a string resource through the context and forward to the String setter.
 */
package com.soldalin.tushuo.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.soldalin.mjuyh.R;

/**
 * 弹出框的构造器
 */

public class RemindDialogBuilder {
    protected Context context;

    protected String title;
    protected String message;
    protected String cancelText;
    protected String sureText;
    /**
     * No setter in this builder assigns hint, showSingleButton, cancelable or iconRes, so from
     * here they keep the Java defaults null, false, false and 0.
     */
    protected String hint;

    protected DialogStyle style;
    protected View.OnClickListener cancelListener;
    protected View.OnClickListener sureListener;
    protected DialogInterface.OnDismissListener dismissListener;

    // 单按钮对话框
    protected boolean showSingleButton;
    // 是否可关闭
    protected boolean cancelable;
    // 图标
    protected int iconRes;

    private RemindDialogBuilder(Context context){
        this.context = context;

        // Defaults are applied through the public setters, so the context must already resolve
        // resources when create is called, and any later setter call overrides them.
        setTitle(R.string.dialog_title);
        setCancelText(R.string.dialog_cancel);
        setSureText(R.string.dialog_sure);
        setStyle(DialogStyle.STYLE_WARN);
    }

    /**
     * 创建对象
     */
    public static RemindDialogBuilder create(Context context){
        return new RemindDialogBuilder(context);
    }

    /**
     * 解析返回string
     */
    private String resolveString(int strId){
        return context.getString(strId);
    }

    public RemindDialogBuilder setTitle(int str) {
        return setTitle(resolveString(str));
    }

    public RemindDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public RemindDialogBuilder setMessage(int str) {
        return setMessage(resolveString(str));
    }

    public RemindDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public RemindDialogBuilder setCancelText(int str) {
        return setCancelText(resolveString(str));
    }

    public RemindDialogBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public RemindDialogBuilder setSureText(int str) {
        return setSureText(resolveString(str));
    }

    public RemindDialogBuilder setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public RemindDialogBuilder setStyle(DialogStyle style) {
        this.style = style;
        return this;
    }

    public RemindDialogBuilder setSureListener(View.OnClickListener sureListener) {
        this.sureListener = sureListener;
        return this;
    }

    public RemindDialogBuilder setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public RemindDialogBuilder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * 构建弹出框
     */
    public RemindDoubleDialog buildDouble(){
        // Whether the result has two buttons or one is chosen by which build method is called.
        return new RemindDoubleDialog(this);
    }

    /**
     * 构建弹出框
     */
    public RemindSingleDialog buildSingle(){
        return new RemindSingleDialog(this);
    }

    /**
     * 对话框风格
     */
    public enum DialogStyle {
        /**
         * 标题类型
         */
        STYLE_TITLE,
        /**
         * 警告类型
         */
        STYLE_WARN
    }
}
