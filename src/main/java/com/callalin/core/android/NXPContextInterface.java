/*
 * NXPApplicationConfig reads getApplicationContext first and uses getBaseContext only when the
 * first returns null.
 */
package com.callalin.core.android;

import android.content.Context;

/**
 * Gives the contexts the SDK runs with; NXPApplicationManager is the one implementation.
 */
public interface NXPContextInterface {
    Context getApplicationContext();

    Context getBaseContext();
}
