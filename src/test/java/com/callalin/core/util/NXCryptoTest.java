/*
 * Round-trips a small JSON payload through NXCrypto for every NXToyCryptoType, and checks which
 * key types depend on the number passed in.
 */
package com.callalin.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXCrypto.NXCrypto;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class NXCryptoTest {
    private final NXCrypto crypto = new NXCrypto();
    private final byte[] plain = "{\"uuid\":\"device-1\"}".getBytes(StandardCharsets.UTF_8);

    @Test
    public void decryptUndoesEncryptForEveryType() {
        for (NXToyCryptoType type : NXToyCryptoType.values()) {
            // The type name labels the failing type in the assertion message.
            assertArrayEquals(type.name(), plain, crypto.decrypt(crypto.encrypt(plain, type, 42L), type, 42L));
        }
        // NONE returns the bytes unchanged.
        assertArrayEquals(plain, crypto.encrypt(plain, NXToyCryptoType.NONE, 42L));
    }

    @Test
    public void onlyNpsnKeysDependOnTheNumber() {
        // COMMON gives identical bytes for npsn 1 and 2, so its output is fixed for a given input.
        assertArrayEquals(crypto.encrypt(plain, NXToyCryptoType.COMMON, 1L), crypto.encrypt(plain, NXToyCryptoType.COMMON, 2L));
        byte[] forOne = crypto.encrypt(plain, NXToyCryptoType.NPSN, 1L);
        // NPSN output made for 1 cannot be decrypted with 2; decrypt throws IllegalStateException
        // instead.
        assertThrows(IllegalStateException.class, () -> crypto.decrypt(forOne, NXToyCryptoType.NPSN, 2L));
    }
}
