/*
 * Inflates the device_list_title layout into this LinearLayout and shows the app being continued
 * (icon, name, description), a stop button and a "my device" heading. The heading gets the names
 * of devices currently continuing. The constructor looks up every child view once, so
 * initAbilityInfo and adapterNightMode use them without null checks and the layout must contain
 * each id. initAbilityInfo and setContinueDescribe fill in content. onOrientationChanged
 * rearranges the content for the screen orientation, pad mode and the big-font setting by
 * rewriting margins, sizes and RelativeLayout rules on the existing layout params.
 */
package com.huawei.controlcenter.devicelist.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.devicelist.model.AppRegInfo;
import com.huawei.controlcenter.devicelist.model.DeviceItem;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Title view, view component layout at the top
 *
 */
public class TitleView extends LinearLayout {
    private static final String TAG = TitleView.class.getSimpleName();

    /**
     * Value in dip, converted to pixels in updateAppNameMargin when the app description is empty.
     */
    private static final int TOP_MARGIN = 10;

    private Context mContext;

    private TextView mContinueDescribe;

    private TextView mAppName;

    private TextView mAppContent;

    private ImageView mAppIcon;

    private TextView mStopHop;

    private LinearLayout mStopHopContainer;

    private LinearLayout mAppNameContainer;

    private RelativeLayout mMainContent;

    /**
     * Pixel values read once in initDimen and used as padding and margins of the stop button
     * container in updateStopHopButtonMargins.
     */
    private int dip12;

    private int dip16;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflation must come before initWidgets, because findViewById only finds children that have
     * already been inflated into this view.
     */
    public TitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        inflate(context, R.layout.device_list_title, this);
        initDimen();
        initWidgets();
    }

    private void initDimen() {
        // getDimension returns pixels as a float, and the cast drops the fraction, so 12.75 px
        // becomes 12.
        dip12 = (int) mContext.getResources().getDimension(R.dimen.layout_margin_12);
        dip16 = (int) mContext.getResources().getDimension(R.dimen.layout_padding_16);
    }

    private void initWidgets() {
        mContinueDescribe = findViewById(R.id.my_device);
        mAppName = findViewById(R.id.my_app_name);
        mAppContent = findViewById(R.id.my_app_content);
        mAppIcon = findViewById(R.id.app_icon);
        mStopHop = findViewById(R.id.stop_hop);
        mStopHopContainer = findViewById(R.id.stop_hop_container);
        mAppNameContainer = findViewById(R.id.my_app_name_container);
        mMainContent = findViewById(R.id.main_content);
    }

    /**
     * Keeps the icon square, using the 40 size dimension normally and the 56 dimension in
     * landscape. It does nothing unless the icon's parent gives it RelativeLayout params.
     */
    private void updateAppIconSize(int orientation) {
        if (mAppIcon == null) {
            return;
        }
        ViewGroup.LayoutParams appIconLp = mAppIcon.getLayoutParams();
        if (!(appIconLp instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) appIconLp;
        int width = (int) mContext.getResources().getDimension(R.dimen.card_item_icon_size_40);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) mContext.getResources().getDimension(R.dimen.card_item_height_56);
        }

        layoutParams.width = width;
        layoutParams.height = width;
        mAppIcon.setLayoutParams(layoutParams);
    }

    /**
     * In landscape the START_OF rule is dropped, so the name block is no longer limited to the
     * space before the stop button. In portrait the rule is dropped only for big fonts, where the
     * button moves below. Otherwise the name block ends where the stop button container starts.
     * Other orientation values are only logged.
     */
    private void updateAppNameContainerLayout(int orientation) {
        if (mAppNameContainer == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mAppNameContainer.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.removeRule(RelativeLayout.START_OF);
                mAppNameContainer.setLayoutParams(params);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                boolean isNeedBigFont = UiUtil.isNeedAdjustBigFontSize(mContext);
                if (isNeedBigFont) {
                    params.removeRule(RelativeLayout.START_OF);
                } else {
                    params.addRule(RelativeLayout.START_OF, R.id.stop_hop_container);
                }
                mAppNameContainer.setLayoutParams(params);
            }
        } else {
            HwLog.warn(TAG, "orientation value error," + "orientation :", orientation);
        }
    }

    /**
     * Sets the name's top margin to 10 dip when the description text is empty and to 0 when it is
     * present. The phone-landscape check runs last, so its 6 dip overrides both. It reads the
     * description's current text, so it should run after initAbilityInfo has set it.
     */
    private void updateAppNameMargin() {
        if (mAppName == null || mAppContent == null) {
            HwLog.error(TAG, "mAppName or mAppContent is null");
            return;
        }

        ViewGroup.LayoutParams layoutParams = mAppName.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            String describe = mAppContent.getText().toString();
            if (TextUtils.isEmpty(describe)) {
                params.topMargin = ScreenUtil.convertDipToPx(mContext, TOP_MARGIN);
            } else {
                params.topMargin = 0;
            }
            if (UiUtil.isPhoneLandMode(mContext)) {
                params.topMargin = ScreenUtil.convertDipToPx(mContext, 6f);
            }
            mAppName.setLayoutParams(params);
        }
    }

    /**
     * A top margin of 24 is used only for a phone in landscape without big fonts. Every other
     * case, including landscape with big fonts, gets 12.
     */
    private void updateMainContentMargin() {
        if (mMainContent == null) {
            HwLog.error(TAG, "mMainContent is null");
            return;
        }

        ViewGroup.LayoutParams mainLayoutParams = mMainContent.getLayoutParams();
        if (mainLayoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayoutParams;
            if (UiUtil.isPhoneLandMode(mContext) && !UiUtil.isNeedAdjustBigFontSize(mContext)) {
                params.topMargin = (int) mContext.getResources().getDimension(R.dimen.layout_margin_24);
            } else {
                params.topMargin = (int) mContext.getResources().getDimension(R.dimen.layout_margin_12);
            }
            mMainContent.setLayoutParams(params);
        }
    }

    /**
     * Only acts when big fonts are needed, making the button full width with wrap-content height.
     * Without big fonts, nothing here changes its size.
     */
    private void updateStopHopButtonBigFontSize() {
        if (mStopHop == null) {
            return;
        }
        boolean isNeedBigFont = UiUtil.isNeedAdjustBigFontSize(mContext);
        if (isNeedBigFont) {
            ViewGroup.LayoutParams layoutParams = mStopHop.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                mStopHop.setLayoutParams(params);
            }
        }
    }

    private void updateStopHopButtonMargins(int orientation) {
        if (mStopHopContainer == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = mStopHopContainer.getLayoutParams();
        // In landscape the container is moved to a full-width row anchored at the parent bottom,
        // with 12 px padding at the start and end. It also gets 12 px bottom padding, except with
        // big fonts. The portrait anchoring rules are removed first, because the same params
        // object keeps its rules across orientation changes.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mStopHopContainer.setPadding(dip12, 0, dip12,
                UiUtil.isNeedAdjustBigFontSize(mContext) ? 0 : dip12);
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                params.removeRule(RelativeLayout.CENTER_VERTICAL);
                params.removeRule(RelativeLayout.BELOW);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.setMargins(0, 0, 0, 0);
                mStopHopContainer.setGravity(Gravity.CENTER);
                params.setMargins(0, 0, 0, 0);
                mStopHopContainer.setLayoutParams(params);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mStopHopContainer.setPadding(0, 0, 0, 0);
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                boolean isNeedBigFont = UiUtil.isNeedAdjustBigFontSize(mContext);
                // With big fonts in portrait, the container goes below the name block at full
                // width, with 12 px margins at the start, top and end. Otherwise it is pinned to
                // the parent end, centered vertically, at wrap-content width with a 16 px start
                // margin. Each branch removes the rules the other branch adds.
                if (isNeedBigFont) {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    params.removeRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.BELOW, R.id.my_app_name_container);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    params.setMargins(dip12, dip12, dip12, 0);
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                } else {
                    params.removeRule(RelativeLayout.BELOW);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    params.setMargins(dip16, 0, 0, 0);
                    params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                mStopHopContainer.setLayoutParams(params);
            }
        } else {
            HwLog.warn(TAG,  "orientation value error," + "orientation :", orientation);
        }
    }

    /**
     * On a pad the real orientation is ignored. The portrait big-font arrangement is applied only
     * when big fonts are needed, and otherwise the container and name layout are left untouched.
     * On a phone both follow the given orientation. Button sizing for big fonts runs in every
     * case.
     */
    private void updateStopHopButtonPosition(int orientation) {
        if (mStopHop == null || mMainContent == null) {
            return;
        }
        if (UiUtil.isPadMode()) {
            if (UiUtil.isNeedAdjustBigFontSize(mContext)) {
                updateStopHopButtonMargins(Configuration.ORIENTATION_PORTRAIT);
                updateAppNameContainerLayout(Configuration.ORIENTATION_PORTRAIT);
            }
        } else {
            updateStopHopButtonMargins(orientation);
            updateAppNameContainerLayout(orientation);
        }

        updateStopHopButtonBigFontSize();
    }

    /**
     * adaptation Dark-Mode
     */
    public void adapterNightMode() {
        // Colors and the background drawable are resolved through a ContextThemeWrapper built with
        // a fixed theme resource id, not through the view's own context theme.
        Context context = new ContextThemeWrapper(getContext(), 33947656);

        mContinueDescribe.setTextColor(context.getColor(R.color.emui_color_text_primary));
        mAppName.setTextColor(context.getColor(R.color.emui_color_text_primary));
        mAppContent.setTextColor(context.getColor(R.color.emui_color_text_secondary));
        mStopHop.setTextColor(context.getColor(R.color.emui_activated));
        mStopHop.setBackground(context.getDrawable(R.drawable.device_list_button_corners));
    }

    /**
     * A null appRegInfo leaves the previous icon and texts in place, but the stop button is still
     * hidden and the text sizes are still adjusted. The activity icon is used when present, and
     * the app icon is the fallback.
     */
    public void initAbilityInfo(AppRegInfo appRegInfo) {
        if (appRegInfo != null) {
            mAppIcon.setImageDrawable(appRegInfo.getActivityIcon() == null
                    ? appRegInfo.getAppIcon() : appRegInfo.getActivityIcon());
            mAppName.setText(appRegInfo.getApkName());
            mAppContent.setText(appRegInfo.getActivityDesc());
        }
        mStopHop.setVisibility(GONE);

        UiUtil.adjustTextSize(mAppName, R.dimen.emui_text_size_body1, 2);
        UiUtil.adjustTextSize(mAppContent, R.dimen.emui_text_size_body2, 2);
        UiUtil.adjustTextSize(mContinueDescribe, R.dimen.emui_text_size_body1);
    }

    /**
     * Handle screen orientation change.
     *
     * @param orientation of screen
     */
    void onOrientationChanged(int orientation) {
        // The margin updates run first and depend on content and device mode, not on the
        // orientation argument. Icon size and button placement then follow the orientation.
        updateAppNameMargin();
        updateMainContentMargin();
        updateAppIconSize(orientation);
        updateStopHopButtonPosition(orientation);
    }

    /**
     * Update continue describe while my device list changed.
     *
     * @param orientation Current orientation of screen
     * @param myDevices My devices
     */
    public void setContinueDescribe(int orientation, List<DeviceItem> myDevices) {
        // The text is reset to the plain heading on each call, so names appended by an earlier
        // call never pile up. A null or empty list, or one with no CONTINUING device, leaves just
        // the heading.
        UiUtil.adjustTextSize(mContinueDescribe, R.dimen.emui_text_size_body1);

        mContinueDescribe.setText(R.string.my_device);
        if (myDevices == null || myDevices.isEmpty()) {
            return;
        }

        // For example, with devices A (CONTINUING), B (another state) and C (CONTINUING) in
        // portrait, the heading becomes the my_device string + " → A/C". In landscape the
        // separator is " • " instead.
        List<String> deviceNames = myDevices.stream()
            .filter(deviceItem -> deviceItem.getContinuityState() == ContinuityState.CONTINUING)
            .map(DeviceItem::getDeviceName)
            .collect(Collectors.toList());
        if (deviceNames == null || deviceNames.isEmpty()) {
            return;
        }

        mContinueDescribe.append(orientation == Configuration.ORIENTATION_PORTRAIT ? " \u2192 " : " \u2022 ");
        mContinueDescribe.append(String.join("/", deviceNames));
    }
}
