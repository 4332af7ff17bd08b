/*
 * Callbacks of NXHttpURLRequest.exec, all made on the thread that called exec.
 */
package kr.co.callalin.mdev.network;

/**
 * Told how an NXHttpURLRequest ends: the answer (any HTTP status), or the exception that stopped
 * it; onDataReceive reports the body as it is read.
 */
public interface NXHttpURLRequestDelegate {
    void onComplete(NXHttpURLRequestResult result);

    void onDataReceive(byte[] bytes, int recvSize, int amounts);

    void onError(Exception e);
}
