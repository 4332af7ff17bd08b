// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn: reads
// the account from the sign-in screen's result and remembers the last one signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The account is kept only in this process's memory, so it is null again after a restart.
        // Play services keeps the last account across launches.
        return lastSignedIn;
    }

    /** No account in the result is the player leaving the screen. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle fields = data == null ? null : data.getBundleExtra(GoogleSignInAccount.EXTRA_ACCOUNT);
        if (fields == null) {
            return new Task<>(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        lastSignedIn = new GoogleSignInAccount(fields);
        return new Task<>(lastSignedIn, null);
    }
}
