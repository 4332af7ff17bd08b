/*
 * Provider user model; copyFrom overwrites every field with another instance's values.
 */
package com.callalin.core.session.model;

/**
 * What a sign-in provider tells of its user.
 */
public class NXToyUserInfo {
    public long npsn;
    public int memType;
    public String memID;
    public String name;
    public String firstName;
    public String middleName;
    public String lastName;
    public String email;
    public String birthDay;
    public int gender;
    public int age_range_min;
    public int age_range_max;
    public String pictureUrl;
    public String subID;
    public String thirdPartyToken;
    public String fbBizToken;

    /**
     * Copies all sixteen fields, with strings shared by reference, and other must not be null. A
     * field added to the class needs its own line here, or it keeps its old value.
     */
    public void copyFrom(NXToyUserInfo other) {
        npsn = other.npsn;
        memType = other.memType;
        memID = other.memID;
        name = other.name;
        firstName = other.firstName;
        middleName = other.middleName;
        lastName = other.lastName;
        email = other.email;
        birthDay = other.birthDay;
        gender = other.gender;
        age_range_min = other.age_range_min;
        age_range_max = other.age_range_max;
        pictureUrl = other.pictureUrl;
        subID = other.subID;
        thirdPartyToken = other.thirdPartyToken;
        fbBizToken = other.fbBizToken;
    }
}
