package com.huawei.controlcenter.fatransfer.utils;

import com.huawei.controlcenter.util.HwLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Device id helpers of the FA transfer. A long device id (udid) is shortened to the first 8 bytes
 * of its SHA-256 digest, so byte2Hex(getShortDeviceIdBytes(id)) gives the same 16 upper-case hex
 * characters as util.HashIdUtil.transToHashId(id), the hash id the rest of the app uses.
 */
public final class Utils {
    private static final String TAG = "FaUtils";

    private static final int SHORT_DEVICE_ID_BYTES = 8;

    private Utils() {
    }

    /**
     * Converts bytes to upper-case hex, two characters per byte.
     *
     * @param bytes bytes, may be null
     * @return hex string, "" for null or no bytes
     */
    public static String byte2Hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(String.format(Locale.ENGLISH, "%02X", value & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Gets the short id bytes of a device id: the first 8 bytes of the SHA-256 digest of its UTF-8
     * bytes.
     *
     * @param deviceId device id
     * @return 8 bytes, or no bytes for a null or empty id
     */
    public static byte[] getShortDeviceIdBytes(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return new byte[0];
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(deviceId.getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(digest, SHORT_DEVICE_ID_BYTES);
        } catch (NoSuchAlgorithmException e) {
            HwLog.error(TAG, "getShortDeviceIdBytes, no SHA-256");
            return new byte[0];
        }
    }
}
