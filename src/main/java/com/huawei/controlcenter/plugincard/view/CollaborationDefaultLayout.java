/*
 * Drives the idle and scanning states of the device-search card inside the control center: a tap
 * on the round icon starts or stops a device scan, and the text below it shows either a status tip
 * or a searching message. Scan progress is shared through GlobalDataManager, whose system status
 * and scan state (NO_SCAN, WAITING, SCANNING) decide every branch here. A started scan ends
 * through a single timeout runnable on the background handler, which posts the tip view back onto
 * the UI thread. Tip text is measured and re-measured on the live TextView, shrunk or trimmed with
 * an ellipsis so it fits, and a tappable "learn more" link is appended when needed.
 */
package com.huawei.controlcenter.plugincard.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.model.ScanStatus;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.OldSceneUtil;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.TipsJumper;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.plugincard.animation.SpringScaleAnimator;
import com.huawei.controlcenter.plugincard.presenter.GlobalDataManager;
import com.huawei.controlcenter.plugincard.presenter.TextViewMovementMethod;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

public class CollaborationDefaultLayout extends ConstraintLayout {
    /**
     * Typeface applied to the "learn more" link when it is drawn.
     */
    private static final Typeface CHINESE_MEDIUM = Typeface.create("HwChinese-medium", Typeface.NORMAL);

    /**
     * Read once when the class loads; when true, the tip texts replace "Wi-Fi" with "WLAN".
     */
    private static final boolean IS_CHINA_AREA = "CN".equalsIgnoreCase(
            SystemPropertiesEx.get("ro.product.locale.region", ""));

    /**
     * Used as zero-based indexes of the last allowed text line, so ONE_LINE allows two lines and
     * TWO_LINE allows three.
     */
    private static final int ONE_LINE = 1;

    private static final int TWO_LINE = 2;

    private static final String TAG = CollaborationDefaultLayout.class.getSimpleName();

    private ImageView mBackgroundImageView = null;

    private ImageView mDeviceFindingView = null;

    private TextView mContentView;

    /**
     * A single listener instance toggles scanning, based on the current scan state.
     */
    private View.OnClickListener mIconClickListener = new ScanToggleListener();

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so each press-in scale
     * animation is paired with exactly one release animation.
     */
    private boolean isDownPress = false;

    /**
     * Kept as one instance so that removeCallbacks on the background handler can find and cancel
     * the same pending timeout that postDelayed queued.
     */
    private Runnable mSearchTimeoutRunnable = this::handleSearchTimeout;

    public CollaborationDefaultLayout(Context context) {
        super(context);
    }

    public CollaborationDefaultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollaborationDefaultLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs on the background handler when a scan or wait runs out of time; the view update is
     * posted so that it happens on the UI thread.
     */
    private void handleSearchTimeout() {
        HwLog.debug(TAG, "search timeout");
        ReporterUtil.reportScanDeviceTimeOut();

        post(this::showTipsView);
    }

    /**
     * Runs on a pool thread, started by onConfigurationChanged; it stores the fresh status first,
     * so doBySystemStatChange (posted to the UI thread) reads the new value.
     */
    private void refreshSystemStatus() {
        SystemStatus state = SystemStatUtil.getGlobalSysStage();
        GlobalDataManager.setCurSystemStatus(state);
        HwLog.info(TAG, "onConfigurationChanged state: " + state);
        post(this::doBySystemStatChange);
    }

    /**
     * Returns true when scanning can go ahead. It first tries to turn on Bluetooth and Wi-Fi when
     * they are off. When a radio is being turned on, the scan state is set to WAITING, so
     * doScanning waits instead of scanning at once. With WIFI_BLUE_DISABLE, both blocks run in
     * order. An account that is not ready, or an active hotspot, stops the flow without touching
     * the radios.
     */
    private boolean doBeforeStartScanning() {
        if (SystemStatus.HW_ACCOUNT_NOT_READY.equals(GlobalDataManager.getCurSystemStatus())) {
            HwLog.info(TAG, "hw acct not login or dev not be trusted");
            ReporterUtil.reportEnableContinuityAbilityMethod(SystemStatus.HW_ACCOUNT_NOT_READY.getValue());
            ContinuityServiceUtil.startHmsLogin();
            ContinuityServiceUtil.dismissAllView();
            return false;
        }
        if (SystemStatus.BLUE_DISABLE.equals(GlobalDataManager.getCurSystemStatus())
                || SystemStatus.WIFI_BLUE_DISABLE.equals(GlobalDataManager.getCurSystemStatus())) {
            HwLog.info(TAG, "Bluetooth status off");
            ReporterUtil.reportEnableContinuityAbilityMethod(SystemStatus.BLUE_DISABLE.getValue());
            GlobalDataManager.setCurScanState(ScanStatus.WAITING);
            if (!SystemStatUtil.isEnableBlueSuccess()) {
                HwLog.error(TAG, "Open Bluetooth failed.");
                return false;
            }
            HwLog.info(TAG, "open Bluetooth status success.");
        }
        if (SystemStatus.WIFI_DISABLE.equals(GlobalDataManager.getCurSystemStatus())
                || SystemStatus.WIFI_BLUE_DISABLE.equals(GlobalDataManager.getCurSystemStatus())) {
            HwLog.info(TAG, "Wife status off");
            ReporterUtil.reportEnableContinuityAbilityMethod(SystemStatus.WIFI_DISABLE.getValue());
            if (SystemStatUtil.isWifiApEnabled(getContext())) {
                HwLog.info(TAG, "ap enabled");
                ToastUtil.showToast(AppContextUtil.getContext(), 7301);
                return false;
            }
            GlobalDataManager.setCurScanState(ScanStatus.WAITING);
            if (!SystemStatUtil.isEnableWifiSuccess()) {
                HwLog.error(TAG, "Open wife failed.");
                return false;
            }
            HwLog.info(TAG, "open wife status success.");
        }
        ReporterUtil.reportEnableContinuityAbilityMethod(SystemStatus.ALL_READY.getValue());
        HwLog.info(TAG, "doBeforeStartScanning finished. scanStatus：" + GlobalDataManager.getCurScanState());
        return true;
    }

    /**
     * 调用扫描
     */
    private void doScanning() {
        // The state is set to SCANNING before the checks run, so if doBeforeStartScanning leaves
        // it unchanged, all radios were already on and the full 60-second scan starts; if it
        // switched to WAITING, the short wait path is taken instead.
        HwLog.info(TAG, "doScanning");
        GlobalDataManager.setCurScanState(ScanStatus.SCANNING);
        playScanningAnimation();
        if (doBeforeStartScanning()) {
            if (ScanStatus.SCANNING.equals(GlobalDataManager.getCurScanState())) {
                // 开始扫描设备，计时
                showScanningView(true, 60000L);
            } else if (ScanStatus.WAITING.equals(GlobalDataManager.getCurScanState())) {
                waitingToScan();
            } else {
                HwLog.error(TAG, "scanStatus error. scanStatus:" + GlobalDataManager.getCurScanState());
            }
        } else {
            HwLog.error(TAG, " doBeforeStartScanning failed");
            // On failure, showTipsView resets the state to NO_SCAN and restores the idle look set
            // up by playScanningAnimation above.
            showTipsView();
        }
    }

    /**
     * 取消扫描
     */
    private void doStopScanning() {
        HwLog.info(TAG, "doStopScanning");
        // Cancels any pending timeout so that it cannot later re-run showTipsView after this stop.
        ThreadPoolManager.getBackgroundHandler().removeCallbacks(mSearchTimeoutRunnable);
        showTipsView();
    }

    /**
     * Wraps the text in one absolute-size span covering all of it. The size comes from
     * getPixelByDimension, so passing true gives the smaller 9dp size outside the old-people
     * scene.
     */
    private SpannableStringBuilder getContentString(String tipText, boolean isFirstDevice) {
        SpannableStringBuilder spanistringBuilder = new SpannableStringBuilder(tipText);
        int fontSize = getPixelByDimension(isFirstDevice);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(fontSize);
        spanistringBuilder.setSpan(absoluteSizeSpan, 0, tipText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanistringBuilder;
    }

    /**
     * Builds the "learn more" link as a clickable span. A tap opens the tips page and dismisses
     * all views only when TipsJumper reports success. The text size and colour are set at draw
     * time, without an underline.
     */
    private SpannableStringBuilder getDetailInfoString(boolean isFirstDevice) {
        String tipText = getResources().getString(R.string.click_to_learn_more);
        SpannableStringBuilder spanistringBuilder = new SpannableStringBuilder(tipText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HwLog.debug(TAG, "click learn more");
                if (TipsJumper.jump(getContext(), "45")) {
                    ContinuityServiceUtil.dismissAllView();
                } else {
                    HwLog.warn(TAG, "jump tips fail");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(UiUtil.getThemeColor(AppContextUtil.getContext(), 33620227));
                ds.setTypeface(CHINESE_MEDIUM);
                ds.setTextSize(getPixelByDimension(isFirstDevice));
                ds.setUnderlineText(false);
            }
        };
        spanistringBuilder.setSpan(clickableSpan, 0, tipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanistringBuilder;
    }

    /**
     * Turns the measured line count of mContentView into the zero-based index of the last line to
     * keep, capped at ONE_LINE in the old-people scene and at TWO_LINE otherwise. Normal scene: 1
     * line gives 0, 3 or more lines give 2. An empty view (0 lines) gives -1, which is clamped to
     * 0.
     */
    private int getLineNum() {
        int lineNum = UiUtil.getTextViewLines(mContentView, mContentView.getWidth());
        if (OldSceneUtil.isOldScene(getContext())) {
            if (lineNum < TWO_LINE) {
                lineNum = lineNum - ONE_LINE;
            } else {
                lineNum = ONE_LINE;
            }
        } else {
            if (lineNum < 3) {
                lineNum = lineNum - ONE_LINE;
            } else {
                lineNum = TWO_LINE;
            }
        }
        return Math.max(lineNum, 0);
    }

    /**
     * Returns a text size in pixels. In the old-people scene, OldSceneUtil picks one of 12, 15, 18
     * or 24 dp and the flag is ignored; otherwise it is 12dp, or 9dp when the flag is true. At
     * density 3.0, 12dp gives 36px and 9dp gives 27px.
     */
    private int getPixelByDimension(boolean isFirstDevice) {
        float tempTextSize = 12f;
        if (OldSceneUtil.isOldScene(getContext())) {
            Integer fontSize = OldSceneUtil.getOldSceneValue(getContext(), 12, 15, 18, 24);
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSize,
                getResources().getDisplayMetrics());
        } else {
            if (isFirstDevice) {
                tempTextSize = 9f;
            }
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tempTextSize,
                getResources().getDisplayMetrics());
        }
    }

    /**
     * 获取文案
     *
     * @return 文案
     */
    private String getTipContent() {
        if (SystemStatus.HW_ACCOUNT_NOT_READY.equals(GlobalDataManager.getCurSystemStatus())) {
            String tipsContent = getContext().getString(R.string.collaboration_account_not_login);
            if (!TextUtils.isEmpty(tipsContent)) {
                // Removes the format placeholder, since no account name is filled in here, and
                // trims the leftover spaces.
                return tipsContent.replace("%s", "").trim();
            }
            return "";
        }
        String tipsContent;
        if (SystemStatus.WIFI_BLUE_DISABLE.equals(GlobalDataManager.getCurSystemStatus())) {
            tipsContent = getContext().getString(R.string.collaboration_wifi_ble_disable);
        } else if (SystemStatus.WIFI_DISABLE.equals(GlobalDataManager.getCurSystemStatus())) {
            tipsContent = getContext().getString(R.string.collaboration_wifi_disable);
        } else if (SystemStatus.BLUE_DISABLE.equals(GlobalDataManager.getCurSystemStatus())) {
            tipsContent = getContext().getString(R.string.collaboration_ble_disable);
        } else {
            tipsContent = getContext().getString(R.string.collaboration_click_to_search);
        }
        if (IS_CHINA_AREA) {
            if (!TextUtils.isEmpty(tipsContent)) {
                return tipsContent.replace("Wi-Fi", "WLAN");
            }
            return "";
        }
        return tipsContent;
    }

    /**
     * 进入开启动画
     */
    private void playScanningAnimation() {
        // Switches the icon to the active look at full opacity and lets the enclosing
        // CollaborationView play its own scanning animation; the accessibility label changes only
        // when that view is found.
        UiUtil.fillImageColor(AppContextUtil.getContext(), mBackgroundImageView,
            android.R.attr.colorAccent);
        mBackgroundImageView.setAlpha(1);
        UiUtil.fillImageColor(AppContextUtil.getContext(), mDeviceFindingView,
            android.R.attr.colorPrimaryDark);
        View view = getRootView().findViewById(R.id.layout_control_main);
        if (view instanceof CollaborationView) {
            ((CollaborationView) view).playScanningAnimation();
            mBackgroundImageView.setContentDescription(getContext().getString(R.string.stop_search));
        } else {
            HwLog.warn(TAG, "playScanningAnimation error. view type error. viewParent:", view);
        }
    }

    /**
     * Applies the larger top margin used for three-line text; start and end margins stay as they
     * are, and the bottom margin is reset to 0.
     */
    private void resetContentViewMargin() {
        if (mContentView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mContentView.getLayoutParams();
            int marginTop = (int) getResources().getDimension(R.dimen.collaboration_middle_text_three_line_margin_top);
            layoutParams.setMargins(layoutParams.getMarginStart(), marginTop, layoutParams.getMarginEnd(), 0);
            mContentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Restores the idle text colour, text size and icon tints; it is called on attach and from
     * every showTipsView.
     */
    private void setColorAndFont() {
        UiUtil.fillTextViewColor(AppContextUtil.getContext(), mContentView,
            android.R.attr.textColorSecondary);
        UiUtil.setTextSizeUnchanged(mContentView, OldSceneUtil.getContentTextViewSizeResId(AppContextUtil.getContext()));
        UiUtil.fillImageColor(AppContextUtil.getContext(), mBackgroundImageView,
            android.R.attr.colorPrimary);
        UiUtil.fillImageColor(AppContextUtil.getContext(), mDeviceFindingView,
            android.R.attr.colorSecondary);
    }

    /**
     * 根据字数显示TipView
     *
     * @param tipsText tipsText
     * @param split split
     * @param isFirstDevice isFirstDevice
     */
    private void setTipsContentViewShow(String tipsText, String split, boolean isFirstDevice) {
        // Null input leaves the current text unchanged.
        if ((tipsText == null) || (split == null) || (mContentView == null)) {
            HwLog.debug(TAG, "setContentViewMaxShowLine failed, tipsText or split or mContentView is null. ",
                    tipsText, split, mContentView);
            return;
        }
        // First pass at the normal size. Only outside the old-people scene can getLineNum return
        // TWO_LINE, so only there is the text rendered again with the smaller size by the second
        // pass.
        int selectLine = showNormalContentView(tipsText, split, isFirstDevice, false);
        if (selectLine == TWO_LINE) {
            selectLine = showNormalContentView(tipsText, split, isFirstDevice, true);
        }

        Layout layout = mContentView.getLayout();
        if (layout != null) {
            // Index just after the last visible character on the last allowed line; any text
            // beyond it must be trimmed.
            int lineVisibleEnd = layout.getLineVisibleEnd(selectLine);
            if (mContentView.getText().length() > lineVisibleEnd) {
                SpannableStringBuilder detailInfoString = getDetailInfoString(true);
                int visibleEndNum = lineVisibleEnd - 1;
                // The body may keep only what fits before the last allowed line ends, less the
                // space the separator and link need, less one for the ellipsis, but never fewer
                // than zero characters. With lineVisibleEnd 40, a one-character separator and a
                // 10-character link, the body keeps 40 - 1 - 11 - 1 = 27 characters.
                int curLineNum = Math.max(
                        visibleEndNum - (isFirstDevice ? (split.length() + detailInfoString.length()) : 0) - 1, 0);
                // 至少显示止单行
                subStringContext(tipsText, curLineNum, split, isFirstDevice, detailInfoString);
                int lineTempNum = UiUtil.getTextViewLines(mContentView, mContentView.getWidth());
                // Drops one body character at a time until the text fits within selectLine + 1
                // lines, or the body is empty. Each pass re-renders the text and measures it
                // again.
                while (lineTempNum > selectLine + 1 && curLineNum > 0) {
                    curLineNum--;
                    subStringContext(tipsText, curLineNum, split, isFirstDevice, detailInfoString);
                    lineTempNum = UiUtil.getTextViewLines(mContentView, mContentView.getWidth());
                }
            }
        }

        // 若显示3行，重设内容文本的上边距
        if (selectLine == TWO_LINE) {
            resetContentViewMargin();
        }

        // A TextView passes ClickableSpan taps on only through a movement method, so this is what
        // makes the "learn more" link respond.
        mContentView.setMovementMethod(TextViewMovementMethod.getInstance());
    }

    /**
     * Renders the tip and returns its last-line index from getLineNum. The clear flag sets the
     * text size through getContentString and getDetailInfoString. When the link is shown, it is
     * first appended on the same line after the separator. If that changes the line count, the
     * text is rebuilt with the link on its own line.
     */
    private int showNormalContentView(String tipsText, String split, boolean isFirstDevice, boolean clear) {
        SpannableStringBuilder contentString = getContentString(tipsText, clear);
        mContentView.setText(contentString);
        int firstLineNum = getLineNum();

        if (isFirstDevice) {
            SpannableStringBuilder detailInfoString = getDetailInfoString(clear);
            mContentView.setText(contentString.append(split).append(detailInfoString));
            int secondLineNum = getLineNum();
            if (firstLineNum != secondLineNum) {
                // A new builder is needed because append above changed contentString in place.
                contentString = getContentString(tipsText, clear);
                mContentView.setText(contentString.append(System.lineSeparator()).append(detailInfoString));
                secondLineNum = getLineNum();
            }
            return secondLineNum;
        }
        return firstLineNum;
    }

    /**
     * When the flag is false, the timer is re-armed only for a scan that is already running. Any
     * earlier timeout is removed before the new one is posted, so at most one is pending from this
     * path.
     */
    private void showScanningView(boolean isStartDeviceScan, long scanTime) {
        HwLog.info(TAG, "scanning."
                        + "isStartDeviceScan:" + isStartDeviceScan
                        + " scanTime:" + scanTime
        );
        GlobalDataManager.setCurScanState(ScanStatus.SCANNING);
        if (isStartDeviceScan) {
            // Device discovery is started on a pool thread, away from the UI thread.
            ThreadPoolManager.getInstance().executeRunnable(() -> ContinuityServiceUtil.deviceDiscoverOperation(1));
        }
        setTipsContentViewShow(getContext().getString(R.string.collaboration_device_searching), "", false);
        playScanningAnimation();
        ThreadPoolManager.getBackgroundHandler().removeCallbacks(mSearchTimeoutRunnable);
        ThreadPoolManager.getBackgroundHandler().postDelayed(mSearchTimeoutRunnable, scanTime);
    }

    /**
     * Marks the scan as stopped, and rebuilds the idle colours, tip text with link, and icon
     * state.
     */
    private void showTipsView() {
        HwLog.info(TAG, "showTipsView");
        GlobalDataManager.setCurScanState(ScanStatus.NO_SCAN);
        setColorAndFont();
        setTipsContentViewShow(getTipContent(), " ", true);
        stopScanningAnimation();
    }

    private void stopScanningAnimation() {
        UiUtil.fillImageColor(AppContextUtil.getContext(), mBackgroundImageView,
            android.R.attr.colorPrimary);
        // The dim background marks the idle state; playScanningAnimation sets it back to 1.
        mBackgroundImageView.setAlpha((float) 0.1);
        UiUtil.fillImageColor(AppContextUtil.getContext(), mDeviceFindingView,
            android.R.attr.colorSecondary);
        View view = getRootView().findViewById(R.id.layout_control_main);
        if (view instanceof CollaborationView) {
            ((CollaborationView) view).stopScanningAnimation();
            mBackgroundImageView.setContentDescription(getContext().getString(R.string.search_device));
        } else {
            HwLog.warn(TAG, "stopScanningAnimation error. view type error. viewParent:", view);
        }
    }

    /**
     * Writes the tip cut to curLineNum characters plus an ellipsis. curLineNum must not exceed
     * tipsText.length(), because substring throws otherwise. When isFirstDevice is true, the
     * separator and the link are appended after the body.
     */
    private void subStringContext(String tipsText, int curLineNum, String split,
                                  boolean isFirstDevice, SpannableStringBuilder detailInfoString) {
        SpannableStringBuilder contentString = getContentString(
                tipsText.substring(0, curLineNum).concat("…"), true
        );
        mContentView.setText(isFirstDevice ? contentString.append(split).append(detailInfoString) : contentString);
    }

    /**
     * Waits for the radios to come up. If the system status reaches ALL_READY within 5 seconds,
     * doBySystemStatChange starts the real scan, and showScanningView replaces this timeout with
     * the 60-second one. Otherwise handleSearchTimeout returns to the tip view.
     */
    private void waitingToScan() {
        HwLog.info(TAG, "scan waiting");
        GlobalDataManager.setCurScanState(ScanStatus.WAITING);
        setTipsContentViewShow(getContext().getString(R.string.collaboration_device_searching), "", false);
        ThreadPoolManager.getBackgroundHandler().postDelayed(
                mSearchTimeoutRunnable, 5000L);
    }

    /**
     * 状态发生改变之后的操作
     */
    public void doBySystemStatChange() {
        HwLog.info(TAG, "doBySystemStatChange scanStatus:" + GlobalDataManager.getCurScanState());
        SystemStatus sysStat = GlobalDataManager.getCurSystemStatus();
        HwLog.info(TAG, "sysStat:" + sysStat);
        // SCANNING with ALL_READY resumes the running scan with no new discovery call, for the
        // time still left. With GlobalDataManager reporting 15000 ms elapsed, the timeout is set
        // to 45000 ms. SCANNING without ALL_READY cancels the timeout and goes idle. WAITING waits
        // until ALL_READY and then starts a full discovery.
        switch (GlobalDataManager.getCurScanState()) {
            case SCANNING:
                if (SystemStatus.ALL_READY.equals(sysStat)) {
                    long scanTime = 60000L - GlobalDataManager.getCurScanTime();
                    showScanningView(false, scanTime);
                } else {
                    ThreadPoolManager.getBackgroundHandler().removeCallbacks(mSearchTimeoutRunnable);
                    showTipsView();
                }
                break;
            case WAITING:
                if (SystemStatus.ALL_READY.equals(sysStat)) {
                    showScanningView(true, 60000L);
                } else {
                    HwLog.info(TAG, "scan waiting. sysStat:" + sysStat);
                }
                break;
            case NO_SCAN:
                showTipsView();
                break;
            default:
                HwLog.error(TAG, "scanStatus error. scanStatus:", GlobalDataManager.getCurScanState());
                break;
        }
    }

    /**
     * 获取扫描图标中心点的偏移量
     */
    public float getFindingIconCenterPointY() {
        View mainView = getRootView().findViewById(R.id.control_center_main_view);
        if (!(mainView instanceof ConstraintLayout)) {
            HwLog.error(TAG, "getFindingIconOffset error.mainView type error. mainView:", mainView);
            return 0;
        }
        View defaultContentView = getRootView().findViewById(R.id.collaboration_default_content);
        if (!(defaultContentView instanceof CollaborationDefaultLayout)) {
            HwLog.error(TAG, "getFindingIconOffset error.defaultContentView type error. "
                    + "defaultContentView:", defaultContentView);
            return 0;
        }
        float iconCenterPointY = defaultContentView.getY() + mDeviceFindingView.getY()
                + mDeviceFindingView.getHeight() / 2.0f;
        HwLog.debug(TAG, "getFindingIconOffset iconCenterPointY:", iconCenterPointY);
        return iconCenterPointY;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.debug(TAG, "onAttached");
        setColorAndFont();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwLog.debug(TAG, "onConfChg");

        // Reading the system status is done off the UI thread; refreshSystemStatus posts the UI
        // update back.
        ThreadPoolManager.getInstance().executeRunnable(this::refreshSystemStatus);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        HwLog.debug(TAG, "onFinishInflate start");
        mContentView = findViewById(R.id.text_content);
        mBackgroundImageView = findViewById(R.id.collaboration_loading_background);
        mDeviceFindingView = findViewById(R.id.collaboration_device_finding);
        // The touch listener below returns false, so the click still reaches mIconClickListener
        // after the press-scale animation has started.
        mBackgroundImageView.setOnClickListener(mIconClickListener);
        mBackgroundImageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isDownPress) {
                            HwLog.warn(TAG, "dispatchTouchEvent press error, we lost up or cancel event!");
                        }
                        isDownPress = true;
                        SpringScaleAnimator.scaleAnimateTo(0,
                                mBackgroundImageView, true);
                        SpringScaleAnimator.scaleAnimateTo(0,
                                mDeviceFindingView, true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (isDownPress) {
                            isDownPress = false;
                            SpringScaleAnimator.scaleAnimateTo(0,
                                    mBackgroundImageView, false);
                            SpringScaleAnimator.scaleAnimateTo(0,
                                    mDeviceFindingView, false);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        HwLog.debug(TAG, "onFinishInflate end");
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        HwLog.debug(TAG, "onFocusChg", hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        HwLog.debug(TAG, "onVisibilityChg", visibility);
        // Passing through setClickable below keeps the view clickable only while it is enabled.
        setClickable(true);
    }

    /**
     * 刷新
     */
    public void refreshDefaultLayout() {
        HwLog.info(TAG, "refreshDefaultLayout");
        if (ScanStatus.NO_SCAN.equals(GlobalDataManager.getCurScanState())) {
            showTipsView();
        }
    }

    /**
     * Clickable is granted only while enabled, so a call with true on a disabled view leaves it
     * not clickable.
     */
    @Override
    public void setClickable(boolean isCanClick) {
        HwLog.debug(TAG, "setClickable:", isCanClick);
        super.setClickable(isCanClick && isEnabled());
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        HwLog.debug(TAG, "setEnabled:", isEnabled);
        // Disabling clears the clickable flag as well. super.setClickable skips the enabled check
        // in the override, which would otherwise read the old enabled value. Enabling again does
        // not restore the flag until setClickable(true) is called, for example from
        // onWindowVisibilityChanged.
        super.setClickable(isClickable() && isEnabled);
        super.setEnabled(isEnabled);
    }

    /**
     * 扫描按钮点击监听器
     */
    private class ScanToggleListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // WAITING and SCANNING both count as active, so a tap in either state stops the scan.
            if (ScanStatus.NO_SCAN.equals(GlobalDataManager.getCurScanState())) {
                doScanning();
                ReporterUtil.reportScanDevices(true);
                getContext().sendBroadcast(new Intent("ACTION_REFRESH_WEAR_DEVICE"));
            } else {
                doStopScanning();
                ReporterUtil.reportScanDevices(false);
            }
        }
    }
}
