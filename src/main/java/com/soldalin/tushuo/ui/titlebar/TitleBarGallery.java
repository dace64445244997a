/*
 * Binds the gallery title bar: a clickable center block holding the title text and an arrow, a
 * left icon and a right text. It has a public constructor and offers methods that update the bar
 * after binding. setRightText, setRightClickListener, setTitle and rotateArrow work on views that
 * bind stores, so they must be called after bind. A left click with no listener set finishes the
 * activity.
 */
package com.soldalin.tushuo.ui.titlebar;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.mjuyh.R;

public class TitleBarGallery implements TitleBarStyle{

    private TextView titleText;
    private LinearLayout centerLayout;
    private TextView rightText;
    private ImageView typeArrow;

    @Override
    public int getLayoutId() {
        return R.layout.titlebar_gallery;
    }

    @Override
    public void bind(Activity context, ViewGroup root, TitleBarConfig config) {

        centerLayout = root.findViewById(R.id.title_center);
        titleText = root.findViewById(R.id.tvTitle);
        rightText = root.findViewById(R.id.tvRight);
        ImageView leftIcon = root.findViewById(R.id.title_left);
        typeArrow = root.findViewById(R.id.ivTypeRight);


        centerLayout.setVisibility(config.centerVisible);
        leftIcon.setVisibility(config.leftVisible);
        rightText.setVisibility(config.rightVisible);

        titleText.setText(config.title);
        rightText.setText(config.rightText);

        if (config.leftIconRes != 0) {
            leftIcon.setImageResource(config.leftIconRes);
        }


        // Unlike the left icon, this handler does not check centerVisible before it calls the
        // listener.
        centerLayout.setOnClickListener(v -> {
            if(config.centerClickListener != null){
                config.centerClickListener.onClick(v);
            }
        });

        leftIcon.setOnClickListener(v -> {
            if(config.leftVisible != View.VISIBLE) return;
            // With no left listener, the back icon finishes the host activity; a null activity
            // makes the click do nothing.
            if(config.leftClickListener == null){
                if(context != null) context.finish();
            }else{
                config.leftClickListener.onClick(v);
            }
        });
    }

    public LinearLayout getCenterLayout() {
        return centerLayout;
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        // Replaces any handler already on the right text. bind attaches no click handler to it and
        // does not read config.rightClickListener.
        rightText.setOnClickListener(v-> {
            if(listener != null){
                listener.onClick(v);
            }
        });
    }

    public void setTitle(String title,boolean edit) {
        // edit chooses whether the right text shows. The center block is forced visible whatever
        // the config's centerVisible was.
        rightText.setVisibility(edit?View.VISIBLE:View.INVISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    public void rotateArrow(boolean down) {
        // down=true animates 0→180 degrees and down=false animates 180→0, each over 150 ms. The
        // animation always starts from these fixed angles.
        float start = down ? 0 : 180;
        float end = down ? 180: 0;
        ObjectAnimator.ofFloat(typeArrow, "rotation",start,end)
                .setDuration(150)
                .start();

    }
}
