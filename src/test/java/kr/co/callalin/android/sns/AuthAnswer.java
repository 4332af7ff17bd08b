/*
 * Records the first result a provider reports through NPAuthListener and lets a test wait for it.
 * await polls with the main looper running, so callbacks posted there can arrive.
 */
package kr.co.callalin.android.sns;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;

/**
 * Test side: a provider listener that keeps the first answer, waited for while the main looper runs.
 */
public class AuthAnswer implements NPAuthListener {
    public int code;
    public String detail;
    public Bundle data;
    private final CountDownLatch done = new CountDownLatch(1);

    @Override
    public void onResult(int resultCode, String resultDetail, Bundle resultData) {
        // Later answers are ignored, so code, detail and data always belong to the first one.
        if (done.getCount() > 0) {
            code = resultCode;
            detail = resultDetail;
            data = resultData;
            done.countDown();
        }
    }

    /**
     * The wait is bounded, so an answer that never comes fails the assertion with "no answer"
     * instead of hanging; the extra idle lets work posted by the answer run before the test goes
     * on.
     */
    public AuthAnswer await() throws InterruptedException {
        Screens.waitFor(() -> done.getCount() == 0);
        Screens.idle();
        assertTrue("no answer", done.getCount() == 0);
        return this;
    }
}
