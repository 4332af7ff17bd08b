/*
 * Builds the time-sync URL from the region domain alone, always over https. It fetches the URL
 * with the service id as a query parameter and passes any non-null reply on.
 */
package com.callalin.nexonanalyticssdk;

/**
 * Asks the region's time-sync server for the server time, the client address and whether logs
 * are collected, and hands the reply to the callback. No reply leaves the time unsynced.
 */
class NxTimeSyncWorker implements Runnable {
    static String timeSyncURLFormat = "https://%s/timesync";
    private final NxTimeSyncCallback callback;

    NxTimeSyncWorker(NxTimeSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        NxLogInfo logInfo = NxLogInfo.getInstance();
        String reply = NxNetwork.getInstance().getInfo(String.format(timeSyncURLFormat, logInfo.getRegionDomain()),
                "serviceid", logInfo.getServiceId());
        if (reply != null) callback.setUpTimeSyncInfo(reply);
    }
}
