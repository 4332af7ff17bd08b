/*
 * Holds the promotion answer. The constructor sets errorCode 0, empty texts and the GetPromotion
 * tag, so a fresh instance already carries its tag.
 */
package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The promotion running at a placement of the game: its title and the page that shows it.
 */
public class NXToyPromotionResult extends NXToyResult {
    public NXToyPromotionResult() {
        super(0, "", "", NXToyRequestTag.GetPromotion.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * All three fields stay null until an answer fills them.
         */
        public String placementId;
        public String title;
        public String url;
    }
}
