/*
 * encrypt and decrypt differ only in the cipher mode they hand to crypt. A body must therefore be
 * read back with the same type and key it was sealed with. The static helpers turn HMAC-SHA256 and
 * SHA-512 digests into lowercase hex text.
 */
package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Bolt body encryption and the hashes sent to the servers; the client and the server share it.
 * A body is AES/CBC/PKCS5Padding: SHA-256 of the type's seed gives the AES key (first half) and
 * the IV (second half). COMMON's seed ignores the key number, NPSN and NXCOMSIGNUP append it,
 * NONE passes the bytes through unchanged.
 */
public class NXCrypto {
    private static final String COMMON_SEED = "toy.crypto.common";
    private static final String NPSN_SEED = "toy.crypto.npsn.";
    private static final String NXCOMSIGNUP_SEED = "toy.crypto.nxcomsignup.";

    public byte[] encrypt(byte[] data, NXToyCryptoType type, long key) {
        return crypt(Cipher.ENCRYPT_MODE, data, type, key);
    }

    /**
     * Throws IllegalStateException when the bytes were not encrypted with this type and key.
     */
    public byte[] decrypt(byte[] data, NXToyCryptoType type, long key) {
        return crypt(Cipher.DECRYPT_MODE, data, type, key);
    }

    private byte[] crypt(int mode, byte[] data, NXToyCryptoType type, long key) {
        String seed;
        switch (type) {
            case NONE:
                return data;
            case COMMON:
                seed = COMMON_SEED;
                break;
            case NPSN:
                // The long is appended in decimal, so key 42 gives the NPSN seed followed by 42.
                // COMMON gives the same bytes for every key.
                seed = NPSN_SEED + key;
                break;
            // Any type not listed above takes the signup seed, not only NXCOMSIGNUP.
            default:
                seed = NXCOMSIGNUP_SEED + key;
                break;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The digest has 32 bytes: bytes 0 to 15 make an AES-128 key and bytes 16 to 31 the
            // IV, so both come from the seed alone.
            cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(digest, 16, 16));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // A wrong key or type on decrypt usually shows up as a padding failure, which is
            // wrapped here with the type name.
            throw new IllegalStateException(type + " crypto failed: " + e.getMessage(), e);
        }
    }

    public static String encodeHmacSha256ToHexString(String key, String data) throws Exception {
        return encodeHmacSha256ToHexString(key, data.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeHmacSha256ToHexString(String key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The UTF-8 bytes of the key text are the HMAC key, and any failure reaches the caller as
        // the declared Exception.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return toHex(mac.doFinal(data));
    }

    public static String sha512(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("SHA-512").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, in lowercase. Byte 0xAB gives a then b, and 0x05 gives 0 then 5,
            // so every byte becomes two chars.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
