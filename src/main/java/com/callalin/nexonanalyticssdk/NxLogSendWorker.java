/*
 * Drains the locally stored log queue to the collection server in batches, on whatever thread runs
 * it. Static fields hold the send endpoint that every worker shares. setDomain and setProtocol
 * change the host and scheme, and run formats them into the URL for each batch. Each pass of run
 * trims the store to its storage limit, then loads up to sendLimitCount logs for the target key
 * into the database's bulk buffer and posts them. On success it deletes that batch's ids. A run
 * ends when the store is empty, when the current key has nothing left, or after one failed post
 * and the retry delay.
 */
package com.callalin.nexonanalyticssdk;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.List;

class NxLogSendWorker implements Runnable{

    /**
     * Milliseconds run sleeps after a failed post before ending the pass. It is static, so
     * setRetryDelayTime on any instance changes it for all of them.
     */
    public static int retryDelayTime = 500;

    public static String logSendURLFormat = "%s://%s/client.all";
    public static String logProtocol = "https";
    public static String logSendHostUri = "jp.livelog.callalin.com";

    /**
     * Levels for setDomain. A domain is accepted only when its level is at least priorityLevel, so
     * a later call with a lower level cannot replace a domain set at a higher one.
     */
    public static int PRIORITY_HIGH_LEVEL = 3;
    public static int PRIORITY_MIDDLE_LEVEL = 2;
    public static int PRIORITY_LOW_LEVEL = 1;

    /**
     * Level of the last accepted call. It starts at 0, so the first call with any level of 0 or
     * more passes the check.
     */
    public static int priorityLevel = 0;

    public static boolean setDomain(String domain, int inputPriorityLevel) {
        boolean result = false;
        if(NxUtils.isNullOrEmpty(domain)
            || priorityLevel > inputPriorityLevel) return result;

        priorityLevel = inputPriorityLevel;
        String protocol ;
        if(domain.contains("://")){
            String[] splitedDomain = domain.split("://");
            protocol = splitedDomain[0];
            domain = splitedDomain[1];
            if(!setProtocol(protocol)){
                return result;
            }
        }
        logSendHostUri = domain;
        result = true;
        return result;
    }
    /**
     * Accepts only the exact lowercase strings http and https. Anything else returns false and
     * leaves logProtocol unchanged.
     */
    public static boolean setProtocol(String protocol) {
        boolean result = false;
        if(NxUtils.isNullOrEmpty(protocol)
            || !(protocol.equals("http") || protocol.equals("https")) ) {
            return result;
        }

        logProtocol = protocol;
        result = true;
        return result;

    }


    /**
     * Maximum number of logs loaded into one post. setSendLimitCount ignores zero or negative
     * values, so a batch can always hold at least one log.
     */
    private int sendLimitCount = 100;
    public void setSendLimitCount(int sendLimitCount) {
        if(sendLimitCount > 0) {
            this.sendLimitCount = sendLimitCount;
        }
    }

    /**
     * A null argument leaves the shared delay as it is. Any other value, zero or negative
     * included, is stored.
     */
    public void setRetryDelayTime(Integer delayTime) {
        if(delayTime != null) retryDelayTime = delayTime;
    }

    /**
     * Log key that is current when run starts. The loop uses it to tell an exhausted older key,
     * which it deletes, from the key still being written, which ends the run.
     */
    private long curLogKey = 0;

    @Override
    public void run() {
        try {
            NxLogInfo logInfo = NxLogInfo.getInstance();
            NxDatabase database = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
            NxNetwork network = NxNetwork.getInstance();

            NxTESTInfos testInfo = NxTESTInfos.getInstance();

            curLogKey = logInfo.getCurrentLogKey();
            long targetKey = 0;
            while(true) {
                // A targetKey of 0 means no key is chosen yet. It is reset to 0 after an empty
                // older key is deleted, so the next pass picks the next oldest key.
                if(targetKey == 0) {
                    targetKey = database.getOldestLogKey();
                }

                int totalLogCount = database.getLogCount();
                int storageLimitCount =  database.getStorageLimitCount();

                if(totalLogCount == 0) {
                    return;
                }

                // Example: 130 stored logs with a limit of 100 drops the 30 returned by
                // getLogToDelete before sending. The remaining count is then taken as 100 without
                // querying again.
                if(totalLogCount > storageLimitCount) {
                    int deleteCount = totalLogCount - storageLimitCount;
                    List<NxDatabaseLogData> deleteLogIdList = database.getLogToDelete(deleteCount);
                    // summary status for logs dropped over the storage limit
                    database.insertBulkSummaryInfo(deleteLogIdList, 4);

                    long deletableLogCount =  database.deleteLog(deleteLogIdList);
                    NxLogcat.d("NxLogCreator is Deleted! NxLogCreator is only remained until " + storageLimitCount);
                    testInfo.addDeletedLogCount(deletableLogCount);
                    totalLogCount = storageLimitCount;
                }
                testInfo.setRemainLogConunt(totalLogCount);

                // Loads up to sendLimitCount logs of targetKey into the database's bulk buffer,
                // which getBulkLog, getBulkNxLogType and getLogIds read back below. The return
                // value is how many logs were loaded.
                int resultCount = database.loadNxLogInfo(targetKey, sendLimitCount);

                testInfo.setSendTryLogCount(resultCount);
                if(resultCount == 0) {
                    if(targetKey != curLogKey) {
                        database.deleteLogKey(targetKey);
                        targetKey = 0;
                        continue;
                    }
                    break;
                }

                String nxLogs = database.getBulkLog();
                // Rebuilt for each batch, so a setDomain or setProtocol call made while the worker
                // runs takes effect on the next post.
                String sendUrl = String.format(logSendURLFormat, logProtocol, logSendHostUri);

                NxLogcat.i("sending Address : "+ sendUrl);
                boolean requestSuccess = network.postNxLog(nxLogs , sendUrl);
                // A failure still sets the first-send flag, then waits retryDelayTime and ends
                // this run. The batch stays stored for a later run, and an interrupt during the
                // wait is only logged.
                if(!requestSuccess) {
                    if(!testInfo.isFirstSendCompletedFlag()) testInfo.setFirstSendCompletedFlag(true);
                    try {
                        Thread.sleep(retryDelayTime);
                    } catch(InterruptedException e) {
                        NxLogcat.e("Interrupt Exception : " + e.getMessage());
                    }
                    break;
                } else {
                    // Deletion uses the loaded batch's id list, so logs added after loading are
                    // kept. The remaining count is then read again from the database.
                    List<NxDatabaseLogData> targetLogDataList = database.getBulkNxLogType();
                    // summary status for successfully sent logs
                    database.insertBulkSummaryInfo(targetLogDataList, 3);
                    NxLogcat.d("Log send Ok! So Transmitted Logs Delete!");
                    String logIdList = database.getLogIds();

                    long deletedLogCount =  database.deleteLog(logIdList);
                    int remainedLogCount = database.getLogCount();

                    testInfo.addSendCompletedLogCount(deletedLogCount);
                    testInfo.setRemainLogConunt(remainedLogCount);
                    if(!testInfo.isFirstSendCompletedFlag()) testInfo.setFirstSendCompletedFlag(true);
                }
            }
        } catch (NxDatabaseException e) {
            // A database failure stops the whole log manager and records the exception. Any other
            // exception only ends this run with a log line.
            NxLogcat.e("EXCEPTION : " + e.toString());
            NxLogManager.getInstance().stop();

            NxExceptionManager nxExceptionManager = new NxExceptionManager();
            nxExceptionManager.writeException(e);
        } catch ( Exception e) {
            NxLogcat.e("NxLogSendWorker.run(), Error : " + e.toString() );
        }
    }

}
