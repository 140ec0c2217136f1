/*
 * Plays two short bundled sound clips through one SoundPool held by a single lazily created
 * instance. init queues pool creation and loading of both clips on a thread pool, and playInThread
 * queues play on the same pool. play creates the pool if it is missing. It plays a clip at once
 * when its stored sample id is nonzero; otherwise it installs a one-shot load-complete listener
 * and loads only that clip, so the clip plays when loading finishes. The methods that read or
 * write the pool and the ids are synchronized on the instance, and release frees the pool and
 * zeroes both ids so the next play rebuilds everything on demand.
 */
package com.huawei.controlcenter.base.presenter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.util.HwLog;

import java.io.IOException;

public class SoundPlayer {
    private static final String CONNECTED_FILE_NAME = "sound_connected.ogg";
    private static final String COLLIDE_FILE_NAME = "sound_collide.ogg";
    private static final String TAG = SoundPlayer.class.getSimpleName();
    private static final int PRIORITY = 1;
    private static final int LOOP = 0;
    private static final float LEFT_VOLUME = 1f;
    private static final float RIGHT_VOLUME = 1f;
    private static final float RATE = 1f;
    /**
     * Caps the pool at four clips sounding at the same time.
     */
    private static final int MAX_STREAMS = 4;

    private SoundPool mSoundPool;
    /**
     * Sample id returned by SoundPool.load; 0 means not loaded, which makes play load the clip
     * instead of playing it, and release resets it to 0.
     */
    private int mCollideId = 0;
    private int mConnectedId = 0;

    private SoundPlayer() {
    }

    /**
     * INSTANCE is built once, by JVM class initialization, on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final SoundPlayer INSTANCE = new SoundPlayer();
    }

    public static synchronized SoundPlayer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns 0 for any type other than the two known ones, which play treats as not loaded.
     */
    private int getSoundID(SoundType type) {
        if (type == SoundType.COLLIDE) {
            return mCollideId;
        } else if (type == SoundType.CONNECTED) {
            return mConnectedId;
        }
        return 0;
    }

    /**
     * Idempotent: a second call keeps the existing pool, so sample ids already loaded into it stay
     * valid.
     */
    private synchronized void initSoundPool() {
        if (mSoundPool != null) {
            HwLog.info(TAG, "mSoundPool already init, no need init again.");
            return;
        }
        // The legacy music stream type ties these clips to the media volume.
        AudioAttributes.Builder audioAttredBuilder = new AudioAttributes.Builder().setLegacyStreamType(
                AudioManager.STREAM_MUSIC);
        mSoundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(audioAttredBuilder.build())
                .build();
        HwLog.info(TAG, "initSoundPool Success.");
    }

    /**
     * Returns without loading if the pool has not been created yet. If the first load throws, the
     * second clip is not attempted and both ids keep their previous values.
     */
    private synchronized void loadAssets(Context context) {
        if (context == null || mSoundPool == null) {
            HwLog.warn(TAG, "loadAssets failed. context is null.");
            return;
        }
        try {
            mCollideId = loadAsset(context, COLLIDE_FILE_NAME);
            mConnectedId = loadAsset(context, CONNECTED_FILE_NAME);
        } catch (IOException e) {
            HwLog.warn(TAG, "IOException: ", e.getMessage());
        }
    }

    private int loadAsset(Context context, String fileName) throws IOException {
        // The descriptor is closed by try-with-resources after load returns; SoundPool.load
        // returns the sample id before decoding finishes.
        try (AssetFileDescriptor afd = context.getAssets().openFd(fileName)) {
            return mSoundPool.load(afd, PRIORITY);
        }
    }

    private synchronized void loadAssetsFromSoundType(Context context, SoundType type) {
        if (context == null || mSoundPool == null) {
            HwLog.warn(TAG, "context or mSoundPool is null.", context == null, mSoundPool == null);
            return;
        }
        try {
            if (type == SoundType.COLLIDE) {
                mCollideId = loadAsset(context, COLLIDE_FILE_NAME);
            } else if (type == SoundType.CONNECTED) {
                mConnectedId = loadAsset(context, CONNECTED_FILE_NAME);
            } else {
                HwLog.warn(TAG, "type error. type:", type);
            }
        } catch (IOException e) {
            HwLog.warn(TAG, "IOException: ", e.getMessage());
        }
    }

    /**
     * For example, on a first call with no prior init, the pool is null, so it is created; the id
     * is 0, so a listener is set and the clip is loaded; when loading completes, the listener
     * plays that sample.
     */
    private synchronized void play(Context context, SoundType type) {
        HwLog.info(TAG, "SoundPlayer play type : ", type);
        if (context == null || type == null) {
            HwLog.error(TAG, "context or type is null.", context == null, type == null);
            return;
        }
        if (mSoundPool == null) {
            HwLog.warn(TAG, "mSoundPool is null, do init soundPool.");
            initSoundPool();
        }
        int soundID = getSoundID(type);
        if (soundID != 0) {
            mSoundPool.play(soundID, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
        } else {
            // Sound not loaded yet: play it as soon as loading completes
            mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                HwLog.info(TAG, "play by listener and sampleId: ", sampleId);
                // Clears itself so later loads, such as the other clip, do not also start
                // playback.
                soundPool.setOnLoadCompleteListener(null);
                soundPool.play(sampleId, LEFT_VOLUME, RIGHT_VOLUME, PRIORITY, LOOP, RATE);
            });
            loadAssetsFromSoundType(context, type);
        }
    }

    /**
     * Not synchronized itself; each step takes the instance lock separately.
     */
    private void initSoundPoolAndAssets(Context context) {
        initSoundPool();
        loadAssets(context);
    }

    public synchronized void init(Context context) {
        // Returns at once; pool creation and asset loading run on the thread pool.
        ThreadPoolManager.getInstance().executeRunnable(() -> initSoundPoolAndAssets(context));
    }

    public void playInThread(final Context context, final SoundType type) {
        ThreadPoolManager.getInstance().executeRunnable(() -> getInstance().play(context, type));
    }

    /**
     * After release, play creates a fresh pool and reloads each clip when it is first requested,
     * because both ids are 0.
     */
    public synchronized void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
            mCollideId = 0;
            mConnectedId = 0;
            HwLog.info(TAG, "SoundPlayer do release");
        }
    }

    public enum SoundType {
        COLLIDE,
        CONNECTED
    }
}
