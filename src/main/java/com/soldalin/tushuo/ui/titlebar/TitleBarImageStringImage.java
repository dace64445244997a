/*
 * Binds a layout with a left icon, a center title and a right icon, all set from the config.
 * Instances come only from create. Each click handler checks the config's visibility for its slot
 * at click time. Of the three views, only the right icon is stored in a field; the other two are
 * local to bind.
 */
package com.soldalin.tushuo.ui.titlebar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalin.mjuyh.R;

public class TitleBarImageStringImage implements TitleBarStyle{


    private ImageView rightIcon;

    private TitleBarImageStringImage(){

    }

    public static TitleBarImageStringImage create(){
        return new TitleBarImageStringImage();
    }

    @Override
    public int getLayoutId() {
        return R.layout.titlebar_image_string_image;
    }

    @Override
    public void bind(Activity context, ViewGroup root, TitleBarConfig config) {
        TextView centerTitle = root.findViewById(R.id.title_center);
        ImageView leftIcon = root.findViewById(R.id.title_left);
        rightIcon = root.findViewById(R.id.title_right);


        centerTitle.setVisibility(config.centerVisible);
        rightIcon.setVisibility(config.rightVisible);
        leftIcon.setVisibility(config.leftVisible);

        centerTitle.setText(config.title);

        // A zero id keeps the layout's own images for both icons.
        if (config.leftIconRes != 0) {
            leftIcon.setImageResource(config.leftIconRes);
        }

        if(config.rightIconRes != 0){
            rightIcon.setImageResource(config.rightIconRes);
        }


        centerTitle.setOnClickListener(v -> {
            if (config.centerVisible != View.VISIBLE) return;
            if (config.centerClickListener != null) {
                config.centerClickListener.onClick(v);
            }
        });

        // The back icon finishes the activity unless a left listener is set, in which case the
        // listener runs instead and the activity stays open.
        leftIcon.setOnClickListener(v -> {
            if (config.leftVisible != View.VISIBLE) return;
            if (config.leftClickListener == null) {
                if (context != null) context.finish();
            } else {
                config.leftClickListener.onClick(v);
            }
        });

        // The right icon does nothing when no right listener is set.
        rightIcon.setOnClickListener(v -> {
            if (config.rightVisible != View.VISIBLE) return;
            if (config.rightClickListener != null) {
                config.rightClickListener.onClick(v);
            }
        });
    }

}
