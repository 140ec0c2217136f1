/*
 * Drives a set of per-frame animation callbacks from one shared instance. Frames come from a
 * CallbackProvider, which is Choreographer on API 16 and above or a Handler spaced about 10 ms
 * apart otherwise, unless setProvider supplied one. Each provider calls
 * AnimationCallbackDispatcher.dispatchAnimationFrame, which stamps mCurrentFrameTime, runs
 * doAnimationFrame over the callback list and posts the next frame while the list is non-empty, so
 * the loop stops by itself and addAnimationFrameCallback or resume restart it. Each callback is
 * handed a time shifted by its entry's startTime and offsetTime, which pause, resume and back
 * rewrite to freeze, continue or reverse that timeline.
 */
package com.huawei.controlcenter.base.animation;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 负责管理多个动画返回值的帧回调的类
 *
 */
public class OscarAnimationHandler {
    /**
     * 动画调用间隔时延
     */
    private static final long FRAME_DELAY_MS = 10;

    /**
     * Handler方式下的帧间隔（毫秒）
     */
    private static final long TEN = 10;

    /**
     * 延迟回调Map
     */
    private final HashMap<AnimationFrameCallback, Long> mDelayedCallbackStartTime = new HashMap<>();

    /**
     * 动画帧回调列表
     */
    private final ArrayList<FrameCallbackEntry> mOscarAnimationCallBacks = new ArrayList<>();

    /**
     * 已暂停回调列表
     */
    private final ArrayList<FrameCallbackEntry> mPauseOscarAnimationCallBacks = new ArrayList<>();

    /**
     * 动画帧回调包装器
     */
    private final AnimationCallbackDispatcher mAnimationCallbackDispatcher = new AnimationCallbackDispatcher();

    /**
     * 帧回调提供器
     */
    private CallbackProvider mCallbackProvider;

    /**
     * 当前帧的时间
     */
    private long mCurrentFrameTime = 0;

    /**
     * 回调列表中是否有待清理的空位
     */
    private boolean isListDirty = false;

    /**
     * 设置动画帧回调提供器
     *
     * @param callbackProvider 帧回调提供器
     */
    public void setProvider(CallbackProvider callbackProvider) {
        // getProvider only builds a default provider while this field is null, so a provider set
        // here is used by every later scheduleFrame call.
        mCallbackProvider = callbackProvider;
    }

    /**
     * 获取单例
     *
     * @return OscarAnimationHandler实例
     */
    public static OscarAnimationHandler getInstance() {
        // The holder class is initialised on first access, so the instance is created once, on the
        // first call.
        return InstanceHolder.INSTANCE;
    }

    /**
     * 回收回调
     */
    private void cleanUpList() {
        if (isListDirty) {
            // Walking from the end means removing a slot never shifts an index that has not been
            // visited yet.
            for (int i = mOscarAnimationCallBacks.size() - 1; i >= 0; i--) {
                if (mOscarAnimationCallBacks.get(i) == null) {
                    mOscarAnimationCallBacks.remove(i);
                }
            }
            isListDirty = false;
        }
    }

    /**
     * 调用所有动画返回值的帧回调
     *
     * @param frameTime 帧时间
     */
    private void doAnimationFrame(long frameTime) {
        // Delays are checked against the current uptime rather than the frame time. For a normal
        // entry, startTime and offsetTime both start at 0, so a fresh callback receives the raw
        // frame time.
        final long currentTime = SystemClock.uptimeMillis();
        // size() is re-read on every pass, and removeCallback only nulls slots instead of removing
        // them, so indices stay valid while callbacks run.
        for (int i = 0; i < mOscarAnimationCallBacks.size(); i++) {
            FrameCallbackEntry frameCallbackEntry = mOscarAnimationCallBacks.get(i);
            if (frameCallbackEntry != null) {
                final AnimationFrameCallback callback = frameCallbackEntry.getCallback();
                if (isCallbackDue(callback, currentTime)) {
                    if (!frameCallbackEntry.reversed) {
                        // Example after a pause at 5000 and a resume at 8000: startTime is 5000
                        // and offsetTime is 8000, so frame 8100 gives 5000 + 8100 - 8000 = 5100.
                        // The 3000 ms spent paused are skipped.
                        callback.doAnimationFrame((frameCallbackEntry.startTime + frameTime) - frameCallbackEntry.offsetTime);
                    } else {
                        // Reversed time runs backwards from the turn point. For a new entry, after
                        // back() at 1000 both fields are 1000, so frame 1100 gives
                        // 1000 + 1000 - 1100 = 900.
                        callback.doAnimationFrame((frameCallbackEntry.startTime + frameCallbackEntry.offsetTime) - frameTime);
                    }
                }
            }
        }
        // Compacts the slots that removeCallback nulled while callbacks were running in this pass.
        cleanUpList();
    }

    /**
     * 获取当前帧时间
     *
     * @return 当前帧时间
     */
    public static long getFrameTime() {
        // Returns the uptime stamped by the latest dispatched frame, or 0 if no frame has run yet.
        return OscarAnimationHandler.getInstance().mCurrentFrameTime;
    }

    /**
     * 获取帧回调提供器
     *
     * @return 帧回调提供器
     */
    private CallbackProvider getProvider() {
        // The provider is created lazily and is bound to the calling thread.
        // Choreographer.getInstance and Looper.myLooper are both per-thread, so the first thread
        // to need a frame decides where frames are delivered.
        if (mCallbackProvider == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mCallbackProvider = new ChoreographerFrameProvider(mAnimationCallbackDispatcher);
            } else {
                mCallbackProvider = new HandlerFrameProvider(mAnimationCallbackDispatcher);
            }
        }
        return mCallbackProvider;
    }

    /**
     * 检查回调是否准备好执行
     *
     * @param callback            指定回调
     * @param currentFrameTimeNow 当前时间
     * @return true表示现在就可以执行，false表示需要等会
     */
    private boolean isCallbackDue(AnimationFrameCallback callback, long currentFrameTimeNow) {
        // null means no delay was recorded, or a recorded delay has already elapsed and its entry
        // was removed.
        Long startTime = mDelayedCallbackStartTime.get(callback);
        if (startTime == null) {
            return true;
        }
        // The comparison is strict. With a due time of 1500, a frame at exactly 1500 is still
        // skipped, and the first frame after that runs the callback. Once due, the entry is
        // dropped so later frames skip the wait.
        if (startTime < currentFrameTimeNow) {
            mDelayedCallbackStartTime.remove(callback);
            return true;
        }
        return false;
    }

    /**
     * 添加动画帧回调
     *
     * @param callback 动画帧回调
     * @param delay    时延
     */
    public void addAnimationFrameCallback(AnimationFrameCallback callback, long delay) {
        // FrameCallbackEntry keeps Object equality, so the check below compares callbacks rather
        // than entries. Adding the same callback twice keeps a single entry.
        final FrameCallbackEntry frameCallbackEntry = new FrameCallbackEntry(callback);
        // An empty list means the dispatcher stopped rescheduling, so the loop is restarted here.
        // Otherwise the next dispatch reschedules itself.
        if (mOscarAnimationCallBacks.size() == 0) {
            getProvider().scheduleFrame();
        }
        if (!hasCallbackEntry(callback)) {
            mOscarAnimationCallBacks.add(frameCallbackEntry);
        }
        // The delay is stored as an absolute uptime and replaces any earlier one for the same
        // callback. A delay of 0 or less leaves any earlier pending delay in place.
        if (delay > 0) {
            mDelayedCallbackStartTime.put(callback, SystemClock.uptimeMillis() + delay);
        }
    }

    /**
     * 是否已有该回调的条目
     *
     * @param callback 动画帧回调
     * @return true表示已存在
     */
    private boolean hasCallbackEntry(AnimationFrameCallback callback) {
        // Null slots awaiting cleanup are skipped, and matching uses the callback's own equals.
        for (FrameCallbackEntry entry : mOscarAnimationCallBacks) {
            if (entry != null && entry.getCallback() != null && entry.getCallback().equals(callback)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除动画帧回调
     *
     * @param callback 动画帧回调
     */
    public void removeCallback(AnimationFrameCallback callback) {
        // Dropping the pending delay means a callback that is added again later is not held back
        // by an old due time.
        mDelayedCallbackStartTime.remove(callback);
        for (FrameCallbackEntry frameCallbackEntry : mOscarAnimationCallBacks) {
            if (frameCallbackEntry != null && frameCallbackEntry.getCallback() != null) {
                if (frameCallbackEntry.getCallback().equals(callback)) {
                    // indexOf matches entries by identity, so it finds this exact slot. set() is
                    // not a structural change to an ArrayList, so the surrounding for-each does
                    // not fail with ConcurrentModificationException.
                    int position = mOscarAnimationCallBacks.indexOf(frameCallbackEntry);
                    if (position >= 0) {
                        mOscarAnimationCallBacks.set(position, null);
                        isListDirty = true;
                    }
                }
            }
        }
    }

    /**
     * 移除所有动画帧回调
     */
    public void removeAllCallback() {
        // Only active callbacks and delays are cleared. Paused entries are kept, so resume can
        // still bring one of them back.
        mDelayedCallbackStartTime.clear();
        mOscarAnimationCallBacks.clear();
        isListDirty = true;
    }

    /**
     * 恢复指定动画帧回调
     *
     * @param callback 动画帧回调
     */
    public void resume(AnimationFrameCallback callback) {
        // Entries stay in the paused list after a resume, and the resumed flag stops a second
        // resume from adding the same entry twice. The same entry object, with its adjusted
        // startTime, is added back.
        for (FrameCallbackEntry frameCallbackEntry : mPauseOscarAnimationCallBacks) {
            if (frameCallbackEntry.getCallback().equals(callback)) {
                if (frameCallbackEntry.isPaused() && !frameCallbackEntry.isResumed()) {
                    frameCallbackEntry.setResumed(true);
                    frameCallbackEntry.setPaused(false);
                    // startTime already holds the timeline value reached at pause. Pinning
                    // offsetTime to now continues that value in both directions: a reversed entry
                    // paused at 700 shows 700 on its first frame and then falls.
                    frameCallbackEntry.setOffsetTime(SystemClock.uptimeMillis());
                    if (mOscarAnimationCallBacks.size() == 0) {
                        getProvider().scheduleFrame();
                    }
                    mOscarAnimationCallBacks.add(frameCallbackEntry);
                }
            }
        }
    }

    /**
     * 停止指定动画帧回调
     *
     * @param callback 动画帧回调
     */
    public void pause(AnimationFrameCallback callback) {
        for (FrameCallbackEntry frameCallbackEntry : mOscarAnimationCallBacks) {
            if (frameCallbackEntry != null) {
                if (frameCallbackEntry.getCallback() != null) {
                    if (frameCallbackEntry.getCallback().equals(callback)) {
                        frameCallbackEntry.setPaused(true);
                        frameCallbackEntry.setResumed(false);
                        if (!frameCallbackEntry.isReversed()) {
                            // Folds the elapsed forward time into startTime, so startTime equals
                            // the value the callback would see now. Example: startTime 0,
                            // offsetTime 0, paused at 5000, gives 5000.
                            frameCallbackEntry.setStartTime(frameCallbackEntry.getStartTime()
                                    + SystemClock.uptimeMillis() - frameCallbackEntry.getOffsetTime());
                        } else {
                            // Stores the current reversed value. Example: after back() at 1000
                            // both fields are 1000, and pausing at 1300 gives 1000 + 1000 - 1300 =
                            // 700.
                            frameCallbackEntry.setStartTime(frameCallbackEntry.getStartTime()
                                    + frameCallbackEntry.getOffsetTime() - SystemClock.uptimeMillis());
                        }
                        // removeCallback also drops any pending delay, so a resumed callback runs
                        // on its next frame.
                        mPauseOscarAnimationCallBacks.add(frameCallbackEntry);
                        removeCallback(callback);
                    }
                }
            }
        }
        // Compacts immediately, so the paused entry's null slot is gone before the next frame.
        cleanUpList();
    }

    /**
     * 翻转指定动画帧回调
     *
     * @param callback 动画帧回调
     */
    public void back(AnimationFrameCallback callback) {
        for (FrameCallbackEntry frameCallbackEntry : mOscarAnimationCallBacks) {
            if (frameCallbackEntry != null && frameCallbackEntry.getCallback().equals(callback)) {
                // Folding the forward time so far into startTime and pinning offsetTime to now makes
                // the reversed time start at the current forward time and fall from there.
                if (!frameCallbackEntry.isReversed()) {
                    final long now = SystemClock.uptimeMillis();
                    frameCallbackEntry.setStartTime(frameCallbackEntry.getStartTime() + now
                            - frameCallbackEntry.getOffsetTime());
                    frameCallbackEntry.setOffsetTime(now);
                }
                // reversed is only ever set to true, so calling back() again keeps the entry
                // reversed and leaves its times unchanged.
                frameCallbackEntry.setReversed(true);
            }
        }
    }

    /**
     * 内部类，帧回调条目
     */
    private static class FrameCallbackEntry {
        /**
         * 实际提供的动画帧回调操作
         */
        private AnimationFrameCallback callback;

        /**
         * 开始时间
         */
        private long startTime;

        /**
         * 补偿时间
         */
        private long offsetTime;

        /**
         * 是否翻转
         */
        private boolean reversed;

        /**
         * 是否暂停
         */
        private boolean paused;

        /**
         * 是否恢复
         */
        private boolean resumed;

        /**
         * 构造方法
         *
         * @param callback 动画帧回调
         */
        FrameCallbackEntry(AnimationFrameCallback callback) {
            // startTime holds the timeline value reached at the last pause or back(), and
            // offsetTime holds the uptime from which counting restarted. Both begin at 0.
            this.callback = callback;
        }

        /**
         * get reversed
         *
         * @return reversed
         */
        public boolean isReversed() {
            return reversed;
        }

        /**
         * get the paused
         *
         * @return paused
         */
        public boolean isPaused() {
            return paused;
        }

        /**
         * get the resumed
         *
         * @return resumed
         */
        public boolean isResumed() {
            return resumed;
        }

        /**
         * get startTime
         *
         * @return startTime
         */
        public long getStartTime() {
            return startTime;
        }

        /**
         * get offsetTime
         *
         * @return offsetTime
         */
        public long getOffsetTime() {
            return offsetTime;
        }

        /**
         * 获得callback
         *
         * @return 动画帧回调
         */
        public AnimationFrameCallback getCallback() {
            return callback;
        }

        /**
         * set reversed
         *
         * @param reversed reversed
         */
        public void setReversed(boolean reversed) {
            this.reversed = reversed;
        }

        /**
         * set startTime
         *
         * @param startTime startTime
         */
        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        /**
         * set paused
         *
         * @param paused paused
         */
        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        /**
         * set offsetTime
         *
         * @param offsetTime offsetTime
         */
        public void setOffsetTime(long offsetTime) {
            this.offsetTime = offsetTime;
        }

        /**
         * set resumed
         *
         * @param resumed resumed
         */
        public void setResumed(boolean resumed) {
            this.resumed = resumed;
        }
    }

    /**
     * 一个内部类，为提供器提供分发动画帧回调
     */
    class AnimationCallbackDispatcher {
        /**
         * 分发动画帧回调
         */
        void dispatchAnimationFrame() {
            // Every callback in a pass gets the same uptime stamp. The Choreographer's own frame
            // time is not used.
            mCurrentFrameTime = SystemClock.uptimeMillis();
            doAnimationFrame(mCurrentFrameTime);
            // cleanUpList has just run, so size() counts only live entries. Once the last entry is
            // removed, no further frame is posted.
            if (mOscarAnimationCallBacks.size() > 0) {
                getProvider().scheduleFrame();
            }
        }
    }

    /**
     * 动画返回值的回调接口
     */
    public interface AnimationFrameCallback {
        /**
         * 执行动画帧相关的操作
         *
         * @param frameTime 帧时间
         * @return 是否结束消息循环
         */
        boolean doAnimationFrame(long frameTime);
    }

    /**
     * 单例的Holder
     */
    private static class InstanceHolder {
        /**
         * AnimationHandler实例
         */
        private static final OscarAnimationHandler INSTANCE = new OscarAnimationHandler();
    }

    /**
     * 基于Choreographer的帧回调提供器
     */
    private static class ChoreographerFrameProvider extends CallbackProvider {

        /**
         * Choreographer实例
         */
        private final Choreographer choreographer = Choreographer.getInstance();

        /**
         * 动画帧回调
         */
        private final Choreographer.FrameCallback frameCallback =
                frameTimeNanos -> dispatchChoreographerFrame(frameTimeNanos);

        /**
         * 构造方法
         *
         * @param dispatcher The interface that tells the AnimationHandler to update the animation
         */
        ChoreographerFrameProvider(AnimationCallbackDispatcher dispatcher) {
            super(dispatcher);
        }

        /**
         * Dispatch the animation frame for Choreographer,在Api 16及以上使用
         *
         * @param frameTimeNanos 时间（纳秒）
         */
        private void dispatchChoreographerFrame(long frameTimeNanos) {
            // frameTimeNanos is ignored, because the dispatcher reads its own clock.
            dispatcher.dispatchAnimationFrame();
        }

        /**
         * 安排动画帧的播放
         */
        @Override
        void scheduleFrame() {
            // A posted frame callback runs once, so each frame has to be posted again.
            // dispatchAnimationFrame does that while callbacks remain.
            choreographer.postFrameCallback(frameCallback);
        }
    }

    /**
     * 基于Handler的动画帧提供器
     */
    private static class HandlerFrameProvider extends CallbackProvider {
        /**
         * 执行动画帧下一帧数据
         */
        private final Runnable frameRunnable = () -> dispatchHandlerFrame();

        /**
         * Handler实例
         */
        private final Handler handler = new Handler(Looper.myLooper());

        /**
         * 上一帧的时间
         */
        private long lastFrameTime = Integer.MIN_VALUE;

        /**
         * 构造方法
         *
         * @param dispatcher The interface that will handler tells the AnimationHandler to update animation
         */
        HandlerFrameProvider(AnimationCallbackDispatcher dispatcher) {
            super(dispatcher);
        }

        /**
         * Dispatch the animation frame for Handler, used below Api 16
         */
        private void dispatchHandlerFrame() {
            // The time is recorded before dispatching, so the scheduleFrame call made inside the
            // dispatch measures from the start of this frame.
            lastFrameTime = SystemClock.uptimeMillis();
            dispatcher.dispatchAnimationFrame();
        }

        /**
         * 安排动画帧的播放
         */
        @Override
        void scheduleFrame() {
            // Waits out whatever remains of 10 ms since the last frame. If the last frame was at
            // 1000 and this runs at 1003, the delay is 7. At 1015 it is 0. The Integer.MIN_VALUE
            // start makes the first delay 0.
            long nextFrameTime = Math.max(TEN - (SystemClock.uptimeMillis() - lastFrameTime), 0);
            handler.postDelayed(frameRunnable, nextFrameTime);
        }
    }

    /**
     * 回调提供器
     */
    abstract static class CallbackProvider {

        /**
         * 动画帧回调封装
         */
        final AnimationCallbackDispatcher dispatcher;

        /**
         * 构造方法
         *
         * @param dispatcher 分发器
         */
        CallbackProvider(final AnimationCallbackDispatcher dispatcher) {
            // getProvider passes in the handler's own dispatcher, so every frame from either
            // provider reaches the same callback list.
            this.dispatcher = dispatcher;
        }

        /**
         * 安排动画帧的播放
         */
        abstract void scheduleFrame();
    }
}
