/*
 * Shows a menu for a chosen planet over a blurred, masked screen image, with a copy of that planet
 * drawn above the mask. The constructor adds a full-size frame layout to the parent. When that
 * layout is attached it fades in and then adds the copy planet. When the copy is attached it fades
 * in together with the menu, and each layout pass of the copy places the menu beside the copy's
 * device image. A tap on the mask, a tap on a menu item or a center-point update asks the solar
 * system to exit this layer. The animated exit fades the copy and menu, then the layer, while the
 * non-animated exit removes the layer and lets the original planet move again.
 */
package com.huawei.controlcenter.galaxy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.BlurUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.view.recyclerview.LineItemDecoration;
import com.huawei.controlcenter.galaxy.model.ILayer;
import com.huawei.controlcenter.galaxy.model.MenuItem;
import com.huawei.controlcenter.galaxy.model.MoveAction;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import huawei.android.widget.columnsystem.HwColumnSystem;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Description: planet menu layer <br/>
 * <p>
 * hide device name if need <br>
 * add and refresh menu view manually <br>
 * add menu when add planet view and adjust position if need <br> <br/>
 */
public class PlanetMenuLayer implements ILayer {
    /**
     * Also used as the layer name passed to the solar system with every exit request.
     */
    public static final String TAG = "PlanetMenuLayer";

    /**
     * Planet in the scene that owns the menu; its position seeds the copy, its name is hidden
     * during some continuity states and its movement resumes on exit.
     */
    private final Planet mOriginalPlanet;
    /**
     * Planet added inside the layer above the mask; its touch listener is cleared and it fades
     * together with the menu.
     */
    private final Planet mCopyPlanet;
    /**
     * Sorted in place by the constructor, so the caller's list is reordered too; the adapter reads
     * it by position.
     */
    private final List<MenuItem> mMenuItems;
    private final ViewGroup mParentView;
    private final Context mContext;
    /**
     * Full-size overlay holding the mask background, the copy planet and the menu; removing it
     * removes all three.
     */
    private final FrameLayout mLayerLayout;

    // menu layout is inflated into the layer layout
    private ViewGroup mMenuLayoutView;

    /**
     * Kept so that an exit request arriving while this set is running is ignored.
     */
    private AnimatorSet mExitAnimatorSet;

    /**
     * The layer is added to the parent last, so its fade-in starts only once the parent is
     * attached to a window.
     */
    public PlanetMenuLayer(ViewGroup parentView, Planet srcPlanet, Planet copyPlanet, List<MenuItem> menuItems) {
        this.mParentView = parentView;
        this.mContext = parentView.getContext();
        this.mLayerLayout = new FrameLayout(mContext);
        this.mOriginalPlanet = srcPlanet;
        this.mCopyPlanet = copyPlanet;
        this.mMenuItems = menuItems;
        // Ascending index, so the item with the lowest index is the first menu row.
        mMenuItems.sort(Comparator.comparingInt(MenuItem::getIndex));
        addPlanetMenuView();
    }

    @Override
    public void updateCenterPoint(float x, float y) {
        HwLog.info(TAG, "do updateCenterPoint.");
        // A new center point is not tracked; it closes the menu with the same fade as a tap on the
        // mask.
        SuperTerminalViewManager.getInstance().getSolarSystem().exitLayerWithAnimator(TAG);
    }

    /**
     * Draws nothing, because all content of this layer is ordinary views inside mLayerLayout.
     */
    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean canExit() {
        // No state is checked, so the layer can be left at any moment.
        return true;
    }

    @Override
    public void exitWithAnimator() {
        HwLog.info(TAG, "exitWithAnimator");
        startExitPlanetMenuAnimator();
    }

    @Override
    public void exitWithoutAnimator() {
        if (mLayerLayout == null || mParentView == null) {
            HwLog.info(TAG, "exitWithoutAnimator failed, mLayerLayout or mParentView is null.",
                mLayerLayout == null, mParentView == null);
            return;
        }
        HwLog.info(TAG, "exitWithoutAnimator");
        mLayerLayout.setAlpha(0f);
        mLayerLayout.setVisibility(View.GONE);
        // Removing the layer also takes the copy planet and the menu out of the hierarchy before
        // the original planet is released.
        mParentView.removeView(mLayerLayout);
        resumePlanetMoving();
    }

    @Override
    public String getLayerName() {
        return TAG;
    }

    private void refreshOriginalPlanetName() {
        ContinuityState originalPlanetState = mOriginalPlanet.getContinuityState();
        // The name is hidden only for PREPARING, CONNECTING and CONTINUING; any other state,
        // including null, shows it.
        boolean needHideDeviceName = Arrays.asList(ContinuityState.PREPARING, ContinuityState.CONNECTING,
            ContinuityState.CONTINUING).contains(originalPlanetState);
        mOriginalPlanet.setDeviceNameVisibility(!needHideDeviceName);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addPlanetMenuView() {
        HwLog.info(TAG, "initPlanetMenuView");
        Rect devicePlanetBounds = new Rect();
        mParentView.getGlobalVisibleRect(devicePlanetBounds);

        // The mask is built from the blurred background held by BlurUtil, with a mask applied on
        // top.
        Bitmap originBitmap = BlurUtil.getBlurBg();
        Bitmap maskBitmap = BlurUtil.getMaskedBackground(originBitmap);
        mLayerLayout.setBackground(new BitmapDrawable(mContext.getResources(), maskBitmap));
        // Registered before addView, so the fade-in below starts when the layer reaches the
        // window.
        mLayerLayout.addOnAttachStateChangeListener(getLayerLayoutOnAttachListener());
        // Taps on the mask close the layer; menu rows carry their own click handlers.
        mLayerLayout.setOnClickListener(view -> {
            HwLog.info(TAG, "do cancelRunnable");
            SuperTerminalViewManager.getInstance().getSolarSystem().exitLayerWithAnimator(TAG);
        });

        // MATCH_PARENT both ways, so the layer's width and height are the bounds used when placing
        // the menu.
        mParentView.addView(mLayerLayout, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onPlanetLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
        int oldRight, int oldBottom) {
        // Every layout pass of the copy snaps it back onto the original and places the menu again,
        // so the menu follows changes in the copy's size.
        addAndRefreshMenuView(getDeviceImageRect());
    }

    private Rect getDeviceImageRect() {
        // Moves the copy onto the original's position, then adds the image's offset inside the
        // planet view. Example: planet at (100, 300) with its image at (20, 10), sized 200 by 200,
        // gives Rect(120, 310, 320, 510) in layer coordinates.
        SuperTerminalDeviceItemView planetView = mCopyPlanet.getView();
        // init view position
        planetView.setX(mOriginalPlanet.getView().getX());
        planetView.setY(mOriginalPlanet.getView().getY());

        ViewGroup imageView = planetView.getDeviceImage();
        int mirrorImageLeft = (int) (planetView.getX() + imageView.getX());
        int mirrorImageTop = (int) (planetView.getY() + imageView.getY());
        int imageViewWidth = imageView.getWidth();
        int imageViewHeight = imageView.getHeight();

        return new Rect(mirrorImageLeft, mirrorImageTop, mirrorImageLeft + imageViewWidth,
            mirrorImageTop + imageViewHeight);
    }

    private void addAndRefreshMenuView(Rect devicePlanetBounds) {
        // Inflates the menu only on first use; later calls just move it.
        initMenuLayoutView();
        // Margin of a 12-column grid, used as the gap to the right edge and to the bottom edge.
        int planetMenuLayoutMarginStart = new HwColumnSystem(mContext, 12).getMargin();
        int margin8dp = (int) mContext.getResources().getDimension(R.dimen.layout_margin_8);

        int planetParentWidth = mLayerLayout.getWidth();
        // The menu's left edge lines up with the image unless it would pass the right margin; then
        // it is pulled in. Example: width 1080, margin 48, menu 600, image left 500 gives 500 + 48
        // + 600 = 1148 > 1080, so x = 1080 - 600 - 48 = 432.
        float menuXPosition =
            (devicePlanetBounds.left + planetMenuLayoutMarginStart + mMenuLayoutView.getWidth()) > planetParentWidth ? (
                planetParentWidth - mMenuLayoutView.getWidth() - planetMenuLayoutMarginStart)
                : devicePlanetBounds.left;

        int planetParentHeight = mLayerLayout.getHeight();
        // The menu sits 8dp below the image unless it would pass the bottom margin; then it sits
        // 8dp above. Example with 8dp as 24: height 2000, image bottom 1500, menu 400, margin 48
        // gives 1500 + 24 + 400 + 48 = 1972, which fits, so y = 1524.
        float menuYPosition = (devicePlanetBounds.bottom + margin8dp) + (mMenuLayoutView.getHeight()
            + planetMenuLayoutMarginStart) > planetParentHeight ? (devicePlanetBounds.top - margin8dp
            - mMenuLayoutView.getHeight()) : (devicePlanetBounds.bottom + margin8dp);

        mMenuLayoutView.setX(menuXPosition);
        mMenuLayoutView.setY(menuYPosition);
    }

    /**
     * With attachToRoot true the inflate result is mLayerLayout itself, so the views are looked up
     * inside it; the null check keeps a single menu across attach and layout callbacks.
     */
    private void initMenuLayoutView() {
        if (mMenuLayoutView == null) {
            View containerView = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_super_terminal_menu_view, mLayerLayout, true);
            mMenuLayoutView = containerView.findViewById(R.id.menu_layout);
            RecyclerView recyclerView = containerView.findViewById(R.id.menu_main);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new LineItemDecoration(mContext));
            recyclerView.setAdapter(new MenuAdapter());
        }
    }

    /**
     * Second exit stage, run after the copy and menu have faded: fades the whole layer out, then
     * asks the solar system to leave this layer without animation.
     */
    private void startExitMenuLayoutAnimator() {
        if (mLayerLayout == null) {
            return;
        }
        ObjectAnimator alphaAnimator = genAlphaAnimation(mLayerLayout, 1f, 0f, null, () ->
            SuperTerminalViewManager.getInstance().getSolarSystem().exitLayerWithoutAnimator(TAG));
        alphaAnimator.start();
    }

    private void startExitPlanetMenuAnimator() {
        // Needs both the copy view and the inflated menu; if either is missing it logs and returns
        // without exiting.
        if (mCopyPlanet.getView() == null || mMenuLayoutView == null) {
            HwLog.error(TAG, "startExitPlanetMenuAni error.", mCopyPlanet.getView() == null, mMenuLayoutView == null);
            return;
        }
        if (mExitAnimatorSet != null && mExitAnimatorSet.isRunning()) {
            return;
        }
        mExitAnimatorSet = new AnimatorSet();
        // The copy fades from its current alpha, so it does not jump if its fade-in is still
        // running.
        ObjectAnimator mirrorPlanetAnimator =
            genAlphaAnimation(mCopyPlanet.getView(), mCopyPlanet.getView().getAlpha(), 0f, null, null);
        ObjectAnimator menuAnimator = genAlphaAnimation(mMenuLayoutView, 1f, 0f, null, null);
        mExitAnimatorSet.playTogether(mirrorPlanetAnimator, menuAnimator);
        mExitAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The layer fade starts only after this set ends, so an animated exit takes two
                // 300 ms stages.
                mCopyPlanet.getView().setVisibility(View.GONE);
                mMenuLayoutView.setVisibility(View.GONE);
                startExitMenuLayoutAnimator();
            }
        });
        mExitAnimatorSet.start();
    }

    private void resumePlanetMoving() {
        if (mOriginalPlanet == null) {
            HwLog.info(TAG, "resumePlanetMoving failed. mOriginalPlanet is null.");
            return;
        }
        // Marks the drag finished and tells the original planet's device layer to resume movement.
        mOriginalPlanet.setDragFinished(true);
        mOriginalPlanet.getDeviceLayer().onMoveChangeAction(MoveAction.ACTION_MOVE_RESUME);
    }

    /**
     * Fades the view's alpha from start to end over 300 ms. startRunnable runs when the animation
     * starts and endRunnable when it ends; either may be null.
     */
    private ObjectAnimator genAlphaAnimation(View maskView, float start, float end, Runnable startRunnable,
        Runnable endRunnable) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(maskView, "alpha", new float[] {start, end});
        animator.setDuration(300L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startRunnable != null) {
                    startRunnable.run();
                }
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onAnimationEnd(Animator animation) {
                if (endRunnable != null) {
                    // onAnimationEnd also fires after a cancel, so endRunnable runs in that case
                    // too.
                    endRunnable.run();
                }
            }
        });
        return animator;
    }

    private View.OnLayoutChangeListener getPlanetViewOnLayoutListener() {
        // Forwards every layout change of the copy planet to onPlanetLayoutChanged.
        return (v, left, top, right, bottom, oldLeft, oldTop, oldRight,
            oldBottom) -> onPlanetLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    private View.OnAttachStateChangeListener getPlanetViewOnAttachListener() {
        return new View.OnAttachStateChangeListener() {
            private void showPlanetView(View planetView) {
                // Set to alpha 0 before becoming visible so the fade starts from nothing. The menu
                // is inflated here so it exists before the update listener copies alpha to it.
                planetView.setAlpha(0f);
                planetView.setVisibility(View.VISIBLE);
                initMenuLayoutView();
            }

            private void updateMenuAlpha(ValueAnimator alphaAnimator) {
                if (mMenuLayoutView != null) {
                    // The menu's alpha follows the copy planet's fade frame by frame, so both
                    // appear together.
                    mMenuLayoutView.setAlpha((float) alphaAnimator.getAnimatedValue());
                }
            }

            @Override
            public void onViewAttachedToWindow(View view) {
                Runnable startRunnable = () -> showPlanetView(view);
                ObjectAnimator alphaAnimator = genAlphaAnimation(view, 0f, 1f, startRunnable, null);
                alphaAnimator.addUpdateListener(fraction -> updateMenuAlpha(fraction));
                alphaAnimator.start();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        };
    }

    private View.OnAttachStateChangeListener getLayerLayoutOnAttachListener() {
        return new View.OnAttachStateChangeListener() {
            private void makeLayerVisible() {
                // Same pattern as the copy planet: the layer is made visible at alpha 0 only when
                // its fade begins.
                mLayerLayout.setAlpha(0f);
                mLayerLayout.setVisibility(View.VISIBLE);
            }

            private void setupCopyPlanet() {
                // The copy stays invisible until its own attach fade, and its touch listener is
                // cleared so touches on it do nothing.
                mCopyPlanet.getView().setVisibility(View.INVISIBLE);
                mCopyPlanet.getView().setOnTouchListener(null);
                // Registered before the copy is added to the layer, so its attach and first layout
                // callbacks are not missed.
                mCopyPlanet.getView().addOnAttachStateChangeListener(getPlanetViewOnAttachListener());
                mCopyPlanet.getView().addOnLayoutChangeListener(getPlanetViewOnLayoutListener());
                mCopyPlanet.addViewToViewGroup(mLayerLayout);
                refreshOriginalPlanetName();
            }

            @Override
            public void onViewAttachedToWindow(View view) {
                HwLog.info(TAG, "mLayerLayout onViewAttachedToWindow");
                Runnable startRunnable = () -> makeLayerVisible();
                // The copy planet is added only after the layer's fade-in has finished.
                Runnable endRunnable = () -> setupCopyPlanet();
                ObjectAnimator alphaAnimator = genAlphaAnimation(mLayerLayout, 0f, 1f, startRunnable, endRunnable);
                alphaAnimator.start();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        };
    }

    private class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {
        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = createItemView(mContext, parent);
            return new MenuItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MenuItemViewHolder holder, int position) {
            // Positions outside the sorted list are logged and leave the holder unbound.
            if (position < 0 || position >= mMenuItems.size()) {
                HwLog.error(TAG, "onBindViewHolder error. position:", position, mMenuItems.size());
                return;
            }

            final MenuItem item = mMenuItems.get(position);

            if (item.getIcon() != null) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(item.getIcon());
                // The icon is tinted with the theme's colorSecondary; rows without an icon hide
                // the icon view entirely.
                UiUtil.fillImageColor(AppContextUtil.getContext(), holder.iconView, android.R.attr.colorSecondary);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            holder.textView.setText(item.getText());
            holder.mainLayout.setOnClickListener(view -> {
                HwLog.info(TAG, "do menuItem click.", holder.textView);
                // The layer exit is requested before the item's own listener runs, and that
                // listener is optional.
                SuperTerminalViewManager.getInstance().getSolarSystem().exitLayerWithAnimator(TAG);
                if (item.getClickListener() != null) {
                    item.getClickListener().onClick(view);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mMenuItems.size();
        }

        private View createItemView(Context context, ViewGroup parent) {
            return LayoutInflater.from(context)
                .inflate(R.layout.layout_super_terminal_menu_item, parent, false);
        }
    }

    private class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup mainLayout;
        private final ImageView iconView;
        private final TextView textView;

        public MenuItemViewHolder(View itemView) {
            super(itemView);

            // Looked up once per holder so binding does not repeat findViewById.
            mainLayout = itemView.findViewById(R.id.menu_item_main);
            iconView = itemView.findViewById(R.id.menu_item_icon);
            textView = itemView.findViewById(R.id.menu_item_text);
        }
    }
}
