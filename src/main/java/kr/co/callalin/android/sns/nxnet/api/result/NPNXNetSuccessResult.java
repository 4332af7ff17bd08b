package kr.co.callalin.android.sns.nxnet.api.result;

/**
 * One entry of the "success" list in the logout and token-validation answers; the SDK reads none
 * of its fields.
 */
public class NPNXNetSuccessResult {
}
