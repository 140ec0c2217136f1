package com.huawei.controlcenter.camera.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BadParcelableException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import huawei.android.widget.columnsystem.HwColumnSystem;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.view.HeightLimitLinearLayout;
import com.huawei.controlcenter.camera.KitCameraConnectUtil;
import com.huawei.controlcenter.camera.presenter.FloatCameraViewManager;
import com.huawei.controlcenter.util.HwLog;

/**
 * Dialog view shown when no device is found.
 */
public class NoDeviceFoundView extends FrameLayout implements SensorEventListener,
    HwFoldScreenManagerEx.FoldDisplayModeListener {
    /**
     * The receivers are static and shared by all instances. Only the registration flag is per
     * instance.
     */
    private static final BroadcastReceiver HOME_WATCH_RECEIVER = new HomeWatchReceiver();

    private static final BroadcastReceiver KEYGUARD_RECEIVER = new KeyguardReceiver();
    /**
     *two.
     */
    private static final int HALF = 2;

    /**
     * screen degree boundary: 0 * pi/2
     */
    private static final int ORIENTATION_0 = 0;

    /**
     * screen degree boundary: 1 * pi/2
     */
    private static final int ORIENTATION_90 = 90;

    /**
     * screen degree boundary: 2 * pi/2
     */
    private static final int ORIENTATION_180 = 180;

    /**
     * screen degree boundary: 3 * pi/2
     */
    private static final int ORIENTATION_270 = 270;

    /**
     * screen degree boundary: 4 * pi/2
     */
    private static final int ORIENTATION_360 = 360;

    /**
     * screen degree boundary: 45
     */
    private static final int ORIENTATION_45 = 45;

    /**
     * screen degree boundary: 135
     */
    private static final int ORIENTATION_135 = 135;

    /**
     * screen degree boundary: 225
     */
    private static final int ORIENTATION_225 = 225;

    /**
     * screen degree boundary: 315
     */
    private static final int ORIENTATION_315 = 315;

    /**
     * switching screen orientation: reverse direction, PORTRAIT
     */
    private static final int REVERSE_PORTRAIT = 2;

    /**
     * switching screen orientation: reverse direction, LANDSCAPE
     */
    private static final int REVERSE_LANDSCAPE = 1;

    /**
     * switching screen orientation: forward direction, PORTRAIT
     */
    private static final int FRONT_PORTRAIT = 4;

    /**
     * switching screen orientation: forward direction, LANDSCAPE
     */
    private static final int FRONT_LANDSCAPE = 3;

    /**
     * When the dialog box is in vertical screen mode and in landscape screen mode, the display effect is the same.
     * To make the switch more smoothly, a critical angle value is set
     */
    private static final int CRITICAL_ANGLE_VALUE = 20;

    /**
     * multiplier of the horizontal magnitude when compared with the z value
     */
    private static final int MAGNITUDE_TYPE = 4;

    /**
     * tag
     */
    private static final String TAG = NoDeviceFoundView.class.getSimpleName();

    /**
     * 180 / pi, about 57.2957795
     */
    private static final float ONE_EIGHTY_OVER_PI = (float) (180.0 / Math.PI);

    /**
     * x dimension
     */
    private static final int DATA_X = 0;

    /**
     * y dimension
     */
    private static final int DATA_Y = 1;

    /**
     * z dimension
     */
    private static final int DATA_Z = 2;

    /**
     * index in the switching parameters array
     */
    private static final int INDEX_THREE = 3;

    /**
     * index in the switching parameters array
     */
    private static final int INDEX_FOUR = 4;

    /**
     * index in the switching parameters array
     */
    private static final int INDEX_FIVE = 5;

    /**
     * index in the switching parameters array
     */
    private static final int INDEX_TWO = 2;

    /**
     * tablet column number definition, four parts
     */
    private static final int COLUMN_NUM_FOUR = 4;

    /**
     * tablet column number definition, five parts
     */
    private static final int COLUMN_NUM_FIVE = 5;

    /**
     * The bottom interval of the view that is displayed to the user, in dp
     */
    private static final int VIEW_BOTTOM_MARGIN = 12;

    /**
     * Tells you the interval from the bottom of the dialog box to the bottom of the screen, in dp
     */
    private static final float DIALOG_MARGIN_SCREEN_BOTTOM_DP = 16f;

    /**
     * Fixed size percentage of the folding screen dialog box
     */
    private static final float DIALOG_MULTIPLES_FOLD = 0.6f;

    /**
     * Intent extra key of the close system dialogs reason
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private final Context mContext;

    private int mLastOrientation = 0;

    private int mScreenHeight;

    private int mScreenWidth;

    private TextView mCancelText;

    /**
     * Control whether the placeholder dialog box supports the horizontal and vertical screen functions
     */
    private final boolean isSupportLand;

    /**
     * Device sensor manager
     */
    private SensorManager mSensorManager;

    /**
     * Device accelerometer sensor
     */
    private Sensor mSensor;

    /**
     * Whether the dialog is in landscape mode
     */
    private boolean isLandMode = false;

    /**
     * Root layout of the dialog
     */
    private LinearLayout mNoDeviceLayout;

    private OnJumpHelpCallback mOnJumpHelpCallback;

    private TextView mOpenText;

    /**
     * registered home watch receiver and keyguard receiver: true, not registered: false
     */
    private boolean isReceiverRegistered;

    /**
     * Click the button in the dialog to jump to the wireless connection screen call back
     */
    public interface OnJumpHelpCallback {
        /**
         * button-retry callback
         */
        void onJumpRetry();
    }

    /**
     * Broadcast monitor device sleep scenario
     */
    private static class KeyguardReceiver extends BroadcastReceiver {
        /**
         * Screen off and unlock both dismiss the dialog if it is showing.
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
                if (FloatCameraViewManager.isShowNoDeviceDialog()) {
                    FloatCameraViewManager.dismissNoDeviceDialog();
                }
            }
        }
    }

    /**
     * Broadcast listening to home closure
     */
    private static class HomeWatchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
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
                // The reason is read only for logging. A BadParcelableException from the extras is
                // caught so that the dialog is still dismissed.
                try {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    HwLog.info(TAG, "home watch close control center reason: " + reason);
                } catch (BadParcelableException except) {
                    HwLog.error(TAG, "get reason failed");
                }
                if (FloatCameraViewManager.isShowNoDeviceDialog()) {
                    FloatCameraViewManager.dismissNoDeviceDialog();
                }
            }
        }
    }

    /**
     * Constructor
     *
     * @param context Context object
     */
    public NoDeviceFoundView(Context context) {
        this(context, null, 0);
    }

    /**
     * Constructor
     *
     * @param context Context object
     * @param attrs data interface for XML properties of views during a layout event
     */
    public NoDeviceFoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context Context object
     * @param attrs data interface for XML properties of views during a layout event
     * @param defStyleAttr default style of this view
     */
    public NoDeviceFoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // In the super terminal case the sensor is never registered, so the dialog does not follow
        // device rotation.
        isSupportLand = !KitCameraConnectUtil.isCallBySuperTerminal();
        // The phone and pad layouts must both provide the ids looked up in initVariables and
        // adjustViewHeight.
        if (UiUtil.isPhone()) {
            inflate(context, R.layout.dialog_no_device_view, this);
        } else {
            inflate(context, R.layout.dialog_no_device_pad_view, this);
        }
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param callback OnJumpHelpCallback interface，Used for callbacks that jump to the wireless connection screen
     */
    public NoDeviceFoundView(Context context, OnJumpHelpCallback callback) {
        this(context);
        mOnJumpHelpCallback = callback;
        // Only this constructor binds the views and click handlers. initVariables must run before
        // initClick, which uses mCancelText and mOpenText.
        initVariables();
        initClick();
    }

    /**
     * Accuracy changes, not used
     *
     * @param sensor Sensor
     * @param accuracy int
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Processing logic for the data change processing interface
     * @param event SensorEvent
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are negated, and only their ratios feed atan2 and the flatness test, so units
        // and scale do not matter.
        final float x = -event.values[DATA_X];
        final float y = -event.values[DATA_Y];
        final float z = -event.values[DATA_Z];
        // Squared horizontal component. The test below keeps a reading only when |z| <= 2 *
        // sqrt(x² + y²), so a device lying nearly flat never changes the dialog orientation.
        final float magnitude = x * x + y * y;
        // Don't trust the angle if the magnitude is small compared to the z value
        if (z * z <= magnitude * MAGNITUDE_TYPE) {
            // Example: raw values (0, 9.8, 0) give x = 0, y = -9.8, atan2(9.8, 0) = 90°, so
            // oldDegree = 0. Raw values (9.8, 0, 0) give atan2(0, -9.8) = 180°, so oldDegree =
            // -90, which becomes 270.
            // convert to 90 degree basis
            int oldDegree = 90 - Math.round(ONE_EIGHTY_OVER_PI * (float) Math.atan2(-y, x));
            // Brings the degree into [0, 359] so that one of the four buckets in
            // switchLandOrPortraitByRotatingAngle always matches.
            while (oldDegree >= ORIENTATION_360) {
                oldDegree -= ORIENTATION_360;
            }
            while (oldDegree < 0) {
                oldDegree += ORIENTATION_360;
            }
            int orientation = switchLandOrPortraitByRotatingAngle(oldDegree);
            // Layout, rotation and translation are reapplied only when the state changes. Repeated
            // readings in the same state cost nothing.
            if (mLastOrientation != orientation) {
                int offsetDegree = 0;
                // Pad offsets are the phone offsets minus 90, mod 360. For example, FRONT_PORTRAIT
                // is 0 on a phone and 270 on a pad.
                switch (orientation) {
                    case REVERSE_PORTRAIT:
                        if (UiUtil.isPhone()) {
                            offsetDegree = ORIENTATION_180;
                        } else {
                            offsetDegree = ORIENTATION_90;
                        }
                        break;
                    case REVERSE_LANDSCAPE:
                        if (UiUtil.isPhone()) {
                            offsetDegree = ORIENTATION_270;
                        } else {
                            offsetDegree = ORIENTATION_180;
                        }
                        break;
                    case FRONT_PORTRAIT:
                        if (UiUtil.isPhone()) {
                            offsetDegree = 0;
                        } else {
                            offsetDegree = ORIENTATION_270;
                        }
                        break;
                    case FRONT_LANDSCAPE:
                        if (UiUtil.isPhone()) {
                            offsetDegree = ORIENTATION_90;
                        } else {
                            offsetDegree = 0;
                        }
                        break;
                    default:
                        break;
                }
                // This must run before mLastOrientation is updated, because
                // adaptPhoneLandAndPortrait reads it as the previous state.
                determineDialogDisplayPositionByRotationAngle(orientation, offsetDegree);
                // This is updated even when the device is neither phone nor pad mode and nothing
                // was applied.
                mLastOrientation = orientation;
            }
        }
    }

    /**
     * Monitor click return event for HOME and back, and dismiss as soon as either is clicked
     * @param event KeyEvent
     * @return whether the event was handled
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            HwLog.warn(TAG, "dispatchKeyEvent event is null");
            return false;
        }
        HwLog.debug(TAG, "dispatch code:", event.getKeyCode(), "action:", event.getAction());
        // Canceled key events, for example an aborted back press, never dismiss the dialog.
        if (event.isCanceled()) {
            HwLog.debug(TAG, "key event canceled: ", event.getKeyCode());
            return false;
        }
        // Every action other than ACTION_DOWN counts as release, so the dialog closes on key up
        // only.
        boolean isActionUp = (event.getAction() != KeyEvent.ACTION_DOWN);
        int code = event.getKeyCode();
        if ((code == KeyEvent.KEYCODE_HOME || code == KeyEvent.KEYCODE_BACK) && isActionUp) {
            HwLog.info(TAG, "dispatchKeyEvent--->dismiss view");
            if (FloatCameraViewManager.isShowNoDeviceDialog()) {
                FloatCameraViewManager.dismissNoDeviceDialog();
            }
            // HOME and BACK releases are consumed even when the dialog is not showing.
            return true;
        }
        // super.dispatchKeyEvent is never called, so no other key event reaches child views.
        HwLog.info(TAG, "stop dispatch to child");
        return false;
    }

    /**
     * Register the accelerometer listener
     */
    public void registerSensorCallback() {
        // Without landscape support, mSensorManager stays null and unRegisterSensorCallback does
        // nothing.
        if (isSupportLand) {
            final Object systemService = HiPlayApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
            if (systemService instanceof SensorManager) {
                mSensorManager = (SensorManager) systemService;
            }
            if (mSensorManager == null) {
                HwLog.error(TAG, "initSensorCallback device not support SensorManager");
                return;
            }
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // The manager is kept so that unRegisterSensorCallback removes this same listener.
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Unregister the accelerometer listener
     */
    public void unRegisterSensorCallback() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, mSensor);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.info(TAG, " onAttachedToWindow");
        // register receivers for close
        registerReceivers();
        // Register the folding screen mode listener
        HwFoldScreenManagerEx.registerFoldDisplayMode(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HwLog.info(TAG, " onDetachedFromWindow");
        // unregister receivers
        unregisterReceivers();
        // Unregister folding screen mode listener
        HwFoldScreenManagerEx.unregisterFoldDisplayMode(this);
    }

    @Override
    public void onScreenDisplayModeChange(int newScreenDisplayMode) {
        // On a foldable device, any change of the fold display mode dismisses the shown dialog
        if (!FloatCameraViewManager.isShowNoDeviceDialog() || !UiUtil.isIsFoldAble()) {
            return;
        }
        FloatCameraViewManager.dismissNoDeviceDialog();
    }

    /**
     * Set the dialog width on the tablet by the column system
     */
    private void setPadWidth() {
        if (mNoDeviceLayout == null) {
            HwLog.info(TAG, "setPadWidth mNoDeviceLayout is null");
            return;
        }
        ViewGroup.LayoutParams lp = mNoDeviceLayout.getLayoutParams();
        HwColumnSystem columnLayoutHelper = new HwColumnSystem(mContext);
        // Initialized according to twelve columns
        columnLayoutHelper.setColumnType(12);
        // Column numbers
        final int totalColumnCount = columnLayoutHelper.getTotalColumnCount();

        // One of the column widths
        final float singleColumnWidth = columnLayoutHelper.getSingleColumnWidth();

        // The sum of the distance between two columns
        final int gutter = columnLayoutHelper.getGutter();

        HwLog.info(TAG, "setPadWidth--->totalColumnCount:" + totalColumnCount + ", singleColumnWidth:"
                + singleColumnWidth + ", gutter:" + gutter + ", margin:" + columnLayoutHelper.getMargin());
        // isLandMode affects the width only in the super terminal case.
        if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            // 4-column system width are required in horizontal screen mode
            if (isLandMode) {
                // Width is n columns plus the n - 1 gutters between them. Example: column 60px and
                // gutter 24px give 4 * 60 + 3 * 24 = 312 in landscape, or 5 * 60 + 4 * 24 = 396
                // otherwise.
                lp.width = (int) (COLUMN_NUM_FOUR * singleColumnWidth + (COLUMN_NUM_FOUR - 1) * gutter);
            } else {
                lp.width = (int) (COLUMN_NUM_FIVE * singleColumnWidth + (COLUMN_NUM_FIVE - 1) * gutter);
            }
        } else {
            // Non-interconnection scenarios, take five columns of width
            lp.width = (int) (COLUMN_NUM_FIVE * singleColumnWidth + (COLUMN_NUM_FIVE - 1) * gutter);
        }
        mNoDeviceLayout.setLayoutParams(lp);
    }

    /**
     * Initialize
     */
    private void initNoDeviceDialog() {
        HwLog.info(TAG, "initNoDeviceDialog start");
        if (UiUtil.isPadMode()) {
            setPadWidth();
        } else if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            setPhoneDialogWidth();
        } else {
            HwLog.error(TAG, "initNoDeviceDialog getIsExternalCall false");
        }

        initScrollViewLayout();
        adjustViewHeight();
    }

    private void setPhoneDialogWidth() {
        // When the interconnection screen is expanded, the dialog box width is reduced
        if (UiUtil.isLand(HiPlayApplication.getContext())) {
            ViewGroup.LayoutParams lp = mNoDeviceLayout.getLayoutParams();
            // Example: screen height 2400 gives a width of 1440 on a fully unfolded screen, else
            // 2400. This relies on mScreenHeight having been read in initVariables first.
            lp.width = (int) (UiUtil.isFoldingScreenFull() ? mScreenHeight * DIALOG_MULTIPLES_FOLD : mScreenHeight);
            mNoDeviceLayout.setLayoutParams(lp);
        } else if (UiUtil.isIsFoldAble() && UiUtil.isFoldingScreenFull()) {
            HwLog.info(TAG, "initNoDeviceDialog getIsExternalCall false");
            // If is a foldable screen and expand the screen,The size is changed to a 4-column mode
            ViewGroup.LayoutParams lp = mNoDeviceLayout.getLayoutParams();
            HwColumnSystem columnLayoutHelper = new HwColumnSystem(mContext);
            columnLayoutHelper.setColumnType(12);
            // INDEX_FOUR is used here as the column count: 4 columns and 3 gutters.
            lp.width = (int) (INDEX_FOUR * columnLayoutHelper.getSingleColumnWidth()
                + (INDEX_FOUR - 1) * columnLayoutHelper.getGutter());
            mNoDeviceLayout.setLayoutParams(lp);
        }
    }

    private void adaptPadLandAndPortrait(final int orientation, final int offsetDegree) {
        // Need the offset as it will be display abnormally if do not do any processing in a direction
        switch (orientation) {
            case REVERSE_PORTRAIT:
                // isLandMode must be set before the calls below, because adjustViewHeight and
                // setPadWidth read it.
                isLandMode = true;
                initScrollViewLayout();
                adjustViewHeight();
                // The rotation is applied directly to the root layout. The window itself does not
                // rotate.
                mNoDeviceLayout.setRotation(offsetDegree);
                setPadWidth();
                break;
            case REVERSE_LANDSCAPE:
            case FRONT_LANDSCAPE:
                isLandMode = false;
                initScrollViewLayout();
                adjustViewHeight();
                mNoDeviceLayout.setRotation(offsetDegree);
                setPadWidth();
                break;
            case FRONT_PORTRAIT:
                isLandMode = true;
                initScrollViewLayout();
                adjustViewHeight();
                mNoDeviceLayout.setRotation(offsetDegree);
                setPadWidth();
                break;
            default:
                isLandMode = false;
                HwLog.info(TAG, "unknown device");
                break;
        }
    }

    private void adaptPhoneLandAndPortrait(final int orientation, final int offsetDegree) {
        switch (orientation) {
            // Rotation and translation are left as they were for this state.
            case REVERSE_PORTRAIT:
                isLandMode = false;
                HwLog.info(TAG, "do nothing");
                break;
            case REVERSE_LANDSCAPE:
            case FRONT_LANDSCAPE:
                isLandMode = true;
                initScrollViewLayout();
                adjustViewHeight();
                mNoDeviceLayout.setRotation(offsetDegree);
                adapterLandPhoneLayout();
                break;
            case FRONT_PORTRAIT:
                isLandMode = false;
                initScrollViewLayout();
                adjustViewHeight();
                // In the landscape Angle from vertical to horizontal, the set horizontal
                // rotation Angle invalidates and needs to be rotated to 0°.
                // In the landscape Angle from upside to vertical, the set horizontal rotation Angle is valid.
                if (mLastOrientation == FRONT_LANDSCAPE || mLastOrientation == REVERSE_LANDSCAPE) {
                    // set it to 0° if screen from landscape to portrait
                    mNoDeviceLayout.setTranslationY(0);
                    // The translation reset just above undoes the shift from
                    // adjustIslandTranslation. offsetDegree is 0 for FRONT_PORTRAIT on a phone.
                    mNoDeviceLayout.setRotation(offsetDegree);
                }
                break;
            default:
                isLandMode = false;
                HwLog.info(TAG, "do nothing");
                break;
        }
    }

    private void adapterLandPhoneLayout() {
        // Move the dialog up after the layout in landscape mode
        HwLog.info(TAG, "adapterPhoneLayout island : ");
        // Posted so that the dialog height read in adjustIslandTranslation comes from a finished
        // layout pass, not 0.
        post(this::adjustIslandTranslation);
    }

    private void adjustIslandTranslation() {
        final ViewGroup.LayoutParams lp = mNoDeviceLayout.getLayoutParams();
        // Example: screen height 2400, dialog height 800, 16dp = 48px gives 1200 - 400 - 48 = 752.
        // The dialog is then shifted up by 752px, ending 48px from the screen edge.
        float translation = mScreenHeight / 2.0F
            - mNoDeviceLayout.getHeight() / 2.0F
            - ScreenUtil.convertDipToPx(HiPlayApplication.getContext(), DIALOG_MARGIN_SCREEN_BOTTOM_DP);
        HwLog.info(TAG, "adapterPhoneLayout island  translation = : " + translation);
        mNoDeviceLayout.setTranslationY(-translation);
        // The same params object is set again only to request a new layout pass.
        mNoDeviceLayout.setLayoutParams(lp);
    }

    private void determineDialogDisplayPositionByRotationAngle(final int orientation, final int offsetDegree) {
        // The phone check comes first. A device that is neither phone nor pad mode gets no
        // orientation handling.
        if (UiUtil.isPhone()) {
            HwLog.info(TAG, "isPhone");
            adaptPhoneLandAndPortrait(orientation, offsetDegree);
        } else if (UiUtil.isPadMode()) {
            HwLog.info(TAG, "isPadMode");
            adaptPadLandAndPortrait(orientation, offsetDegree);
        } else {
            HwLog.info(TAG, "unknown device");
        }
    }

    /**
     * * landscape switch to portrait  portrait switch to landscape
     * * FRONT_PORTRAIT = 4;normal direction vertical screen
     * * FRONT_LANDSCAPE = 3;normal direction horizontal screen
     * * REVERSE_PORTRAIT = 2;reverse direction vertical screen
     * * REVERSE_LANDSCAPE = 1;reverse direction horizontal screen
     *
     * @param orientation angle
     * @return orientation status
     */
    private int switchLandOrPortraitByRotatingAngle(final int orientation) {
        int result = 0;
        // Buckets are (45,135], (135,225], (225,315] and (315,360] ∪ [0,45]. Each passes its three
        // candidate states and two hysteresis limits at ±CRITICAL_ANGLE_VALUE around the bucket
        // centre. The last bucket counts [0,45] as 360 to 405, so its limits around 360 need no
        // wrap.
        if (orientation > ORIENTATION_45 && orientation <= ORIENTATION_135) {
            result = switchingLandPortraitStatus(new int[]{FRONT_PORTRAIT,
                ORIENTATION_90 - CRITICAL_ANGLE_VALUE, REVERSE_PORTRAIT,
                ORIENTATION_90 + CRITICAL_ANGLE_VALUE, REVERSE_LANDSCAPE, orientation});
        } else if (orientation > ORIENTATION_135 && orientation <= ORIENTATION_225) {
            result = switchingLandPortraitStatus(new int[]{REVERSE_LANDSCAPE,
                ORIENTATION_180 - CRITICAL_ANGLE_VALUE, FRONT_LANDSCAPE,
                ORIENTATION_180 + CRITICAL_ANGLE_VALUE, REVERSE_PORTRAIT, orientation});
        } else if (orientation > ORIENTATION_225 && orientation <= ORIENTATION_315) {
            result = switchingLandPortraitStatus(new int[]{REVERSE_PORTRAIT,
                ORIENTATION_270 - CRITICAL_ANGLE_VALUE, FRONT_PORTRAIT,
                ORIENTATION_270 + CRITICAL_ANGLE_VALUE, FRONT_LANDSCAPE, orientation});
        } else if ((orientation > ORIENTATION_315 && orientation <= ORIENTATION_360)
            || (orientation >= ORIENTATION_0 && orientation <= ORIENTATION_45)) {
            result = switchingLandPortraitStatus(new int[]{FRONT_LANDSCAPE,
                ORIENTATION_360 - CRITICAL_ANGLE_VALUE, REVERSE_LANDSCAPE,
                ORIENTATION_360 + CRITICAL_ANGLE_VALUE, FRONT_PORTRAIT,
                orientation <= ORIENTATION_45 ? orientation + ORIENTATION_360 : orientation});
        } else {
            HwLog.warn(TAG, "orientation is out of range");
        }
        return result;
    }

    /**
     * get landOrPortraitStatus
     *
     * @param params params are switching land or portrait angle
     * @return orientation status
     */
    private int switchingLandPortraitStatus(int[] params) {
        // The layout is fixed: [state kept below limit 1, limit 1, state kept above limit 2, limit
        // 2, fallback state, degree].
        int mostlyZAxis = params[0];
        int switchDegree1 = params[1];
        int mostlyXAxis = params[INDEX_TWO];
        int switchDegree2 = params[INDEX_THREE];
        int reversedZAxis = params[INDEX_FOUR];
        int orientation = params[INDEX_FIVE];
        // Example for bucket (45,135] with limits 70 and 110: at 60° after FRONT_PORTRAIT the
        // result stays FRONT_PORTRAIT. At 120° after REVERSE_PORTRAIT it stays REVERSE_PORTRAIT.
        // Otherwise it is REVERSE_LANDSCAPE. mLastOrientation starts at 0, which matches no state,
        // so the first reading always yields the fallback.
        if (mLastOrientation != mostlyZAxis || orientation >= switchDegree1) {
            if (mLastOrientation == mostlyXAxis && orientation > switchDegree2) {
                mostlyZAxis = mostlyXAxis;
            } else {
                mostlyZAxis = reversedZAxis;
            }
        }
        return mostlyZAxis;
    }

    /**
     * initClick
     */
    private void initClick() {
        mCancelText.setOnClickListener(view -> {
            // CameraDialog close
            if (FloatCameraViewManager.isShowNoDeviceDialog()) {
                FloatCameraViewManager.dismissNoDeviceDialog();
            }
        });
        mOpenText.setOnClickListener(this::notifyJumpRetry);
    }

    /**
     * Response button click event: notify the retry callback
     *
     * @param view View
     */
    private void notifyJumpRetry(final View view) {
        if (mOnJumpHelpCallback == null) {
            HwLog.info(TAG, "mOnJumpHelpCallback is null .");
        } else {
            mOnJumpHelpCallback.onJumpRetry();
        }
    }

    private void initVariables() {
        // The views must be found and the screen size read before initNoDeviceDialog, which uses
        // both.
        mNoDeviceLayout = findViewById(R.id.dialog_no_device_layout);
        mCancelText = findViewById(R.id.cancel_button);
        mOpenText = findViewById(R.id.retry_button);
        // The screen size is read once here. Later layout passes reuse these values.
        mScreenHeight = ScreenUtil.getScreenHeightByDisplayMetrics(mContext);
        mScreenWidth = ScreenUtil.getScreenWidthByDisplayMetrics(mContext);

        // If it is the cross-device dialog, modify the copy
        TextView contentText = findViewById(R.id.content_layout);
        UiUtil.setViewSuitableText(getContext(), contentText, R.string.dialog_content_make_sure_bluetooth_wifi_is_on,
                R.string.smart_collaboration_dialog_content_make_sure_bluetooth_wifi_is_on,
                R.string.dialog_content_make_sure_bluetooth_wifi_is_on_oversea);
        UiUtil.adjustTextSize(findViewById(R.id.title_layout), R.dimen.camera_dialog_title, HALF);
        UiUtil.adjustTextSize(contentText, R.dimen.emui_text_size_body2);
        ViewGroup.LayoutParams lp = mNoDeviceLayout.getLayoutParams();
        UiUtil.setBottomNavigation(HiPlayApplication.getContext(), lp, VIEW_BOTTOM_MARGIN);
        initNoDeviceDialog();
    }

    /**
     * initializeScrollView margin parameters
     */
    private void initScrollViewLayout() {
        if (mNoDeviceLayout == null) {
            return;
        }
        // Posted so that layout_bottom has been measured. Before layout its height would be 0 and
        // the margin would be lost.
        post(this::adjustScrollViewMargin);
    }

    private void adjustScrollViewMargin() {
        final ScrollView scrollView = mNoDeviceLayout.findViewById(R.id.scroll_view);
        final View layoutBottom = mNoDeviceLayout.findViewById(R.id.layout_bottom);
        if (scrollView == null || layoutBottom == null) {
            return;
        }
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
        // The scroll area ends where the bottom bar begins, so the bar never covers scrolled
        // content. This applies only when the scroll view sits in a FrameLayout.
        params.bottomMargin = layoutBottom.getHeight();
        scrollView.setLayoutParams(params);
        HwLog.info(TAG, "initScrollViewLayout");
    }

    /**
     * Adjust the content layout size and bottom margin
     */
    private void adjustViewHeight() {
        if (mNoDeviceLayout == null) {
            return;
        }
        HeightLimitLinearLayout contentLayout = mNoDeviceLayout.findViewById(R.id.dialog_no_device_layout_content);
        // The larger screen side is used, so the limit does not depend on the current orientation.
        contentLayout.setMaxWidth(Math.max(mScreenWidth, mScreenHeight));
        contentLayout.refreshLayout(isLandMode, mContext.getResources().getConfiguration().orientation);

        // The bottom margin is changed only for the phone dialog outside the super terminal case.
        if (KitCameraConnectUtil.isCallBySuperTerminal() || UiUtil.isPadMode()) {
            return;
        }
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        if (!(lp instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lp;
        if (isLandMode) {
            // In horizontal screen mode, reset it to 0，Restore to initiallayout
            layoutParams.bottomMargin = 0;
        } else {
            // In vertical screen mode, restore it
            layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.layout_margin_16);
        }
        contentLayout.setLayoutParams(layoutParams);
        HwLog.info(TAG, "adjustViewHeight");
    }

    /**
     * registerReceivers keyguard,home watch
     */
    private void registerReceivers() {
        // Guards against registering twice when the view is attached again without a detach in
        // between.
        if (isReceiverRegistered) {
            HwLog.info(TAG, "receivers already registered");
            return;
        }
        final Context context = HiPlayApplication.getContext();
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(HOME_WATCH_RECEIVER, filter);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "reg home receiver failed");
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(KEYGUARD_RECEIVER, filter);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "reg keyguard receiver failed");
        }
        // Set even if a registration threw. Unregistering then fails with
        // IllegalArgumentException, which is caught and logged.
        isReceiverRegistered = true;
    }

    /**
     * unregisterReceivers keyguard,home watch
     */
    private void unregisterReceivers() {
        if (!isReceiverRegistered) {
            HwLog.info(TAG, "receivers not registered");
            return;
        }
        final Context context = HiPlayApplication.getContext();
        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered. Each receiver is handled separately so that one failure does not
            // skip the other.
            context.unregisterReceiver(HOME_WATCH_RECEIVER);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "un reg home receiver failed");
        }
        try {
            context.unregisterReceiver(KEYGUARD_RECEIVER);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "un reg keyguard receiver failed");
        }
        isReceiverRegistered = false;
    }
}
