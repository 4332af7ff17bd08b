/*
 * Holds init data as service info plus an end banner. None of its constructors supplies a request
 * tag to the parent.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyServiceInfo;

public class NXToyInitDataResult extends NXToyResult {
    public NXToyInitDataResult() {
        this(0, "", "");
    }

    /**
     * Calls the parent's two-argument constructor directly rather than this class's three-argument
     * one.
     */
    public NXToyInitDataResult(int statusCode, String errorCode) {
        super(statusCode, errorCode);
    }

    public NXToyInitDataResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage);
    }

    public ResultSet result = new ResultSet();

    /**
     * Extends the service-info model instead of NXClassInfo, so it inherits those fields and adds
     * the end banner.
     */
    public class ResultSet extends NXToyServiceInfo {
        public NXToyBanner endBannerInfo;
    }
}
