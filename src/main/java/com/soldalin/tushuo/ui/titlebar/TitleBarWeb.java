/*
 * Binds a title bar with a back icon, a close button, a center title and a right icon. Instances
 * come from create, which sets whether the close button starts shown. After bind, the
 * WebTitleBarStyle methods let the page change the title, apply a WebTitleBarConfig or reveal the
 * close button. applyConfig uses the views stored by bind without null checks, so it must follow
 * bind.
 */
package com.soldalin.tushuo.ui.titlebar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.web.WebTitleBarConfig;

public class TitleBarWeb implements WebTitleBarStyle {

    private ImageView rightIcon;
    private TextView centerTitle;
    private ImageView leftIcon;
    private View closeButton;

    private boolean showClose;

    private TitleBarWeb(boolean showClose) {
        this.showClose = showClose;
    }

    public static TitleBarWeb create(boolean showClose) {
        return new TitleBarWeb(showClose);
    }

    @Override
    public int getLayoutId() {
        return R.layout.titlebar_web;
    }

    @Override
    public void bind(Activity context, ViewGroup root, TitleBarConfig config) {
        centerTitle = root.findViewById(R.id.tvCenter);
        rightIcon = root.findViewById(R.id.ivRight);
        leftIcon = root.findViewById(R.id.ivLeft);
        closeButton = root.findViewById(R.id.ivLeftClose);


        // The right icon's visibility is set here from whether an icon id exists, then set again
        // from config.rightVisible further down; that second value is what remains.
        if(config.rightIconRes != 0){
            rightIcon.setImageResource(config.rightIconRes);
            rightIcon.setVisibility(View.VISIBLE);
        }else{
            rightIcon.setVisibility(View.INVISIBLE);
        }

        // GONE rather than INVISIBLE, so a hidden close button takes no space beside the back
        // icon.
        closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);

        rightIcon.setVisibility(config.rightVisible);
        centerTitle.setVisibility(config.centerVisible);
        leftIcon.setVisibility(config.leftVisible);

        centerTitle.setText(config.title);

        if (config.leftIconRes != 0) {
            leftIcon.setImageResource(config.leftIconRes);
        }

        centerTitle.setOnClickListener(v -> {
            if (config.centerVisible != View.VISIBLE) return;
            if (config.centerClickListener != null) {
                config.centerClickListener.onClick(v);
            }
        });

        closeButton.setOnClickListener(v -> {
            // The close button always finishes the activity; it does not consult the config.
            if (context != null) context.finish();
        });

        leftIcon.setOnClickListener(v -> {
            if (config.leftVisible != View.VISIBLE) return;
            if (config.leftClickListener == null) {
                if (context != null) context.finish();
            } else {
                config.leftClickListener.onClick(v);
            }
        });


        // Unlike the center and left handlers, this one does not check rightVisible.
        rightIcon.setOnClickListener(v -> {
            if (config.rightClickListener != null) {
                config.rightClickListener.onClick(v);
            }
        });
    }

    @Override
    public void setTitle(String title) {
        // Before bind the title view is null, and this call does nothing.
        if (centerTitle != null) {
            centerTitle.setText(title);
        }
    }

    @Override
    public void applyConfig(WebTitleBarConfig config) {
        // Overwrites the flag passed to create, so any later showCloseButton follows the new
        // config.
        showClose = config.showClose();
        rightIcon.setVisibility(config.showMoreButton() ? View.VISIBLE : View.INVISIBLE);
        leftIcon.setVisibility(config.showBackButton() ? View.VISIBLE : View.INVISIBLE);
        closeButton.setVisibility(config.showClose() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showCloseButton() {
        // Can only show the button, never hide it, and does nothing if the current flag is false
        // or bind has not run.
        if (closeButton != null && showClose) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

}
