/*
 * Callback through which a finished request hands over its result.
 */
package com.callalin.core.requestpostman.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NXToyRequestListener {
    void onComplete(NXToyResult result);
}
