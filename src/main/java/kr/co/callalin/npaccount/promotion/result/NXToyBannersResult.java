/*
 * Holds the banners answer. The constructor sets errorCode 0, empty texts and the GetBanners tag,
 * so a fresh instance already carries its tag before parsing fills it in.
 */
package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;

/**
 * The promotion banners of a banner group, in the order they are shown.
 */
public class NXToyBannersResult extends NXToyResult {
    public NXToyBannersResult() {
        super(0, "", "", NXToyRequestTag.GetBanners.getValue());
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Starts as an empty list, so a result that no answer has filled holds no banners instead
         * of null.
         */
        public List<NXToyBanner> banners = new ArrayList<>();
    }
}
