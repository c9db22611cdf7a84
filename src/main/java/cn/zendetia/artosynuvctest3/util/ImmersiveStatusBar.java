/*
 * Colors an activity's status bar, then asks for dark status bar icons through the platform flag
 * and then through the two vendor hooks in StatusBarUtil.
 */
package cn.zendetia.artosynuvctest3.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;

@SuppressLint("NewApi")
public final class ImmersiveStatusBar {

    private static final int WHITE_COLOR = Color.parseColor("#ffffffff");

    public static void applyImmersive(Activity activity, int color) {
        StatusBarUtil.setStatusBarColor(activity, color);
        // setSystemUiVisibility replaces the whole flag set, so any visibility flags set earlier
        // on the decor view are cleared by this call.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
        StatusBarUtil.setMiuiStatusBarDark(activity.getWindow());
        StatusBarUtil.setMeizuStatusBarDark(activity.getWindow());
    }
}
