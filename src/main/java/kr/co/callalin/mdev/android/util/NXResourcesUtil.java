/*
 * Uses the theme-aware Resources lookups for colors, color state lists and drawables on API 23
 * (Android M) and later, and the older one-argument forms below that, so callers need only one
 * call for every version.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

public class NXResourcesUtil {

    public static int getColorByResId(Context context, @ColorRes int id){

        // On API 23 and up the context's current theme is passed, so theme attribute references in
        // the resource resolve against it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(id, context.getTheme());
        }

        return context.getResources().getColor(id);
    }

    public static ColorStateList getColorStateListByResId(Context context, @ColorRes int id){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColorStateList(id, context.getTheme());
        }

        return context.getResources().getColorStateList(id);
    }

    public static Drawable getDrawableByResId(Context context, @DrawableRes int id){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getDrawable(id, context.getTheme());
        }

        return context.getResources().getDrawable(id);
    }
}
