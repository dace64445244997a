/*
 * Centered dialog for entering a title. show() assigns the initial title and listener before
 * showing, and onCreateView builds a 20-character field prefilled with that title. Confirm trims
 * the input, rejects empty text with a toast, otherwise reports it and dismisses, while cancel
 * only dismisses. The keyboard is requested when the dialog appears and hidden in the overridden
 * dismiss, so every dismiss path hides it.
 */
package com.soldalin.tushuo.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.ui.widget.ClearEditText;
import com.soldalin.tushuo.util.ToastUtils;

/**
 * 图说标题设置
 */
public class TuShuoTitleDialog extends BaseCenterDialog {
    private ClearEditText editText;
    private SubmitListener listener;
    private String title;

    protected TuShuoTitleDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tushuo_title, null);

        editText = view.findViewById(R.id.clearEditText);
        editText.setMaxLength(20);
        // An empty or null initial title becomes an empty field.
        editText.setText(!TextUtils.isEmpty(title) ? title : "");

        view.findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tvSure).setOnClickListener(v -> {
            // Shadows the field: the trimmed input is reported, while the field keeps the initial
            // value. Example: "  Trip  " is submitted as "Trip", and "   " shows the toast and
            // leaves the dialog open.
            String title = editText.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                ToastUtils.showToast(R.string.tip_tushuo_edit_title);
                return;
            }
            if (listener != null) {
                listener.onSubmit(title);
            }
            dismiss();
        });

        // A stray tap outside does not discard the typed text.
        setCanceledOnTouchOutside(false);
        // editText is assigned by the time the dialog is shown, so the keyboard request reaches
        // the field; SHOW_IMPLICIT is a request the input method may decline.
        setOnShowListener(dialog -> toggleKeyboard(false));
        return view;
    }

    @Override
    public void dismiss() {
        // Confirm, cancel and any other dismiss call all pass through here, so the keyboard is
        // hidden on each of them.
        toggleKeyboard(true);
        super.dismiss();
    }

    public interface SubmitListener{
        void onSubmit(String title);
    }

    public static TuShuoTitleDialog show(Context context, String title, SubmitListener listener){
        TuShuoTitleDialog dialog = new TuShuoTitleDialog(context);
        dialog.title = title;
        dialog.listener = listener;
        dialog.show();
        return dialog;
    }

    /**
     * 显示、隐藏键盘
     * @param hide 为 true 时隐藏键盘，否则显示
     */
    public void toggleKeyboard(boolean hide) {
        // Before onCreateView has run the field is null and the call does nothing.
        if(editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hide) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
