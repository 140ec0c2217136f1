/*
 * Shows one linked device as a background, an icon and a name inside a horizontal row, placed by
 * its index and animated through entry, press, selection change and removal. The viewInfo
 * constructor inflates the layout, binds the data, positions the item, plays the entrance
 * animation and attaches the touch listener, in that order. Outside code then calls
 * updateSelection with the newly selected index. Only the newly selected item and the item at
 * notAnimationPosition animate: they flash in place or slide and dismiss. Clicks and finished
 * dismissals are reported through OnItemClickListener, and the selected index lives in the shared
 * viewInfo.
 */
package com.huawei.controlcenter.galaxy.view;

import androidx.core.content.ContextCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.constant.InterpolatorType;
import com.huawei.controlcenter.base.utils.DeviceSetIconUtil;
import com.huawei.controlcenter.base.utils.HeadsetIconUtil;
import com.huawei.controlcenter.base.utils.InterpolatorUtil;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.galaxy.utils.SceneLayoutUtil;
import com.huawei.controlcenter.model.MultiLayoutViewInfo;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 控制中心关联设备视图
 *
 */
class MultiBusinessItemView extends FrameLayout {
    private static final String TAG = MultiBusinessItemView.class.getSimpleName();

    /**
     * Only the viewInfo constructor sets this field and inflates the layout; the other
     * constructors leave the view empty.
     */
    private Context context;

    private LinearLayout businessItemLayout;

    private RelativeLayout iconLayout;

    private ImageView fullIconView;

    private TextView deviceNameView;

    private ImageView backgroundView;

    private ImageView innerIconView;

    private ImageView outerIconView;

    /**
     * Non-null only while a press animation runs, so a second touch during the animation is
     * ignored; the animation's end listener clears it.
     */
    private AnimatorSet scaleAnimator;

    private MultiLayoutViewInfo viewInfo;

    /**
     * Index of this item in the row. It is compared with viewInfo's select position to decide
     * whether the item is selected, and it multiplies the slot width when the item is placed.
     */
    private int position;

    private OnItemClickListener itemClickListener;

    public MultiBusinessItemView(Context context) {
        this(context, null);
    }


    public MultiBusinessItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiBusinessItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The fields must be assigned before inflateViews, because bindItemData reads context,
     * viewInfo and position during inflation.
     */
    public MultiBusinessItemView(Context context, MultiLayoutViewInfo viewInfo, int position) {
        this(context);
        this.context = context;
        this.viewInfo = viewInfo;
        this.position = position;
        inflateViews();
    }

    /**
     * Takes theme colorPrimaryDark for a selected item and colorPrimary otherwise. A single
     * full-image icon gets alpha 1 or 0.6. A layered icon instead shows an inner and an outer
     * part, at 0.6 and 1 when selected or about 0.4 and 0.6 when not, and the unused icon views
     * are hidden.
     */
    private void updateIconStyle(boolean isSelected, boolean isCloudIcon) {
        int selectColor = isSelected ? android.R.attr.colorPrimaryDark : android.R.attr.colorPrimary;
        int themeSelectColor = UiUtil.getThemeColor(AppContextUtil.getContext(), selectColor);
        if (isCloudIcon) {
            fullIconView.setColorFilter(themeSelectColor);
            fullIconView.setAlpha(isSelected ? 1.0f : 0.6f);
            fullIconView.setVisibility(VISIBLE);
            innerIconView.setVisibility(GONE);
            outerIconView.setVisibility(GONE);
        } else {
            innerIconView.setColorFilter(themeSelectColor);
            outerIconView.setColorFilter(themeSelectColor);
            innerIconView.setAlpha(isSelected ? 0.6f : 0.39999998f);
            outerIconView.setAlpha(isSelected ? 1.0f : 0.6f);
            innerIconView.setVisibility(VISIBLE);
            outerIconView.setVisibility(VISIBLE);
            fullIconView.setVisibility(GONE);
        }
    }

    /**
     * AnimatorSet applies its own duration and interpolator to every child it plays, so the
     * animators inside the set run for 300 ms on the friction curve.
     */
    private void playEntranceAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300L);
        animatorSet.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.FRICTION_CURVE));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(businessItemLayout, "alpha", 0f, 1f);
        alphaAnimator.setDuration(100L);
        alphaAnimator.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.SHARP_CURVE));
        int itemWidth = Math.round(context.getResources().getDimension(R.dimen.size_72));
        // Shifts the item half a slot toward the start. For example, a margin of 20 px and a width
        // of 72 px give -(92)/2 = -46, which is negated under RTL.
        int transDistance = -(getMargin() + itemWidth) / 2;
        HwLog.info(TAG, "updateItemView itemWidth = " + itemWidth + " transDistance = " + transDistance);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this, "translationX", 0f,
                UiUtil.isRtlLayout() ? -transDistance : transDistance);
        translationAnimator.setDuration(400L);
        translationAnimator.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.IOS_CURVE));

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(businessItemLayout, "scaleX", 0.8f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(businessItemLayout, "scaleY", 0.8f, 1.0f);

        // Item 0 slides on its own after a 300 ms delay, once its scale and fade are finished;
        // every other item slides together with its scale and fade.
        if (position == 0) {
            translationAnimator.setStartDelay(300L);
            translationAnimator.start();
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        } else {
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator, translationAnimator);
        }

        animatorSet.start();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindTouchListener() {
        // handleTouch returns false, so the touch is not consumed and the click listener set in
        // bindItemData still fires.
        businessItemLayout.setOnTouchListener((v, event) -> handleTouch(v, event));
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void animateSelectionChange(boolean isSelected) {
        if (isSelected) {
            playFlashAnimation(200L, 200L);
        } else {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iconLayout, "alpha", 1f, 0f);
            alphaAnimator.setDuration(200L);
            alphaAnimator.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.SHARP_CURVE));
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                @SuppressLint("UseCompatLoadingForDrawables")
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    backgroundView.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.multi_device_item_unselect_background));
                    setDeviceIcon(viewInfo.getDeviceType(), isSelected, viewInfo.getIconId());
                }
            });
            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(iconLayout, "alpha", 0f, 1f);
            fadeInAnimator.setDuration(200L);
            fadeInAnimator.setStartDelay(200L);
            fadeInAnimator.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.SHARP_CURVE));
            AnimatorSet flashAnimatorSet = new AnimatorSet();
            flashAnimatorSet.playTogether(alphaAnimator, fadeInAnimator);
            flashAnimatorSet.start();
        }
    }

    /**
     * Starts from margintop_20 and lets SceneLayoutUtil run one of four runnables for the current
     * mode; only the first one replaces the value with margintop_8. The AtomicInteger serves as a
     * holder that the lambda can write, because captured locals must be effectively final.
     */
    private int getMargin() {
        Resources resources = context.getResources();
        AtomicInteger marginTopSizeAtomic = new AtomicInteger(Math.round(resources.getDimension(R.dimen.margintop_20)));
        Runnable readRunnable = () -> readSmallMargin(marginTopSizeAtomic);
        Runnable readDefaultRunnable = () -> HwLog.info(TAG, "use default margin");
        SceneLayoutUtil.doRunnableByCurMode(context, readRunnable, readDefaultRunnable, readDefaultRunnable,
            readDefaultRunnable);

        return marginTopSizeAtomic.get();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void playFlashAnimation(long alphaDuration, long startDelay) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iconLayout, "alpha", 1f, 0f);
        alphaAnimator.setDuration(alphaDuration);
        alphaAnimator.setStartDelay(startDelay);
        alphaAnimator.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.SHARP_CURVE));
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                backgroundView.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.multi_device_item_select_background));
                setDeviceIcon(viewInfo.getDeviceType(), true, viewInfo.getIconId());
            }
        });

        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(iconLayout, "alpha", 0f, 1f);
        fadeInAnimator.setDuration(alphaDuration);
        fadeInAnimator.setStartDelay(startDelay + alphaDuration);
        fadeInAnimator.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.SHARP_CURVE));
        AnimatorSet flashAnimatorSet = new AnimatorSet();
        flashAnimatorSet.playTogether(alphaAnimator, fadeInAnimator);
        flashAnimatorSet.start();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindItemData() {
        // When viewInfo is null the name, background and icon are left unset, but the placement,
        // click listener and animations below still run.
        if (viewInfo != null) {
            deviceNameView.setText(viewInfo.getDeviceName());
            viewInfo.setSelectPosition(viewInfo.getSelectPosition());
            boolean isSelected = viewInfo.getSelectPosition() == position;
            if (isSelected) {
                backgroundView.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.multi_device_item_select_background));
            } else {
                backgroundView.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.multi_device_item_unselect_background));
            }
            backgroundView.setAlpha(1.0f);
            HwLog.info(TAG, "initItemView mDeviceViewInfo = " + viewInfo.toString());

            setDeviceIcon(viewInfo.getDeviceType(), isSelected, viewInfo.getIconId());
        }

        businessItemLayout.setOnClickListener(view -> handleClick(view));

        int itemWidth = Math.round(context.getResources().getDimension(R.dimen.size_72));
        // Centers an item horizontally: with a screen 1080 px wide and an item 72 px wide,
        // positionX = 504.
        int positionX = (ScreenUtil.getScreenWidthByDisplayMetrics(context) - itemWidth) / 2;
        if (businessItemLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) businessItemLayout.getLayoutParams();
            HwLog.info(TAG, "updateItemView positionX = " + positionX + " mPosition = " + position
                + " itemWidth = " + itemWidth);
            // Each following index moves one slot further along. With a margin of 20 px, position
            // 2 starts at 504 + 2 × 92 = 688.
            params.setMarginStart(positionX + position * (getMargin() + itemWidth));
            params.setMarginEnd(itemWidth + getMargin());
            businessItemLayout.setLayoutParams(params);
        }
        // Runs after the layout params are set, so the entrance slide starts from the final
        // margins.
        playEntranceAnimation();
        bindTouchListener();
    }

    private void inflateViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_mutilate_device_business_item, this, true);
        businessItemLayout = view.findViewById(R.id.mutilate_device_business_item);
        iconLayout = view.findViewById(R.id.multi_device_item_icon);
        backgroundView = view.findViewById(R.id.multi_device_item_background);
        fullIconView = view.findViewById(R.id.multi_device_item_full_icon);
        innerIconView = view.findViewById(R.id.multi_device_item_icon_inner);
        outerIconView = view.findViewById(R.id.multi_device_item_icon_outer);
        deviceNameView = view.findViewById(R.id.mutilate_device_name);
        bindItemData();
    }

    /**
     * Squeezes the background to 0.9 and back to 1 over 400 ms. The listener is attached after
     * start() but still fires, because the animation ends later on the UI thread.
     */
    private void playPressAnimation() {
        if (scaleAnimator != null) {
            HwLog.warn(TAG, "scale animation is running");
            return;
        }
        scaleAnimator = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(backgroundView, "scaleX", 1.0f,
            0.9f, 1.0f);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(backgroundView, "scaleY", 1.0f,
            0.9f, 1.0f);
        scaleAnimator.setDuration(400L);
        scaleAnimator.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.FRICTION_CURVE));
        scaleAnimator.playTogether(scaleXAnimator, scaleYAnimator);
        scaleAnimator.start();
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                scaleAnimator = null;
                HwLog.warn(TAG, "scale animation is finish");
            }
        });
    }

    /**
     * Reacts only to ACTION_DOWN and never consumes the event.
     */
    private boolean handleTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                playPressAnimation();
            }
        return false;
    }

    private void readSmallMargin(AtomicInteger marginTopSizeAtomic) {
        marginTopSizeAtomic.set(Math.round(context.getResources().getDimension(R.dimen.margintop_8)));
    }

    /**
     * Notifies the listener only when this item is not already selected; this relies on viewInfo
     * being set.
     */
    private void handleClick(View view) {
        if (itemClickListener != null && position != viewInfo.getSelectPosition()) {
            itemClickListener.onItemClick(this, position);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void playSlideAnimation(boolean isSelected, boolean hasAnimation) {
        if (isSelected) {
            if (hasAnimation) {
                playFlashAnimation(150L, 50L);
            }

            int itemWidth = Math.round(context.getResources().getDimension(R.dimen.size_72));
            int transDistance = (itemWidth + getMargin()) / 2;
            int[] itemLocation = new int[2];
            businessItemLayout.getLocationOnScreen(itemLocation);
            int itemRawX = itemLocation[0];
            if ((ScreenUtil.getScreenWidthByDisplayMetrics(context) / 2) < itemRawX) {
                transDistance = -transDistance;
            }
            HwLog.info(TAG, "updateItemView itemRawX = " + itemRawX + " transDistance = " + transDistance);
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(businessItemLayout, "translationX", 0f,
                transDistance);
            translationAnimator.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.IOS_CURVE));
            translationAnimator.setDuration(200L);
            translationAnimator.setStartDelay(50L);
            translationAnimator.start();
        } else {
            playDismissAnimation();
        }
    }

    /**
     * Shrinks the item to 0.8 and fades it out, both for 300 ms because of the set's duration. At
     * the end it asks the listener to remove this device by id, when both the listener and
     * viewInfo exist.
     */
    private void playDismissAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(businessItemLayout, "scaleX", 1.0f,
            0.8f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(businessItemLayout, "scaleY", 1.0f,
            0.8f);
        animatorSet.setDuration(300L);
        animatorSet.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.FRICTION_CURVE));
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(businessItemLayout, "alpha", 1f, 0f);
        alphaAnimator.setDuration(200L);
        alphaAnimator.setInterpolator(InterpolatorUtil.getInterpolator(context, InterpolatorType.SHARP_CURVE));
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                if (itemClickListener != null && viewInfo != null) {
                    itemClickListener.removeItem(viewInfo.getDeviceId());
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Switches on the device type string; a switch on a null String throws NullPointerException.
     * One known type uses the layered inner and outer drawables, the others a single full icon.
     * The pad icon is resolved by name, and the headset icon comes from iconId. Unknown types log
     * an error and leave the icons unchanged.
     */
    private void setDeviceIcon(String deviceType, boolean isSelected, String iconId) {
        switch (deviceType) {
            case "A09":
                innerIconView.setImageResource(R.drawable.ic_device_printer_inner);
                outerIconView.setImageResource(R.drawable.ic_device_printer_outer);
                updateIconStyle(isSelected, false);
                break;
            case "011":
                setRomIcon(fullIconView, "ic_device_pad_filled");
                updateIconStyle(isSelected, true);
                break;
            case "00E":
                fullIconView.setImageResource(R.drawable.ic_public_devices_phone_filled);
                updateIconStyle(isSelected, true);
                break;
            case "082":
                int deviceIconId = HeadsetIconUtil.getHeadsetIcon(context, iconId);
                // A non-positive id means no icon matched iconId, so the "unknown" icon is
                // used instead.
                if (deviceIconId <= 0) {
                    deviceIconId = HeadsetIconUtil.getHeadsetIcon(context, "unknown");
                }
                HwLog.info(TAG, "setDeviceIcon resId = " + deviceIconId + " iconId = " + iconId);
                fullIconView.setImageResource(deviceIconId);
                updateIconStyle(isSelected, true);
                break;
            default:
                HwLog.error(TAG, "not support deviceType");
                break;
        }
    }

    /**
     * Looks up the drawable id by name through DeviceSetIconUtil and applies it.
     */
    private void setRomIcon(ImageView iconView, String deviceIconName) {
        int resId = DeviceSetIconUtil.getResIdFormRom(context, deviceIconName);
        iconView.setImageResource(resId);
    }

    /**
     * The same listener receives clicks and removal requests; passing null turns both off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void updateSelection(boolean isDelete, boolean hasAnimation, int selectPosition, int notAnimationPosition) {
        viewInfo.setSelectPosition(selectPosition);
        if (position != notAnimationPosition && position != selectPosition) {
            return;
        }

        boolean isSelected = viewInfo.getSelectPosition() == position;
        HwLog.info(TAG, "updateItemView selectPosition = " + selectPosition + " mPosition = " + position);
        if (isDelete) {
            animateSelectionChange(isSelected);
        } else {
            playSlideAnimation(isSelected, hasAnimation);
        }
    }

    /**
     * Returns the same object that updateSelection changes.
     */
    public MultiLayoutViewInfo getViewInfo() {
        return viewInfo;
    }

    /**
     * 条目点击事件
     *
     */
    public interface OnItemClickListener {
        /**
         * 条目点击事件
         *
         * @param view 关联设备版面
         * @param position 条目位置
         */
        void onItemClick(MultiBusinessItemView view, int position);

        /**
         * 删除对应条目
         *
         * @param deviceId 设备id
         */
        void removeItem(String deviceId);
    }
}
