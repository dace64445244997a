/*
 * Holds the texts and pick callback for a FeedbackPickerDialog, which receives the whole builder
 * in build() and reads the protected fields. The constructor preloads title, cancel and confirm
 * labels from string resources, so callers only override what differs. The message has no default
 * and stays null unless set. Each int setter resolves its resource through the context and
 * delegates to the String setter, so the last call for a field wins whichever overload was used.
 */
package com.soldalin.tushuo.ui.dialog;

import android.content.Context;

import com.soldalin.mjuyh.R;

/**
 * 四个参数
 */

public class FeedbackPickerBuilder {
    protected Context context;

    protected String title;
    protected String message;
    protected String cancelText;
    protected String sureText;
    protected PickListener listener;

    private FeedbackPickerBuilder(Context context){
        this.context = context;

        // Defaults go through the same setters as later overrides, so the context must already
        // resolve resources when create is called.
        setTitle(R.string.dialog_title);
        setCancelText(R.string.dialog_cancel);
        setSureText(R.string.dialog_sure);
    }

    /**
     * 创建对象
     */
    public static FeedbackPickerBuilder create(Context context){
        return new FeedbackPickerBuilder(context);
    }

    /**
     * 解析返回string
     */
    private String resolveString(int strId){
        return context.getString(strId);
    }

    public FeedbackPickerBuilder setTitle(int str) {
        return setTitle(resolveString(str));
    }

    public FeedbackPickerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public FeedbackPickerBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public FeedbackPickerBuilder setCancelText(int str) {
        return setCancelText(resolveString(str));
    }

    public FeedbackPickerBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public FeedbackPickerBuilder setSureText(int str) {
        return setSureText(resolveString(str));
    }

    public FeedbackPickerBuilder setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public FeedbackPickerBuilder setListener(PickListener listener) {
        this.listener = listener;
        return this;
    }

    public FeedbackPickerDialog build(){
        return new FeedbackPickerDialog(this);
    }

    /**
     * 挑、拣
     */
    public interface PickListener{
        void onPicked(String picked, int index);
    }
}
