/*
 * A plain holder that the provider plugins fill field by field. Absent strings stay null and
 * absent age-range bounds stay 0.
 */
package kr.co.callalin.android.sns;

/**
 * A provider's user (a friend), as read by NXPSNSManager.
 */
public class NPAuthUser {
    public String memID;
    public String name;
    public String pictureURL;
    public String birthDay;
    public String firstName;
    public String lastName;
    public int gender;
    public int agerangeMin;
    public int agerangeMax;
}
