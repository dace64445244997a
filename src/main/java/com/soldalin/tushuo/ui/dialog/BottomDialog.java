/*
 * Bottom sheet that lists the builder's items as rows; tapping a row runs the listener at the same
 * index and then dismisses, and a separate cancel view only dismisses. The builder is kept and
 * read when createContentView builds the rows.
 */
package com.soldalin.tushuo.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.BottomItem;

public class BottomDialog extends BaseBottomDialog {


    private BottomDialogBuilder config;

    protected BottomDialog(BottomDialogBuilder builder) {
        super(builder.context);

        config = builder;
    }


    @Override
    public View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom, null);
        addItems(contentView);
        return contentView;
    }


    private void addItems(View contentView) {
        LinearLayout itemLayout = contentView.findViewById(R.id.llContent);
        TextView cancelView = contentView.findViewById(R.id.tvCancel);
        cancelView.setOnClickListener((v) -> dismiss());
        // If either list is empty no rows are built and only cancel works; items and listeners are
        // paired by index, so listeners needs at least as many entries as items.
        if (config.items.isEmpty() || config.listeners.isEmpty()) return;

        for (int i = 0; i < config.items.size(); i++) {
            View itemView = LayoutInflater.from(config.context).inflate(R.layout.item_sign_join, itemLayout, false);
            View divider = itemView.findViewById(R.id.divider);
            ImageView icon = itemView.findViewById(R.id.ivIcon);
            // The first row hides its divider, so separators appear only between rows.
            if (i == 0) {
                divider.setVisibility(View.GONE);
            }


            BottomItem item = config.items.get(i);
            TextView itemText = itemView.findViewById(R.id.tvFunction);
            itemText.setText(item.getText());
            // A drawable of 0 leaves the row's icon as inflated.
            if(item.getDrawableRes() != 0){
                icon.setImageResource(item.getDrawableRes());
            }
            // pos copies the loop index into an effectively final local so each click lambda keeps
            // its own row index.
            final int pos = i;
            itemView.setOnClickListener(v -> {
                config.listeners.get(pos).onClick(v);
                dismiss();
            });
            itemLayout.addView(itemView);
        }

    }
}
