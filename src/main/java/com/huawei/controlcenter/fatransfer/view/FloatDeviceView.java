/*
 * Builds a floating panel that shows an app's icon, name and description above a list of nearby
 * devices, and switches the lower card between the device list and tip views for account login,
 * Wi‑Fi or Bluetooth off, searching and no devices found. Construction inflates the layout, queues
 * a blurred background on a one-thread executor, sizes both cards from a column grid or the screen
 * width, and then runs checkConditions, which either shows a tip or starts a search guarded by a
 * 60-second timeout message on a main-thread Handler. Device data arrives through the public add,
 * remove, set and update methods, which pass it to FloatDeviceAdapter and then recompute the
 * visible state and the stop button. Attaching registers Home, screen-off/unlock and
 * Wi‑Fi/Bluetooth receivers, and detaching unregisters them, cancels pending messages and clears
 * the animation and adapter. Releasing Back or Home, touching outside the cards and those
 * broadcasts close the panel through FloatDeviceViewManager.
 */
package com.huawei.controlcenter.fatransfer.view;

import android.animation.AnimatorListenerAdapter;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.BlurUtil;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.view.FloatDeviceTipsWindow;
import com.huawei.controlcenter.base.view.HeightLimitLinearLayout;
import com.huawei.controlcenter.fatransfer.animation.FloatDeviceListAnimation;
import com.huawei.controlcenter.fatransfer.presenter.FloatDeviceViewManager;
import com.huawei.controlcenter.fatransfer.view.FloatDeviceAdapter.DeviceItem;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.uikit.phone.hwprogressbar.widget.HwProgressBar;

import huawei.android.widget.columnsystem.HwColumnSystem;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Callers can only build it with the four-argument constructor; the shorter ones are private and
 * just inflate the layout.
 */
public class FloatDeviceView extends FrameLayout {
    private static final int CARD_ALPHA = 217;
    private static final int COLUMN_COUNT_EIGHT = 8;
    private static final int COLUMN_COUNT_FIVE = 5;
    private static final int COLUMN_COUNT_FOUR = 4;
    private static final int COLUMN_COUNT_SIX = 6;
    private static final int COLUMN_COUNT_THREE = 3;
    private static final int COLUMN_COUNT_TWELVE = 12;
    private static final int DISMISS_PROGRESS = 7;

    /**
     * ERROR and DISMISS_PROGRESS are what-codes for mHandler. ERROR fires SEARCH_TIME ms after a
     * search starts unless a device arrives first, and DISMISS_PROGRESS fires WIFI_SEARCH_TIME ms
     * after the search spinners are turned on.
     */
    private static final int ERROR = 6;
    /**
     * Bounds the pending-task queue of sExecutorService; with one worker thread busy and ten tasks
     * waiting, the next execute call throws RejectedExecutionException, which takeBackground
     * catches and logs.
     */
    private static final int MAX_QUEUE_SIZE = 10;
    private static final long SEARCH_TIME = 60000;

    /**
     * SHOW_* values are the state codes passed to showErrorTipOrDeviceList; none of them is 0, so
     * the initial mCurrentState of 0 never matches a real state.
     */
    private static final int SHOW_DEVICE_LIST = 3;
    private static final int SHOW_LOGIN_ACCOUNT = 4;
    private static final int SHOW_NO_DEVICE = 5;
    private static final int SHOW_OPEN_WIFI = 1;
    private static final int SHOW_SEARCHING = 2;
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String TAG = "FloatDeviceListView";
    private static final int TOP_MARGIN = 10;
    private static final long WIFI_SEARCH_TIME = 60000;
    /**
     * The Home and keyguard receivers are static and shared by every instance, while the flag that
     * tracks their registration is per instance.
     */
    private static BroadcastReceiver sHomeReceiver;
    private static ExecutorService sExecutorService;
    /**
     * True when either system property holds a non-empty value; read once when the class loads and
     * used to decide whether the fold-specific card widths apply.
     */
    private static final boolean IS_FOLD_ABLE = !SystemPropertiesEx.get("ro.config.hw_fold_disp").isEmpty()
        || !SystemPropertiesEx.get("persist.sys.fold.disp.size").isEmpty();

    /**
     * 上次执行卡片动画的时间，20ms内的重复数据变化不再执行动画
     */
    private static final AtomicLong SHOW_TIME = new AtomicLong(Long.MIN_VALUE);
    
    /**
     * Registered together with sHomeReceiver in registerReceivers and removed in
     * unregisterReceivers.
     */
    private static BroadcastReceiver sKeyguardReceiver;
    /**
     * Gives each thread a numbered name; the counter starts at 1, so the first worker is named
     * GlobalViewManager#1.
     */
    private final static ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "GlobalViewManager#" + threadNumber.getAndIncrement());
        }
    };
    static {
        // Created once per class load, so every FloatDeviceView instance registers the same
        // receiver objects.
        sHomeReceiver = new HomeWatchReceiver();
        sKeyguardReceiver = new KeyguardReceiver();
        // One core and one maximum thread with no keep-alive, so background tasks run strictly one
        // after another in submission order.
        sExecutorService = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE), THREAD_FACTORY);
    }

    /**
     * Pixel sizes read from dimension resources in initDimen; they must be set before
     * initVariables, because the layout code that it triggers uses them.
     */
    private int dip12;
    private int dip16;
    private int dip219;
    private boolean isNightMode;
    /**
     * Guards registerReceivers and unregisterReceivers so repeated attach or detach calls do not
     * register twice or unregister a receiver that is not registered.
     */
    private boolean isReceiverRegistered;
    /**
     * Last combined state seen by the Wi‑Fi/Bluetooth receiver: true only when both radios are on.
     */
    private boolean isWifiOrBtReady;
    private Context mContext;
    private FloatDeviceAdapter mAdapter;
    private ImageView mAppIcon;
    private LinearLayout mAppNameContainer;
    private RelativeLayout mDeviceTitleContent;
    private FrameLayout mSearchingProgressBar;
    private TextView mAppContent;
    private TextView mAppName;
    private TextView mContinueDescribe;
    // 根布局
    private LinearLayout mDeviceLayout;
    private RecyclerView mRecyclerView;
    // title布局
    private View mTitleLayout;

    // 停止接续
    private LinearLayout mStopHopContainer;
    private TextView mStopHop;
    private FloatDeviceListAnimation mFloatDeviceListAnimation;
    /**
     * Dragging the device list closes any open tip bubble, since the bubble would otherwise stay
     * put while its anchor moves.
     */
    private RecyclerView.OnScrollListener mRecycleViewScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                dismissPopupWindow();
            }
        }
    };
    /**
     * wifi 和蓝牙状态变化广播接收者
     */
    private BroadcastReceiver mWifiAndBluetoothReceiver = new BroadcastReceiver() {
        // Lets the posted lambda reach the outer checkConditions from inside the anonymous
        // receiver class.
        private void recheckConditions() {
             checkConditions();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.error(TAG, " wireless receive intent is null");
                return;
            }
            String action = intent.getAction();
            HwLog.info(TAG, "wifiAndBluetoothReceiver onReceive:", action);
            // The Wi‑Fi branch reads the action again instead of using the local variable; both
            // give the same string.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Reacts only when the combined Wi‑Fi-and-Bluetooth state flips: for example,
                // turning Wi‑Fi off while Bluetooth stays on changes true to false and triggers a
                // recheck, while toggling Bluetooth when Wi‑Fi is already off leaves it false and
                // does nothing.
                boolean wifiAndBtIsOpen = SystemStatUtil.isBtEnable() && SystemStatUtil.isWifiEnable();
                if (wifiAndBtIsOpen != isWifiOrBtReady) {
                    isWifiOrBtReady = wifiAndBtIsOpen;
                    // The recheck is posted to mHandler, which runs on the main looper, because
                    // checkConditions changes view visibility.
                    mHandler.post(() -> recheckConditions());
                }
            } else {
                HwLog.error(TAG, " invalid action" + action);
            }
        }
    };
    private View mNoDeviceLayout;
    private View mAccountNotLoginLayout;
    private View mWifiNotOpenLayout;
    private View mSearchingLayout;
    // 异常状态提示布局的父布局
    private View mErrorViewParent;
    private TextView mAccountNeedLogin;
    private TextView mWifiBtNeedOpen;
    private TextView mNoDeviceFound;
    private TextView mEnsureWifiBtEnabled;
    private TextView mLogin;
    private TextView mOpenWifiOrBluetooth;
    /**
     * Set only after a successful registerReceiver call, so a failed registration leaves it false
     * and a later unregister attempt is skipped.
     */
    private boolean isRegisterWifiAndBtReceiver = false;
    private TextView mRetrySearch;
    private TextView mSearchingText;
    /**
     * Card bounds with a touch margin, rewritten on each ACTION_DOWN in onTouchEvent and also
     * refreshed after layout by mOnGlobalLayoutListener.
     */
    private RectF mRect = new RectF();
    private RectF mRectDeviceList = new RectF();
    /**
     * Holds the last state code shown so showErrorTipOrDeviceList can skip repeats.
     */
    private int mCurrentState = 0;

    /**
     * Bound to the main looper so delayed ERROR and DISMISS_PROGRESS messages reach handleMessage
     * on the UI thread; it is a field initializer, so it exists before any constructor body runs.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), message -> handleMessage(message));

    /**
     * After every layout pass it records the parent-relative bounds of the root layout and the
     * device list card; the updates are posted so they read positions after the current pass has
     * finished.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Skips the update while the views or rectangles are not yet available, which avoids a
            // NullPointerException in the posted lambdas.
            if (mTitleLayout == null || mDeviceListLayout == null || mRect == null || mRectDeviceList == null) {
               return;
            }
            mDeviceLayout.post(this::updateDeviceLayoutRect);
            mDeviceListLayout.post(this::updateDeviceListRect);
        }

        private void updateDeviceLayoutRect() {
            mRect = new RectF(mDeviceLayout.getLeft(), mDeviceLayout.getTop(), mDeviceLayout.getRight(),
                mDeviceLayout.getBottom());
        }

        private void updateDeviceListRect() {
            mRectDeviceList = new RectF(mDeviceListLayout.getLeft(), mDeviceListLayout.getTop(),
                mDeviceListLayout.getRight(), mDeviceListLayout.getBottom());
        }
    };
    /**
     * The lower card that holds the device list and the tip views; it is sized alongside
     * mTitleLayout in every orientation.
     */
    private View mDeviceListLayout;

    private FloatDeviceView(Context context) {
        this(context, null);
    }

    private FloatDeviceView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * mContext is assigned before isNightMode() runs, since that method reads the system service
     * through mContext.
     */
    private FloatDeviceView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.mContext = context;
        this.isNightMode = isNightMode();

        // Inflates the layout into this view, so the findViewById calls in initWidgets work only
        // after this constructor has run.
        FrameLayout.inflate(context, R.layout.recommend_device_list, this);
        UiUtil.setDefaultDisplay(context);
    }

    /**
     * The steps run in a fixed order: initDimen supplies the pixel sizes the layout code uses,
     * initWidgets fills the fields that initVariables null-checks, checkConditions needs the
     * adapter and handler to exist, and initClick attaches listeners to widgets found earlier.
     */
    public FloatDeviceView(Context context, Drawable drawable, String appName, String appContent) {
        this(context);
        // Flags this container as drawing no content of its own, so the visible output comes from
        // the background and child views.
        setWillNotDraw(true);
        takeBackground();
        initDimen();
        initWidgets();
        initVariables(drawable, appName, appContent);
        checkConditions();
        initClick();
    }

    /**
     * Unregistering first clears the registration that searchDevices checks, so pressing retry
     * really starts a new search instead of returning early.
     */
    private void onRetrySearchClick(View view) {
        FloatDeviceViewManager.unregisterDevicesInfoChange();
        checkConditions();
    }

    /**
     * 根据应用内容和手机横屏模式更新应用名称及标题区的顶部边距
     */
    private void checkAppNameMargin() {
        if (mAppName == null || mAppContent == null || mDeviceTitleContent == null) {
            return;
        }
        // Only adjusts the name when its parent is a LinearLayout; other layout params are left
        // untouched.
        ViewGroup.LayoutParams appNameLayoutParams = mAppName.getLayoutParams();
        if (appNameLayoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) appNameLayoutParams;
            // 应用内容为空则顶部边距为10dp
            if (TextUtils.isEmpty(mAppContent.getText().toString())) {
                // An empty description gets a 10dp top margin, a non-empty one gets 0, and phone
                // landscape mode then overrides either value with 6dp.
                layoutParams.topMargin = ScreenUtil.convertDipToPx(mContext, TOP_MARGIN);
            }
            else {
                layoutParams.topMargin = 0;
            }
            // 手机横屏模式设置边距6dp
            if (UiUtil.isPhoneLandMode(mContext)) {
                layoutParams.topMargin = ScreenUtil.convertDipToPx(mContext, 6.0f);
            }
            mAppName.setLayoutParams(layoutParams);
        }

        ViewGroup.LayoutParams titleLayoutParams = mDeviceTitleContent.getLayoutParams();
        if (!(titleLayoutParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams ctrLayoutParams = (LinearLayout.LayoutParams) titleLayoutParams;

        // 手机横屏且无需满字体适配时顶部边距为24，否则为12
        if (UiUtil.isPhoneLandMode(mContext) && !UiUtil.isNeedAdjustBigFontSize(mContext)) {
            // The title area uses the 24 margin only in phone landscape without large-font
            // adjustment; every other case, including large fonts in landscape, uses 12.
            ctrLayoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen.layout_margin_24);
        }
        else {
            ctrLayoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen.layout_margin_12);
        }
        mDeviceTitleContent.setLayoutParams(ctrLayoutParams);
    }

    /**
     * Login is checked before the radios, so a device with no account and Wi‑Fi off shows the
     * login tip. Both failure paths unregister the device-info listener, which lets a later call
     * reach searchDevices again.
     */
    private void checkConditions() {
        if (!SystemStatUtil.isHwAccountLogin()) {
            FloatDeviceViewManager.unregisterDevicesInfoChange();
            HwLog.info(TAG, "account not login");
            showErrorTipOrDeviceList(SHOW_LOGIN_ACCOUNT);
            return;
        }
        // Either radio being off is enough to show the open Wi‑Fi/Bluetooth tip; a search starts
        // only when both are on.
        if (!SystemStatUtil.isWifiEnable() || !SystemStatUtil.isBtEnable()) {
            HwLog.info(TAG, " wifi or bt is close");
            showErrorTipOrDeviceList(SHOW_OPEN_WIFI);
            FloatDeviceViewManager.unregisterDevicesInfoChange();
            return;
        }

        HwLog.info(TAG, " both wifi and bt all opened");
        // Reached only when the account is logged in and both radios are on.
        searchDevices();
    }

    private void clearDeviceData() {
        if (mAdapter != null) {
            mAdapter.clearData();
        }
    }

    /**
     * 关闭popupWindow弹出的气泡
     */
    private void dismissPopupWindow() {
        // Used whenever the list moves, the layout changes or the view leaves the window, so a tip
        // bubble is not left pointing at an item that is no longer there.
        if (FloatDeviceTipsWindow.isShowing()) {
            FloatDeviceTipsWindow.dismiss();
        }
    }

    private void onStopHopClick(View view) {
        stopAllContinueDevices();
    }

    /**
     * Handler callback: returns true for the two codes handled here and false otherwise, so other
     * messages fall through to the Handler's default handling.
     */
    private boolean handleMessage(Message message) {
        switch (message.what) {
            // The search timeout re-reads the account and radio states at the moment it fires, so
            // a change made during the 60 seconds shows the matching tip instead of the no-device
            // tip.
            case ERROR:
                if (!SystemStatUtil.isHwAccountLogin()) {
                    FloatDeviceViewManager.unregisterDevicesInfoChange();
                    HwLog.info(TAG, "account not login");
                    showErrorTipOrDeviceList(SHOW_LOGIN_ACCOUNT);
                } else if (!SystemStatUtil.isWifiEnable() || !SystemStatUtil.isBtEnable()) {
                    FloatDeviceViewManager.unregisterDevicesInfoChange();
                    showErrorTipOrDeviceList(SHOW_OPEN_WIFI);
                } else {
                    // Only reached when the timeout was not cancelled, which happens when no
                    // device was added or set during the search window.
                    showErrorTipOrDeviceList(SHOW_NO_DEVICE);
                }
                return true;
            // Turns off the searching spinners for both device groups in the adapter once the
            // spinner timeout elapses.
            case DISMISS_PROGRESS:
                setTrustSearching(false);
                setNotTrustSearching(false);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * @param width 列宽
     * @param gutter 筋壁
     * @return 卡片宽
     */
    private int getCardWhenColumnCount8(int width, int gutter) {
        // Card width for an 8-column grid, picked by device form. With a column width of 60 and a
        // gutter of 24: pad landscape gives 3*60+2*24 = 228, pad portrait and a full-open fold
        // give 5*60+5*24 = 420, a non-fold phone gives 6*60+5*24 = 480, and a folded screen gives
        // 228 in landscape or 4*60+3*24 = 312 in portrait.
        int cardWidth = 0;
        if (UiUtil.isPadMode()) {
            if (UiUtil.isLand(mContext)) {
                cardWidth = width * 3 + gutter * 2;
            } else {
                cardWidth = width * 5 + gutter * 5;
            }
        } else if(!IS_FOLD_ABLE) {
            cardWidth = width * 6 + gutter * 5;
        } else if (!isFoldingScreenFull()) {
            if (UiUtil.isLand(mContext)) {
                cardWidth = width * 3 + gutter * 2;
            } else {
                cardWidth = width * 4 + gutter * 3;
            }
        } else {
            cardWidth = width * 5 + gutter * 5;
        }
        return cardWidth;
    }

    /**
     * @param actualNumColumns 当前系统column
     * @param width 列宽
     * @param gutter 筋壁
     * @return 卡片宽
     */
    private int getCardWidth(int actualNumColumns, int width, int gutter) {
        // Selects the width formula from the total column count. For example, 4 columns with width
        // 80 and gutter 16 give 3*80+3*16 = 288, and 12 columns on a phone that is not fully
        // unfolded give 8*80+7*16 = 752. Any other column count falls back to the full screen
        // width minus 12dp on each side.
        int cardWidth = 0;
        if (actualNumColumns == COLUMN_COUNT_FOUR) {
            cardWidth = width * 3 + gutter * 3;
        } else if (actualNumColumns == COLUMN_COUNT_EIGHT) {
            cardWidth = getCardWhenColumnCount8(width, gutter);
        } else if (actualNumColumns == COLUMN_COUNT_TWELVE) {
            if (UiUtil.isPadMode()) {
                cardWidth = width * 4 + gutter * 3;
            } else if (isFoldingScreenFull()) {
                cardWidth = width * 4 + gutter * 3;
            } else {
                cardWidth = width * 8 + gutter * 7;
            }
        } else {
            // Example: on a 1080 px wide screen with dip12 at 36 px, the card is 1080 - 72 = 1008
            // px.
            int outerMargin = dip12 * 2;
            cardWidth = ScreenUtil.getScreenWidthByDisplayMetrics(mContext) - outerMargin;
        }
        return cardWidth;

    }

    /**
     * 返回栅格系统
     *
     * @param context 上下文
     * @param landNumColumns 列数参数
     * @return 栅格系统
     */
    private HwColumnSystem getHwColumnSystem(Context context, int landNumColumns) {
        // A new grid object is created for each call and configured with the requested column type
        // before its totals are read.
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        hwColumnSystem.setColumnType(landNumColumns);
        return hwColumnSystem;

    }

    private DeviceItemDecoration2 getItemDecoration() {
        // The decoration resolves its divider through a themed context, so the divider matches the
        // panel theme.
        ContextThemeWrapper hwPanelTheme = new ContextThemeWrapper(getContext(), 33947656);
        return new DeviceItemDecoration2(hwPanelTheme, mAdapter);
    }

    private void setBlurBackground(Context context, Bitmap bitmap) {
        // Runs on the UI thread via post in loadBlurBackground, because a view's background must
        // not be set from the executor thread.
        setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * 监听设备数据变化，执行设备列表卡片动画
     */
    private void initAdapterDataSetChangedListener() {
        // Builds one translation listener and passes it to every animation run triggered by
        // adapter data changes.
        if (mAdapter != null && mContext != null) {
            // 卡片移动时, 更新popWindow 位置
            FloatDeviceListAnimation.OnDeviceCardTranslationListener listener =
                new FloatDeviceListAnimation.OnDeviceCardTranslationListener() {
                    @Override
                    public void onDeviceCardTranslate(int x, int y) {
                        // The tip bubble is re-laid out on every card movement so it keeps
                        // following its anchor during the animation.
                        FloatDeviceTipsWindow.updatePopLayout();
                    }

                    @Override
                    public void onDeviceListAnimationEnd() {
                        // 列表动画结束后重新设置背景
                        mTitleLayout.setBackground(mContext.getDrawable(R.drawable.device_layout_bg));
                        // mutate() gives this view its own copy of the drawable state, so setting
                        // alpha 217 out of 255 (about 85%) does not affect other users of the same
                        // drawable.
                        mTitleLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
                        mTitleLayout.invalidate();

                        mDeviceListLayout.setBackground(mContext.getDrawable(R.drawable.device_layout_bg));
                        mDeviceListLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
                        mDeviceListLayout.invalidate();
                    }
                };
            mAdapter.setOnDataSetChangedLister(new FloatDeviceAdapter.OnDataSetChangedListener() {
                @Override
                public void onDataChanged() {
                    HwLog.info(TAG, "onDataChanged");
                    // 手机横屏模式不执行动画
                    if (mFloatDeviceListAnimation != null && mContext != null
                        && !UiUtil.isPhoneLandMode(mContext)) {
                        // Changes less than 20 ms after the last animated one are dropped.
                        // SHOW_TIME starts at Long.MIN_VALUE, and Long.MIN_VALUE minus the current
                        // time wraps to a large positive number, so the first change after class
                        // load is always animated.
                        long lastTime = System.currentTimeMillis();
                        // 20ms内的重复数据变化不再执行动画
                        if (Math.abs(SHOW_TIME.get()- lastTime) < 20) {
                            return;
                        }
                        SHOW_TIME.set(lastTime);
                        // The animation is skipped entirely when mFloatDeviceListAnimation is null
                        // or the phone is in landscape, and SHOW_TIME is then left unchanged.
                        mFloatDeviceListAnimation.updateDeviceListCardAnimation(mDeviceLayout, mTitleLayout, mAdapter,
                            listener);
                    }
                }
            });
        }
    }

    private void initClick() {
        // Closes the panel before starting the login flow.
        mLogin.setOnClickListener(view -> {
            FloatDeviceViewManager.dismissInUiThread();
            ContinuityServiceUtil.startHmsLogin();
        });
        mOpenWifiOrBluetooth.setOnClickListener(view -> {
            // Tries Wi‑Fi first; Bluetooth is only attempted when enabling Wi‑Fi reports success,
            // so a Wi‑Fi failure leaves Bluetooth untouched.
            if (!SystemStatUtil.isEnableWifiSuccess()) {
                HwLog.error(TAG, " open wife failed.");
            } else if (!SystemStatUtil.isEnableBlueSuccess()) {
                HwLog.error(TAG, " open bluetooth failed.");
            }
        });
        mRetrySearch.setOnClickListener(view -> onRetrySearchClick(view));
        mStopHop.setOnClickListener(view -> onStopHopClick(view));

        // 设置滑动监听器，拖动列表时关闭正在展示的popwindow
        mRecyclerView.addOnScrollListener(mRecycleViewScrollListener);
    }

    private void initDimen() {
        // Resource dimensions are truncated to whole pixels by the int cast.
        dip12 = (int) mContext.getResources().getDimension(R.dimen.layout_margin_12);
        dip16 = (int) mContext.getResources().getDimension(R.dimen.layout_padding_16);
        dip219 = (int) mContext.getResources().getDimension(R.dimen.device_list_land_height);
    }

    private void initVariables(Drawable drawable, String appName, String appContent) {
        if (mDeviceLayout == null || mAppIcon == null || mAppName == null
            || mAppContent == null || mStopHop == null || mDeviceListLayout == null || mTitleLayout == null) {
            return;
        }
        // This listener is removed in onDetachedFromWindow; it is registered only when all the
        // checked views exist.
        mDeviceLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        // 1.应用icon,应用名,title
        mAppIcon.setImageDrawable(drawable);
        mAppName.setText(appName);
        mAppContent.setText(appContent);
        UiUtil.adjustTextSize(mAppName, R.dimen.emui_text_size_body1, 2.0f);
        UiUtil.adjustTextSize(mAppContent, R.dimen.emui_text_size_body2, 2.0f);
        UiUtil.adjustTextSize(mContinueDescribe, R.dimen.emui_text_size_body1);

        // 设置界面信息
        mStopHop.setVisibility(View.GONE);
        // 初始根据满字体和content更新应用label边距
        checkAppNameMargin();
        // Phone landscape mode and non-full-fold landscape both force the landscape layout;
        // otherwise the current configuration orientation is used, which onOrientationChanged may
        // still map to portrait on pads and full-open folds.
        if (UiUtil.isPhoneLandMode(mContext)) {
            // 手机横屏模式强制按横屏布局
            onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE);
        } else if (!isFoldingScreenFull() && UiUtil.isLand(mContext)) {
            // 非折叠屏完全形态的横屏
            onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            onOrientationChanged(mContext.getResources().getConfiguration().orientation);
        }

        // 2.数据初始化
        initAdapterDataSetChangedListener();

        // 3.动画初始化
        mFloatDeviceListAnimation = new FloatDeviceListAnimation(mContext);
        // Must follow creation of mFloatDeviceListAnimation, because doDeviceLayoutLoadAnimation
        // does nothing while that field is null.
        doDeviceLayoutLoadAnimation(true, null);
    }

    private void initWidgets() {
        // Every widget is looked up once here; the rest of the class assumes these fields refer to
        // views inside the inflated layout.
        mContinueDescribe = (TextView) findViewById(R.id.my_device);
        mAppName = (TextView) findViewById(R.id.my_app_name);
        mAppContent = (TextView) findViewById(R.id.my_app_content);
        mTitleLayout = findViewById(R.id.title_layout);
        mSearchingText = (TextView) findViewById(R.id.searching_text);
        mDeviceListLayout = findViewById(R.id.device_list_layout);
        mAccountNeedLogin = (TextView) findViewById(R.id.account_need_login);
        mWifiBtNeedOpen = (TextView) findViewById(R.id.wifi_bt_need_open);
        mNoDeviceFound = (TextView) findViewById(R.id.no_device_found);
        mEnsureWifiBtEnabled = (TextView) findViewById(R.id.ensure_wifi_bt_enabled);

        mStopHop = (TextView) findViewById(R.id.stop_hop);
        mAppIcon = (ImageView) findViewById(R.id.app_icon);
        mLogin = (TextView) findViewById(R.id.login);
        mOpenWifiOrBluetooth = (TextView) findViewById(R.id.open_wifi_bluetooth);
        mRetrySearch = (TextView) findViewById(R.id.search_again);
        mSearchingLayout = findViewById(R.id.searching_layout);
        mAccountNotLoginLayout = findViewById(R.id.error_account_not_login);
        mWifiNotOpenLayout = findViewById(R.id.error_insufficient_conditions);
        mErrorViewParent = findViewById(R.id.recommend_layout_error);
        mNoDeviceLayout = findViewById(R.id.error_no_device);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        // Nested scrolling is off, so the list does not pass scroll deltas to an enclosing
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter must exist before getItemDecoration runs, since the decoration keeps a
        // reference to it for onDraw.
        mAdapter = new FloatDeviceAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(getItemDecoration());
        mDeviceLayout = (LinearLayout) findViewById(R.id.recommend_device_layout);
        mDeviceTitleContent = (RelativeLayout) findViewById(R.id.device_title_content);
        mStopHopContainer = (LinearLayout) findViewById(R.id.stop_hop_container);
        mAppNameContainer = (LinearLayout) findViewById(R.id.my_app_name_container);
        mSearchingProgressBar = (FrameLayout) findViewById(R.id.searching_progressbar);
        // 关掉item添加或删除动画
        mRecyclerView.setItemAnimator(null);
        // Accessibility events for the list report an item count of 0 instead of the adapter's
        // count.
        mRecyclerView.setAccessibilityDelegateCompat(new RecyclerViewAccessibilityDelegate(mRecyclerView) {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                event.setItemCount(0);
            }
        });
    }

    /**
     * 当前是否为手机折叠屏且折叠屏完全形态
     *
     * @return 当前折叠屏且折叠屏完全形态
     */
    private boolean isFoldingScreenFull () {
        // A fold can only count as fully open when the fold properties were present at class load.
        return IS_FOLD_ABLE && UiUtil.isFoldingScreenFull();
    }

    private boolean isNightMode() {
        // Without a UiModeManager the view assumes day mode.
        UiModeManager uiModeManager = mContext.getSystemService(UiModeManager.class);
        if (uiModeManager == null) {
            return false;
        }
        return (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES);
    }

    private void loadBlurBackground(Context context) {
        HwLog.debug(TAG, "set bg start");
        // Runs on the executor thread; only the resulting bitmap is handed to the UI thread
        // through post.
        Bitmap maskedBackground = BlurUtil.getMaskedBackground(BlurUtil.getBlurBg());
        post(() -> setBlurBackground(context, maskedBackground));
        HwLog.debug(TAG, "set bg finish");
    }

    private void onOrientationChanged(int orientation) {
        // 平板或折叠屏完全形态下横屏时按照竖屏加载布局
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && (UiUtil.isPadMode() || isFoldingScreenFull())) {
            // Pads and full-open folds use the portrait arrangement even in landscape, so the rest
            // of this method receives ORIENTATION_PORTRAIT.
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // The order matters: the root orientation and stop button rules are set first, card widths
        // next, and then the name margin and icon size that depend on the chosen orientation.
        updateDeviceViewRootLayout(orientation);
        updateStopHopButtonPosition(orientation);
        updateLayout(orientation);
        // 横竖屏切换需要重新设置应用名称边距
        checkAppNameMargin();
        // 横屏app图标需要放大到56dp
        updateAppIconSize(orientation);
    }

    /**
     * Both receivers are registered on the application context, so they live beyond this view's
     * own context and must be removed in unregisterReceivers.
     */
    private void registerReceivers() {
        if (isReceiverRegistered) {
            HwLog.info(TAG, "receivers already registered");
            return;
        }

        // 注册Home键广播
        Context appContext = HiPlayApplication.getContext();
        try {
            // Listens for the close-system-dialogs broadcast, which HomeWatchReceiver turns into a
            // panel dismissal.
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            appContext.registerReceiver(sHomeReceiver, filter);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "reg home receiver failed");
        }

        // 注册锁屏广播
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            appContext.registerReceiver(sKeyguardReceiver, filter);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "reg keyguard receiver failed");
        }
        // The flag is set even when a registration threw, so unregisterReceivers still tries both
        // and logs any failure.
        isReceiverRegistered = true;
    }

    /**
     * The cached combined state is refreshed before registering so the receiver only reacts to
     * later changes rather than the current one.
     */
    private void registerWifiAndBtReceiver() {
        if (isRegisterWifiAndBtReceiver) {
            HwLog.warn(TAG, " already register wifi and bluetooth receiver.no need register again.");
            return;
        }
        isWifiOrBtReady = SystemStatUtil.isWifiEnable() && SystemStatUtil.isBtEnable();
        HwLog.info(TAG, " register wireless receiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        try {
            // Uses the app context from AppContextUtil, the same one used to unregister in
            // unregisterWifiAndBtReceiver.
            AppContextUtil.getContext().registerReceiver(mWifiAndBluetoothReceiver, intentFilter);
            isRegisterWifiAndBtReceiver = true;
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "reg wifi stat receiver failed");
        }
    }

    private void removeHandlerMessage(int message) {
        // Removes pending messages of the given code only when one exists, so the log line is
        // written only when something was cancelled.
        if (mHandler != null && mHandler.hasMessages(message, null)) {
            mHandler.removeMessages(message);
            HwLog.info(TAG, " removeHandlerMessage-->remove message is " + message);
        }
    }

    private void resetErrorLayoutGone() {
        // Hides the error container and every tip view; the RecyclerView is not touched here,
        // since showErrorTipOrDeviceList sets its visibility per state.
        mErrorViewParent.setVisibility(View.GONE);
        mSearchingLayout.setVisibility(View.GONE);
        mAccountNotLoginLayout.setVisibility(View.GONE);
        mWifiNotOpenLayout.setVisibility(View.GONE);
        mNoDeviceLayout.setVisibility(View.GONE);
    }

    /**
     * Returns at once while the device-info listener is already registered, so repeated condition
     * checks do not restart a running search or reset its timeout.
     */
    private void searchDevices() {
        if (FloatDeviceViewManager.getIsRegisterDeviceInfoChange()) {
            return;
        }

        HwLog.info(TAG, " start search devices");
        // 1.清除设备历史数据
        clearDeviceData();
        // 2.更新搜索过程UI视图
        updateSearchStatus();
        // 3.显示搜索中视图
        removeHandlerMessage(ERROR);
        // The old ERROR message is removed before the new one is queued, so the 60-second timeout
        // always counts from the latest search start.
        showErrorTipOrDeviceList(SHOW_SEARCHING);
        // 4.延时检查搜索结果
        mHandler.sendEmptyMessageDelayed(ERROR, SEARCH_TIME);
        // 5.注册接口，获取实时数据
        FloatDeviceViewManager.registerDevicesInfoChange();
    }

    private void setColor() {
        // 1.背景色设置
        setLayoutBackground();
        // Re-resolves drawables and colors through a themed context after a night-mode change, so
        // cards, texts, divider and progress bar pick up the new theme.
        ContextThemeWrapper hwPanelTheme = new ContextThemeWrapper(getContext(), 33947656);
        Drawable drawable = hwPanelTheme.getDrawable(R.drawable.device_layout_bg);
        mTitleLayout.setBackground(drawable);
        mTitleLayout.getBackground().mutate().setAlpha(CARD_ALPHA);

        // 2.字体颜色设置
        int highColor = hwPanelTheme.getColor(R.color.emui_color_text_primary);
        mContinueDescribe.setTextColor(highColor);
        mAppName.setTextColor(highColor);

        // 3.字体颜色设置，middle颜色
        int middleColor = hwPanelTheme.getColor(R.color.emui_color_text_secondary);
        mAppContent.setTextColor(middleColor);
        mSearchingText.setTextColor(middleColor);

        // 4.字体颜色设置，accent颜色
        int accentColor = hwPanelTheme.getColor(R.color.emui_activated);
        mStopHop.setTextColor(accentColor);
        mStopHop.setBackground(hwPanelTheme.getDrawable(R.drawable.device_list_button_corners));

        // 5.刷新RecyclerView内部视图
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // Detaching and reattaching the same adapter makes RecyclerView discard its existing item
        // views and bind new ones, which then use the current theme.
        mRecyclerView.setAdapter(null);
        mRecyclerView.setAdapter(adapter);
        // Only index 0 is removed; initWidgets adds exactly one decoration, so this replaces it
        // instead of stacking another divider.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }
        mRecyclerView.addItemDecoration(getItemDecoration());

        // 6.设置错误提示视图字体颜色
        mAccountNeedLogin.setTextColor(highColor);
        mWifiBtNeedOpen.setTextColor(highColor);
        mNoDeviceFound.setTextColor(highColor);
        mEnsureWifiBtEnabled.setTextColor(highColor);

        // 7.设置HwProgressBar
        mSearchingProgressBar.removeAllViews();
        // A new progress bar built from the themed context replaces the old one, whose colors came
        // from the previous theme.
        HwProgressBar progressBar = new HwProgressBar(hwPanelTheme);
        mSearchingProgressBar.addView(progressBar);
    }

    /**
     * 设置title区和设备列表的背景
     */
    private void setLayoutBackground() {
        // Both cards get a fresh themed background at the shared CARD_ALPHA; updateStopHopVisible
        // calls this after every visibility change.
        ContextThemeWrapper hwPanelTheme = new ContextThemeWrapper(getContext(), 33947656);
        Drawable drawable = hwPanelTheme.getDrawable(R.drawable.device_layout_bg);
        mTitleLayout.setBackground(drawable);
        mDeviceListLayout.setBackground(hwPanelTheme.getDrawable(R.drawable.device_layout_bg));
        mTitleLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
        mDeviceListLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
    }

    private void stopAllContinueDevices() {
        if (mAdapter != null) {
            mAdapter.stopAllContinueDevices();
        }
    }

    private void takeBackground() {
        Context context = HiPlayApplication.getContext();
        try {
            // The application context is captured here and used later on the UI thread to build
            // the bitmap drawable.
            sExecutorService.execute(() -> loadBlurBackground(context));
        } catch (RejectedExecutionException e) {
            HwLog.error(TAG, "take bg rejected");
        }
    }

    /**
     * Mirrors registerReceivers; each unregister is caught separately so a failure on one still
     * lets the other run.
     */
    private void unregisterReceivers() {
        if (!isReceiverRegistered) {
            HwLog.info(TAG, "receivers not registered");
            return;
        }

        // 取消注册Home键广播
        Context appContext = HiPlayApplication.getContext();
        try {
            appContext.unregisterReceiver(sHomeReceiver);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "un reg home receiver failed");
        }

        // 取消注册锁屏广播
        try {
            appContext.unregisterReceiver(sKeyguardReceiver);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "un reg keyguard receiver failed");
        }
        // Cleared even if an unregister call threw, so a later attach registers both receivers
        // again.
        isReceiverRegistered = false;
    }

    private void unregisterWifiAndBtReceiver() {
        if (!isRegisterWifiAndBtReceiver) {
            HwLog.warn(TAG, " wifi and bluetooth receiver do not register.no need unregister again.");
            return;
        }
        HwLog.info(TAG, " unregister wireless receiver");
        try {
            // The flag is cleared only on success, so a failed unregister leaves it true.
            AppContextUtil.getContext().unregisterReceiver(mWifiAndBluetoothReceiver);
            isRegisterWifiAndBtReceiver = false;
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "un reg wifi stat receiver failed");
        }
    }

    private void updateAppIconSize(int orientation) {
        if (mAppIcon == null) {
            return;
        }
        ViewGroup.LayoutParams appIconlayoutParams = mAppIcon.getLayoutParams();
        if (appIconlayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) appIconlayoutParams;
            // 横屏icon大小为56dp
            int appIconSize = (int) mContext.getResources().getDimension(R.dimen.card_item_icon_size_40);
            // Landscape uses the 56 dimension instead of the default 40 for both width and height.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                appIconSize = (int) mContext.getResources().getDimension(R.dimen.card_item_height_56);
            }
            layoutParams.width = appIconSize;
            layoutParams.height = appIconSize;
            mAppIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * Controls whether the name block must stay to the start of the stop button; in landscape the
     * button moves below, so that constraint is removed.
     */
    private void updateAppNameContainerLayout(int orientation) {
        if (mAppNameContainer == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mAppNameContainer.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏清除与停止接续按钮的约束
            if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
                return;
            }
            RelativeLayout.LayoutParams deviceTitleParams = (RelativeLayout.LayoutParams) layoutParams;
            deviceTitleParams.removeRule(RelativeLayout.START_OF);
            mAppNameContainer.setLayoutParams(deviceTitleParams);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏增加与停止接续按钮的约束,满字体去除
            if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
                return;
            }
            RelativeLayout.LayoutParams deviceTitleParams = (RelativeLayout.LayoutParams) layoutParams;
            // With large fonts in portrait the button is placed under the name (see
            // updateStopHopButtonMargins), so the start-of constraint is dropped there too.
            if (UiUtil.isNeedAdjustBigFontSize(mContext)) {
                deviceTitleParams.removeRule(RelativeLayout.START_OF);
            } else {
                deviceTitleParams.addRule(RelativeLayout.START_OF, R.id.stop_hop_container);
            }
            mAppNameContainer.setLayoutParams(deviceTitleParams);
        } else {
            HwLog.warn(TAG, "orientation value error,orientation :", orientation);
        }
    }

    private void updateDeviceViewRootLayout(int orientation) {
        HwLog.info(TAG, "updateDeviceViewRootLayout orientation=", orientation);
        if (mDeviceLayout == null) {
            return;
        }
        // 更新根布局方向并重新初始化高度限制
        mDeviceLayout.setOrientation(orientation);
        // The height limit is re-initialized only when the root is a HeightLimitLinearLayout.
        if (mDeviceLayout instanceof HeightLimitLinearLayout) {
            ((HeightLimitLinearLayout) mDeviceLayout).init(mContext);
        }
    }

    /**
     * Walks two levels only: each LinearLayout child of the error container and each TextView
     * directly inside it. Text views nested deeper or placed straight under the container are not
     * resized.
     */
    private void updateErrorTipBigFontSize() {
        if (mErrorViewParent == null) {
           return;
        }
        if (mErrorViewParent instanceof LinearLayout) {
            LinearLayout parent = (LinearLayout) mErrorViewParent;
            int parentChildCount = parent.getChildCount();
            for (int i = 0; i < parentChildCount; i++) {
                View parentChild = parent.getChildAt(i);
                if (parentChild instanceof LinearLayout) {
                    LinearLayout child = (LinearLayout) parentChild;
                    int childCount = child.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View childChild = child.getChildAt(j);
                        if (childChild instanceof TextView) {
                            TextView tipLabel = (TextView) childChild;
                            UiUtil.adjustTextSize(tipLabel, R.dimen.emui_text_size_body2, 2.0f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Orientation values other than landscape or portrait are logged and leave the card sizes
     * unchanged.
     */
    private void updateLayout(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updatePhoneLandCardWidth();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            updatePhonePortrait();
        } else {
            HwLog.error(TAG, "orientation invalid, orientation:", orientation);
        }
    }

    /**
     * Sizes both cards for landscape, where they sit side by side: each gets the same computed
     * width and the fixed dip219 height, with the gutter as space after the title card.
     */
    private void updatePhoneLandCardWidth() {
        HwLog.info(TAG, "updateLandCardWidth");
        if (mDeviceListLayout == null || mTitleLayout  == null) {
            return;
        }

        // 1.按栅格系统计算卡片宽度
        HwColumnSystem hwColumnSystem = getHwColumnSystem(mContext, COLUMN_COUNT_THREE);
        int actualNumColumns = hwColumnSystem.getTotalColumnCount();
        int width = (int) hwColumnSystem.getSingleColumnWidth();
        int gutter = hwColumnSystem.getGutter();
        // Phones use three columns plus three gutters, for example 3*100+3*16 = 348 px; only pads
        // and foldables replace this with getCardWidth.
        int cardWidth = width * 3 + gutter * 3;
        if ((UiUtil.isPadMode() || IS_FOLD_ABLE)) {
            cardWidth = getCardWidth(actualNumColumns, width, gutter);
        }

        // 2.title区修改宽度
        ViewGroup.LayoutParams layoutParams = mTitleLayout.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams deviceTitleParams = (LinearLayout.LayoutParams) layoutParams;
            deviceTitleParams.width = cardWidth;
            deviceTitleParams.height = dip219;
            // The title card ends with a gutter-wide margin, which separates it from the device
            // list card beside it.
            deviceTitleParams.setMarginEnd(gutter);
            deviceTitleParams.topMargin = 0;
            mTitleLayout.setPadding(mTitleLayout.getPaddingStart(), mTitleLayout.getPaddingTop(),
                mTitleLayout.getPaddingEnd(), dip12);
            mTitleLayout.setLayoutParams(deviceTitleParams);
            mTitleLayout.setBackground(mContext.getDrawable(R.drawable.device_layout_bg));
            mTitleLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
            mTitleLayout.invalidate();

            // 3.设备列表区修改宽度
            ViewGroup.LayoutParams deviceListLParams = mDeviceListLayout.getLayoutParams();
            if (deviceListLParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams deviceListParams = (LinearLayout.LayoutParams) deviceListLParams;
                deviceListParams.width = cardWidth;
                deviceListParams.height = dip219;
                // The list card has no margins in landscape; the spacing comes only from the title
                // card's end margin.
                deviceListParams.setMargins(0, 0, 0, 0);
                mDeviceListLayout.setLayoutParams(deviceListParams);
                mDeviceListLayout.setBackground(mContext.getDrawable(R.drawable.device_layout_bg));
                mDeviceListLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
                mDeviceListLayout.invalidate();
            }
        }
    }

    /**
     * Stacks the cards vertically: the title card on top and the list card 12dp below it, with
     * heights set to wrap content.
     */
    private void updatePhonePortrait() {
        HwLog.info(TAG, "updatePhonePortrait");
        if (mDeviceListLayout == null || mTitleLayout  == null) {
            return;
        }
        // 1.按栅格系统计算卡片宽度
        HwColumnSystem hwColumnSystem = getHwColumnSystem(mContext, COLUMN_COUNT_THREE);
        int actualNumColumns = hwColumnSystem.getTotalColumnCount();
        int width = (int) hwColumnSystem.getSingleColumnWidth();
        int gutter = hwColumnSystem.getGutter();
        // The width is computed on every call but only applied on pads and full-open folds.
        int cardWidth = getCardWidth(actualNumColumns, width, gutter);

        // 2.title区修改宽度
        ViewGroup.LayoutParams layoutParams = mTitleLayout.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams deviceTitleParams = (LinearLayout.LayoutParams) layoutParams;
            // Clears any start, end and top margins left over from a landscape layout.
            deviceTitleParams.leftMargin = 0;
            deviceTitleParams.rightMargin = 0;
            deviceTitleParams.topMargin = 0;
            mTitleLayout.setPadding(mTitleLayout.getPaddingStart(), mTitleLayout.getPaddingTop(),
                mTitleLayout.getPaddingEnd(), dip16);
            // 平板与手机折叠屏完全展开为卡片宽；其他为match_parent。
            if (UiUtil.isPadMode() || IS_FOLD_ABLE && isFoldingScreenFull()) {
                // && binds tighter than ||, so the condition reads as pad mode, or a foldable that
                // is fully open.
                deviceTitleParams.width = cardWidth;
            } else {
                deviceTitleParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            deviceTitleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mTitleLayout.setLayoutParams(deviceTitleParams);
            mTitleLayout.setBackground(mContext.getDrawable(R.drawable.device_layout_bg));
            mTitleLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
            mTitleLayout.invalidate();
        }

        // 3.设备列表区修改宽度
        ViewGroup.LayoutParams deviceListLParams = mDeviceListLayout.getLayoutParams();
        if (deviceListLParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams deviceListParams = (LinearLayout.LayoutParams) deviceListLParams;
            deviceListParams.topMargin = dip12;
            // 平板与手机折叠屏完全展开为卡片宽；其他为match_parent。
            if (UiUtil.isPadMode() || IS_FOLD_ABLE && isFoldingScreenFull()) {
                deviceListParams.width = cardWidth;
            } else {
                deviceListParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            deviceListParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // A minimum height keeps the list card from collapsing while it shows a short tip or
            // an empty list.
            mDeviceListLayout.setMinimumHeight(
                (int) mContext.getResources().getDimension(R.dimen.device_list_min_height));
            mDeviceListLayout.setLayoutParams(deviceListParams);
            mDeviceListLayout.setBackground(mContext.getDrawable(R.drawable.device_layout_bg));
            mDeviceListLayout.getBackground().mutate().setAlpha(CARD_ALPHA);
            mDeviceListLayout.invalidate();
        }

    }

    /**
     * Restarts the spinner window: any pending DISMISS_PROGRESS is cancelled, so a new search
     * keeps both spinners for a full WIFI_SEARCH_TIME.
     */
    private void updateSearchStatus() {
        removeHandlerMessage(DISMISS_PROGRESS);
        // 1.更多设备显示搜索转圈
        setNotTrustSearching(true);
        // 2.我的设备显示搜索转圈
        setTrustSearching(true);
        // 3.用handler延时60s后，消失转圈
        mHandler.sendEmptyMessageDelayed(DISMISS_PROGRESS, WIFI_SEARCH_TIME);
    }

    /**
     * 满字体时调整停止接续按钮的尺寸
     */
    private void updateStopHopButtonBigFontSize() {
        if (mStopHop != null) {
            // 满字体适配
            if (UiUtil.isNeedAdjustBigFontSize(mContext)) {
                // Under large fonts the button fills the width of its container and wraps its
                // height; otherwise its layout params are left as they are.
                ViewGroup.LayoutParams layoutParams = mStopHop.getLayoutParams();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams ctrLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                    ctrLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ctrLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    mStopHop.setLayoutParams(ctrLayoutParams);
                }
            }
        }
    }

    /**
     * 更新停止接续按钮的位置
     * 
     * @param orientation 屏幕方向(1:竖屏;2:横屏)
     */
    private void updateStopHopButtonMargins(int orientation) {
        // Moves the stop button container between the landscape and portrait positions by swapping
        // RelativeLayout rules; each branch removes the rules of the other arrangements first so
        // they cannot combine.
        if (mStopHopContainer == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mStopHopContainer.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏固定显示在应用下面的下部居中位置
            mStopHopContainer.setPadding(dip12, 0, dip12,
                (UiUtil.isNeedAdjustBigFontSize(mContext)) ? 0 : dip12);
            if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
                return;
            }
            RelativeLayout.LayoutParams ctrLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            ctrLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            ctrLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            ctrLayoutParams.removeRule(RelativeLayout.BELOW);
            // -1 is RelativeLayout.TRUE, the value used for boolean rules such as aligning to the
            // parent.
            ctrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            ctrLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            ctrLayoutParams.width = LayoutParams.MATCH_PARENT;
            // Margins are zeroed before the layout params are applied, so spacing in landscape
            // comes only from the container padding set above.
            ctrLayoutParams.setMargins(0, 0, 0, 0);
            mStopHopContainer.setGravity(Gravity.CENTER);

            ctrLayoutParams.setMargins(0, 0, 0, 0);
            mStopHopContainer.setLayoutParams(ctrLayoutParams);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏按钮显示在title条目的右侧，满字体时显示在应用名称下方
            mStopHopContainer.setPadding(0, 0, 0, 0);
            if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
                return;
            }
            RelativeLayout.LayoutParams ctrLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            // With large fonts the button drops below the name container at full width; otherwise
            // it is vertically centred at the parent's end with a 16dp start margin.
            if (UiUtil.isNeedAdjustBigFontSize(mContext)) {
                ctrLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ctrLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                ctrLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                ctrLayoutParams.addRule(RelativeLayout.BELOW, R.id.my_app_name_container);
                ctrLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                ctrLayoutParams.setMargins(dip12, dip12, dip12, 0);
                ctrLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                ctrLayoutParams.removeRule(RelativeLayout.BELOW);
                ctrLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ctrLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                ctrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
                ctrLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                ctrLayoutParams.setMargins(dip16, 0, 0, 0);
                ctrLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            mStopHopContainer.setLayoutParams(ctrLayoutParams);
        } else {
            HwLog.warn(TAG, "orientation value error,orientation :", orientation);
        }
    }

    /**
     * Pads keep the layout's default button position unless large fonts are on, in which case the
     * portrait arrangement is forced whatever the orientation.
     */
    private void updateStopHopButtonPosition(int orientation) {
        if (mStopHop == null || mDeviceTitleContent == null) {
            return;
        }
        // 1.调整停止接续按钮位置
        if (UiUtil.isPadMode()) {
            // 平板仅在满字体时按竖屏调整
            if (UiUtil.isNeedAdjustBigFontSize(mContext)) {
                updateStopHopButtonMargins(Configuration.ORIENTATION_PORTRAIT);
                updateAppNameContainerLayout(Configuration.ORIENTATION_PORTRAIT);
            }
        } else {
            // On other devices the button and name rules follow the orientation passed in.
            updateStopHopButtonMargins(orientation);
            updateAppNameContainerLayout(orientation);
        }

        // 2.调整停止接续按钮内容
        updateStopHopButtonBigFontSize();
    }

    /**
     * 更新停止接续按钮可见性
     * 我的设备或更多设备中有接续中或中断失败的设备时显示按钮
     */
    private void updateStopHopVisible() {
        // Outside the coordination scene the button's visibility is left as it was.
        if (mStopHop == null || mAdapter == null || !FloatDeviceViewManager.isCoordinationScene()) {
            return;
        }

        // Scans both adapter lists in turn; the first non-null item that is CONTINUING or
        // INTERRUPT_FAILED shows the button and ends the search.
        List<DeviceItem> moreDeviceLists = mAdapter.getMyDeviceLists();
        if (moreDeviceLists != null && moreDeviceLists.size() > 0) {
            for (DeviceItem item : moreDeviceLists) {
                if (item != null) {
                    ContinuityState continuityState = item.getConnectState();
                    if (continuityState == ContinuityState.CONTINUING
                        || continuityState == ContinuityState.INTERRUPT_FAILED) {
                        mStopHop.setVisibility(View.VISIBLE);
                        setLayoutBackground();
                        return;
                    }
                }
            }
        }
        List<DeviceItem> myDeviceLists = mAdapter.getMoreDeviceLists();
        if (myDeviceLists != null && myDeviceLists.size() > 0) {
            for (DeviceItem item : myDeviceLists) {
                if (item != null) {
                    ContinuityState continuityState = item.getConnectState();
                    if (continuityState == ContinuityState.CONTINUING
                            || continuityState == ContinuityState.INTERRUPT_FAILED) {
                        mStopHop.setVisibility(View.VISIBLE);
                        setLayoutBackground();
                        return;
                    }
                }
            }
        }
        // Reached only when no item in either list is in one of those two states; null items are
        // skipped.
        mStopHop.setVisibility(View.GONE);
        setLayoutBackground();

    }

    /**
     * Returns the adapter's answer; when the item is accepted, the list is shown and the ERROR
     * timeout is cancelled, so the no-device tip cannot appear later in this search.
     */
    public boolean addMoreDevice(DeviceItem item) {
        HwLog.info(TAG, " add more device");
        if (mAdapter != null && mAdapter.addMoreData(item)) {
            showErrorTipOrDeviceList(SHOW_DEVICE_LIST);
            updateStopHopVisible();
            removeHandlerMessage(ERROR);
            return true;
        }
        return false;
    }

    /**
     * Same flow as addMoreDevice, but for the trusted device group.
     */
    public boolean addTrustDevice(DeviceItem item) {
        HwLog.info(TAG, " add my device");
        if (mAdapter != null && mAdapter.addTrustData(item)) {
            showErrorTipOrDeviceList(SHOW_DEVICE_LIST);
            updateStopHopVisible();
            removeHandlerMessage(ERROR);
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            HwLog.warn(TAG, "dispatchKeyEvent event is null");
            return false;
        }
        // 1.打印按键信息
        HwLog.debug(TAG, "dispatch code:", event.getKeyCode(), "action:", event.getAction());

        // 2.cancel
        if (event.isCanceled()) {
            HwLog.debug(TAG, "key event canceled: ", event.getKeyCode());
            return false;
        }

        // 3.ACTION_DOWN
        boolean bIsAction = false;
        // Only a non-down action (the key release) for Back or Home dismisses the panel; down
        // events and every other key return false without passing the event to children.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            bIsAction = true;
        }

        // 4.仅返回键或Home键的非按下事件关闭视图
        int keyCode = event.getKeyCode();
        if (!((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && !bIsAction)) {
            HwLog.info(TAG, "stop dispatch to child");
            return false;
        }
        HwLog.info(TAG, "dispatchKeyEvent--->dismiss view");
        // Closes any tip bubble before the panel itself is dismissed.
        FloatDeviceTipsWindow.dismiss();
        FloatDeviceViewManager.dismissInUiThread();
        return true;
    }

    /**
     * Does nothing before initVariables has created the animation or when the root layout was not
     * found.
     */
    public void doDeviceLayoutLoadAnimation(boolean isMyDeviceVisible, AnimatorListenerAdapter animatorListener) {
        if (mFloatDeviceListAnimation != null && mDeviceLayout != null) {
            mFloatDeviceListAnimation.startDeviceListLayoutAnimation(mDeviceLayout, mTitleLayout, mDeviceListLayout,
                isMyDeviceVisible, animatorListener);
        }
    }

    public boolean isDeviceMultiChoice() {
        return mAdapter != null && mAdapter.isMultiChoice();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.info(TAG, " onAttachedToWindow");
        // Both registration methods guard against double registration, so re-attaching the same
        // view is harmless.
        registerReceivers();
        registerWifiAndBtReceiver();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Colors are rebuilt only when the night mode actually flipped, while the orientation
        // layout is reapplied on every configuration change.
        boolean newNightMode = isNightMode();
        HwLog.info(TAG, "onConfigurationChanged,isNewMode:", newNightMode, ",oldMode:", isNightMode);
        if (newNightMode != isNightMode) {
            isNightMode = newNightMode;
            setColor();
        }

        onOrientationChanged(newConfig.orientation);
        dismissPopupWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HwLog.info(TAG, " onDetachedFromWindow");
        // Pending timeout messages are removed first so they cannot update views after the view
        // has left the window.
        removeHandlerMessage(ERROR);
        removeHandlerMessage(DISMISS_PROGRESS);
        unregisterReceivers();
        unregisterWifiAndBtReceiver();
        if (mFloatDeviceListAnimation != null) {
            mFloatDeviceListAnimation.clear();
        }
        if (mRecyclerView != null) {
            mRecyclerView.clearOnScrollListeners();
        }
        if (mAdapter != null) {
            mAdapter.clear();
        }
        // Dereferences mDeviceLayout directly, so it relies on the layout having a view with that
        // id.
        mDeviceLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        dismissPopupWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap area of each card is taken from its on-screen position, shifted 24 px up and
        // left. For a title card at x=100 and width 300 the rectangle spans 76 to 400
        // horizontally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mRect == null) {
                mRect = new RectF();
            }
            if (mRectDeviceList == null) {
                mRectDeviceList = new RectF();
            }

            int[] locationOnTitleLayout = new int[2];
            mTitleLayout.getLocationOnScreen(locationOnTitleLayout);

            int[] locationOnDeviceListLayout = new int[2];
            mDeviceListLayout.getLocationOnScreen(locationOnDeviceListLayout);

            //增加点击边界，防止点击时机过于靠边
            mRect.left = locationOnTitleLayout[0] - 24;
            mRect.top = locationOnTitleLayout[1] - 24;
            mRect.right = mRect.left + mTitleLayout.getWidth() + 24;
            mRect.bottom = mRect.top + mTitleLayout.getHeight() + 24;
            mRectDeviceList.left = locationOnDeviceListLayout[0] - 24;
            mRectDeviceList.top = locationOnDeviceListLayout[1] - 24;
            mRectDeviceList.right = mRectDeviceList.left + mDeviceListLayout.getWidth() + 24;
            mRectDeviceList.bottom = mRectDeviceList.top + mDeviceListLayout.getHeight() + 24;

            // Raw coordinates are used because the rectangles are in screen coordinates from
            // getLocationOnScreen.
            float x = event.getRawX();
            float y = event.getRawY();

            // A tap on either card only closes the tip bubble; outside them, the first tap closes
            // an open bubble and a tap with no bubble closes the whole panel.
            if (mRect.contains(x, y) || mRectDeviceList.contains(x, y)) {
                FloatDeviceTipsWindow.dismiss();
            } else {
                // 如果有弹窗，则消失
                if (FloatDeviceTipsWindow.isShowing()) {
                    FloatDeviceTipsWindow.dismiss();
                }
                // 否则全部收起
                else {
                    FloatDeviceViewManager.dismissInUiThread();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public boolean removeMoreDevice(DeviceItem item) {
        HwLog.info(TAG, " remove more device");
        // When the removal empties the adapter, the no-device tip is shown at once, without
        // waiting for the search timeout.
        if (mAdapter != null && mAdapter.removeUnTrustData(item)) {
            updateStopHopVisible();
            if (mAdapter.getItemCount() == 0) {
                showErrorTipOrDeviceList(SHOW_NO_DEVICE);
            }
            return true;
        }
        return false;
    }

    public boolean removeTrustDevice(DeviceItem item) {
        HwLog.info(TAG, " remove my device");
        if (mAdapter != null && mAdapter.removeTrustData(item)) {
            updateStopHopVisible();
            if (mAdapter.getItemCount() == 0) {
                showErrorTipOrDeviceList(SHOW_NO_DEVICE);
            }
            return true;
        }
        return false;
    }

    public void setContinueDescribe(String triggerNodeType) {
        if (mContinueDescribe != null) {
            mContinueDescribe.setText(triggerNodeType);
        }
    }

    public void setDeviceMultiChoice(boolean boo) {
        if (mAdapter != null) {
            mAdapter.setDeviceMultiChoice(boo);
        }
    }

    /**
     * Replaces the untrusted group. An empty adapter shows the no-device tip only when no ERROR
     * timeout is pending, so during an active search the searching view stays up.
     */
    public void setNotTrustDeviceList(List<DeviceItem> list) {
        HwLog.info(TAG, " set more devices");
        if (mAdapter != null) {
            mAdapter.setNoneTrustData(list);
            // A non-empty result cancels the pending timeout as well as showing the list.
            if (mAdapter.getItemCount() > 0) {
                showErrorTipOrDeviceList(SHOW_DEVICE_LIST);
                removeHandlerMessage(ERROR);
            }
            else if (!mHandler.hasMessages(ERROR, null)) {
                showErrorTipOrDeviceList(SHOW_NO_DEVICE);
            }
            updateStopHopVisible();
        }
    }

    public void setNotTrustSearching(boolean boo) {
        if (mAdapter != null) {
            mAdapter.setNotTrustSearching(boo);
        }
    }

    public void setOnDeviceClickListener(FloatDeviceAdapter.OnDeviceClickListener listener) {
        if (mAdapter != null) {
            mAdapter.setOnDeviceClickListener(listener);
        }
    }

    /**
     * Mirrors setNotTrustDeviceList for the trusted group; the item count covers both groups, so
     * either group having items shows the list.
     */
    public void setTrustDeviceList(List<DeviceItem> list) {
        HwLog.info(TAG, " set my devices");
        if (mAdapter != null) {
            mAdapter.setTrustData(list);
            if (mAdapter.getItemCount() > 0) {
                removeHandlerMessage(ERROR);
                showErrorTipOrDeviceList(SHOW_DEVICE_LIST);
            }
            else if (!mHandler.hasMessages(ERROR, null)) {
                showErrorTipOrDeviceList(SHOW_NO_DEVICE);
            }
            updateStopHopVisible();
        }
    }

    public void setTrustSearching(boolean boo) {
        if (mAdapter != null) {
            mAdapter.setTrustSearching(boo);
        }
    }

    /**
     * 展示错误提示或设备列表
     *
     * @param stateType 状态码
     */
    public void showErrorTipOrDeviceList(int stateType) {
        // Repeated calls with the current state return early, which also skips the large-font pass
        // and the bubble dismissal below.
        if (mCurrentState == stateType) {
            return;
        }
        mCurrentState = stateType;
        // 1.重置界面所有布局
        resetErrorLayoutGone();
        // Unknown codes still reset every tip view and record the code, leaving only the
        // RecyclerView's previous visibility in place.
        switch (stateType) {
            // 1.wifi或蓝牙未打开
            case SHOW_OPEN_WIFI:
                mRecyclerView.setVisibility(View.GONE);
                mErrorViewParent.setVisibility(View.VISIBLE);
                mWifiNotOpenLayout.setVisibility(View.VISIBLE);
                break;
            // 2.正在搜索
            case SHOW_SEARCHING:
                mRecyclerView.setVisibility(View.GONE);
                mErrorViewParent.setVisibility(View.VISIBLE);
                mSearchingLayout.setVisibility(View.VISIBLE);
                break;
            // 3.搜索到了设备
            case SHOW_DEVICE_LIST:
                mRecyclerView.setVisibility(View.VISIBLE);
                break;
            // 4.华为账号未登录
            case SHOW_LOGIN_ACCOUNT:
                mRecyclerView.setVisibility(View.GONE);
                mErrorViewParent.setVisibility(View.VISIBLE);
                mAccountNotLoginLayout.setVisibility(View.VISIBLE);
                break;
            // 5.没有设备
            case SHOW_NO_DEVICE:
                mRecyclerView.setVisibility(View.GONE);
                mErrorViewParent.setVisibility(View.VISIBLE);
                mNoDeviceLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // 4.满字体适配错误提示布局
        if (UiUtil.isNeedAdjustBigFontSize(mContext)) {
            // Runs for every new state, not only tip states, so the tip texts stay sized for large
            // fonts.
            updateErrorTipBigFontSize();
        }
        // 隐藏气泡
        if (stateType != SHOW_DEVICE_LIST) {
            // The bubble belongs to list items, so it is closed whenever the list is no longer
            // shown.
            dismissPopupWindow();
        }
    }

    public boolean updateNetworkId(String oldNetworkId, String newNetworkId, String deviceId) {
        if (mAdapter != null) {
            // Delegates to the adapter and returns its result; false when no adapter exists.
            return mAdapter.updateNetworkId(oldNetworkId, newNetworkId,deviceId);
        }
        return false;
    }

    public void updateStateByDeviceId(String deviceId, ContinuityState continuityState) {
        HwLog.info(TAG, " update device continuityState");
        if (mAdapter != null) {
            // The trusted list is tried first, and the other list is updated only when no trusted
            // device matched the id.
            if (!mAdapter.updateMyDeviceStateByDeviceId(deviceId, continuityState)) {
                mAdapter.updateMoreDeviceStateByDeviceId(deviceId, continuityState);
            }
            updateStopHopVisible();
        }
    }

    public void updateStateByNetworkId(String networkId, ContinuityState continuityState) {
        HwLog.info(TAG, " update device continuityState");
        if (mAdapter != null) {
            if (!mAdapter.updateMyDeviceStateByNetworkId(networkId, continuityState)) {
                mAdapter.updateMoreDeviceStateByNetworkId(networkId, continuityState);
            }
            updateStopHopVisible();
        }
    }

    /**
     * Builds the header text. With triggerNodeType 1 and names A and B, the text is the my_device
     * string, then " → ", then "A/B"; any other type uses " • " instead of the arrow.
     */
    public void setContinueDescribe(int triggerNodeType, List<String> deviceNames) {
        if (mContinueDescribe != null) {
            UiUtil.adjustTextSize(mContinueDescribe, R.dimen.emui_text_size_body1);
            if (deviceNames != null && !deviceNames.isEmpty()) {
                // a.我的设备 + 分隔符 + 设备名列表
                mContinueDescribe.setText(R.string.my_device);
                if (triggerNodeType == 1) {
                    mContinueDescribe.append(" → ");
                } else {
                    mContinueDescribe.append(" • ");
                }

                // A slash is appended after every name except the last, so a single name gets no
                // separator.
                for (int i = 0; i < deviceNames.size(); i++) {
                    mContinueDescribe.append(deviceNames.get(i));
                    if (i < deviceNames.size() - 1) {
                        mContinueDescribe.append("/");
                    }
                }
            } else {
                // b.仅显示我的设备
                mContinueDescribe.setText(R.string.my_device);
            }
        }
    }

    /**
     * Home键广播接收者
     */
    private static class HomeWatchReceiver extends BroadcastReceiver {
        /**
         * Any close-system-dialogs broadcast dismisses the panel; the reason extra is only logged,
         * and a parcel error while reading it does not stop the dismissal.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "HomeWatchReceiver intent is null");
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                HwLog.error(TAG, "HomeWatchReceiver action is null");
                return;
            }
            HwLog.debug(TAG, "HomeWatch action:", action);

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                try {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    HwLog.info(TAG, "home watch close control center reason: " + reason);
                } catch (BadParcelableException e) {
                    HwLog.error(TAG, "get reason failed");
                }
                FloatDeviceViewManager.dismissInUiThread();
            }
        }
    }

    /**
     * 锁屏广播接收者
     */
    private static class KeyguardReceiver extends BroadcastReceiver {
        /**
         * Both screen-off and user-present (unlock) close the panel; other actions are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "KeyguardReceiver intent is null");
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                HwLog.error(TAG, "KeyguardReceiver action is null");
                return;
            }
            HwLog.debug(TAG, "Keyguard action:", action);

            if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                HwLog.info(TAG, "keyguard close control center");
                FloatDeviceViewManager.dismissInUiThread();
            }
        }

    }


    /**
     * Draws a divider under each list row except the two group titles, the last row and the last
     * row of the trusted group, and reserves the divider's height below the rows that get one.
     */
    private static final class DeviceItemDecoration2 extends RecyclerView.ItemDecoration {
        private final Rect tempRect = new Rect();
        private Drawable divider;
        private FloatDeviceAdapter adapter;

        private DeviceItemDecoration2(Context context, FloatDeviceAdapter adapter) {
            // requireNonNull makes a missing divider drawable fail at construction instead of
            // during drawing.
            this.divider = Objects.requireNonNull(context.getDrawable(R.drawable.list_divider));
            this.adapter = adapter;
        }


        @Override
        public void getItemOffsets(@NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 标题、最后一项及我的设备最后一项下方不留分割线
            if (parent.getAdapter() == null || !( parent.getAdapter() instanceof FloatDeviceAdapter)) {
                return;
            }
            FloatDeviceAdapter floatDeviceAdapter = (FloatDeviceAdapter) parent.getAdapter();
            // Each check compares the adapter position of this view with the positions reported by
            // the adapter; a match gets no bottom offset.
            if (parent.getChildAdapterPosition(view) == floatDeviceAdapter.getTrustedDeviceTitlePosition()
                || parent.getChildAdapterPosition(view) == floatDeviceAdapter.getNotTrustedDeviceTitlePosition()
                || parent.getChildAdapterPosition(view) == (floatDeviceAdapter.getItemCount() - 1)
                || parent.getChildAdapterPosition(view) ==  floatDeviceAdapter.getMyDeviceLastPosition()) {
                outRect.bottom = 0;
            } else {
                // The offset equals the divider's intrinsic height, so onDraw has exactly that
                // much space under the row to paint into.
                outRect.bottom = divider.getIntrinsicHeight();
            }
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // null判断
            if (parent.getLayoutManager() == null) {
                return;
            }

            // Canvas state is saved so the clip applied below is undone by restore after drawing.
            canvas.save();
            // 调整边界（与child内容对齐）
            final int left;
            final int right;
            // When the list clips to its padding, dividers are inset and clipped to the padded
            // area; otherwise they span the full width.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                canvas.clipRect(left,
                    parent.getPaddingTop(),
                    right,
                    parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            // 遍历数据
            final int childCount = parent.getChildCount();
            // Positions at or above itemCount, which is the state's item count minus one, never
            // get a divider.
            final int itemCount = state.getItemCount() - 1;
            for (int index = 0; index < childCount; index++) {
                View child = parent.getChildAt(index);
                int viewHolderPosition = parent.getChildAdapterPosition(child);
                // 标题、最后一项及我的设备最后一项下方不画分割线
                if (viewHolderPosition == adapter.getTrustedDeviceTitlePosition()
                    || viewHolderPosition  == adapter.getNotTrustedDeviceTitlePosition()
                    || viewHolderPosition == (adapter.getItemCount() - 1)
                    || viewHolderPosition ==  adapter.getMyDeviceLastPosition()) {
                    continue;
                }
                // 计算Divider边界（给child margin留出空间）
                if (viewHolderPosition < itemCount) {
                    parent.getDecoratedBoundsWithMargins(child, tempRect);
                    // Adding the child's translationY moves the divider with a row that is being
                    // animated, and the divider is drawn in the bottom band of the row's decorated
                    // bounds.
                    final int bottom = tempRect.bottom + Math.round(child.getTranslationY());
                    final int top = bottom - divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(canvas);
                }
            }

            canvas.restore();
        }


    }
}
