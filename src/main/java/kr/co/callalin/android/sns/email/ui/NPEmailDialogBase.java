/*
 * Gives the e-mail dialogs their shared close and back handling on top of NPDialogBase. Each
 * subclass creates its view and calls cancel from its close button. The listener set on a dialog
 * receives exactly one outcome from these paths before the dialog goes away.
 */
package kr.co.callalin.android.sns.email.ui;

import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The e-mail entry and sign-up screens' close and back, as the password dialog (NPEmailLoginDialog)
 * has them: closing cancels the login (90201, tagged as an e-mail login), back goes to the previous
 * screen (90204).
 */
public abstract class NPEmailDialogBase extends NPDialogBase {

	/**
	 * Null is allowed. Both close and back then just dismiss without reporting.
	 */
	protected NPEmailListener resultListener = null;

	public void setResultListener(NPEmailListener listener) {
		this.resultListener = listener;
	}

	/** The close button: the login is cancelled. */
	protected void cancel() {
		if (resultListener != null) {
			Bundle bundle = new Bundle();
			// The code and texts go into an NXToyResult, so the receiver gets the same JSON shape
			// as a sign-in result under "toyresult".
			NXToyResult result = new NXToyResult(NPAuthPlugin.CODE_USER_CANCEL, "user cancel", "user cancel");
			// The tag marks the cancel as belonging to the e-mail login type, for receivers that
			// handle results of several login types.
			result.requestTag = NXToyLoginType.LoginTypeEmail.getValue();
			bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
			resultListener.onComplete(result.errorCode, result.errorText, bundle);
		}
		// The dialog closes even when no listener is set.
		dismiss();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored entirely while a request's progress dialog is up. This means a pending
		// server call cannot be left with its dialog gone.
		if (!isShowingProgressDialog()) {
			if (resultListener != null) {
				resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);
			}
			super.onBackPressed();
		}
	}
}
