/*
 * Estimates how many columns of a given pixel width fit across the screen width minus the padding,
 * rounding to the nearest whole number; for example, (1080 − 40) / 300 = 3.47, which gives 3.
 */
package com.galveto.birthdaycalendar.utils.ui;

import android.content.Context;
import android.util.DisplayMetrics;

public class RecycleViewUtils {

    public static int calculateNoOfColumns(Context context, float pixels, float paddingLeft, float paddingRight) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float width = displayMetrics.widthPixels - paddingLeft - paddingRight;
        return (int) (width / pixels + 0.5);
    }
}
