/*
 * The single callback through which every provider operation answers. resultData is null on
 * failures and on calls that have nothing to return.
 */
package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * Result of a provider call: a code (0 or an NPAuthPlugin/NXToyErrorCode value), a message and the
 * KEY_ values of NPAuthPlugin.
 */
public interface NPAuthListener {
    void onResult(int resultCode, String resultDetail, Bundle resultData);
}
