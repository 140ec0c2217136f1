/*
 * Turns a non-empty string into its SHA-256 digest as upper-case hex. encryptBySha256 filters out
 * null or empty input, encrypt hashes the UTF-8 bytes, and byte2Hex formats the digest. Failures
 * are logged and yield an empty string.
 */
package com.huawei.controlcenter.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * string digest utility class, support sha256 algorithm
 */
public class MessageDigestUtil {
    private static final String ALGORITHM_SHA256 = "SHA-256";

    private static final String EMPTY_STR = "";

    private static final String TAG = "ST:MessageDigestUtil";

    private MessageDigestUtil() {}

    private static String byte2Hex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String temp;
        for (byte aByte : bytes) {
            // Masking with 0xFF maps the signed byte onto 0–255, so -1 gives "ff" rather than the
            // hex of a negative int.
            temp = Integer.toHexString(aByte & 0xFF);
            // Single-digit values are zero-padded, e.g. 10 gives "a" then "0a", so each byte takes
            // two characters and a 32-byte SHA-256 digest becomes 64.
            if (temp.length() == 1) {
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString().toUpperCase(Locale.ENGLISH);
    }

    private static String encrypt(String strSrc, String algorithm) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(strSrc.getBytes("UTF-8"));
            return byte2Hex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            HwLog.error(TAG, "encrypt, noSuchAlgorithmException");
        } catch (UnsupportedEncodingException e) {
            HwLog.error(TAG, "encrypt, unsupportedEncodingException");
        }
        // Reached only after a logged exception, and callers cannot tell this result apart from
        // the empty-input case.
        return "";
    }

    /**
     * Hash with SHA-256
     *
     * @param text text to hash
     * @return upper-case hex digest, or empty string on failure
     */
    public static String encryptBySha256(String text) {
        if (TextUtils.isEmpty(text)) {
            return EMPTY_STR;
        }
        return encrypt(text, ALGORITHM_SHA256);
    }
}
