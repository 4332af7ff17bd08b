/*
 * Converts dp sizes to pixels for views sized in code.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.util.TypedValue;

public class NXGraphicUtil {

    /**
     * Density-independent pixels to pixels on this screen.
     */
    public static int dipToPix(Context context, int dip) {
        // The cast truncates: 10 dp at density 1.5 gives 15, and 3 dp gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
