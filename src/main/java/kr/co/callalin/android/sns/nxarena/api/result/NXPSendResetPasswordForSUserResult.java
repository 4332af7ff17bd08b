package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of the Arena request of the same name: the base fields only (the password-reset code of a user who must reset was e-mailed on success).
 */
public class NXPSendResetPasswordForSUserResult extends NXToyResult {
}
