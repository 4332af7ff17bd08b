package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One base plate of the enter answer (NXToyEnterResult.result.basePlate). Nothing reads its fields
 * yet, so it declares none; Gson skips what it does not declare.
 */
public class NXToyBasePlate extends NXClassInfo {
}
