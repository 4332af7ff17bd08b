/*
 * Four callbacks: onExit and onBannerClick also receive the Activity, onFailed receives the
 * failing result, and onDismissBanner receives nothing.
 */
package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Told how the ending banner ends: a failure, quitting the game, a close, or a banner click with
 * its landing information.
 */
public interface NPEndingBannerListener {
    void onFailed(NXToyResult result);

    void onExit(Activity activity);

    void onDismissBanner();

    void onBannerClick(Activity activity, String landInfo);
}
