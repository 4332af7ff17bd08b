/*
 * Holds the LoadAchievementData-tagged reply, which starts as status 0 with empty error strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyAchievement;

/**
 * Result of the LoadAchievementData request.
 */
public class NXToyAchievementsResult extends NXToyResult {
    public NXToyAchievementsResult() {
        super(0, "", "", NXToyRequestTag.LoadAchievementData.getValue());
    }

    /**
     * Created eagerly; replaced by the parsed list on success.
     */
    public ResultSet result = new ResultSet();

    /**
     * Static, unlike the inner ResultSet classes of the other results here, so it can be created
     * without an enclosing NXToyAchievementsResult instance.
     */
    public static class ResultSet extends NXClassInfo {
        public List<NXToyAchievement> achievements;
    }
}
