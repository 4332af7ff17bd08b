/*
 * Single callback through which SDK calls hand back their NXToyResult.
 */
package kr.co.callalin.toy.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Gets the result of an SDK call, on the main thread.
 */
public interface NPListener {
    void onResult(NXToyResult result);
}
