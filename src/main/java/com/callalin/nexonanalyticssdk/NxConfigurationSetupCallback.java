/*
 * Callback through which NxConfigurationWorker passes each non-null config reply on as raw text.
 */
package com.callalin.nexonanalyticssdk;

/**
 * Gets the config server's JSON reply.
 */
interface NxConfigurationSetupCallback {
    void setupConfigurationInfo(String configSet);
}
