/*
 * Process-wide holder of one Context, read by the logging, database and system-info code.
 * setContext must run before any of them calls getContext, which returns null until then.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;

/**
 * Holds the application context that NexonAnalytics.initialize hands over.
 */
class NxContextManager {
    private static final NxContextManager instance = new NxContextManager();
    private Context context;

    static NxContextManager getInstance() {
        return instance;
    }

    Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
