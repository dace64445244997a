/*
 * Inflates the configured style's layout and lets the style bind it. show stores the config and
 * inflates only when a style is set. The inflated view is not attached to titleRoot, so the caller
 * must add getView() to the hierarchy. If no style is set, getView keeps its previous value, which
 * is null before the first inflation.
 */
package com.soldalin.tushuo.ui.titlebar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class TitleBarInflater {

    private TitleBarConfig config;
    private ViewGroup view;

    public void show(Activity context, ViewGroup titleRoot, TitleBarConfig config){
        this.config = config;
        if(config.style != null){
            inflate(context, titleRoot);
        }
    }


    private void inflate(Activity context, ViewGroup titleRoot){
        // Passing titleRoot with attachToRoot false gives the new view layout params from the
        // parent without adding it to the parent.
        view = (ViewGroup) LayoutInflater.from(context).inflate(config.style.getLayoutId(), titleRoot, false);

        // 标题栏绑定样式
        config.style.bind(context, view, config);
    }
    public ViewGroup getView() {
        return view;
    }
}
