package com.huawei.controlcenter.util;

public final class StringUtils {
    public static final String BLANK = " ";

    public static final String EMPTY = "";

    private static final int MASK_KEEP_LENGTH = 3;

    private StringUtils() {

    }

    /**
     * Check whether a string is null or empty.
     *
     * @param string string to be check
     * @return whether is null or empty
     */
    public static boolean isEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    /**
     * Mask string, replace middle by '***'
     *
     * @param originStr string rawdata
     * @return masking string
     */
    public static String mask(String originStr) {
        // Keeps the first and last three characters; input shorter than 3 is returned unchanged.
        // Example: "abcdefgh" becomes "abc***fgh". Lengths 3 to 5 overlap, so "abcd" becomes
        // "abc***bcd".
        if (originStr == null || originStr.isEmpty()) {
            return EMPTY;
        }
        final int originLength = originStr.length();
        if (originLength < MASK_KEEP_LENGTH) {
            return originStr;
        }
        return originStr.substring(0, MASK_KEEP_LENGTH) + "***"
                + originStr.substring((originLength - MASK_KEEP_LENGTH), originLength);
    }
}
