/*
 * Feedback form: the user writes a message, picks a feedback type in a picker dialog, may add a
 * phone number and a WeChat ID, then commits. Commit checks that the message is not blank and that
 * a type was chosen. It then shows a loading dialog and passes the values to FeedbackPresent,
 * which closes the dialog and either finishes the screen or toasts the error.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.dialog.FeedbackPickerBuilder;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarImageStringImage;
import com.soldalin.tushuo.util.ToastUtils;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(FeedbackPresent.class)
public class FeedbackActivity extends BaseActivity<FeedbackPresent> {

    private TextView messageTitleView;
    private EditText messageInput;

    private EditText phoneInput;
    private EditText wxInput;

    private TextView typeTitleView;
    private TextView typeView;
    /**
     * Type code from the picker; -1 means none has been chosen yet, and the commit check rejects
     * it.
     */
    private int mType = -1;

    @Override
    protected void initTitleBar(TitleBarConfig config) {
        config
                .setStyle(TitleBarImageStringImage.create())
                .setTitleRes(R.string.title_feedback);
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_feedback, parent, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        messageInput = findViewById(R.id.etMessage);
        phoneInput = findViewById(R.id.etPhone);
        wxInput = findViewById(R.id.etWx);

        messageTitleView = findViewById(R.id.tvContentTitle);
        typeTitleView = findViewById(R.id.tvTypeTitle);
        typeView = findViewById(R.id.tvType);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setRequiredTitle(getString(R.string.feedback_message), messageTitleView);
        setRequiredTitle(getString(R.string.feedback_type), typeTitleView);
    }


    /**
     * Appends a space and a full-width asterisk, then colors only those two characters red. For a
     * four-character title the content has six characters, and the span covers indices 4 to 6.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end of the span from taking the
     * color.
     */
    public void setRequiredTitle(String title, TextView view) {
        String content = title + " ＊";
        SpannableStringBuilder spBuilder = new SpannableStringBuilder(content);
        spBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_E61B1B)),
                title.length(), content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spBuilder);
    }

    @Override
    protected void setListener() {
        clicks(typeView)
                .subscribe(res -> {
                    // The picker receives the text now shown in typeView. Its listener stores both
                    // the label and the type code that the commit check relies on.
                    FeedbackPickerBuilder.create(this)
                            .setMessage(typeView.getText().toString().trim())
                            .setListener((String content, int type) -> {
                                typeView.setText(content);
                                mType = type;
                            })
                            .build().show();
                });
        clicks(R.id.tvCommit)
                .subscribe(res -> {
                    // Inputs are trimmed first, so a message of only spaces counts as empty.
                    String message = messageInput.getText().toString().trim();
                    String phone = phoneInput.getText().toString().trim();
                    String wx = wxInput.getText().toString().trim();

                    // The message is checked before the type, so when both are missing only the
                    // message hint shows. Phone and WeChat are optional and not checked.
                    if (TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(R.string.feedback_message_hint);
                    } else if (mType == -1) {
                        ToastUtils.showToast(R.string.feedback_type_hint);
                    } else {
                        // The loading dialog stays up until FeedbackPresent closes it in either
                        // result callback.
                        showLoadingDialog();
                        getPresenter().submitFeedback(phone, wx, message, mType);
                    }
                });
    }
}
