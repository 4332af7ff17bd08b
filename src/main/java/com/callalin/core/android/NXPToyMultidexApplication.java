/*
 * Same start-up hooks as NXPToyApplication, but on MultiDexApplication. Each hook forwards to
 * NXPApplicationManager after its super call, base context first, then onCreate.
 */
package com.callalin.core.android;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

public class NXPToyMultidexApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        NXPApplicationManager.getInstance().onAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NXPApplicationManager.getInstance().onCreate(this);
    }
}
