/*
 * Switches status-bar icons between dark and light. Two vendor mechanisms reached by reflection
 * are tried before the standard Android 6.0 system-UI flags. applyDarkStatusBar tries them in
 * order, stops at the first that succeeds and returns a code for the path used; setDarkStatusBar
 * reduces that code to a boolean. In applyDarkStatusBar, dark means a dark bar, so it passes !dark
 * to the helpers, whose dark means dark icons.
 */
package com.soldalin.tushuo.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 设置状态栏图标深浅色（MIUI、Flyme 及 Android 6.0 以上）
 */

public class StatusBarUtils {

    public static boolean setDarkStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 仅仅在 Android 4.4之后支持
            if (applyDarkStatusBar(activity, dark) != 0) {
                return true;
            }
        }
        return false;
    }

    // 返回 1: MIUI，2: Flyme，3: Android 6.0 以上系统方式，0: 未设置
    public static int applyDarkStatusBar(Activity activity, boolean dark) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 仅仅在 Android 4.4之后支持
            // A successful vendor path skips the Android 6.0 branch, so those window flags are set
            // only when both reflective calls fail.
            if (setMiuiDarkIcon(activity.getWindow(), !dark)) {
                result = 1;
            } else if (setMeizuDarkIcon(activity.getWindow(), !dark)) {
                result = 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = activity.getWindow();
                // With dark false (a light bar), the window draws its own bar background with dark
                // icons and lets content extend under the bar. With dark true, the bar is
                // translucent and low-profile mode is set, which clears the light-icon flag.
                if (!dark) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // 深色图标，布局延伸到状态栏下
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
                result = 3;
            }

        }
        return result;
    }

    /**
     * 通过魅族的 meizuFlags 设置状态栏图标颜色
     * @param window
     * @param dark 为 true 时使用深色图标
     * @return 是否设置成功
     */
    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        boolean result = true;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The constant is a static field read with getInt(null), while meizuFlags is read
                // from this window's own params instance.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Changing the field alone has no effect; setAttributes pushes the changed params
                // back to the window.
                window.setAttributes(lp);
            } catch (Exception e) {
                // A missing field or an access failure returns false, and applyDarkStatusBar then
                // tries the next path.
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 通过 MIUI 的 setExtraFlags 设置状态栏图标颜色
     * @param window
     * @param dark 为 true 时使用深色图标
     * @return 是否设置成功
     */
    public static boolean setMiuiDarkIcon(Window window, boolean dark) {
        boolean result = true;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // getInt ignores its argument for a static field, so the class object passed here
                // only fills the parameter.
                int darkFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask: value darkFlag with mask darkFlag sets
                // the bit, and value 0 with the same mask clears it.
                if (dark) {
                    //状态栏黑色字体
                    setExtraFlags.invoke(window, darkFlag, darkFlag);
                } else {
                    //清除黑色字体
                    setExtraFlags.invoke(window, 0, darkFlag);
                }
            } catch (Exception e) {
                // Returns false only when the reflective lookup or call fails. The system-UI step
                // below has its own catch and never changes the result.
                return false;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (dark) {
                        //深色图标，布局延伸到状态栏下
                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        //清除黑色字体
                        window.getDecorView().setSystemUiVisibility(0);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            result = false;
        }
        return result;
    }

}
