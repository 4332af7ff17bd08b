/*
 * Holds a migration reply, the account's npsn and npToken, through constructors that chain down to
 * the three-argument one with status 0 and empty strings by default.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of Migration: the account the migration token moves to, in the shape of
 * NXToyMigrationForGcidResult. No tag has been given to this call, so none is passed.
 */
public class NXToyMigrationResult extends NXToyResult {

    public NXToyMigrationResult() {
        this(0, "", "");
    }

    public NXToyMigrationResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyMigrationResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * A long, so it reads 0 until a reply sets it; npToken reads null until then.
         */
        public long npsn;
        public String npToken;
    }
}
