package com.huawei.controlcenter.model;

/**
 * Scene
 *
 */
public final class Scene {
    /**
     * Category default.
     */
    public static final String DEFAULT = "CATEGORY_DEFAULT";

    /**
     * Category single all.
     */
    public static final String SINGLE_ALL = "CATEGORY_SINGLE_ALL";

    /**
     * Category empty.
     */
    public static final String EMPTY = "CATEGORY_EMPTY";

    /**
     * Category single.
     */
    public static final String SINGLE_PREFIX = "CATEGORY_SINGLE_";

    /**
     * Category camera.
     */
    public static final String SINGLE_CAMERA = "CATEGORY_SINGLE_CAMERA";

    /**
     * Category Vcall.
     */
    public static final String VCALL = "CATEGORY_VCALL";

    /**
     * Category Acall.
     */
    public static final String ACALL = "CATEGORY_ACALL";

    /**
     * Category video.
     */
    public static final String VIDEO = "CATEGORY_VIDEO";

    /**
     * Category HW video.
     */
    public static final String HW_VIDEO = "CATEGORY_HW_VIDEO";

    /**
     * Category music.
     */
    public static final String MUSIC = "CATEGORY_MUSIC";

    /**
     * Category HW tethering.
     */
    public static final String HW_TETHERING = "CATEGORY_SINGLE_HW_TETHERING";

    /**
     * Category feature ability.
     */
    public static final String FEATURE_ABILITY = "CATEGORY_FA";

    /**
     * Category HW music.
     */
    public static final String HW_MUSIC = "CATEGORY_HW_MUSIC";

    /**
     * Default construction
     */
    private Scene() {
    }
}
