/*
 * Checks the Ngsm singleton's init and run callbacks and the typed NgsmSecuData holders. Listeners
 * append their result codes to one list, which compares the count and order of callbacks: 0 for
 * success and 1 for a refused init. check takes each holder through set, get, add, subtract and
 * release, after which set is refused.
 */
package com.callalin.ngsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NgsmTest {
    /**
     * JUnit builds a new instance for each test, so codes never carry over between tests.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Test
    public void initAndRunReportSuccessToTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ngsm.getInst().ngsmInit(activity, 1001, result -> codes.add(result.getCode()));
        Ngsm.getInst().ngsmRun("npa-code", "npa-sn", result -> codes.add(result.getCode()));
        // Both listeners have run by this line, so the results arrive on the calling thread.
        assertEquals(List.of(0, 0), codes);
        assertEquals("3.0.0", Ngsm.getInst().getNativeVersion());
    }

    @Test
    public void valuesKeepAddSubtractAndReleaseAndInvalidInitReportsOne() {
        // Values sit near their type's limit without passing it: 2,000,000,000 + 100 - 50 =
        // 2,000,000,050 for int, 30000 + 7 - 2 = 30005 for short, and 100 + 27 - 1 = 126 for byte.
        check(new NgsmInt(), 2_000_000_000, 100, 50, 2_000_000_050);
        check(new NgsmInt64(), 1L << 40, 5L, 3L, (1L << 40) + 2);
        check(new NgsmShort(), (short) 30000, (short) 7, (short) 2, (short) 30005);
        check(new NgsmByte(), (byte) 100, (byte) 27, (byte) 1, (byte) 126);
        check(new NgsmFloat(), 1.5f, 0.25f, 1f, 0.75f);
        check(new NgsmDouble(), 10.5, 0.5, 1.0, 10.0);

        // A null activity and a 0 second argument are each refused with code 1.
        Ngsm.getInst().ngsmInit(null, 1001, result -> codes.add(result.getCode()));
        Ngsm.getInst().ngsmInit(Robolectric.buildActivity(Activity.class).get(), 0, result -> codes.add(result.getCode()));
        assertEquals(List.of(1, 1), codes);
    }

    private static <T> void check(NgsmSecuData<T> data, T value, T added, T subtracted, T expected) {
        assertTrue(data.setData(value));
        assertEquals(value, data.getData());
        assertTrue(data.addData(added));
        assertTrue(data.subData(subtracted));
        assertEquals(expected, data.getData());
        data.releaseData();
        assertFalse(data.setData(value));
    }
}
