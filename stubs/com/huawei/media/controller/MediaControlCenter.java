/*
 * Stand-in for the media framework's control center. No media connection (recording, call,
 * projection ...) happens here, so no observer is ever told of one.
 */
package com.huawei.media.controller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered device-connection observers.
 */
public final class MediaControlCenter {
    private static final MediaControlCenter INSTANCE = new MediaControlCenter();

    private final List<MediaDeviceConnObserver> mObservers = new CopyOnWriteArrayList<>();

    private MediaControlCenter() {
    }

    /**
     * The control center of this phone.
     */
    public static MediaControlCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Registers an observer.
     */
    public void registerDeviceConnObserver(MediaDeviceConnObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    /**
     * Removes an observer.
     */
    public void unregisterDeviceConnObserver(MediaDeviceConnObserver observer) {
        mObservers.remove(observer);
    }
}
