// Stand-in for Google Play services' ProviderInstaller (security), which no Maven registry serves
// as a plain jar. On a device it patches the security
// provider from Play services; here the JVM's own TLS providers are the current ones, so there is
// nothing to install.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {
    /**
     * Never throws here; Play services may when absent or outdated.
     */
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
