/*
 * Stand-in for the phone framework's HiView (com.huawei.android.app), the vendor's event reporting, part
 * of the device's system image and not served by any registry. Only its hashing helper is called.
 */
package com.huawei.android.app;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Event-reporting helpers: only the member the app calls.
 */
public final class HiView {
    private HiView() {
    }

    /**
     * Returns the hex digest of the text under the algorithm, cut to the given number of characters;
     * null for null text or an unknown algorithm.
     */
    public static String genTruncatedHash(String src, String algorithm, int length) {
        if (src == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(src.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.length() > length ? hex.substring(0, length) : hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
