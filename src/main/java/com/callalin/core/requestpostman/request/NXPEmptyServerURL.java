/*
 * Gives an empty base URL and reports QA, whatever the shared default environment is.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

public class NXPEmptyServerURL extends NXPServerURL {
    @NonNull
    @Override
    public String getUrl() {
        return "";
    }

    @NonNull
    @Override
    public Environment getEnvironment() {
        return Environment.QA;
    }
}
