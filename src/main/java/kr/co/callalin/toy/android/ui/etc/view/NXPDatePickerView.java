/*
 * Finds two NumberPickers and two buttons by id in initView; any that are missing are skipped
 * without error. The year wheel runs from 1900 to the current year and starts at the top. The
 * month wheel runs from 1 to 12. Button clicks read the listener field at click time, so the
 * listener can be set before or after initView.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.callalin.npaccount.R;

import java.util.Calendar;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * Year and month picker for a birth date: years from 1900 to this year, starting on this year, and
 * months 1 to 12. Confirm reports the picked year and month (1-12), cancel reports nothing picked.
 */
public class NXPDatePickerView extends NXPLinearLayout {

    public interface NXPDatePcikerListener {
        /**
         * Gets the picker values as they are: month is 1-based, so March arrives as 3, not
         * Calendar's 2.
         */
        void onConfirm(int year, int month);

        void onCancel();
    }

    /**
     * Lowest year on the wheel.
     */
    private static final int MIN_YEAR = 1900;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NXPDatePcikerListener datePickerListener;

    public NXPDatePickerView(Context context) {
        super(context);
    }

    public NXPDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Read once at init, so the year range ends at the year the view was built, even if it
        // stays open into a new year.
        Calendar today = Calendar.getInstance();

        yearPicker = (NumberPicker) findViewById(R.id.date_picker_year);
        if (yearPicker != null) {
            yearPicker.setMinValue(MIN_YEAR);
            yearPicker.setMaxValue(today.get(Calendar.YEAR));
            yearPicker.setValue(today.get(Calendar.YEAR));
            // No wrap-around, so scrolling past the current year doesn't jump back to 1900.
            yearPicker.setWrapSelectorWheel(false);
        }

        monthPicker = (NumberPicker) findViewById(R.id.date_picker_month);
        // The month value is never set, so it rises to the new minimum and starts at 1.
        if (monthPicker != null) {
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
        }

        Button confirmButton = (Button) findViewById(R.id.date_picker_confirm_btn);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    // If either picker is missing, confirm does nothing at all, not even a cancel.
                    if (datePickerListener != null && yearPicker != null && monthPicker != null) {
                        datePickerListener.onConfirm(yearPicker.getValue(), monthPicker.getValue());
                    }
                }
            });
        }

        Button cancelButton = (Button) findViewById(R.id.date_picker_cancel_btn);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    // Cancel needs no pickers, only a listener.
                    if (datePickerListener != null) {
                        datePickerListener.onCancel();
                    }
                }
            });
        }
    }

    public void setOnDatePickerListener(NXPDatePcikerListener l) {
        datePickerListener = l;
    }
}
