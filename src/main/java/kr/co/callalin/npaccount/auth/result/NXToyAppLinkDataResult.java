/*
 * Holds the FetchDeferredAppLink-tagged reply and its url.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of FetchDeferredAppLink: the deferred app link URL, null when there is none.
 */
public class NXToyAppLinkDataResult extends NXToyResult {
    /**
     * The only constructor, so every instance must be given its status and error strings; there is
     * no default-success form like most results here have.
     */
    public NXToyAppLinkDataResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.FetchDeferredAppLink.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String url;
    }
}
