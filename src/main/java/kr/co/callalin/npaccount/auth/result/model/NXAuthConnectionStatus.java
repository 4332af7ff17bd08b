/*
 * One provider's link state: its name, its type number and a 0/1 link flag.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Whether a provider account is linked to the NPSN (isConnect 1) or not (0).
 */
public class NXAuthConnectionStatus extends NXClassInfo {
    public String name;
    public int type;
    public int isConnect;
}
