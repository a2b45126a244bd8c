/*
 * Strings are turned into UTF-8 bytes, run through AES under one fixed key, and sent out as Base64
 * with no line wraps; decrypt undoes each step in reverse order. A new Cipher is built for every
 * call, so calls share no cipher state.
 */
package com.pridelor.libbase.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for request and response content, Base64 on the wire.
 */
public class AesUtils {

    private static final byte[] KEY = "drasatia.piano.k".getBytes(StandardCharsets.UTF_8);

    public String encrypt(String content) {
        try {
            // PKCS5 pads the input up to whole 16-byte blocks: 5 bytes in gives 16 bytes, or 24
            // Base64 characters; 16 bytes in gives 32 bytes, or 44 characters.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(
                    content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // encrypt failures come back unchecked, while decrypt throws checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String content) throws Exception {
        // Malformed Base64, or data that encrypt did not produce, throws to the caller.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // AES accepts a key of 16, 24 or 32 bytes only; any other length makes init throw.
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }
}
