/*
 * Plain data holder for a service's client configuration: a title, client id, flag and version
 * numbers, membership lists and UI settings. Only termsApiVer and policyApiVer (1) and grbRating
 * ("") get explicit defaults. The other ints start at 0 and the other references start at null.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;
import java.util.Map;

public class NXToyService extends NXClassInfo {
    public String title;
    public String clientId;
    public int useGbArena;
    public int buildVer;
    public String nxkATL;
    public int linkGcidAsAuth;
    public int useTPA;
    public int useGbKrpc;
    public int termsApiVer = 1;
    public int policyApiVer = 1;
    public List<Integer> useMemberships;
    public Map useMembershipsInfo;
    public String loginUIType;
    public int useToyBanDialog;
    public String grbRating = "";
}
