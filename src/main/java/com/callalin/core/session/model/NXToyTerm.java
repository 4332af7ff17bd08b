/*
 * Term model that Gson fills from the server's list.
 */
package com.callalin.core.session.model;

import java.util.List;

/**
 * One term of use as the server lists it. The int flags are 1 for yes and 0 for no.
 */
public class NXToyTerm {
    public int termID;
    public String title;
    public int isAgree;
    public int optional;
    /**
     * Starts at -1, so -1 means the answer carried no value.
     */
    public int isOptional = -1;
    public List<String> type;
    public List<Integer> cTermsID;
    public int pTermsID;
}
