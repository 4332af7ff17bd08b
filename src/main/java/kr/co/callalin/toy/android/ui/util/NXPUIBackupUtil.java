/*
 * Saves the state of each listed view of a dialog into ViewData records, and later writes it back
 * into whatever views carry the same ids. Both methods look views up through the dialog by id and
 * skip ids that have no view, so the list can name views that only some layouts contain.
 */
package kr.co.callalin.toy.android.ui.util;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the visible state of a dialog's views across a rebuild of its content (a configuration
 * change): visibility and enabled state of each view, the text of text views and the checked state
 * of check boxes and switches, found again by view id.
 */
public class NXPUIBackupUtil {

    /**
     * The fields are package-private, so only this package reads them; text stays null and checked
     * stays false for views that have neither.
     */
    public static class ViewData {
        int id;
        int visibility;
        boolean enabled;
        CharSequence text;
        boolean checked;
    }

    /**
     * Ids that have no view in the dialog are skipped.
     */
    public static List<ViewData> backupViewDataFromDialog(Dialog dialog, List<Integer> viewIdList) {
        List<ViewData> viewDataList = new ArrayList<>();
        if (dialog == null || viewIdList == null) {
            return viewDataList;
        }

        for (Integer id : viewIdList) {
            View view = dialog.findViewById(id);
            if (view == null) {
                continue;
            }

            ViewData data = new ViewData();
            data.id = id;
            data.visibility = view.getVisibility();
            data.enabled = view.isEnabled();
            if (view instanceof TextView) {
                data.text = ((TextView) view).getText();
            }
            // CompoundButton extends TextView, so a check box or switch saves its label text as
            // well as its checked state.
            if (view instanceof CompoundButton) {
                data.checked = ((CompoundButton) view).isChecked();
            }
            viewDataList.add(data);
        }
        return viewDataList;
    }

    public static void restoreViewDataToDialog(Dialog dialog, List<ViewData> viewDataList) {
        if (dialog == null || viewDataList == null) {
            return;
        }

        // Records are applied in list order, and a record whose id has no view now is skipped.
        for (ViewData data : viewDataList) {
            View view = dialog.findViewById(data.id);
            if (view == null) {
                continue;
            }

            view.setVisibility(data.visibility);
            view.setEnabled(data.enabled);
            if (view instanceof TextView) {
                ((TextView) view).setText(data.text);
            }
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setChecked(data.checked);
            }
        }
    }
}
