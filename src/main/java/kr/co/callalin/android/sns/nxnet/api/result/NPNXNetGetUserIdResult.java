/*
 * Holds a user-id reply with the user id and user number; the error constructors set only the
 * inherited error fields and leave both ids null.
 */
package kr.co.callalin.android.sns.nxnet.api.result;

public class NPNXNetGetUserIdResult extends NPNXNetResult {
    public String user_id;
    public String user_no;

    public NPNXNetGetUserIdResult() {
    }

    public NPNXNetGetUserIdResult(int error_code, String error_message) {
        super(error_code, error_message);
    }

    public NPNXNetGetUserIdResult(int error_code, String error_message, String error_description) {
        super(error_code, error_message, error_description);
    }
}
