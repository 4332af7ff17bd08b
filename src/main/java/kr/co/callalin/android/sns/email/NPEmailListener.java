/*
 * Callback shared by the e-mail entry, password and sign-up dialogs. Each dialog either hands it
 * to the next screen or calls it once with its outcome.
 */
package kr.co.callalin.android.sns.email;

import android.os.Bundle;

/**
 * Result of the e-mail login dialogs: a code (0, 90201 close, 90204 back, or the sign-in's error),
 * its text, and on a sign-in the "toyresult"/"toysession" JSON.
 */
public interface NPEmailListener {
    void onComplete(int resultCode, String resultMessage, Bundle resultData);
}
