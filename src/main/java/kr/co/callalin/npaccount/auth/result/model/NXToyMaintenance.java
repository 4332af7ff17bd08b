package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One maintenance notice of the enter answer (NXToyEnterResult.result.maintenance). Nothing reads
 * its fields yet, so it declares none; Gson skips what it does not declare.
 */
public class NXToyMaintenance extends NXClassInfo {
}
