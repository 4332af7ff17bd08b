/*
 * Holds a token reply: the token, its ticket type, its expiry as a string and a refresh token; the
 * two error constructors fill only the inherited error fields and leave these null.
 */
package kr.co.callalin.android.sns.nxnet.api.result;

public class NPNXNetGetTokenResult extends NPNXNetResult {
    public String token;
    public String ticket_type;
    public String expires_in;
    public String refresh_token;

    public NPNXNetGetTokenResult() {
    }

    public NPNXNetGetTokenResult(int error_code, String error_message) {
        super(error_code, error_message);
    }

    public NPNXNetGetTokenResult(int error_code, String error_message, String error_description) {
        super(error_code, error_message, error_description);
    }
}
