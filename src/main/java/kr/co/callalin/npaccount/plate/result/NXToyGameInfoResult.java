/*
 * Plate data as NXToyPlateManager gets it back: a title, a rating code, a list of content labels
 * and the company fields, all strings.
 */
package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/**
 * The game's rating information (Korean GRB): age rating ("0", "12", "15", "18", "99"), content
 * labels and the publishing company.
 */
public class NXToyGameInfoResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    /**
     * Static, unlike the inner ResultSet classes of the other results, so it needs no enclosing
     * instance.
     */
    public static class ResultSet extends NXClassInfo {
        public String title;
        public String grbRating;
        public List<String> grbField;
        public String company;
        public String companyNo;
    }
}
