/*
 * Policy entry with bean-style accessors: type and status are plain ints, and the terms list is
 * stored by reference, not copied.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * A policy of the user (type: 1 phone number, 2 e-mail, 3 funds settlement, or a push type), its
 * status (0 none, 1 agree, 2 disagree) and the terms linked to it.
 */
public class NXPPolicy extends NXClassInfo {
    private int type;
    private int status;
    /**
     * Null until setTermsList runs; getTermsList hands back that same list, so changes to it show
     * in the policy.
     */
    private List<NXToyTerm> termsList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<NXToyTerm> getTermsList() {
        return termsList;
    }

    public void setTermsList(List<NXToyTerm> termsList) {
        this.termsList = termsList;
    }
}
