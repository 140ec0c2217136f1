/*
 * Lets the user drag a device icon (the "planet") around a center device icon, and reports each
 * stage of the drag to an OnDragListener as DragEvents. onTouch handles the touch view's parent
 * item view: down records the start state and sends DRAG_STARTED; each move either detects a long
 * press or moves the icon; up or cancel sends a drop or a cancel. While moving, the icon is kept
 * outside a minimum collision radius around the center, and motion is damped for CONTINUING
 * devices. The icon center is tested against the adsorption radius to send ENTERED, LOCATION or
 * EXITED and to rotate the light drawable. setCenterX and setCenterY must be called before
 * touches, because every distance and angle is measured from that raw-screen point.
 */
package com.huawei.controlcenter.galaxy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import lib.app.animation.follow.FollowHandRate;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.presenter.SoundPlayer;
import com.huawei.controlcenter.base.utils.SuperTerminalPanelUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.galaxy.presenter.DragEvent;
import com.huawei.controlcenter.galaxy.utils.SceneLayoutUtil;
import com.huawei.controlcenter.galaxy.utils.Utils;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.plugincard.animation.SpringScaleAnimator;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.math.BigDecimal;

public class PlanetOnTouchListener implements View.OnTouchListener {
    private static final String TAG = PlanetOnTouchListener.class.getSimpleName();

    /**
     * Minimum time in ms from down to a move event before the press counts as long; it is compared
     * with event time minus down time.
     */
    private static final int LONG_CLICK_TIME_LIMIT = 500;

    private static final float FOLLOW_HAND_RATE = 6.0f;

    private static final long FOLLOW_HAND_ANIMATION_TIME = 100L;

    /**
     * Pixel gap above which the reset animation restarts toward the freshly computed position.
     */
    private static final float TRANSLATION_SUB = 5.0f;

    /**
     * Maximum drift in px on either axis from the start position that still allows a long click;
     * moving past it sets the long-click state to FALSE for the rest of the gesture.
     */
    private static final float LONG_CLICK_POSITION_LIMIT = 50.0f;

    /**
     * Offset from the icon center at down to the finger, computed on the first move; it is
     * subtracted from raw touch points so the icon keeps its grip point instead of jumping under
     * the finger.
     */
    private float mFirstTranslationX = 0.0f;

    private float mFirstTranslationY = 0.0f;

    /**
     * Planet position at down, used by the long-click drift check and to compute the first
     * translation.
     */
    private float mPlanetStartX;

    private float mPlanetStartY;

    /**
     * Center point in raw screen coordinates, supplied through the setters.
     */
    private float mCenterX;

    private float mCenterY;

    /**
     * Virtual finger point, advanced by the (possibly damped) move offsets while the icon is
     * outside the minimum radius; with no damping it ends equal to the raw touch point.
     */
    private float mLastPointX;

    private float mLastPointY;

    /**
     * Planet position plus the undamped offset of the latest move, used as the reset animation
     * target when damping stops.
     */
    private float mRightLocationX;

    private float mRightLocationY;

    // 绿光快速进出判定
    private boolean isFirstEnter;

    // 跟手动画
    private FollowHandRate mFollowHandRate;

    // 是否第一次碰撞
    private boolean isFirstCollide = true;

    private CenterDeviceView mCenterView;

    private OnDragListener mOnDragListener;

    /**
     * Raw down point for CONTINUING devices; the finger's distance from it sets the damping rate.
     */
    private float mLocationX;

    private float mLocationY;

    // 判定是否对外发送按照内圈的碰撞规则
    private boolean isInCenterScope;

    // 跟手效果开始
    private boolean isUsedFollowHand = true;

    private ObjectAnimator mFollowHandAnimator;

    private boolean isFirstDown = true;

    /**
     * Taken from the planet on each down; rotated while inside the center scope and reset on exit.
     */
    private DeviceLightDrawable mLightDrawable;

    // 底部距离中心点的距离最远值
    private float maxDistance = 0.0f;

    /**
     * The follow-hand rate is built from half the icon size, passed through a String-valued
     * BigDecimal, with FOLLOW_HAND_RATE as its factor.
     */
    public PlanetOnTouchListener(CenterDeviceView centerView, OnDragListener OnDragListener) {
        mCenterView = centerView;
        mOnDragListener = OnDragListener;
        BigDecimal iconSizeDecimal = new BigDecimal(
                String.valueOf(SceneLayoutUtil.getDeviceIconSize(mCenterView.getContext())));
        float iconWidth = iconSizeDecimal.floatValue() / 2.0f;
        mFollowHandRate = new FollowHandRate(iconWidth, FOLLOW_HAND_RATE);
    }

    /**
     * 不跟手条件3
     */
    private boolean isInCenterCircle(SuperTerminalDeviceItemView planet) {
        // The test uses the icon center, not the finger, against the adsorption radius.
        float iconCenterX = getIconCenterX(planet);
        float iconCenterY = getIconCenterY(planet);
        float distance = Utils.distance(iconCenterX, mCenterX, iconCenterY, mCenterY);
        // 获取判定半径
        float adsorptionRadius = SceneLayoutUtil.getPlanetAdsorptionRadius(planet.getContext());
        HwLog.debug(TAG, "doStateChangeAnimation isInCenterCircle ",
                distance, adsorptionRadius,
                iconCenterX, iconCenterY,
                mCenterX, mCenterY);
        return distance < adsorptionRadius;
    }

    /**
     * 移动视图到指定位置
     *
     * @param distance 距离中心圆心距离
     * @param event    touch事件
     * @param planet   卡片视图
     */
    private void adjustViewLocation(float distance, MotionEvent event,
                                    SuperTerminalDeviceItemView planet) {
        // calculateLocation gives the point where the icon center should be; the lines below
        // convert it to the top-left position that setX and setY expect.
        float[] locationMap = calculateLocation(distance, event, planet);
        // x，y是左上角坐标
        float iconX = locationMap[0] - planet.getWidth() / 2.0f;
        float iconY = locationMap[1] - planet.getDeviceImage().getY() - planet
                .getDeviceImage().getHeight() / 2.0f;

        planet.setX(iconX);
        planet.setY(iconY);
    }

    private void calculateDistanceDifference(float distance, MotionEvent event,
                                             SuperTerminalDeviceItemView planet) {
        // Runs only on the first move after a down; later moves reuse the stored translation.
        if (!isFirstDown) {
            return;
        }
        // 计算出触摸点与水平轴的角度
        double angle = Utils.calculateVectorAngle(event.getRawX(), event.getRawY(),
                mCenterX, mCenterY);

        double radian = Math.toRadians(angle);

        float endX;
        float endY;
        // Each quadrant branch gives center + (cos, −sin) × distance, with y subtracted because
        // screen y grows downward; for example, angle 135 and distance 100 give endX = cx − 70.7
        // and endY = cy − 70.7.
        if (angle < 90) {
            endX = mCenterX + (float) Math.cos(radian) * distance;
            endY = mCenterY - distance * (float) Math.sin(radian);
        } else if (angle < 180) {
            endX = mCenterX - (float) Math.cos(Math.PI - radian) * distance;
            endY = mCenterY - distance * (float) Math.sin(Math.PI - radian);
        } else if (angle < 270) {
            endX = mCenterX - (float) Math.cos(radian - Math.PI) * distance;
            endY = mCenterY + distance * (float) Math.sin(radian - Math.PI);
        } else if (angle < 360) {
            endX = mCenterX + (float) Math.cos(2 * Math.PI - radian) * distance;
            endY = mCenterY + distance * (float) Math.sin(2 * Math.PI - radian);
        } else {
            endX = mPlanetStartX + planet.getWidth() / 2.0f;
            endY = mPlanetStartY + planet.getDeviceImage().getY()
                    + planet.getDeviceImage().getHeight() / 2.0f;
        }
        // Since endX/endY is the finger itself, this is the finger minus the start icon center;
        // for example, finger x 300, start x 200 and width 100 give 50, so a later finger at 400
        // puts the icon center at 350.
        mFirstTranslationX = endX - planet.getWidth() / 2.0f - mPlanetStartX;
        mFirstTranslationY = endY - planet.getDeviceImage().getY() - planet.getDeviceImage()
                .getHeight() / 2.0f - mPlanetStartY;
        isFirstDown = false;
    }

    /**
     * 跟手部分计算
     *
     * @param planet
     * @param event
     * @param offsetX
     * @param offsetY
     */
    private float[] calculateFollowHandData(SuperTerminalDeviceItemView planet,
                                            MotionEvent event, float offsetX, float offsetY) {
        // Saved before any damping so a reset animation can catch up to where the icon would be
        // without it.
        mRightLocationX = planet.getX() + offsetX;
        mRightLocationY = planet.getY() + offsetY;
        if (planet.getDeviceStatus() == ContinuityState.CONTINUING
                && isUsedFollowHand) {
            // 判断是否还有跟手
            try {
                float handDistance = Utils.distance(mLocationX, event.getRawX(),
                        mLocationY, event.getRawY());
                // Within one image width of the down point, both offsets are scaled by the rate;
                // beyond it, damping is switched off for the rest of the gesture and, unless the
                // icon is in the center circle, it animates toward the undamped position.
                if (handDistance < planet.getDeviceImage().getWidth()) {
                    HwLog.info(TAG, "calculateFollowHandData.FollowHandRate: ",
                            mFollowHandRate.getRate(handDistance));
                    offsetX *= mFollowHandRate.getRate(handDistance);
                    offsetY *= mFollowHandRate.getRate(handDistance);
                } else {
                    HwLog.info(TAG, "calculateFollowHandData: disable follow hand");
                    if (!isInCenterCircle(planet)) {
                        startResetLocationAnimation(planet, mRightLocationX, mRightLocationY);
                    }
                    isUsedFollowHand = false;
                }
            } catch (IllegalArgumentException e) {
                HwLog.warn(TAG, "input can not less than zero!!");
            }
        }
        return new float[]{offsetX, offsetY};
    }

    /**
     * 计算超出最小圈层后的x,y点的位置
     */
    private float[] calculateLocation(float distance, MotionEvent event,
                                      SuperTerminalDeviceItemView planet) {
        float endX;
        float endY;

        // The angle comes from the finger minus the first translation, that is, the icon center's
        // direction, so the icon stays on that ray at the given distance.
        double angle = Utils.calculateVectorAngle(event.getRawX() - mFirstTranslationX,
                event.getRawY() - mFirstTranslationY, mCenterX, mCenterY);

        double radian = Math.toRadians(angle);

        if (angle < 90) {
            endX = mCenterX + (float) Math.cos(radian) * distance;
            endY = mCenterY - distance * (float) Math.sin(radian);
        } else if (angle < 180) {
            endX = mCenterX - (float) Math.cos(Math.PI - radian) * distance;
            endY = mCenterY - distance * (float) Math.sin(Math.PI - radian);
        } else if (angle < 270) {
            endX = mCenterX - (float) Math.cos(radian - Math.PI) * distance;
            endY = mCenterY + distance * (float) Math.sin(radian - Math.PI);
        } else if (angle < 360) {
            endX = mCenterX + (float) Math.cos(2 * Math.PI - radian) * distance;
            endY = mCenterY + distance * (float) Math.sin(2 * Math.PI - radian);
        } else {
            // For angles of 360 or more, or NaN, the icon keeps its current center.
            endX = getIconCenterX(planet);
            endY = getIconCenterY(planet);
        }

        return new float[]{endX, endY};
    }

    /**
     * 计算最小碰撞范围
     *
     * @param planetView 卡片视图
     * @param distance   手指和中心点距离
     * @return 最小碰撞距离
     */
    private float calculateMinRadius(SuperTerminalDeviceItemView planetView, float distance) {
        // The radius is the center icon's half width plus 0.9 of the half image height at max
        // scale; for example, 50 + 80 × 0.9 × 1.2 / 2 = 93.2, or 133.2 with the 40 px offset.
        float centerScaleRadius = mCenterView.getCenterDeviceIcon().getWidth() / 2.0f;
        float scale = planetView.getMaxScale();
        float scaledImageHeight = planetView.getDeviceImage().getHeight() * 0.9f
                * scale / 2.0f;
        float offset = 40.0f;
        float radius = centerScaleRadius + scaledImageHeight;

        // Latches once the icon has been beyond radius + offset, so a CONTINUING device gets the
        // larger radius from then on.
        if (!isFirstEnter && distance > radius + offset) {
            isFirstEnter = true;
        }
        // While the center is connecting, the smaller radius always applies; non-CONTINUING
        // devices always use the larger one.
        if (mCenterView.isConnecting()) {
            return radius;
        } else if (planetView.getDeviceStatus() != ContinuityState.CONTINUING) {
            return radius + offset;
        } else {
            if (isFirstEnter) {
                return radius + offset;
            } else {
                return radius;
            }
        }
    }

    /**
     * Uses the configured icon size rather than the image view width, so the center stays
     * consistent with what SceneLayoutUtil lays out.
     */
    private static float getIconCenterX(SuperTerminalDeviceItemView planet) {
        return planet.getX() + planet.getDeviceImage().getX() + SceneLayoutUtil
                .getDeviceIconSize(planet.getContext()) / 2.0f;
    }

    private static float getIconCenterY(SuperTerminalDeviceItemView planet) {
        return planet.getY() + planet.getDeviceImage().getY() + SceneLayoutUtil
                .getDeviceIconSize(planet.getContext()) / 2.0f;
    }

    /**
     * 处理按下事件
     */
    private void handleOnTouchDown(SuperTerminalDeviceItemView planetView, MotionEvent planetEvent) {
        SpringScaleAnimator.scaleAnimateTo(0, planetView, true);
        // 初始位置
        mPlanetStartX = planetView.getX();
        mPlanetStartY = planetView.getY();

        // 初始化跟手数据
        isUsedFollowHand = true;
        isFirstDown = true;
        // Reset on every down so that a TRUE or FALSE from the previous gesture does not carry
        // over.
        mLongClickState = PlanetLongClickState.LONG_CLICK_DEFAULT;
        mLightDrawable = planetView.getLightDrawable();
        // 计算小卡片正中心
        DragEvent event = new DragEvent(DragEvent.DragAction.ACTION_DRAG_STARTED, getIconCenterX(planetView),
                getIconCenterY(planetView));
        sendDragEvent(planetView, event);

        // The down point anchors the follow-hand distance and the damped offset for CONTINUING
        // devices.
        if (planetView.getDeviceStatus() == ContinuityState.CONTINUING) {
            mLocationX = planetEvent.getRawX();
            mLocationY = planetEvent.getRawY();
            mLastPointX = planetEvent.getRawX();
            mLastPointY = planetEvent.getRawY();
            // CONTINUING devices start with the smaller collision radius and count as already in
            // scope, so their first move inside the adsorption radius sends LOCATION, not ENTERED.
            isFirstEnter = false;
            isInCenterScope = true;
        }
    }

    private boolean isLongClick(MotionEvent event, SuperTerminalDeviceItemView planetView) {
        // A drift past the limit earlier in this gesture rules out a long click until the next
        // down.
        if (PlanetLongClickState.LONG_CLICK_FALSE.equals(mLongClickState)) {
            return false;
        }

        if (!isSupportLongClick(planetView.getDevice())) {
            return false;
        }
        // 判断是否长按
        if (event.getEventTime() - event.getDownTime() < LONG_CLICK_TIME_LIMIT) {
            return false;
        }

        final Context context = AppContextUtil.getHiPlayContext();
        if (UiUtil.isAccessibilityEnabled(context) && UiUtil.isAccessibilityReadEnabled(context)) {
            HwLog.info(TAG, "accessibility enabled, ignore doDragLongClick.");
            return false;
        }

        // Even after the time limit, the press only counts if the planet stayed within
        // LONG_CLICK_POSITION_LIMIT of its start on both axes.
        return !isViewMoved(planetView);
    }

    private boolean isSupportLongClick(Device device) {
        return SuperTerminalPanelUtil.canDeleteDevice(device);
    }

    private boolean isViewMoved(View planetView) {
        return Math.abs(planetView.getX() - mPlanetStartX) > LONG_CLICK_POSITION_LIMIT
                || Math.abs(planetView.getY() - mPlanetStartY) > LONG_CLICK_POSITION_LIMIT;
    }

    /**
     * 移动视图
     *
     * @param event touch事件
     * @param view  事件发生图标视图
     */
    private void moveView(MotionEvent event, View view) {
        // onTouch already passes the item view, so the null branch only guards a wrong view type.
        SuperTerminalDeviceItemView planet = view instanceof SuperTerminalDeviceItemView
                ? (SuperTerminalDeviceItemView) view : null;
        if (planet == null) {
            HwLog.warn(TAG, "view type error.view Type: ", view.getClass());
            return;
        }

        // The finger's own distance from the center is used only once, to compute the first
        // translation.
        float minDistance = Utils.distance(event.getRawX(), mCenterX, event.getRawY(), mCenterY);

        calculateDistanceDifference(minDistance, event, planet);

        // Distance of where the icon center would be, derived from the finger minus the first
        // translation.
        float distance = Utils.distance(event.getRawX() - mFirstTranslationX, mCenterX,
                event.getRawY() - mFirstTranslationY, mCenterY);

        float calculateMinDistance = calculateMinRadius(planet, distance);
        // Outside the minimum radius the icon follows the virtual finger point, and its distance
        // replaces the radius; the collide flag is rearmed so the next collision plays the sound
        // again.
        if (distance >= calculateMinDistance) {
            // 跟手效果计算
            float[] offsets = calculateFollowHandData(planet, event,
                    event.getRawX() - mLastPointX, event.getRawY() - mLastPointY);
            calculateMinDistance = Utils.distance(mLastPointX + offsets[0] - mFirstTranslationX,
                    mCenterX, mLastPointY + offsets[1] - mFirstTranslationY, mCenterY);
            mLastPointX += offsets[0];
            mLastPointY += offsets[1];
            isFirstCollide = true;
            planet.setIsCollide(false);
        } else {
            // Inside the minimum radius the icon is pinned at that radius on the finger's ray; the
            // sound plays once per collision, and only for non-CONTINUING devices.
            if (isFirstCollide) {
                if (planet.getDeviceStatus() != ContinuityState.CONTINUING) {
                    SoundPlayer.getInstance().playInThread(HiPlayApplication.getContext(),
                            SoundPlayer.SoundType.COLLIDE);
                }
                isFirstCollide = false;
                planet.setIsCollide(true);
            }
            HwLog.info(TAG, "CenterView and dragView collide.firstCollide is: ", isFirstCollide);
        }
        adjustViewLocation(calculateMinDistance, event, planet);

    }

    private void sendDragEvent(View planetView, DragEvent event) {
        mOnDragListener.onDrag(planetView, event);
    }

    /**
     * ENTERED is sent once on crossing into the adsorption radius, LOCATION on each move while
     * inside, and EXITED once on leaving, all by the icon center.
     */
    private void sendDragMoveData(SuperTerminalDeviceItemView planetView, float x, float y) {
        // 不跟手条件2
        float distance = Utils.distance(x, mCenterX, y, mCenterY);
        float adsorptionRadius = SceneLayoutUtil.getPlanetAdsorptionRadius(planetView.getContext());
        if (distance < adsorptionRadius) {
            if (isInCenterScope) {
                DragEvent event = new DragEvent(DragEvent.DragAction.ACTION_DRAG_LOCATION, x, y);
                sendDragEvent(planetView, event);
                updateCenterLight(planetView, x, y);
            } else {
                DragEvent event = new DragEvent(DragEvent.DragAction.ACTION_DRAG_ENTERED, x, y);
                sendDragEvent(planetView, event);
                isInCenterScope = true;
                // Entering also forces the larger collision radius in calculateMinRadius.
                isFirstEnter = true; // 目的为满足快速出入条件
                // Captured at entry as the reference for light intensity in updateCenterLight.
                maxDistance = Utils.getViewIntervalDistance(planetView.getDeviceImage(),
                        mCenterView.getCenterDeviceIcon());
            }
        } else {
            // 离开判定中心范围时，发送exited
            if (isInCenterScope) {
                DragEvent event = new DragEvent(DragEvent.DragAction.ACTION_DRAG_EXITED, x, y);
                sendDragEvent(planetView, event);
                isInCenterScope = false;
                // 离开连接时，恢复AI圈
                mLightDrawable.rotationLightDrawable(0.0f, 0.0f);
            }
        }
    }

    private void sendDragUpData(SuperTerminalDeviceItemView planetView, float x, float y) {
        float distance = Utils.distance(x, mCenterX, y, mCenterY);
        float adsorptionRadius = SceneLayoutUtil.getPlanetAdsorptionRadius(planetView.getContext());
        // The icon center decides the outcome: inside the adsorption radius it is a drop,
        // otherwise a cancel.
        if (distance < adsorptionRadius) {
            DragEvent event = new DragEvent(DragEvent.DragAction.ACTION_DROP_FINISH, x, y);
            sendDragEvent(planetView, event);
        } else {
            DragEvent event = new DragEvent(DragEvent.DragAction.ACTION_DRAG_CANCEL, x, y);
            sendDragEvent(planetView, event);
        }
    }

    private void startResetLocationAnimation(final SuperTerminalDeviceItemView view,
                                             final float targetX, final float targetY) {
        // Animates the translation properties from their current values to the targets over
        // FOLLOW_HAND_ANIMATION_TIME ms; each run replaces the stored animator reference.
        PropertyValuesHolder x = PropertyValuesHolder
                .ofFloat("translationX", view.getTranslationX(), targetX);
        PropertyValuesHolder y = PropertyValuesHolder
                .ofFloat("translationY", view.getTranslationY(), targetY);
        mFollowHandAnimator = ObjectAnimator.ofPropertyValuesHolder(view, x, y);
        mFollowHandAnimator.setDuration(FOLLOW_HAND_ANIMATION_TIME);
        mFollowHandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                float currentX = mLastPointX - mFirstTranslationX - view.getWidth() / 2.0f;
                float currentY = mLastPointY - mFirstTranslationY - view.getDeviceImage().getY()
                        - view.getDeviceImage().getHeight() / 2.0f;
                // On end, the icon's position is recomputed from the virtual finger point, and the
                // animation runs again when currentX exceeds targetX, or currentY exceeds targetY,
                // by more than TRANSLATION_SUB.
                if (currentX - targetX > TRANSLATION_SUB || currentY - targetY > TRANSLATION_SUB) {
                    startResetLocationAnimation(view, currentX, currentY);
                }
            }
        });
        mFollowHandAnimator.start();
    }

    /**
     * 更新底部背景
     *
     * @param planetView
     * @param x
     * @param y
     */
    private void updateCenterLight(SuperTerminalDeviceItemView planetView, float x, float y) {
        float planetDistance = Utils.getViewIntervalDistance(planetView.getDeviceImage(),
                mCenterView.getCenterDeviceIcon());
        float angle = Utils.calculateVectorAngle(x, y, mCenterX, mCenterY);

        // The intensity rises as the icons get closer; for example, maxDistance 200 and a current
        // gap of 50 give 0.75.
        mLightDrawable.rotationLightDrawable(angle - 180,
                (maxDistance - planetDistance) / maxDistance);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The listener sits on a child view, and the draggable item is its parent; other views are
        // not consumed.
        if (!(view.getParent() instanceof SuperTerminalDeviceItemView)) {
            return false;
        }
        // Once a long click fires, the rest of the gesture is not consumed until the next down.
        if (PlanetLongClickState.LONG_CLICK_TRUE.equals(mLongClickState)
                && event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        SuperTerminalDeviceItemView planet = (SuperTerminalDeviceItemView) view.getParent();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleOnTouchDown(planet, event);
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动视图
                if (isLongClick(event, planet)) {
                    mLongClickState = PlanetLongClickState.LONG_CLICK_TRUE;
                    DragEvent longClickEvent = new DragEvent(DragEvent.DragAction.ACTION_DRAG_LONG_CLICK,
                            getIconCenterX(planet), getIconCenterY(planet));
                    sendDragEvent(planet, longClickEvent);
                    SpringScaleAnimator.scaleAnimateTo(0, planet, false);
                } else {
                    if (isViewMoved(planet)) {
                        mLongClickState = PlanetLongClickState.LONG_CLICK_FALSE;
                    }
                    moveView(event, planet);
                    // Reported after the move, so the icon's new center is tested against the
                    // adsorption radius.
                    sendDragMoveData(planet, getIconCenterX(planet), getIconCenterY(planet));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                SpringScaleAnimator.scaleAnimateTo(0, planet, false);
                // Drop or cancel is decided by the icon center against the adsorption radius.
                // ACTION_CANCEL ends the drag like ACTION_UP. Other actions are consumed without
                // sending a DragEvent.
                sendDragUpData(planet, getIconCenterX(planet), getIconCenterY(planet));
                break;
            default:
                break;
        }
        // Every action reaching here is consumed, so the view keeps receiving the gesture's later
        // events.
        return true;
    }

    public void setCenterX(float centerX) {
        mCenterX = centerX;
    }

    public void setCenterY(float centerY) {
        mCenterY = centerY;
    }

    /**
     * Starts at DEFAULT and is reset to it on every down.
     */
    private PlanetLongClickState mLongClickState = PlanetLongClickState.LONG_CLICK_DEFAULT;

    private enum PlanetLongClickState {
        LONG_CLICK_DEFAULT, LONG_CLICK_TRUE, LONG_CLICK_FALSE
    }
}
