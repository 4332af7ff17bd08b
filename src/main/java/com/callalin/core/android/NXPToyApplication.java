package com.callalin.core.android;

import android.app.Application;
import android.content.Context;

// attachBaseContext() -> getApplicationContext()이 null이므로 contextInterface.getApplicationContext()을 사용하지 않는다.
// getApplicationContext()는 onCreate() 실행 후에 사용이 가능하므로 onCreate를 override하여 초기화를 한다.
public class NXPToyApplication extends Application {

    /**
     * Runs before onCreate; application context is not usable yet, so only the base context and
     * class loading are handled here.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        NXPApplicationManager.getInstance().onAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        // Core init waits until super.onCreate so getApplicationContext is available.
        super.onCreate();

        NXPApplicationManager.getInstance().onCreate(this);
    }
}
