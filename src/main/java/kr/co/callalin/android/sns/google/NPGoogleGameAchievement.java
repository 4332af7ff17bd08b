/*
 * Plain holder for one achievement's fields; it has no behaviour and no checks on its values.
 */
package kr.co.callalin.android.sns.google;

/**
 * One achievement in the KEY_ACH_LIST JSON of NPGoogleGame.loadAchievementData.
 */
public class NPGoogleGameAchievement {
    public String achievementID;
    public String name;
    public int type;
    public int state;
    public int currentSteps;
    public int totalSteps;
}
