/*
 * Holds a profile-name reply: user number, profile name and whether it is the default, on top of
 * the base error fields; the error constructors leave these three unset.
 */
package kr.co.callalin.android.sns.nxnet.api.result;

public class NPNXNetGetProfileNameResult extends NPNXNetResult {
    public String user_no;
    public String profile_name;
    public boolean is_default;

    public NPNXNetGetProfileNameResult() {
    }

    public NPNXNetGetProfileNameResult(int error_code, String error_message) {
        super(error_code, error_message);
    }

    public NPNXNetGetProfileNameResult(int error_code, String error_message, String error_description) {
        super(error_code, error_message, error_description);
    }
}
