/*
 * Holds a token-refresh reply: new token, expiry as a string and refresh token, laid out like the
 * token reply minus the ticket type; error constructors leave them null.
 */
package kr.co.callalin.android.sns.nxnet.api.result;

public class NPNXNetRefreshTokenResult extends NPNXNetResult {
    public String token;
    public String expires_in;
    public String refresh_token;

    public NPNXNetRefreshTokenResult() {
    }

    public NPNXNetRefreshTokenResult(int error_code, String error_message) {
        super(error_code, error_message);
    }

    public NPNXNetRefreshTokenResult(int error_code, String error_message, String error_description) {
        super(error_code, error_message, error_description);
    }
}
