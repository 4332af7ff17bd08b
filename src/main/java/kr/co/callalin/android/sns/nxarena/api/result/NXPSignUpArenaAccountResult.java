package kr.co.callalin.android.sns.nxarena.api.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of the Arena request of the same name: the base fields only (an Arena account was created and waits for its e-mail verification on success).
 */
public class NXPSignUpArenaAccountResult extends NXToyResult {
}
