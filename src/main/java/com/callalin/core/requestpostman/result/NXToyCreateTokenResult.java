/*
 * Result model whose result set holds the npToken the server issued.
 */
package com.callalin.core.requestpostman.result;

/**
 * Answer of NXToyCreateNPTokenRequest: the new npToken of the session.
 */
public class NXToyCreateTokenResult extends NXToyResult {
    public ResultSet result;

    public class ResultSet extends NXClassInfo {
        public String npToken;
    }
}
