/*
 * Single-button reminder dialog built from a RemindDialogBuilder; it binds title or icon, message
 * and the confirm button, and never reads the builder's cancel text or cancel listener.
 */
package com.soldalin.tushuo.ui.dialog;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalin.mjuyh.R;

/*
 * 一个按钮
 */
public class RemindSingleDialog extends BaseDialog {

    private RemindDialogBuilder config;

    protected RemindSingleDialog(RemindDialogBuilder builder) {
        super(builder.context);
        config = builder;

    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        boolean isTitleStyle = config.style == RemindDialogBuilder.DialogStyle.STYLE_TITLE;
        View contentView = inflater.inflate(isTitleStyle ? R.layout.dialog_remind_single : R.layout.dialog_remind_single_warn, null);
        bindViews(contentView);

        return contentView;
    }

    private void bindViews(View contentView) {
        if (config.style == RemindDialogBuilder.DialogStyle.STYLE_TITLE) {
            TextView titleView = contentView.findViewById(R.id.tvTitle);
            titleView.setText(config.title);
        } else if (config.iconRes != 0) {
            ImageView ivIcon = contentView.findViewById(R.id.ivIcon);
            ivIcon.setBackgroundResource(config.iconRes);
        }
        TextView messageView = contentView.findViewById(R.id.tvContent);
        // A non-empty hint wins over message and is rendered from HTML.
        if (!TextUtils.isEmpty(config.hint)) {
            messageView.setText(Html.fromHtml(config.hint));
        } else {
            messageView.setText(config.message);
        }
        TextView sureView = contentView.findViewById(R.id.tvSure);
        sureView.setText(config.sureText);
        sureView.setSelected(config.showSingleButton);
        // The listener receives the sure view, and the dialog dismisses afterwards even when no
        // listener is set.
        sureView.setOnClickListener((v) -> {
            if (config.sureListener != null) {
                config.sureListener.onClick(sureView);
            }
            dismiss();
        });
        // Replaces any earlier dismiss listener each time the content is built.
        this.setOnDismissListener(config.dismissListener);
    }

}
