/*
 * Hashes the UTF-8 bytes of the text with SHA-256 or SHA-1 and returns lowercase hex, two
 * characters per byte: 64 characters for SHA-256 and 40 for SHA-1.
 */
package com.elmera.app.api.retrofit;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApiHelper {

    public static String createSha256(String text) {
        return hash("SHA-256", text);
    }

    public static String createSha1(String text) {
        return hash("SHA-1", text);
    }

    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so the byte -1 prints as
                // "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide both algorithms, so the checked exception is wrapped as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
