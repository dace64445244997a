// Stand-in for AutoLayout (com.zhy.autolayout, not served by any registry): scales a view's own
// sizes, given in px of the 750x1334 design, to this screen: horizontal values by screen width /
// design width, vertical values and text by screen height / design height. Each view is scaled
// once; calling again on it changes nothing.
package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AutoUtils {

    private static final Set<View> SIZED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private static final Set<View> SCALED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /** Size, padding, margins and (for a TextView) text size. */
    public static void auto(View view) {
        autoSize(view);
        if (!SCALED.add(view)) {
            return;
        }
        view.setPadding(scaleWidth(view.getPaddingLeft()), scaleHeight(view.getPaddingTop()),
                scaleWidth(view.getPaddingRight()), scaleHeight(view.getPaddingBottom()));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) lp;
            margins.leftMargin = scaleWidth(margins.leftMargin);
            margins.topMargin = scaleHeight(margins.topMargin);
            margins.rightMargin = scaleWidth(margins.rightMargin);
            margins.bottomMargin = scaleHeight(margins.bottomMargin);
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight((int) textView.getTextSize()));
        }
    }

    /** Width and height of the layout params, when they are fixed sizes (not match/wrap). */
    public static void autoSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || !SIZED.add(view)) {
            return;
        }
        if (lp.width > 0) {
            lp.width = scaleWidth(lp.width);
        }
        if (lp.height > 0) {
            lp.height = scaleHeight(lp.height);
        }
    }

    public static int scaleWidth(int designPx) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return Math.round(designPx * (float) config.getScreenWidth() / config.getDesignWidth());
    }

    public static int scaleHeight(int designPx) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return Math.round(designPx * (float) config.getScreenHeight() / config.getDesignHeight());
    }
}
