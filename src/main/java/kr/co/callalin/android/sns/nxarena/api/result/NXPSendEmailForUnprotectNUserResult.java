package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of the Arena request of the same name: the base fields only (a verification code was e-mailed to turn an unprotected user into a regular member on success).
 */
public class NXPSendEmailForUnprotectNUserResult extends NXToyResult {
}
