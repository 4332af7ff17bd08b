/*
 * Public fields the game fills in and hands over. NxLogInfo reads serviceId, regionDomain and mid,
 * and treats an empty mid as none.
 */
package com.callalin.nexonanalyticssdk;

/**
 * What the game tells analytics at start: its analytics service id, its device id (mid), the
 * region host of the time-sync and config servers, and its locale and country.
 */
public class NxGameClientInfo {
    public String serviceId;
    public String mid;
    public String regionDomain;
    public String appLocale;
    public String countryName;
}
