/*
 * Builds the root view an activity shows by wrapping its content view and an optional title bar
 * view in one of several inflated frames, chosen by the TitleBarConfig style. createLayout first
 * checks whether the window uses a translucent status bar on KitKat or later. If not, no status
 * bar space is added and only the toolbar is wrapped. Otherwise a plain View sized to the system
 * status bar height and colored by createStatusBarView is inserted above or behind the title bar.
 * setupToolbar and createToolbarLayout place the title bar view inside the frame's toolbar, and
 * getStatusBarHeight caches that height in a static field shared by every call.
 */
package com.soldalin.tushuo.ui.base;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.util.StatusBarUtils;
import com.soldalin.tushuo.ui.widget.AutoToolbar;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * 布局工厂
 */
public class BaseLayoutFactory
{

    /**
     * Pixel height of the system status bar, cached after the first successful lookup; 0 means not
     * yet resolved, so the lookup runs again on the next call.
     */
    private static int statusBarHeight = 0;

    /**
     * Returns the view to install as the activity content: contentView itself, a new wrapper
     * around it, or null when contentView is null and nothing wraps it. The translucent check
     * comes first because a status bar strip is only needed when the window draws under the status
     * bar.
     */
    public static View createLayout(BaseAutoLayoutActivity baseActivity, View contentView, View titleBarView, TitleBarConfig config, int background)
    {
        //不支持透明栏
        if (!baseActivity.isWindowTranslucentStatus() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // Without a title bar view, the content is returned untouched whatever the style.
            if (titleBarView != null)
            {
                // BELOW_TITLE_BAR stacks the toolbar above the content, and every other style
                // overlays the toolbar on the content inside a relative frame.
                if (config.getStyle() == TitleBarConfig.TitleBarStyle.BELOW_TITLE_BAR)
                {
                    contentView = createToolbarLayout(baseActivity, titleBarView, contentView, background);
                } else
                {
                    AutoRelativeLayout layout = (AutoRelativeLayout) LayoutInflater.from(baseActivity).inflate(R.layout.activity_base_titlebar_no_statebar, null);
                    setupToolbar(titleBarView, background, layout);
                    if (contentView != null)
                    {
                        // Index 0 makes the content the first child of the relative frame, so the
                        // toolbar inflated with the frame is drawn over it.
                        layout.addView(contentView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    contentView = layout;
                }
            }
            return contentView;
        }

        if (titleBarView == null) //空标题栏
        {
            TitleBarConfig.TitleBarStyle style = config.getStyle();
            // Every style except FULLSCREEN reserves a status-bar-high strip above the content so
            // it does not slide under the translucent bar; FULLSCREEN lets the content reach the
            // top edge.
            if (style != TitleBarConfig.TitleBarStyle.FULLSCREEN)
            {
                //显示沉浸式状态栏
                //创建整个布局,并把所有View添加到Layout布局中
                AutoLinearLayout linearLayout = new AutoLinearLayout(baseActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The strip height comes from getStatusBarHeight; if the platform dimension cannot
                // be found, the height is 0 and the strip collapses.
                linearLayout.addView(createStatusBarView(baseActivity, config), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(baseActivity)));
                if (contentView != null)
                {
                    linearLayout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                contentView = linearLayout;

            } else
            {
                int transColor = baseActivity.getResources().getColor(android.R.color.transparent);
                // config.getColor() is a color resource id, so it must name an existing color
                // resource, otherwise Resources.getColor throws.
                int color = baseActivity.getResources().getColor(config.getColor());
                //设置黑色状态栏
                StatusBarUtils.setDarkStatusBar(baseActivity, color != transColor);
            }

        } else //透明栏添加View
        {
            //创建整个布局,并把所有View添加到Layout布局中
            contentView = createTitleBarLayout(baseActivity, contentView, titleBarView, config, background);
        }

        return contentView;
    }


    /**
     * 创建标题栏布局
     */
    private static View createTitleBarLayout(BaseAutoLayoutActivity baseActivity, View contentView, View titleBarView, TitleBarConfig config, int background)
    {
        ViewGroup layout;
        // In FULLSCREEN the content goes in at index 0, beneath the inflated title block, and the
        // status strip becomes the first child of llTitle, so the title starts below the system
        // bar while the content fills the whole frame.
        if (config.getStyle() == TitleBarConfig.TitleBarStyle.FULLSCREEN) //全屏显示标题栏
        {
            AutoRelativeLayout fullscreenLayout = (AutoRelativeLayout) LayoutInflater.from(baseActivity).inflate(R.layout.activity_base_titlebar_fullscreen, null);
            if (contentView != null)
            {
                fullscreenLayout.addView(contentView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            LinearLayout titleLayout = fullscreenLayout.findViewById(R.id.llTitle);
            //添加状态栏
            titleLayout.addView(createStatusBarView(baseActivity, config), 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(baseActivity)));
            layout = fullscreenLayout;
            setupToolbar(titleBarView, background, fullscreenLayout);

        } else if (config.getStyle() == TitleBarConfig.TitleBarStyle.NULL) //无标题栏
        {
            AutoLinearLayout nullStyleLayout = (AutoLinearLayout) LayoutInflater.from(baseActivity).inflate(R.layout.activity_base_titlebar_null, null);
            if (contentView != null)
            {
                // Adding at index 1 requires the inflated layout to already hold at least one
                // child; addView throws for an index past the child count.
                nullStyleLayout.addView(contentView, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            layout = nullStyleLayout;
            setupToolbar(titleBarView, background, nullStyleLayout);

        } else if (config.getStyle() == TitleBarConfig.TitleBarStyle.BELOW_STATE_BAR) //在状态栏下面的标题栏
        {
            RelativeLayout belowStateBarLayout = (RelativeLayout) LayoutInflater.from(baseActivity).inflate(R.layout.activity_base_titlebar_below_statebar, null);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The BELOW rule anchors the content under llStateBar, which receives the status strip
            // below, so the content starts after the strip and anything else llStateBar holds.
            contentParams.addRule(RelativeLayout.BELOW, R.id.llStateBar);
            if (contentView != null)
            {
                belowStateBarLayout.addView(contentView, 1, contentParams);
            }
            ViewGroup stateLayout = belowStateBarLayout.findViewById(R.id.llStateBar);
            //添加状态栏
            stateLayout.addView(createStatusBarView(baseActivity, config), 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(baseActivity)));
            layout = belowStateBarLayout;
            setupToolbar(titleBarView, background, belowStateBarLayout);

        } else // 默认样式(TitleBarConfig.TitleBarStyle.BELOW_TITLE_BAR)
        {
            //创建LinearLay作为整体的根view
            layout = createToolbarLayout(baseActivity, titleBarView, contentView, background);
            // The cast holds because createToolbarLayout returns a LinearLayout; inserting at
            // index 0 gives the order status strip, inflated children including the toolbar, then
            // content.
            LinearLayout linearLayout = (LinearLayout) layout;
            //需要添加状态栏View
            linearLayout.addView(createStatusBarView(baseActivity, config), 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(baseActivity)));
        }

        return layout;
    }


    //创建状态栏View
    private static View createStatusBarView(BaseAutoLayoutActivity baseActivity, TitleBarConfig config)
    {
        View view = new View(baseActivity);
        // The fixed id lets other code find the strip with findViewById; each call creates a new
        // view carrying the same id, one per built layout.
        view.setId(R.id.statusBarId);
        int whiteColor = baseActivity.getResources().getColor(android.R.color.white);
        int transColor = baseActivity.getResources().getColor(android.R.color.transparent);
        int color = baseActivity.getResources().getColor(config.getColor());
        // Only white and transparent get special handling: setDarkStatusBar receives true for
        // transparent and false for white.
        if (color == whiteColor || color == transColor)
        {
            //白色或透明状态栏: 能设置深色状态栏时直接使用该颜色,否则使用黑色
            if (StatusBarUtils.setDarkStatusBar(baseActivity, color == transColor))
            {
                view.setBackgroundColor(color);
            } else
            {
                view.setBackgroundColor(baseActivity.getResources().getColor(android.R.color.black));
            }
        } else
        {
            //其他情况,不用特殊处理,直接写入color
            view.setBackgroundColor(color);
        }
        return view;
    }


    /**
     * Looks up R.id.toolbar in the given frame, so every layout passed here must contain it. A
     * background of 0 keeps the toolbar's background from the layout; any other value is applied
     * as a resource id. The title bar view is added last and fills the toolbar.
     */
    private static void setupToolbar(View titleBarView, int background, ViewGroup layout)
    {
        AutoToolbar toolbar = layout.findViewById(R.id.toolbar);
        if (background != 0)
        {
            toolbar.setBackgroundResource(background);
        }
        toolbar.addView(titleBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Resolves the platform dimension status_bar_height by name. An identifier of 0 means the
     * platform does not define it; the method then returns 0 without caching, so later calls
     * retry. Once a positive height is stored, every call returns it without touching resources.
     */
    public static int getStatusBarHeight(Context context)
    {
        if (statusBarHeight > 0)
        {
            return statusBarHeight;
        }

        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }


    /**
     * Inflates activity_base, whose root must be a LinearLayout holding a Toolbar with id toolbar,
     * fills that toolbar with the title bar view and appends the content after the inflated
     * children. It is used alone for the non-translucent BELOW_TITLE_BAR case and, with a status
     * strip prepended, for the translucent default case.
     */
    private static LinearLayout createToolbarLayout(BaseAutoLayoutActivity baseActivity, View titleBarView, View contentView, int background)
    {
        //创建LinearLay作为整体的根view
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(baseActivity).inflate(R.layout.activity_base, null);
        Toolbar toolbar = linearLayout.findViewById(R.id.toolbar);
        if (background != 0)
        {
            toolbar.setBackgroundResource(background);
        }
        toolbar.addView(titleBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //把所有view装进layout里面
        if (contentView != null)
        {
            //添加子视图
            linearLayout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return linearLayout;
    }

}
