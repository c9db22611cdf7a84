/*
 * Converts screen units and the thermal camera's raw temperatures for display. convertTemperature
 * and getTemperatureUnit both ask isFahrenheit, which reads the temperature type from the
 * ExApplication singleton, so a number and its unit symbol always follow the same setting.
 */
package cn.zendetia.artosynuvctest3.util;

import android.content.Context;
import android.util.DisplayMetrics;

import cn.zendetia.artosynuvctest3.activity.base.ExApplication;

/**
 * Screen sizes and the display form of the thermal camera's temperatures.
 */
public class DisplayUtil {

    /**
     * The camera reports temperatures in tenths of a degree Celsius: 365 is 36.5 °C.
     */
    public static final double RAW_PER_DEGREE = 10.0;

    /**
     * Width of the screen in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * dp to pixels, rounded: 3 dp at density 2.0 gives 6 px.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3.3 dp
        // at density 1.5 is 4.95, which gives 5 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * A raw camera temperature in the unit the user chose: Celsius for temperature type 0,
     * otherwise Fahrenheit. 365 gives 36.5, or 97.7 in Fahrenheit.
     */
    public static double convertTemperature(int raw) {
        double celsius = raw / RAW_PER_DEGREE;
        if (isFahrenheit()) {
            return celsius * 1.8 + 32.0;
        }
        return celsius;
    }

    /**
     * "℃" or "℉", matching convertTemperature.
     */
    public static String getTemperatureUnit() {
        return isFahrenheit() ? "\u2109" : "\u2103";
    }

    private static boolean isFahrenheit() {
        ExApplication application = ExApplication.getInstance();
        // Before the application instance exists, this check answers false, so values fall back to
        // Celsius.
        return application != null && application.getTemperatureType() != 0;
    }
}
