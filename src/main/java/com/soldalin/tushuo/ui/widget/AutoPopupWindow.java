package com.soldalin.tushuo.ui.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window that adapts a MATCH_PARENT height to its anchor: from Android 7.0 such a window
 * would cover the anchor too, so it is given the height from the anchor's bottom to the screen's.
 */
public class AutoPopupWindow extends PopupWindow {
    private final boolean fillHeight;

    public AutoPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        fillHeight = height == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (fillHeight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom - yoff);
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
