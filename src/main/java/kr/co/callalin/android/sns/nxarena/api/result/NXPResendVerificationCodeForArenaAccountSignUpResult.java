package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of the Arena request of the same name: the base fields only (a new sign-up verification code was e-mailed on success).
 */
public class NXPResendVerificationCodeForArenaAccountSignUpResult extends NXToyResult {
}
