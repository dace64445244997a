/*
 * Binds a layout with a left icon, a center title and a right text. It also applies optional text
 * colors from the config. Instances come only from create. The click handlers follow the same
 * pattern as the other styles: each checks its slot's config visibility at click time, and a left
 * click with no listener finishes the activity.
 */
package com.soldalin.tushuo.ui.titlebar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalin.mjuyh.R;

/**
 * 图文布局
 */
public class TitleBarImageStringString implements TitleBarStyle{

    private TextView centerTitle;

    private TitleBarImageStringString(){

    }

    public static TitleBarImageStringString create(){
        return new TitleBarImageStringString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.titlebar_image_string_string;
    }

    @Override
    public void bind(Activity context, ViewGroup root, TitleBarConfig config) {
        centerTitle = root.findViewById(R.id.title_center);
        TextView rightText = root.findViewById(R.id.title_right);
        ImageView leftIcon = root.findViewById(R.id.title_left);

        centerTitle.setVisibility(config.centerVisible);
        rightText.setVisibility(config.rightVisible);
        leftIcon.setVisibility(config.leftVisible);

        centerTitle.setText(config.title);
        rightText.setText(config.rightText);

        if(config.rightTextColor != 0){
            // The color fields are resource ids that are resolved through the root view's
            // resources; a value of 0 leaves the text color from the layout.
            rightText.setTextColor(root.getContext().getResources().getColor(config.rightTextColor));
        }

        if(config.centerTextColor != 0){
            centerTitle.setTextColor(root.getContext().getResources().getColor(config.centerTextColor));
        }

        if (config.leftIconRes != 0) {
            leftIcon.setImageResource(config.leftIconRes);
        }


        centerTitle.setOnClickListener(v -> {
            if (config.centerVisible != View.VISIBLE) return;
            if (config.centerClickListener != null) {
                config.centerClickListener.onClick(v);
            }
        });

        // With no left listener, a back click finishes the activity; a null activity makes the
        // click do nothing.
        leftIcon.setOnClickListener(v -> {
            if (config.leftVisible != View.VISIBLE) return;
            if (config.leftClickListener == null) {
                if (context != null) context.finish();
            } else {
                config.leftClickListener.onClick(v);
            }
        });

        // Calls the right listener only while the config's right slot is VISIBLE.
        rightText.setOnClickListener(v -> {
            if (config.rightVisible != View.VISIBLE) return;
            if (config.rightClickListener != null) {
                config.rightClickListener.onClick(v);
            }
        });
    }

}
