/*
 * Base click listener that drops clicks coming too close together and passes the rest to
 * onSwallowClick.
 */
package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that swallows repeated clicks: a click within MIN_CLICK_INTERVAL ms of the last one
 * it passed on is dropped, so a double tap does not open a screen or send a request twice.
 */
public abstract class NXClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;

    /**
     * Starting at -500 lets the first click through: elapsedRealtime is at least 0, so the gap is
     * at least 500.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // Dropped clicks do not move lastClickTime: of clicks at 1000, 1300 and 1600 ms, the first
        // and third run.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSwallowClick(view);
    }

    protected abstract void onSwallowClick(View view);
}
