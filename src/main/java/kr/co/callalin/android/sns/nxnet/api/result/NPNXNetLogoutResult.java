/*
 * Holds a logout reply as a list of success entries; the error constructors set only the inherited
 * error fields, so success stays null on that path.
 */
package kr.co.callalin.android.sns.nxnet.api.result;

import java.util.ArrayList;

public class NPNXNetLogoutResult extends NPNXNetResult {
    public ArrayList<NPNXNetSuccessResult> success;

    public NPNXNetLogoutResult() {
    }

    public NPNXNetLogoutResult(int error_code, String error_message) {
        super(error_code, error_message);
    }

    public NPNXNetLogoutResult(int error_code, String error_message, String error_description) {
        super(error_code, error_message, error_description);
    }
}
