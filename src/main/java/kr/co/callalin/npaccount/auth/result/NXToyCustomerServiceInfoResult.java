/*
 * Holds the customer-service info response, tagged with GetSvcInfoForCS. The no-argument and
 * two-argument constructors both delegate to the three-argument one, and the payload goes into the
 * inner ResultSet.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyCustomerServiceItemInfo;

public class NXToyCustomerServiceInfoResult extends NXToyResult {
    public NXToyCustomerServiceInfoResult(int statusCode, String errorCode, String errorMessage) {
        super(statusCode, errorCode, errorMessage, NXToyRequestTag.GetSvcInfoForCS.getValue());
    }

    /**
     * Yields status 0 with an empty error code and message, through the three-argument
     * constructor.
     */
    public NXToyCustomerServiceInfoResult() {
        this(0,"","") ;
    }

    public NXToyCustomerServiceInfoResult(int statusCode, String errorCode) {
        this(statusCode, errorCode, "") ;
    }

    /**
     * Created eagerly, so result is non-null right after construction, but its fields stay null
     * until they are set.
     */
    public ResultSet result = new ResultSet();

    /**
     * A non-static inner class, so each instance needs an enclosing result; the field initializer
     * above supplies it.
     */
    public class ResultSet extends NXClassInfo {
        public String title;
        public String tel;
        public List<String> grbField;
        public String company;
        public String companyNo;
        public String grbRating;
        public List<NXToyCustomerServiceItemInfo> items;
    }
}
