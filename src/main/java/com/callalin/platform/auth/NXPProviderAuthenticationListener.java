/*
 * Callback with two outcomes: onSuccess carries the provider's authentication info, and onFailure
 * carries a numeric code and a message.
 */
package com.callalin.platform.auth;

import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * Result of a provider's sign-in (NXPSignIn).
 */
public interface NXPProviderAuthenticationListener {
    void onSuccess(NXPProviderAuthenticationInfo authenticationInfo);

    void onFailure(int errorCode, String errorMessage);
}
