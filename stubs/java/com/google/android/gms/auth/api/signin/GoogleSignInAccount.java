// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount:
// the account the player picked on the sign-in screen, which the screen's result Intent carries
// as the Bundle extra EXTRA_ACCOUNT (id, email, displayName, idToken).
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

public final class GoogleSignInAccount {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private final Bundle fields;

    GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    public String getId() {
        return fields.getString("id");
    }

    public String getEmail() {
        return fields.getString("email");
    }

    public String getDisplayName() {
        return fields.getString("displayName");
    }

    public String getIdToken() {
        return fields.getString("idToken");
    }
}
