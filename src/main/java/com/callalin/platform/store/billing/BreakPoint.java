/*
 * Gates each order step behind an optional tester dialog. checkContinue either calls the callback
 * at once, or shows a modal dialog and calls it later from a button's click handler. Callers must
 * therefore be ready for the callback to arrive after the call returns.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.platform.store.NexonStore;

/**
 * Store debugging: with store debug enabled and a debug Activity set, each step of an order
 * (completion steps excepted) waits for the tester to continue it or block it; otherwise every
 * step continues at once.
 */
class BreakPoint {

    interface ActionCallback {
        /** @param blockError null to go on, or the error the blocked order is canceled with */
        void onContinued(Error blockError);
    }

    static void checkContinue(final String stateName, boolean isCompletionState, final ActionCallback callback) {
        Activity activity = NexonStore.getActivityForDebug();
        // Completion steps skip the dialog so an order can always end. A missing debug Activity or
        // disabled store debug also continues at once, with a null error.
        if (isCompletionState || activity == null || !NXPApplicationConfigManager.getInstance().isEnabledStoreDebug()) {
            callback.onContinued(null);
            return;
        }

        // setCancelable(false) leaves the two buttons as the only way to close the dialog, so a
        // shown dialog calls the callback once.
        new AlertDialog.Builder(activity)
                .setTitle("Store debug")
                .setMessage(stateName + " will process.")
                .setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onContinued(null);
                    }
                })
                .setNegativeButton("Block", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A block reports UnknownError with the state name as its description, so
                        // the blocked step can be told apart.
                        callback.onContinued(Error.createError(Constants.ErrorCode.UnknownError, "blocked by store debug", stateName));
                    }
                })
                .show();
    }
}
