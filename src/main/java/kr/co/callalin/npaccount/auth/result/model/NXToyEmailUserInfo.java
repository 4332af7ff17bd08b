package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The extended details of an e-mail user (NXToyEmailUserInfoResult.extend). Nothing reads its
 * fields yet, so it declares none; Gson skips what it does not declare.
 */
public class NXToyEmailUserInfo extends NXClassInfo {
}
