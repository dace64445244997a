/*
 * Binds the found-page layout, which has a centered title and a right icon. Instances come only
 * from create. bind keeps the two views in fields so the getters can return them afterwards;
 * before bind the getters return null.
 */
package com.soldalin.tushuo.ui.titlebar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalin.mjuyh.R;

/**
 * 中间有一个标题，右边有图标
 */
public class TitleBarFound implements TitleBarStyle{


    private ImageView rightIcon;
    private TextView centerTitle;

    private TitleBarFound(){

    }

    public static TitleBarFound create(){
        return new TitleBarFound();
    }

    @Override
    public int getLayoutId() {
        return R.layout.titlebar_found;
    }

    @Override
    public void bind(Activity context, ViewGroup root, TitleBarConfig config) {
        centerTitle = root.findViewById(R.id.title_center);
        rightIcon = root.findViewById(R.id.title_right);


        centerTitle.setVisibility(config.centerVisible);
        rightIcon.setVisibility(config.rightVisible);

        centerTitle.setText(config.title);

        // A zero id keeps whatever image the layout defines.
        if(config.rightIconRes != 0){
            rightIcon.setImageResource(config.rightIconRes);
        }


        // The handler reads the config at click time, so a slot whose config visibility is no
        // longer VISIBLE ignores clicks, and a listener set after bind is still used.
        centerTitle.setOnClickListener(v -> {
            if(config.centerVisible != View.VISIBLE) return;
            if(config.centerClickListener != null){
                config.centerClickListener.onClick(v);
            }
        });

        rightIcon.setOnClickListener(v -> {
            if(config.rightVisible != View.VISIBLE) return;
            if(config.rightClickListener != null){
                config.rightClickListener.onClick(v);
            }
        });
    }


    public View getRightIcon() {
        return rightIcon;
    }

    public View getCenterTitle() {
        return centerTitle;
    }
}
