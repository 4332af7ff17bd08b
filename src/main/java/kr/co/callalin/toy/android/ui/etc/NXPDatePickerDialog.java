/*
 * Wraps NXPDatePickerView in a dialog and relays its year and month confirm, or its cancel, to an
 * optional listener set with setDatePickerListener. Confirm, cancel from the view and the system
 * back all call the listener only if one is set, then dismiss, so a dialog with no listener just
 * closes.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;

public class NXPDatePickerDialog extends NPDialogBase
{

    public static final String                        TAG="NXPDatePickerDialog";
    private NXPDatePickerView.NXPDatePcikerListener datePickerListener;

    public static NXPDatePickerDialog newInstance(Activity activity)
    {
        NXPDatePickerDialog f=new NXPDatePickerDialog();

        Bundle args=new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));

        f.setArguments(args);

        return f;
    }

    @Override
    public View createView()
    {
        final NXPDatePickerView rootView=(NXPDatePickerView) View.inflate(applicationContext,
                R.layout.nxp_date_picker_view, null);

        rootView.setOnDatePickerListener(new NXPDatePickerView.NXPDatePcikerListener()
        {
            @Override
            public void onConfirm(int year, int month)
            {
                if(datePickerListener != null)
                {
                    // Year and month are passed on exactly as the view gives them; their ranges
                    // are decided by the view.
                    datePickerListener.onConfirm(year, month);
                }
                
                dismiss();
            }

            @Override
            public void onCancel()
            {
                if(datePickerListener != null)
                {
                    datePickerListener.onCancel();
                }
                
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onBackPressed()
    {
        if(datePickerListener != null)
        {
            datePickerListener.onCancel();
        }
        
        dismiss();
    }

    public void setDatePickerListener(NXPDatePickerView.NXPDatePcikerListener datePickerListener)
    {
        this.datePickerListener=datePickerListener;
    }
}
