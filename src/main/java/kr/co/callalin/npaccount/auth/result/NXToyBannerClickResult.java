/*
 * Declares no constructor, so Java's default one calls NXToyResult's no-arg constructor; result
 * exists from construction, and landInfo stays null until it is set.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A banner click handed to the game: the clicked banner's landing information (the banner as JSON
 * with "isOpenOut").
 */
public class NXToyBannerClickResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String landInfo;
    }
}
