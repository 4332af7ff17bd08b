/*
 * Getter-only holder of one time-sync reply. syncedTime is kept as text and must be parsed, for
 * example with NxUtils.convertToLong. A flag missing from the reply reads as false.
 */
package com.callalin.nexonanalyticssdk.vo;

/**
 * The time-sync reply: whether logs are collected, a log server ("host" or "https://host"), the
 * server time in epoch milliseconds as text, and the client address the server saw.
 */
public class NxTimeSyncVo {
    private boolean nxlogFlag;
    private String logServer;
    private String syncedTime;
    private String ipAddress;

    public boolean isNxlogFlag() {
        return nxlogFlag;
    }

    public String getLogServer() {
        return logServer;
    }

    public String getSyncedTime() {
        return syncedTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
