/*
 * Two methods only; each constant's name is the method string that is sent.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

/**
 * The HTTP method of an NPNXNetRequest; the name is what NXHttpURLRequest sends.
 */
public enum HttpMethod {
    GET,
    POST
}
