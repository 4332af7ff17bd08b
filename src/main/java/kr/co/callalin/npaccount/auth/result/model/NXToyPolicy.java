/*
 * A V1 policy entry read by NXPFundsSettlementPolicyImplV1, which maps its code to a status and
 * copies its terms into an NXPPolicy.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * A V1 policy: its code (NXPPolicyManager.CODE_POLICY_*), whether its terms were agreed (1) and
 * the terms linked to it.
 */
public class NXToyPolicy extends NXClassInfo {
    public int code;
    public int isTermsAgree;
    public List<NXToyTerm> terms;
}
