/*
 * Callback through which an NPNXNetRequest delivers its single result.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;

/**
 * Told once when an NPNXNetRequest has an answer (called on the request's own thread).
 */
public interface NPNXNetRequestListener {
    void onComplete(NPNXNetResult result);
}
