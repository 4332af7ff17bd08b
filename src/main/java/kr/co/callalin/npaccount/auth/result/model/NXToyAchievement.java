/*
 * One achievement's fields: its id, name, type and state, plus the current and total step counts.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One achievement, parsed from the "achievements" list the Google game provider makes of it, so
 * the names are those of its fields.
 */
public class NXToyAchievement extends NXClassInfo {
    public String achievementID;
    public String name;
    public int type;
    public int state;
    public int currentSteps;
    public int totalSteps;
}
