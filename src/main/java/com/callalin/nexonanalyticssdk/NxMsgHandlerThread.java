/*
 * Runs a dedicated looper thread that turns queued Android messages into calls on the shared
 * NxLogManager. Callers use startAndWait, which starts the thread and blocks until its Handler
 * exists, then post messages through getNxMsgHandler. msg.what picks the NxLogManager method and
 * msg.obj carries its map argument. Every request is handled on this one thread, so requests run
 * one at a time in the order they are queued.
 */
package com.callalin.nexonanalyticssdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class NxMsgHandlerThread extends Thread {
    private Handler msgHandler;
    private Lock handlerLock = new ReentrantLock();
    private Condition condition = handlerLock.newCondition();
    private NxLogManager logManager = NxLogManager.getInstance();

    /**
     * Values of msg.what dispatched in handleMessage. Codes outside 1 to 7 are ignored.
     */
    public static final int REQUEST_INITIALIZE      = 1;
    public static final int REQUEST_STAGE_LOG       = 2;
    public static final int REQUEST_ERROR_LOG       = 3;
    public static final int REQUEST_LOG             = 4;
    public static final int REQUEST_SYSTEM_LOG      = 5;
    public static final int REQUEST_SET_PERIOD      = 6;

    public static final int REQUEST_INITIALIZE_TEST = 7;

    /**
     * Null until run has created the Handler, so call this only after startAndWait returns.
     */
    Handler getNxMsgHandler(){
        return msgHandler;
    }

    void startAndWait() {
        this.start();

        handlerLock.lock();
        try{
            // The check is made under the lock so a signal sent before await cannot be missed. If
            // run has already created the handler, the wait is skipped.
            if(msgHandler == null) {
                condition.await();
            }
        } catch (InterruptedException e) {
            // If interrupted, startAndWait returns anyway, and the handler may not exist yet.
            NxLogcat.e("startAndWait : " + e.getMessage());
        } finally {
            handlerLock.unlock();
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        msgHandler = new Handler(Looper.myLooper()){
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is cast for every message, so senders must pass a Map<String, Object> or
                // null. REQUEST_INITIALIZE does not use it.
                @SuppressWarnings("unchecked")
                Map<String, Object> data = (Map<String, Object>) msg.obj;
                switch(msg.what) {
                    case REQUEST_INITIALIZE:
                        logManager.initialize();
                        break;
                    case REQUEST_STAGE_LOG:
                        logManager.enqueueStageLog(data);
                        break;
                    case REQUEST_ERROR_LOG:
                        logManager.enqueueErrorLog(data);
                        break;
                    case REQUEST_LOG:
                        logManager.enqueueLog(data);
                        break;
                    case REQUEST_SYSTEM_LOG:
                        logManager.enqueueSystemInfoLog(data);
                        break;
                    case REQUEST_SET_PERIOD:
                        logManager.restartLogSender(data);
                        break;
                    case REQUEST_INITIALIZE_TEST:
                        logManager.initialize_TEST(data);
                        break;
                }
            }
        };

        // Wakes the thread blocked in startAndWait, and only after msgHandler has been assigned.
        handlerLock.lock();
        try{
            condition.signalAll();
        } finally {
            handlerLock.unlock();
        }
        // Blocks here processing messages until the looper is quit.
        Looper.loop();
    }

}
