/*
 * Contract for a title bar style: getLayoutId names the layout to inflate, and bind fills that
 * inflated root from a TitleBarConfig.
 */
package com.soldalin.tushuo.ui.titlebar;

import android.app.Activity;
import android.view.ViewGroup;

public interface TitleBarStyle {
    int getLayoutId();
    void bind(Activity context, ViewGroup root, TitleBarConfig config);
}
