/*
 * Filled by NXHttpURLRequest.exec: bytes is never null there, and is empty without a body.
 */
package kr.co.callalin.mdev.network;

/**
 * An HTTP answer: its status and its whole body.
 */
public class NXHttpURLRequestResult {
    public byte[] bytes;
    public int httpStatus;
}
