/*
 * Collects the startup data returned by the EnterToy request inside an eagerly created ResultSet.
 * The no-argument and two-argument constructors reach the parent through the three-argument one,
 * which attaches the EnterToy tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPToyOfferwall;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyMaintenance;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;
import kr.co.callalin.npaccount.auth.result.model.NXToyValidateToken;

public class NXToyEnterResult extends NXToyResult {

    public NXToyEnterResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.EnterToy.getValue());
    }

    /**
     * Status 0 with an empty error code and message.
     */
    public NXToyEnterResult() {
        this(0,"","") ;
    }

    public NXToyEnterResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "") ;
    }

    public ResultSet result = new ResultSet();

    /**
     * A non-static inner class, so each instance is tied to its enclosing result.
     */
    public class ResultSet extends NXClassInfo {
        public NXToyValidateToken validateToken;
        public NXToyService service;
        /**
         * Starts at -1 rather than 0, so a value that was never set can be told apart from a
         * received 0.
         */
        public int isPrivacyConsigned = -1;
        /**
         * Every list field here starts null, not empty, so check it before iterating.
         */
        public List<NXToyBasePlate> basePlate;
        public NXToyBanner endBanner;
        public List<NXToyTerm> termsAgree;
        public String country;
        public List<NXToyMaintenance> maintenance;
        /**
         * Defaults to false, so logging is off unless this field is set.
         */
        public boolean enableLogging = false;
        public NXPToyOfferwall offerwall;
    }
}
