/*
 * Plays one remote video inside a card. The card starts as a thumbnail with a play button, then
 * switches to a VideoCardView with a media controller overlay (seek bar, current and total time,
 * play/pause). Tapping play checks connectivity first: no network shows the fail view, a mobile
 * network asks for confirmation, and otherwise startPlayVideo builds the address from the GrsUtil
 * base URL plus a device-specific path. A weakly referenced Handler runs a 500 ms self-reposting
 * tick that refreshes time and seek bar, plus a delayed hide of the controller. onAttachedToWindow
 * installs the player listeners, and resetVideo stops playback on the thread pool and restores the
 * thumbnail state.
 */
package com.huawei.controlcenter.settings.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Outline;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.reporter.SettingsReporterUtil;
import com.huawei.controlcenter.settings.utils.AccessibilityUtil;
import com.huawei.controlcenter.settings.utils.GrsUtil;
import com.huawei.controlcenter.settings.view.DetailDescTextViewLayout;
import com.huawei.controlcenter.util.HwLog;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 视频播放控件
 *
 */
public class VideoCardViewLayout extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "ST:VideoCardViewLayout";

    // 隐藏控制面板延迟时间
    private static final int HIDE_MEDIA_CONTROLLER_DELAY = 2000;

    // 更新视频状态UI
    private static final int UPDATE_VIDEO_VIEW_UI = 1;

    /**
     * Interval at which the UPDATE_VIDEO_VIEW_UI tick re-posts itself, so the shown time and seek
     * bar refresh about twice a second while playing.
     */
    private static final int UPDATE_VIDEO_VIEW_DELAY = 500;

    /**
     * Message code that hides the controller; it is posted with HIDE_MEDIA_CONTROLLER_DELAY and
     * removed whenever the controller must stay up, such as during a seek-bar drag.
     */
    private static final int UPDATE_VIDEO_CONTROLLER_VISIBILITY = 2;

    private static final int MILLISECOND_1000 = 1000;

    private static final int MILLISECOND_60 = 1000;

    /**
     * updateTime divides a count of seconds by this to get whole hours, and uses the remainder to
     * get minutes.
     */
    private static final int MILLISECOND_3600 = 3600;

    private static final int SECONDS_PER_MINUTE = 60;

    /**
     * WIDTH_SCALE and HEIGHT_SCALE give the 16:9 frame set in setPaddingLayout: height = width * 9
     * / 16, so 1152 px wide gives 648 px high.
     */
    private static final int WIDTH_SCALE = 16;

    private static final int HEIGHT_SCALE = 9;

    private static final int INTEGER_2 = 2;

    /**
     * Read once when the class loads. The default "" when the property is missing makes it false,
     * and only when true does suspendVideo release the player on detach.
     */
    private static final boolean IS_CHINA_AREA = "CN".equalsIgnoreCase(SystemPropertiesEx.get(
        "ro.product.locale.region", ""));

    /**
     * Outer container whose padding is set by setPaddingForNotchOrCurvedScreen.
     */
    private RelativeLayout mVideoViewContainer;

    private VideoCardView mVideo;

    /**
     * Frame that holds the video; it is clipped to rounded corners by setCorner and resized to
     * 16:9 by setVideoViewScale.
     */
    private RelativeLayout mVideoView;

    private View mMediaController;

    private SeekBar mSeekBar;

    private TextView mCurrentTime;

    private TextView mTotalTime;

    /**
     * Created with the view, so it posts to the looper of the thread that constructs the layout;
     * both message types go through it.
     */
    private Handler mHandler = new PlaybackHandler(this);

    private ImageButton mVideoPauseButton;

    // 视频加载失败界面
    private LinearLayout mVideoFailView;

    private ProgressBar mVideoProgressBar;

    /**
     * Kept so a second request does not stack another dialog, and so dismissNetworkDialog and
     * resetVideo can close it.
     */
    private AlertDialog mNetworkDialog;

    // 视频缩略图
    private ImageView mVideoImage;

    // 播放按钮
    private ImageButton mVideoButton;

    /**
     * Used only in log output.
     */
    private String mItemName;

    private DetailDescTextViewLayout mSuperTerminalDescView;

    private ThreadPoolManager mThreadPoolManager = ThreadPoolManager.getInstance();

    /**
     * Last duration read by the tick. resetVideo logs it as the played length when the position is
     * already 0, then zeroes it.
     */
    private int mTotalDuration = 0;

    /**
     * Set by startPlayVideo and cleared by resetVideo; it gates the reset on visibility and the
     * reset log.
     */
    private boolean isVideoHasPlayed = false;

    public VideoCardViewLayout(Context context) {
        this(context, null);
    }

    public VideoCardViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the card layout into this view and binds its children. Player listeners are
     * installed later, in onAttachedToWindow.
     */
    public VideoCardViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_card_video_view, this);
        init();
    }

    /**
     * Called from the OnPreparedListener, so info events are observed only after each prepare.
     */
    private void bindInfoListener(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnInfoListener((argMediaPlayer, what, extra) -> {
            return handleVideoInfo(argMediaPlayer, what, extra);
        });
    }

    /**
     * On the first rendered frame, clears the thumbnail background that hid the blank surface,
     * drops the spinner and shows the auto-hiding controller. Returns true for every info code.
     */
    private boolean handleVideoInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            mVideo.setBackground(null);
            mVideoProgressBar.setVisibility(View.GONE);
            showMediaController();
        }
        return true;
    }

    /**
     * Returns to the thumbnail and play button, and stops the tick. isVideoHasPlayed stays true,
     * so becoming visible again still triggers resetVideo.
     */
    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        setVideoImage();
        mVideo.setVisibility(View.GONE);
        mMediaController.setVisibility(View.GONE);
        mVideoButton.setVisibility(View.VISIBLE);
        mVideoImage.setVisibility(View.VISIBLE);
        mHandler.removeMessages(UPDATE_VIDEO_VIEW_UI);
    }

    /**
     * Returning true reports the error as handled to MediaPlayer, so no completion callback
     * follows it.
     */
    private boolean onPlaybackError(MediaPlayer mediaPlayer, int what, int extra) {
        mHandler.removeMessages(UPDATE_VIDEO_VIEW_UI);
        showVideoFailView();
        return true;
    }

    /**
     * Returns "" rather than null or empty so initVideoAddress can test one value.
     */
    private String getVideoGrsUrl() {
        String videoAddress = GrsUtil.synGetGrsUrl(getContext());
        if (!TextUtils.isEmpty(videoAddress)) {
            return videoAddress;
        } else {
            HwLog.warn(TAG, "get address from grs failed,just return empty string");
            return "";
        }
    }

    /**
     * Chooses a path string by phone or pad and lite mode. 0 means neither applies, which leaves
     * initVideoAddress without a path.
     */
    private int getVideoPathResId() {
        if (UiUtil.isPhone()) {
            return UiUtil.isLiteEnable() ? R.string.video_path_phone_lite : R.string.video_path_phone;
        }
        if (UiUtil.isPadMode()) {
            return UiUtil.isLiteEnable() ? R.string.video_path_pad_lite : R.string.video_path_pad;
        }
        return 0;
    }

    /**
     * 0 means no thumbnail; callers skip setting any image in that case.
     */
    private int getVideoThumbnail() {
        if (UiUtil.isPhone()) {
            return R.drawable.video_thumbnail_phone_lite;
        }
        if (UiUtil.isPadMode()) {
            return R.drawable.video_thumbnail_pad_lite;
        }
        return 0;
    }

    /**
     * Runs on a pool thread. countDown lets the await in resetVideo return before its 1000 ms
     * timeout.
     */
    private void stopPlaybackAndSignal(CountDownLatch latch) {
        mVideo.stopPlayback();
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Static and holding only a weak reference, so queued delayed messages do not keep the layout
     * alive. Messages that arrive after it is collected are only logged.
     */
    private static class PlaybackHandler extends Handler {
        WeakReference<VideoCardViewLayout> layoutRef;

        PlaybackHandler(VideoCardViewLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoCardViewLayout layout = layoutRef.get();
            if (layout != null) {
                switch (msg.what) {
                    case UPDATE_VIDEO_VIEW_UI:
                        // Tick: reads position and duration, updates both labels and the seek bar,
                        // then re-posts itself. The loop ends only when a caller removes
                        // UPDATE_VIDEO_VIEW_UI.
                        int currentTime = layout.mVideo.getCurrentPosition();
                        layout.mTotalDuration = layout.mVideo.getDuration();
                        layout.updateTime(layout.mCurrentTime, currentTime);
                        layout.updateTime(layout.mTotalTime, layout.mTotalDuration);
                        layout.mSeekBar.setMax(layout.mTotalDuration);
                        layout.mSeekBar.setProgress(currentTime);
                        layout.mHandler.sendEmptyMessageDelayed(UPDATE_VIDEO_VIEW_UI, UPDATE_VIDEO_VIEW_DELAY);
                        break;
                    case UPDATE_VIDEO_CONTROLLER_VISIBILITY:
                        layout.mMediaController.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            } else {
                HwLog.warn(TAG, "WeakReference view is null.");
            }
        }
    }

    /**
     * Binds every child once. The video, pause button, fail view and play button all route clicks
     * to onClick.
     */
    private void init() {
        mVideoViewContainer = findViewById(R.id.video_view_container);
        mVideoView = findViewById(R.id.video_view);
        mSuperTerminalDescView = findViewById(R.id.super_terminal_description);
        mVideo = findViewById(R.id.video);
        mMediaController = findViewById(R.id.media_controller);
        mSeekBar = findViewById(R.id.mc_seek_bar);
        mCurrentTime = findViewById(R.id.time_current);
        mTotalTime = findViewById(R.id.time_total);
        mVideoPauseButton = findViewById(R.id.bt_start_pause);
        mVideoFailView = findViewById(R.id.video_fail);
        mVideoProgressBar = findViewById(R.id.video_pb);
        mVideoImage = findViewById(R.id.video_img);
        mVideoButton = findViewById(R.id.video_button);
        mVideo.setOnClickListener(this);
        mVideoPauseButton.setOnClickListener(this);
        mVideoFailView.setOnClickListener(this);
        mVideoButton.setOnClickListener(this);
        // Makes accessibility services announce the pause button as a button.
        AccessibilityUtil.weightTypeAnnounce(mVideoPauseButton, Button.class.getName());
    }

    /**
     * The thumbnail also becomes the video view background, so the surface is not blank before the
     * first frame; handleVideoInfo clears it.
     */
    private void initVideo() {
        int videoThumbnail = getVideoThumbnail();
        if (videoThumbnail != 0) {
            mVideoImage.setImageResource(videoThumbnail);
            mVideo.setBackgroundResource(videoThumbnail);
        }
        mVideo.setVisibility(View.GONE);
        mMediaController.setVisibility(View.GONE);
        mVideo.setOnPreparedListener(mediaPlayer -> bindInfoListener(mediaPlayer));
        mVideo.setOnCompletionListener(mediaPlayer -> onPlaybackCompleted(mediaPlayer));
        mVideo.setOnErrorListener((mediaPlayer, what, extra) -> {
            return onPlaybackError(mediaPlayer, what, extra);
        });
    }

    /**
     * Address is the base URL followed by the path string. If either is missing, it logs and
     * returns without setVideoURI, and startPlayVideo still goes on to call start.
     */
    private void initVideoAddress() {
        String videoAddress;
        String videoGrsUrl = getVideoGrsUrl();
        String videoPath = null;
        int videoPathResId = getVideoPathResId();
        if (videoPathResId != 0) {
            videoPath = getResources().getString(videoPathResId);
        }
        // An empty result, the literal text "null" and a missing video path all count as no
        // address.
        if (!"".equals(videoGrsUrl) && !"null".equalsIgnoreCase(videoGrsUrl) && videoPath != null) {
            videoAddress = videoGrsUrl + videoPath;
        } else {
            videoAddress = null;
        }
        if (TextUtils.isEmpty(videoAddress)) {
            HwLog.warn(TAG, "initVideoAddress failed videoAddress == null");
            return;
        }
        Uri uri = Uri.parse(videoAddress);
        if (uri == null) {
            HwLog.warn(TAG, "initVideoAddress failed uri == null.");
            return;
        }
        mVideo.setVideoURI(uri);
    }

    private void onNetworkDialogConfirmed(DialogInterface dialog, int which) {
        startPlayVideo();
    }

    /**
     * Clips mVideoView to a rounded rect of card_radius. The outline is computed from the view's
     * current width and height.
     */
    private void setCorner() {
        ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (view == null || outline == null) {
                    HwLog.warn(TAG, "getOutline: null view or outline!");
                    return;
                }
                int radius = (int) (getResources().getDimension(R.dimen.card_radius));
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        };
        mVideoView.setOutlineProvider(outlineProvider);
        mVideoView.setClipToOutline(true);
    }

    /**
     * Waits for the thumbnail's first layout because widths are 0 before it; the listener removes
     * itself so it runs once per attach.
     */
    private void setPaddingLayout() {
        final float paddingStart = getResources().getDimension(R.dimen.emui_dimens_max_start);
        mVideoImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mVideoImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float videoViewWidth = 0;
                // A phone in landscape, not in full folding-screen mode, uses the full width;
                // otherwise start padding is taken off both sides, e.g. 1200 - 24 * 2 = 1152.
                if (UiUtil.isPhone() && !UiUtil.isFoldingScreenFull() && UiUtil.isLand(getContext())) {
                    videoViewWidth = mVideoView.getWidth();
                } else {
                    videoViewWidth = mVideoView.getWidth() - paddingStart * INTEGER_2;
                }
                // The int cast binds before the multiply, so the height uses integer division:
                // 1152 * 9 / 16 = 648.
                setVideoViewScale((int) videoViewWidth, (int) videoViewWidth * HEIGHT_SCALE / WIDTH_SCALE);
            }
        });
    }

    /**
     * Applies only to RelativeLayout params; otherwise sizing is skipped. The description view
     * gets the same width so it lines up with the video.
     */
    private void setVideoViewScale(int width, int height) {
        if (!(mVideoView.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) mVideoView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mVideoView.setLayoutParams(layoutParams);
        if (mSuperTerminalDescView.getLayoutParams() instanceof LayoutParams) {
            LayoutParams desViewLayoutParams = (LayoutParams) mSuperTerminalDescView.getLayoutParams();
            desViewLayoutParams.width = width;
            mSuperTerminalDescView.setLayoutParams(desViewLayoutParams);
        }
        HwLog.info(TAG, "VideoViewScale " + width + " : " + height);
    }

    /**
     * With accessibility reading on, the controller is announced and stays visible. Otherwise any
     * pending hide is replaced, so it hides 2 s after the latest show.
     */
    private void showMediaController() {
        if (mMediaController != null) {
            mMediaController.setVisibility(View.VISIBLE);
        }
        if (UiUtil.isAccessibilityEnabled(getContext()) && UiUtil.isAccessibilityReadEnabled(getContext())) {
            UiUtil.readAccessibilityContent(getContext(), getResources().getString(R.string.mediacontroller_visible));
            HwLog.info(TAG, "accessibilityenabled readAccessibilityContent mediacontroller_visible");
        } else {
            mHandler.removeMessages(UPDATE_VIDEO_CONTROLLER_VISIBILITY);
            mHandler.sendEmptyMessageDelayed(UPDATE_VIDEO_CONTROLLER_VISIBILITY, HIDE_MEDIA_CONTROLLER_DELAY);
        }
    }

    /**
     * 显示移动网络下播放视频提醒对话框
     */
    private void showNetworkRemindDialog() {
        // Puts the thumbnail and play button back and stops the tick, but does not stop the
        // player. The pause icon is set so that, after confirmation, it matches the playing state.
        mVideoPauseButton.setImageResource(R.drawable.ic_video_pause);
        mVideoButton.setVisibility(View.VISIBLE);
        mVideoImage.setVisibility(View.VISIBLE);
        mHandler.removeMessages(UPDATE_VIDEO_VIEW_UI);
        // A dialog already showing is kept, and only the UI reset above happens.
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            return;
        }
        HwLog.info(TAG, "Show network remind dialog.");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.network_remind_dialog_title));
        builder.setMessage(getResources().getString(R.string.network_remind_dialog_message));
        builder.setNegativeButton(android.R.string.cancel, null);
        // Cancel leaves the thumbnail state; OK continues into startPlayVideo.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onNetworkDialogConfirmed(dialog, which));
        mNetworkDialog = builder.create();
        mNetworkDialog.show();
    }

    /**
     * 开始播放视频
     */
    private void startPlayVideo() {
        // Order of steps: set the URI, swap the thumbnail for the surface, start, arm the first
        // tick after 500 ms, then install the seek-bar listener.
        HwLog.info(TAG, "Start play video." + "mItemName " + mItemName);
        initVideoAddress();
        mVideoButton.setVisibility(View.GONE);
        mVideoImage.setVisibility(View.GONE);
        mVideo.setVisibility(View.VISIBLE);
        mVideo.requestFocus();
        // Shows the spinner only when the position is 0, i.e. a fresh start rather than a resume.
        if (mVideo.getCurrentPosition() == 0) {
            mVideoProgressBar.setVisibility(View.VISIBLE);
        }
        mVideo.start();
        mHandler.sendEmptyMessageDelayed(UPDATE_VIDEO_VIEW_UI, UPDATE_VIDEO_VIEW_DELAY);
        syncScrollSeekBarAndTime();
        isVideoHasPlayed = true;
        HwLog.info(TAG, "startPlayVideo " + (SystemStatUtil.isMobileNetwork(getContext()) ? String.format(Locale.ROOT,
            "{net:%s,name:%s}", "mobile", mItemName) : String.format(Locale.ROOT, "{net:%s,name:%s}", "wlan",
            mItemName)));
    }

    /**
     * Outside the CN region the player is left as is on detach.
     */
    private void suspendVideo() {
        // 中国地区版本在页面退出时释放视频
        if ((mVideo != null) && IS_CHINA_AREA) {
            mVideo.suspend();
        }
    }

    /**
     * The listener is replaced on every start. A drag stops the tick and the hide timer; on
     * release it seeks, restarts the tick only if playing, and re-arms the hide unless
     * accessibility reading is on.
     */
    private void syncScrollSeekBarAndTime() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for tick updates alike, so the current-time label
                // follows both.
                updateTime(mCurrentTime, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeMessages(UPDATE_VIDEO_VIEW_UI);
                mHandler.removeMessages(UPDATE_VIDEO_CONTROLLER_VISIBILITY);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == null) {
                    HwLog.warn(TAG, "onStopTrackingTouch, seekBar is null");
                    return;
                }
                int progress = seekBar.getProgress();
                mVideo.seekTo(progress);
                if (mVideo.isPlaying()) {
                    mHandler.sendEmptyMessage(UPDATE_VIDEO_VIEW_UI);
                }
                if (!(UiUtil.isAccessibilityEnabled(getContext()) && UiUtil.isAccessibilityReadEnabled(getContext()))) {
                    mHandler.sendEmptyMessageDelayed(UPDATE_VIDEO_CONTROLLER_VISIBILITY, HIDE_MEDIA_CONTROLLER_DELAY);
                }
            }
        });
    }

    /**
     * 更新时间数据
     *
     * @param timeView 显示的视图
     * @param millisecond 毫秒
     */
    private void updateTime(TextView timeView, int millisecond) {
        // Example: 3,725,000 ms gives 3725 s, hour 1, minute 125 / 60 = 2, second 5, so
        // "01:02:05".
        int second = millisecond / MILLISECOND_1000;
        // 时
        int hour = second / MILLISECOND_3600;
        // 分
        int minute = second % MILLISECOND_3600 / SECONDS_PER_MINUTE;
        // 秒
        second = second % SECONDS_PER_MINUTE;
        String time = "";
        // The hour field appears only when nonzero, so 65,000 ms shows as "01:05".
        if (hour != 0) {
            time = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
        } else {
            time = String.format(Locale.ENGLISH, "%02d:%02d", minute, second);
        }
        timeView.setText(time);
    }

    /**
     * Closes the mobile-network dialog only if it exists and is showing.
     */
    public void dismissNetworkDialog() {
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
        }
    }

    public String getVideoItemName() {
        return mItemName;
    }

    /**
     * 网络切换到移动网络需要先判断是否正在播放
     */
    public void networkSwitchToMobileMode() {
        // Asks only if playing; a paused or idle player is left alone.
        if (mVideo.isPlaying()) {
            mVideo.pause();
            showNetworkRemindDialog();
        }
    }

    /**
     * Each attach re-applies corners and player listeners and registers a new one-shot sizing
     * listener.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setCorner();
        initVideo();
        setPaddingLayout();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video:
                // Tapping the video toggles the controller. Hiding it is announced when
                // accessibility reading is on.
                if (mMediaController.isShown()) {
                    mMediaController.setVisibility(View.INVISIBLE);
                    if (UiUtil.isAccessibilityEnabled(getContext()) && UiUtil.isAccessibilityReadEnabled(getContext())) {
                        UiUtil.readAccessibilityContent(
                            getContext(), getResources().getString(R.string.mediacontroller_invisible));
                        HwLog.info(TAG, "accessibilityenabled readAccessibilityContent mediacontroller_visible");
                    }
                } else {
                    showMediaController();
                }
                break;
            case R.id.bt_start_pause:
                // Toggles pause and resume, and the icon and description switch to the next
                // action.
                if (mVideo.isPlaying()) {
                    mVideoPauseButton.setImageResource(R.drawable.ic_video_play);
                    mVideoPauseButton.setContentDescription(getResources().getString(R.string.start_video));
                    mVideo.pause();
                    mHandler.removeMessages(UPDATE_VIDEO_VIEW_UI);
                    SettingsReporterUtil.playVideo();
                    HwLog.info(TAG,
                        "action : " + String.format(Locale.ROOT, "{button:%s,name:%s}", "pause", mItemName));
                } else {
                    mVideoPauseButton.setImageResource(R.drawable.ic_video_pause);
                    mVideoPauseButton.setContentDescription(getResources().getString(R.string.pause_video));
                    mVideo.start();
                    // Resume ticks at once, unlike startPlayVideo, which waits 500 ms.
                    mHandler.sendEmptyMessage(UPDATE_VIDEO_VIEW_UI);
                    HwLog.info(TAG,
                        "action : " + String.format(Locale.ROOT, "{button:%s,name:%s}", "start", mItemName));
                }
                break;
            case R.id.video_button:
                // With no network the fail view is shown; on mobile the user must confirm first;
                // otherwise playback starts at once.
                if (!SystemStatUtil.isConnectedNetWork()) {
                    showVideoFailView();
                } else {
                    // 如果是移动网络，弹窗提示用户是否确认播放视频
                    if (SystemStatUtil.isMobileNetwork(getContext())) {
                        showNetworkRemindDialog();
                    } else {
                        startPlayVideo();
                    }
                }
                break;
            case R.id.video_fail:
                // Retry hides the fail view and replays the play-button click, so the network
                // check runs again.
                mVideoFailView.setVisibility(View.GONE);
                mVideoButton.callOnClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        suspendVideo();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 重新可见时，重置已播放过的视频
        if (visibility == View.VISIBLE && isVideoHasPlayed) {
            resetVideo();
        }
    }

    /**
     * Does nothing when not playing. When playing it pauses, shows the play icon and stops the
     * tick.
     */
    public void pauseVideoIfNeeded() {
        if (mVideo.isPlaying()) {
            mVideoPauseButton.setImageResource(R.drawable.ic_video_play);
            mVideo.pause();
            mHandler.removeMessages(UPDATE_VIDEO_VIEW_UI);
        }
    }

    public void resetVideo() {
        HwLog.info(TAG, "Reset video.");
        if (isVideoHasPlayed) {
            // Logs the played seconds: the current position, or the last known duration when the
            // position is 0.
            HwLog.info(TAG, "resetVideo " + (mVideo.getCurrentPosition() != 0 ? String.format(Locale.ROOT,
                "{playedLength:%d,name:%s}", mVideo.getCurrentPosition() / MILLISECOND_1000, mItemName) : String.format(
                Locale.ROOT, "{playedLength:%d,name:%s}", mTotalDuration / MILLISECOND_1000, mItemName)));
        }
        mTotalDuration = 0;
        isVideoHasPlayed = false;
        CountDownLatch latch = new CountDownLatch(1);
        // Stops playback on the pool and blocks the calling thread up to 1000 ms. The UI reset
        // below runs whether the stop finished, timed out or was interrupted.
        mThreadPoolManager.executeRunnable(() -> stopPlaybackAndSignal(latch));
        try {
            HwLog.info(TAG, "latch.await " + latch.await(1000, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            HwLog.warn(TAG, "stopPlayback InterruptedException");
        } finally {
            HwLog.warn(TAG, "stopPlayback success");
        }
        setVideoImage();
        mVideo.setVisibility(View.GONE);
        mMediaController.setVisibility(View.GONE);
        mVideoFailView.setVisibility(View.GONE);
        mVideoProgressBar.setVisibility(View.GONE);
        mVideoPauseButton.setImageResource(R.drawable.ic_video_pause);
        mVideoButton.setVisibility(View.VISIBLE);
        mVideoImage.setVisibility(View.VISIBLE);
        mHandler.removeMessages(UPDATE_VIDEO_VIEW_UI);
        dismissNetworkDialog();
    }

    public void setPaddingForNotchOrCurvedScreen(int left, int right, int top) {
        // Arguments arrive as left, right, top, and the bottom padding is always 0.
        mVideoViewContainer.setPadding(left, top, right, 0);
    }

    /**
     * 显示视频缩略图
     */
    public void setVideoImage() {
        // Sets the thumbnail both as the image and as the video background, and does nothing if
        // either view is missing.
        if (mVideo == null || mVideoImage == null) {
            return;
        }
        int videoThumbnail = getVideoThumbnail();
        if (videoThumbnail != 0) {
            mVideo.setBackgroundResource(videoThumbnail);
            mVideoImage.setImageResource(videoThumbnail);
        }
    }

    /**
     * 设置视频的名称
     *
     * @param itemName 视频名称
     */
    public void setVideoItemName(String itemName) {
        mItemName = itemName;
        HwLog.info(TAG, "setVideoItemName video. itemName " + itemName);
    }

    /**
     * 显示播放失败的界面
     */
    public void showVideoFailView() {
        HwLog.info(TAG, "Show video fail view.");
        // Stops playback on the calling thread and hides the play button as well, so the fail view
        // is the only tap target left for retry.
        mVideo.stopPlayback();
        setVideoImage();
        mVideo.setVisibility(View.GONE);
        mMediaController.setVisibility(View.GONE);
        mVideoButton.setVisibility(View.GONE);
        mVideoImage.setVisibility(View.GONE);
        mVideoFailView.setVisibility(View.VISIBLE);
    }
}
