/*
 * Plain holder of a stored log's row id, log type and nxlog flag, filled through setters and read
 * back through getters, with no checks of its own.
 */
package com.callalin.nexonanalyticssdk;

/**
 * One stored log row as the summary and trim passes see it.
 */
class NxDatabaseLogData {
    private long logId;
    private String logType;
    private int nxlogFlag;

    long getLogId() {
        return logId;
    }

    void setLogId(long logId) {
        this.logId = logId;
    }

    String getLogType() {
        return logType;
    }

    void setLogType(String logType) {
        this.logType = logType;
    }

    int getNxlogFlag() {
        return nxlogFlag;
    }

    void setNxlogFlag(int nxlogFlag) {
        this.nxlogFlag = nxlogFlag;
    }
}
