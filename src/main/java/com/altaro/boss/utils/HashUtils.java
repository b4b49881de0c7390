/*
 * getInstance hands out one shared object, made on the first call under the class lock, whose hash
 * encodes the text as UTF-8, digests it and spells each of the 16 digest bytes as two hex digits.
 */
package com.altaro.boss.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes the request signatures: the MD5 digest of the UTF-8 text, as 32 lower-case hex digits.
 */
public class HashUtils {

    private static HashUtils instance;

    private HashUtils() {
    }

    public static synchronized HashUtils getInstance() {
        if (instance == null) {
            instance = new HashUtils();
        }
        return instance;
    }

    public String hash(String text) {
        if (text == null) {
            // Null is hashed as the empty string, so missing text does not throw.
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first; the & 0xf drops the sign bits a shift leaves on negative
                // bytes, so byte -1 gives f, f and 0x3a gives 3, a.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
