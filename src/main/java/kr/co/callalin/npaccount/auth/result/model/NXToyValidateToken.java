package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The token check of the enter answer (NXToyEnterResult.result.validateToken). Nothing reads its
 * fields yet, so it declares none; Gson skips what it does not declare.
 */
public class NXToyValidateToken extends NXClassInfo {
}
