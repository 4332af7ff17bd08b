package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of the Arena request of the same name: the base fields only (the e-mailed code matched and the password was reset on success).
 */
public class NXPVerifyArenaAccountForResetPasswordResult extends NXToyResult {
}
