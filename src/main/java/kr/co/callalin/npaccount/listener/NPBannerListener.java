/*
 * Three callbacks for a promotion banner dialog, matching NPEndingBannerListener without onExit;
 * onBannerClick also gets the Activity.
 */
package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Told how a promotion banner dialog ends: a failure, a close, or a banner click with its landing
 * information.
 */
public interface NPBannerListener {
    void onFailed(NXToyResult result);

    void onDismissBanner();

    void onBannerClick(Activity activity, String landInfo);
}
