/*
 * A single callback with an int code; no result object is passed.
 */
package kr.co.callalin.npaccount.listener;

/**
 * Told how the push set-up ended: 0 once a token is there (or its fetch ran), else a Play services
 * ConnectionResult code, or 1 without the Play Store.
 */
public interface NPGCMListener {
    void onResult(int errorCode);
}
