/*
 * Returns a serial number and token under the MigrationForGcid tag. The shorter constructors chain
 * to the three-argument one.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyMigrationForGcidResult extends NXToyResult {

    /**
     * code, text and detail are passed in the positions where sibling results pass the status
     * code, error code and error message.
     */
    public NXToyMigrationForGcidResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.MigrationForGcid.getValue());
    }

    public NXToyMigrationForGcidResult() {
        this(0,"","") ;
    }

    public NXToyMigrationForGcidResult(int code, String text) {
        this(code, text, "") ;
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * A long defaulting to 0; npToken defaults to null.
         */
        public long npsn;
        public String npToken;
        /**
         * A package-private constructor, so ResultSet instances are created only within this
         * package, here by the field initializer.
         */
        ResultSet(){}
    }

}
