/*
 * Base of every reply type in these files, carrying an error code, message, description and a
 * request tag for matching a reply to its request.
 */
package kr.co.callalin.android.sns.nxnet.api.result;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NPNXNetResult extends NXClassInfo {
    /**
     * Defaults give a no-argument result code 0 with empty message and description, and requestTag
     * also stays 0 unless the four-argument constructor sets it.
     */
    public int error_code = 0;
    public String error_message = "";
    public String error_description = "";
    public int requestTag ;

    public NPNXNetResult() {
    }

    /**
     * Chains to the three-argument constructor, then adds the tag.
     */
    public NPNXNetResult(int error_code, String error_message, String error_description, int requestTag) {
        this(error_code, error_message, error_description);
        this.requestTag = requestTag;
    }

    public NPNXNetResult(int error_code, String error_message, String error_description) {
        this.error_code = error_code;
        this.error_message = error_message;
        this.error_description = error_description;
    }

    public NPNXNetResult(int error_code, String error_message) {
        this.error_code = error_code;
        this.error_message = error_message;
        // The description is a copy of the message, so code 5 with "timeout" gives description
        // "timeout" too.
        this.error_description = error_message;
    }
}
