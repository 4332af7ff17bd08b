/*
 * Supplies the concrete content for NXPScrollableAlertDialog by inflating nxp_alert_dialog_view
 * and wiring its two buttons. The Builder overrides each setter only to return its own type for
 * chaining. createDialog makes the base builder produce this class, which is what lets create and
 * show cast their results.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.view.NXPAlertView;

/**
 * The plain alert: title, message and up to two buttons, on NXPAlertView. A button runs its listener
 * and then dismisses the dialog.
 */
public class NXPAlertDialog extends NXPScrollableAlertDialog {

    /**
     * Protected, so instances come through the Builder.
     */
    protected NXPAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected NXPAlertViewBase createAlertView(Context context) {
        // The layout's root must be an NXPAlertView, or this cast throws ClassCastException.
        NXPAlertView view = (NXPAlertView) View.inflate(context, R.layout.nxp_alert_dialog_view, null);
        view.setPositiveButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                // positiveBtnClickListener is an inherited field read at click time; when it is
                // null, the callback is skipped and the dialog still closes.
                if (positiveBtnClickListener != null) {
                    positiveBtnClickListener.onClick(view);
                }
                // Dismiss always runs after the listener, whether or not one was set.
                dismiss();
            }
        });
        view.setNegativeButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                if (negativeBtnClickListener != null) {
                    negativeBtnClickListener.onClick(view);
                }
                // Same order as the positive button: run the listener if there is one, then
                // dismiss.
                dismiss();
            }
        });
        return view;
    }

    public static class Builder extends NXPScrollableAlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setMessage(String message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            super.setOnCancelListener(listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(String negativeButtonText, View.OnClickListener negativeButtonListener) {
            super.setNegativeButton(negativeButtonText, negativeButtonListener);
            return this;
        }

        @Override
        public Builder setPositiveButton(String positiveButtonText, View.OnClickListener positiveButtonListener) {
            super.setPositiveButton(positiveButtonText, positiveButtonListener);
            return this;
        }

        @Override
        protected NXPScrollableAlertDialog createDialog() {
            // This factory is what makes the casts in create and show below hold.
            return new NXPAlertDialog(context);
        }

        @Override
        public NXPAlertDialog create() {
            return (NXPAlertDialog) super.create();
        }

        @Override
        public NXPAlertDialog show() {
            return (NXPAlertDialog) super.show();
        }
    }
}
