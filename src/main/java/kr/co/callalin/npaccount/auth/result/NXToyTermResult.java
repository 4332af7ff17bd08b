/*
 * Holds the terms picked in the terms dialogs in its nested set; the constructors pass status and
 * error texts to the base but give no tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * Terms chosen in the terms dialogs; the caller sets the request tag.
 */
public class NXToyTermResult extends NXToyResult {
    /**
     * Starts with status 0 and empty texts; every constructor ends in the three-argument one.
     */
    public NXToyTermResult() {
        this(0, "", "");
    }

    public NXToyTermResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "");
    }

    public NXToyTermResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public List<NXToyTerm> terms;
    }
}
