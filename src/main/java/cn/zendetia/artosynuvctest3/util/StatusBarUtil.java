/*
 * Changes the status bar background and icon tone for an activity's window across platform levels
 * and vendor builds. setStatusBarColor uses the native status bar color on Lollipop and later. On
 * KitKat it makes the bar translucent and places its own colored view under it, reusing that view
 * on later calls. The two vendor methods switch on dark icons through reflection and report
 * success as a boolean, returning false when the needed class, field or method is absent.
 */
package cn.zendetia.artosynuvctest3.util;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarUtil {
    /**
     * Set the status bar to a specific color.
     *
     * @param activity The Activity whose status bar should be colored.
     * @param color    The new color of the status bar.
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        // On API 21+, translucency must be cleared and the window must draw the bar background, or
        // Window.setStatusBarColor has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(toOpaqueColor(color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            int count = decorView.getChildCount();
            // Only the last decor child is checked, so an earlier StatusBarView is found and
            // recolored only if nothing was added after it.
            if (count > 0 && decorView.getChildAt(count - 1) instanceof StatusBarView) {
                decorView.getChildAt(count - 1).setBackgroundColor(toOpaqueColor(color));
            } else {
                StatusBarView statusView = new StatusBarView(activity);
                // The height comes from the platform dimension resource, so the drawn bar matches
                // the real bar on each device.
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                statusView.setLayoutParams(params);
                statusView.setBackgroundColor(toOpaqueColor(color));
                decorView.addView(statusView);
            }
            // The first child of the content frame is padded for system windows so the layout
            // starts below the translucent bar. setContentView must have run before this call.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * MIUI设置状态栏文字颜色及图标为深色
     */
    public static boolean setMiuiStatusBarDark(Window window) {
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkMode = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Passing the flag as both value and mask turns that bit on and leaves the other
                // extra flags unchanged.
                setExtraFlags.invoke(window, darkMode, darkMode);
                return true;
            } catch (Exception e) {
            }
        }
        // Reached for a null window or any reflection failure, such as on a build that lacks this
        // class.
        return false;
    }

    /**
     * 魅族设置状态栏图标为深色
     *
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuStatusBarDark(Window window) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // The dark-icon bit is ORed into the existing vendor flags, so bits already set
                // stay set when setAttributes applies the copy.
                value |= bit;
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Calculate an opaque version of a color.
     *
     * @param color Any {@link ColorInt}
     * @return {@code color}, but fully opaque.
     */
    private static int toOpaqueColor(@ColorInt int color) {
        // Each channel is multiplied by 1.0 and rounded, which leaves it unchanged, and alpha is
        // forced to 0xff. For example, 0x80336699 keeps blue 0x99 (153 * 1.0 + 0.5 truncates to
        // 153) and becomes 0xff336699.
        return (int) ((color & 0xff) * 1.0F + 0.5)
                | ((int) ((color >> 16 & 0xff) * 1.0F + 0.5) << 16 | 0xff000000 | (int) ((color >> 8 & 0xff) * 1.0F + 0.5) << 8);
    }
}
