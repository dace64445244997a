/*
 * Builds a PopupWindow from a layout resource or a ready view and shows it under an anchor,
 * optionally dimming the host activity. PopupBuilder writes the private config fields, then
 * build() runs createPopup, which inflates and scales the content, picks sizes, applies
 * configureWindow and keeps the window. Both show methods do nothing until a window exists.
 * Dimming is applied in onBeforeShow before each show and undone by the dismiss listener installed
 * in configureWindow, both only when dimAmount is nonzero.
 */
package com.soldalin.tushuo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.soldalin.tushuo.ui.widget.AutoPopupWindow;

/**
 * PopupWindow 弹出助手类
 */
public class PopupHelper {
    private Context context;
    private PopupWindow popupWindow;

    // 弹窗尺寸相关
    private int width;
    /**
     * A width or height of 0 means unset; only when both are nonzero are they passed to the window
     * as fixed sizes, otherwise createPopup uses layout-param sizes and afterwards stores the
     * measured content size in these fields.
     */
    private int height;
    /**
     * Only used in the unsized case, where it picks MATCH_PARENT instead of WRAP_CONTENT for the
     * width.
     */
    private boolean fullWidth;
    /**
     * Selects AutoPopupWindow over a plain PopupWindow, and in the unsized case also makes the
     * height MATCH_PARENT.
     */
    private boolean autoAdjust;

    private boolean focusable = true;

    // 外部点击是否可取消
    private boolean outsideTouchable = true;

    /**
     * -1 marks no layout resource; a resource is only inflated when contentView is still null at
     * build time, and setting a content view resets this to -1.
     */
    private int layoutRes = -1;
    private View contentView;
    /**
     * -1 keeps the window's own animation; any other value is passed to setAnimationStyle.
     */
    private int animationStyle = -1;

    /** 背景透明度 */
    public float dimAmount;

    // Popup window config
    private boolean clippingEnabled = true;
    private boolean ignoreCheekPress = false;
    /**
     * -1 leaves the window's default mode untouched; softInputMode follows the same rule.
     */
    private int inputMethodMode = -1;
    private int softInputMode = -1;

    // listener
    private PopupWindow.OnDismissListener dismissListener;
    /**
     * Installed as a touch interceptor only when non-null.
     */
    private View.OnTouchListener touchListener;
    private boolean touchable = true;
    private ShowCallback showCallback;

    public interface ShowCallback {
        void onBeforeShow();
    }

    private PopupHelper(Context context) {
        this.context = context;
    }

    /**
     * 显示弹窗（指定位置）
     */
    public PopupHelper showAsDropDown(View anchor, int xoff, int yoff) {
        // Without a built window the show is skipped, and the helper is still returned for
        // chaining.
        if (popupWindow != null) {
            onBeforeShow();
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
        return this;
    }

    /**
     * 显示弹窗（默认位置）
     */
    public PopupHelper showAsDropDown(View anchor) {
        if (popupWindow != null) {
            onBeforeShow();
            popupWindow.showAsDropDown(anchor);
        }
        return this;
    }

    /**
     * 通用（统一）显示前的动作
     */
    private void onBeforeShow() {
        // 0 means no dimming; any other value becomes the activity window alpha, e.g. 0.5f halves
        // it until the dismiss listener sets it back to 1.
        if (dimAmount != 0) {
            setBackgroundAlpha(dimAmount);
        }
        if (showCallback != null) {
            showCallback.onBeforeShow();
        }
    }

    /**
     * 设置一些配置到PopupWindow
     */
    private void configureWindow(PopupWindow popWindow) {
        popWindow.setClippingEnabled(clippingEnabled);
        if (ignoreCheekPress) {
            popWindow.setIgnoreCheekPress();
        }
        if (inputMethodMode != -1) {
            popWindow.setInputMethodMode(inputMethodMode);
        }
        if (softInputMode != -1) {
            popWindow.setSoftInputMode(softInputMode);
        }
        // This replaces any dismiss listener on the window, so callers must pass theirs through
        // dismissListener; it is read when the window closes, after the alpha is restored.
        popWindow.setOnDismissListener(() -> {
            if (dimAmount != 0) {
                setBackgroundAlpha(1.f);
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        if (touchListener != null) {
            popWindow.setTouchInterceptor(touchListener);
        }
        popWindow.setTouchable(touchable);
    }

    /**
     * 创建弹窗
     */
    private PopupWindow createPopup() {
        if (contentView == null) {
            // A view given through the builder takes priority; a layout resource is inflated
            // without a parent.
            contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        }
        // 自适应
        com.zhy.autolayout.utils.AutoUtils.auto(contentView);
        // size
        if (width != 0 && height != 0) {
            // Fixed-size branch: both dimensions are known, so only the window class depends on
            // autoAdjust.
            if (autoAdjust) {
                popupWindow = new AutoPopupWindow(contentView, width, height);
            } else {
                popupWindow = new PopupWindow(contentView, width, height);
            }
        } else {
            // Example: fullWidth true and autoAdjust false give MATCH_PARENT width and
            // WRAP_CONTENT height on a plain PopupWindow.
            int realWidth = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            int realHeight = autoAdjust ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (autoAdjust) {
                popupWindow = new AutoPopupWindow(contentView, realWidth, realHeight);
            } else {
                popupWindow = new PopupWindow(contentView, realWidth, realHeight);
            }
        }
        // animation style
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        // config
        configureWindow(popupWindow);
        // 获取焦点
        popupWindow.setFocusable(focusable);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(outsideTouchable);

        // 默认高度以内容
        if (width == 0 || height == 0) {
            // Measuring with UNSPECIFIED stores the content's natural size in width and height; if
            // both come out nonzero, a later build takes the fixed-size branch with those values.
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = popupWindow.getContentView().getMeasuredWidth();
            height = popupWindow.getContentView().getMeasuredHeight();
        }
        // Applies the settings made after the window was constructed.
        popupWindow.update();

        return popupWindow;
    }

    /**
     * 设置背景透明度
     */
    private void setBackgroundAlpha(float bgAlpha) {
        // Dimming requires the context to be an Activity; any other Context fails this cast.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    public void dismiss(){
        // Does nothing if the window was never built or is already hidden.
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Each builder owns one helper and writes its fields directly. Size, content and window flags
     * take effect when build() runs, while the dismiss listener and show callback are read only
     * when they fire, so those two can still be changed afterwards.
     */
    public static class PopupBuilder {
        private PopupHelper popup;

        public PopupBuilder(Context context) {
            popup = new PopupHelper(context);
        }

        public PopupBuilder setFocusable(boolean focusable) {
            popup.focusable = focusable;
            return this;
        }

        /**
         * 设置全宽
         */
        public PopupBuilder setFullWidth(boolean fullWidth) {
            popup.fullWidth = fullWidth;
            return this;
        }

        /**
         * 自适应
         */
        public PopupBuilder setAutoAdjust(boolean autoAdjust) {
            popup.autoAdjust = autoAdjust;
            return this;
        }

        /**
         * Replaces any layout resource and sets both sizing flags in one call.
         */
        public PopupBuilder setContentViewWithFlags(View contentView, boolean fullWidth, boolean autoAdjust) {
            popup.contentView = contentView;
            popup.layoutRes = -1;

            setFullWidth(fullWidth);
            setAutoAdjust(autoAdjust);
            return this;
        }

        public PopupBuilder setContentView(View contentView) {
            popup.contentView = contentView;
            popup.layoutRes = -1;
            return this;
        }

        public PopupBuilder setOutsideTouchable(boolean outsideTouchable) {
            popup.outsideTouchable = outsideTouchable;
            return this;
        }

        public PopupBuilder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            popup.dismissListener = listener;
            return this;
        }

        public PopupBuilder setShowCallback(ShowCallback showCallback) {
            popup.showCallback = showCallback;
            return this;
        }

        public PopupHelper build() {
            popup.createPopup();
            return popup;
        }

    }
}
