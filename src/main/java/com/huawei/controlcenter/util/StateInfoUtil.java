package com.huawei.controlcenter.util;

import java.util.HashMap;

/**
 * save some state information
 */
public class StateInfoUtil {
    private static final StateInfoUtil INSTANCE = new StateInfoUtil();
    /**
     * Keys match exactly, so the same address in different case is a separate entry.
     */
    private final HashMap<String, Integer> mSpatialAudioMap = new HashMap<>();

    private StateInfoUtil() {
    }

    /**
     * get StateInfoUtil instance
     *
     * @return StateInfoUtil instance
     */
    public static StateInfoUtil getInstance() {
        return INSTANCE;
    }

    /**
     * get spatial audio state
     *
     * @param mac device mac address
     * @return spatial audio state
     */
    public int getSpatialAudioState(String mac) {
        // Unboxing throws NullPointerException for an unknown mac, so check isContainsKey first.
        // Stored values are never null, because put takes an int.
        return mSpatialAudioMap.get(mac);
    }

    /**
     * If device exist
     *
     * @param mac device mac address
     * @return device exist
     */
    public boolean isContainsKey(String mac) {
        return mSpatialAudioMap.containsKey(mac);
    }

    /**
     * save spatial audio information
     *
     * @param mac device mac address
     * @param state spatial audio state
     */
    public void putSpatialAudioState(String mac, int state) {
        mSpatialAudioMap.put(mac, state);
    }
}
