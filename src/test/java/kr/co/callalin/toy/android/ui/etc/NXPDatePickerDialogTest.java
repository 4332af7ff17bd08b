package kr.co.callalin.toy.android.ui.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.NumberPicker;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;

/**
 * The birth month picker as the settlement-fund dialog shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPDatePickerDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private NXPDatePickerDialog show() {
        NXPDatePickerDialog dialog = NXPDatePickerDialog.newInstance(activity);
        dialog.setDatePickerListener(new NXPDatePickerView.NXPDatePcikerListener() {
            @Override
            public void onConfirm(int year, int month) {
                events.add(year + "/" + month);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        dialog.showDialog(activity, NXPDatePickerDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void confirmHandsOnThePickedMonthAndBackCancelsEachClosingThePicker() {
        NXPDatePickerDialog dialog = show();
        ((NumberPicker) dialog.getDialog().findViewById(R.id.date_picker_year)).setValue(1990);
        ((NumberPicker) dialog.getDialog().findViewById(R.id.date_picker_month)).setValue(3);
        dialog.getDialog().findViewById(R.id.date_picker_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPDatePickerDialog.TAG));

        show().getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPDatePickerDialog.TAG));
        assertEquals("[1990/3, cancel]", events.toString());
    }
}
