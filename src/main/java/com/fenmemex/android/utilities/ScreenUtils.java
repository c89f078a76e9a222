package com.fenmemex.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenUtils {

    /**
     * Full width of the display in pixels, system bars included.
     */
    public static int getScreenWidth(Activity activity) {
        return getRealMetrics(activity).widthPixels;
    }

    /**
     * A tablet is a configuration whose smallest width is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The physical diagonal comes from the pixel size and the real dots per inch on each axis.
     * Example: 1200 x 1920 px at 213 dpi is about 10.6 inches.
     */
    public static boolean isTabletMoreThan7Inch(Activity activity) {
        DisplayMetrics metrics = getRealMetrics(activity);
        double widthInches = metrics.widthPixels / (double) metrics.xdpi;
        double heightInches = metrics.heightPixels / (double) metrics.ydpi;
        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        return isTablet(activity) && diagonalInches >= 7.0;
    }

    /**
     * Rounded to the nearest pixel. Example: 8 dp at density 2.75 gives 22 px.
     */
    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    private static DisplayMetrics getRealMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
