package com.huawei.controlcenter.model;

/**
 * SpeakerProductId
 *
 */
public class SpeakerProductId {
    /**
     * SKLK oversea ProductId
     */
    public static final String SKLK_OVERSEA = "X0A8";

    /**
     * SKLK China ProductId
     */
    public static final String SKLK_CHINA = "X0A2";

    /**
     * EGRT China ProductId
     */
    public static final String EGRT_CHINA = "X0A3";

    /**
     * EGRT oversea ProductId
     */
    public static final String EGRT_OVERSEA = "X0A4";


    /**
     * check SklkSpeaker
     * @param productId productId
     * @return sklkProductID-> true, else-> false
     */
    public static boolean isSklkSpeaker(String productId) {
        // This is an exact, case-sensitive match on X0A8 or X0A2, and null gives false.
        return SKLK_OVERSEA.equals(productId) || SKLK_CHINA.equals(productId);
    }

    /**
     * check GgrtSpeaker
     * @param productId productId
     * @return ggrtProductId-> true, else-> false
     */
    public static boolean isGgrtSpeaker(String productId) {
        // This matches the two EGRT_ ids, X0A3 and X0A4. Null or any other id gives false.
        return EGRT_CHINA.equals(productId) || EGRT_OVERSEA.equals(productId);
    }
}
