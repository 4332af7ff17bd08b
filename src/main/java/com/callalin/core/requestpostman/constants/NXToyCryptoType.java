/*
 * Four constants with no fields; only their names and declaration order tell them apart.
 */
package com.callalin.core.requestpostman.constants;

/**
 * How a request or response body is encrypted by NXCrypto.
 */
public enum NXToyCryptoType {
    NONE,
    COMMON,
    NPSN,
    NXCOMSIGNUP
}
