/*
 * Single shared set of counters. The two running totals only grow, through synchronized adds. The
 * remaining and tried counts and the first-send flag are overwritten by plain setters, and nothing
 * here resets any of them.
 */
package com.callalin.nexonanalyticssdk;

/**
 * Send counters of this process, written by the sender for a test tool to read.
 */
class NxTESTInfos {
    private static final NxTESTInfos instance = new NxTESTInfos();
    private long deletedLogCount;
    private long sendCompletedLogCount;
    private int remainLogCount;
    private int sendTryLogCount;
    private boolean firstSendCompletedFlag;

    static NxTESTInfos getInstance() {
        return instance;
    }

    synchronized void addDeletedLogCount(long count) {
        // The lock stops concurrent callers from losing counts, since += is a read followed by a
        // write.
        deletedLogCount += count;
    }

    synchronized void addSendCompletedLogCount(long count) {
        sendCompletedLogCount += count;
    }

    void setRemainLogConunt(int count) {
        remainLogCount = count;
    }

    void setSendTryLogCount(int count) {
        sendTryLogCount = count;
    }

    boolean isFirstSendCompletedFlag() {
        return firstSendCompletedFlag;
    }

    void setFirstSendCompletedFlag(boolean flag) {
        firstSendCompletedFlag = flag;
    }
}
