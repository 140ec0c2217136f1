/*
 * Turns strings into short identifiers. transToHashId hashes the UTF-8 bytes with SHA-256, and
 * byte2String keeps the first eight digest bytes as sixteen hex digits, which are then
 * upper-cased. getStringMac flattens a colon-separated MAC string by dropping spaces and colons.
 * Both return "" for null or empty input, and transToHashId also returns "" on failure.
 */
package com.huawei.controlcenter.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 哈希及MAC字符串处理工具
 *
 */
public class HashIdUtil {
    private static final String TAG = "HashIdUtil";
    /**
     * Number of leading digest bytes kept; 8 bytes become 16 hex characters.
     */
    private static final int HASH_CODE_SIZE = 8;
    private static final int STRINGBUILDER_DEFAULT_CAPCITY = 12;

    private static String byte2String(byte[] bytesArray) {
        if (bytesArray == null || bytesArray.length == 0) {
            HwLog.error(TAG, "bytesArray is empty!");
            return "";
        }

        // Longer arrays are cut to the first eight bytes, and shorter ones are used whole.
        int size = bytesArray.length > HASH_CODE_SIZE ? HASH_CODE_SIZE : bytesArray.length;
        StringBuilder hexStringBuilder = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            // Masking with 0xff maps the signed byte to 0–255, so -1 becomes "ff". A single digit
            // such as "a" for 0x0A is padded to "0a" so each byte gives exactly two characters.
            String hex = Integer.toHexString(bytesArray[i] & 0xff);
            if (hex.length() == 1) {
                hexStringBuilder.append("0");
            }
            hexStringBuilder.append(hex);
        }

        return hexStringBuilder.toString();
    }

    /**
     * Split the mac string
     *
     * @param mac string . The value like "AA:BB:CC:DD:..."
     * @return split result, the value like "AABBCCDD..."
     */
    public static String getStringMac(String mac) {
        if (mac == null) {
            HwLog.error(TAG, "getStringMac source is null");
            return "";
        }
        // Spaces are removed before splitting, so "AA:BB: CC" gives the parts AA, BB and CC, which
        // are joined as "AABBCC".
        String strNew = mac.replaceAll(" ", "");
        String[] strSub = strNew.split(":");
        StringBuilder strMac = new StringBuilder(STRINGBUILDER_DEFAULT_CAPCITY);
        for (int i = 0; i < strSub.length; i++) {
            strMac.append(strSub[i]);
        }

        return strMac.toString();
    }

    /**
     * 将字符串转成哈希值返回
     *
     * @param srcString 字符串
     * @return 字符串对应的哈希值
     */
    public static String transToHashId(String srcString) {
        String retStr = "";
        // Null and empty input both return "" without hashing.
        if (TextUtils.isEmpty(srcString)) {
            HwLog.error(TAG, "srcString is empty");
            return retStr;
        }

        try {
            MessageDigest hash = MessageDigest.getInstance("SHA-256");
            hash.update(srcString.getBytes("UTF-8"));
            retStr = byte2String(hash.digest()).toUpperCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException exp) {
            HwLog.error(TAG, "getHashcodeOfFilePath exception!");
        }
        return retStr;
    }

}
