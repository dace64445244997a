/*
 * Resizes an activity's content view to follow the window's visible area, so a soft keyboard
 * shrinks the layout instead of covering it. assist builds an instance whose constructor hooks a
 * global-layout listener on the first child of android.R.id.content, and that listener keeps the
 * instance alive. On each layout pass adjustContentHeight reads computeVisibleHeight and sets the
 * view height to the visible height plus the status-bar height.
 */
package com.soldalin.tushuo.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

// 布局变化时（如软键盘弹出/收起），按窗口可见区域调整内容视图的高度
public class KeyboardAdjuster {
    /**
     * Starts at 0, so the first layout pass applies a height unless the visible height is also 0.
     */
    private int lastVisibleHeight;

    private View contentView;

    private FrameLayout.LayoutParams contentLayoutParams;

    private int offsetHeight = -1;

    public static void assist(Activity activity) {
        new KeyboardAdjuster(activity);
    }

    private KeyboardAdjuster(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        offsetHeight = com.zhy.autolayout.utils.ScreenUtils.getStatusBarHeight(activity);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int visibleHeight = computeVisibleHeight();
        int fullHeight = com.zhy.autolayout.config.AutoLayoutConifg.getInstance().getScreenHeight();
        // Example with a 1920 screen height and a 60 status bar: with the keyboard up, visible
        // 1040 gives a height of 1100. With the keyboard down, visible 1860 adds up to 1920, so
        // the full height is used.
        if (visibleHeight != lastVisibleHeight) {
            if (offsetHeight + visibleHeight != fullHeight) {
                contentLayoutParams.height = offsetHeight + visibleHeight;
            } else {
                contentLayoutParams.height = fullHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.bottom - rect.top;
        int fullHeight = com.zhy.autolayout.config.AutoLayoutConifg.getInstance().getScreenHeight();
        // When the frame spans the whole screen height, the status-bar offset is subtracted so the
        // later sum does not exceed the screen height.
        if (visibleHeight == fullHeight) {
            visibleHeight = visibleHeight - offsetHeight;
        }
        return visibleHeight;
    }
}
