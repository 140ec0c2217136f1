/*
 * A settings card: a FrameLayout that inflates a card layout with an icon frame, title, summary
 * and widget frame, stores the CtrlCardView XML attributes in fields, and then pushes those values
 * into the child views. The constructors call init, which picks the normal or large-font layout
 * and parses the attributes. onFinishInflate later looks up the child views and replays every
 * stored value through the public setters. Those setters null-check their target views, so they do
 * nothing until the lookups have run. hasIconLayout is shared state: once a custom icon layout or
 * view fills the icon frame, the built-in icon setters stop touching the ImageView. Margins and
 * paddings swap left and right when the default locale is right-to-left.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.controlcenter.appcommon.R;
import com.huawei.controlcenter.settings.utils.HwLog;
import com.huawei.controlcenter.settings.utils.UIUtil;

import java.math.BigDecimal;
import java.util.Locale;

public class CtrlCardView extends FrameLayout {
    /**
     * Read once when the class loads; it picks the filled widget layout as the default, and
     * isSmartBook reports it.
     */
    private static final boolean IS_SMART_SCREEN =
            PackageManagerEx.hasHwSystemFeature("com.huawei.hardware.screen.type.eink");
    private static final String TAG = "ST:CtrlCardView";

    private RelativeLayout mContainer;

    private ImageView mIcon;

    /**
     * Zero means there is no custom icon layout; a nonzero id from cardIconLayout replaces the
     * icon frame contents in onFinishInflate.
     */
    private int mIconLayoutResId;

    private FrameLayout mIconFrame;

    private int mIconResId;

    private boolean isIconVisible = true;

    private float mIconAlpha = 1.0f;

    private TextView mSummary;

    private String mSummaryStr;

    private int mSummaryStyleResId;

    private boolean isSummaryVisible = true;

    private TextView mTitle;

    private String mTitleStr;

    private int mTitleStyleResId;

    /* container holding the widget view */
    private LinearLayout mWidgetFrame;

    /**
     * The default right-arrow widget, filled on smart screens; the cardWidgetLayout attribute
     * overrides it, and onFinishInflate inflates whichever id is left.
     */
    private int mWidgetLayoutResId = IS_SMART_SCREEN ? R.layout.layout_right_arrow_widget_filled :
            R.layout.layout_right_arrow_widget;

    private boolean isWidgetFrameVisible = true;

    private int mMarginLeft;

    private int mMarginTop;

    private int mMarginRight;

    private int mMarginBottom;

    private int mPaddingLeft;

    private int mPaddingTop;

    private int mPaddingRight;

    private int mPaddingBottom;

    /**
     * True once a custom icon layout or view fills the icon frame. While it is set,
     * onFinishInflate does not look up the icon ImageView, and the icon drawable, alpha,
     * visibility and resource setters do nothing.
     */
    private boolean hasIconLayout;

    /**
     * Horizontal title margins in pixels; onFinishInflate applies the same pair to the summary, so
     * both lines share their insets.
     */
    private int mTitleMarginStart;

    private int mTitleMarginEnd;

    public CtrlCardView(Context context) {
        this(context, null);
    }

    /**
     * Extra vertical padding for large font scales. Only the exact scales 1.75, 2.0 and 3.2 map to
     * a dimension. Any other scale, including the normal 1.0, is logged and returns 0, so
     * setCardPadding adds nothing. The check uses exact float equality, so a scale of 1.7 falls
     * into the default branch.
     */
    private float getDefaultPadding() {
        float scale = UIUtil.getFontScale(getContext());
        float defaultPadding = 0;
        if (scale == 1.75f) {
            defaultPadding = getResources().getDimension(R.dimen.layout_margin_16);
        } else if (scale == 2.0f) {
            defaultPadding = getResources().getDimension(R.dimen.layout_margin_20);
        } else if (scale == 3.2f) {
            defaultPadding = getResources().getDimension(R.dimen.layout_margin_24);
        } else {
            HwLog.info(TAG, "unknown scale, so ignore it");
        }
        return defaultPadding;
    }

    /**
     * Inflates the card layout into this view, then copies each CtrlCardView attribute set in XML
     * into a field; onFinishInflate applies the fields later. Each index is offered to all four
     * parsers, and every parser logs a debug line for the indices it does not own, so a handled
     * attribute produces three such lines. The TypedArray is recycled at the end and must not be
     * read after that.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, getLayoutId(), this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CtrlCardView);
        int attrCount = typedArray.getIndexCount();
        // Iteration order does not matter: each attribute writes only its own field, and the
        // current field value serves as the default.
        for (int i =  attrCount - 1; i >= 0; i--) {
            int attr = typedArray.getIndex(i);
            parseIconAttr(attr, typedArray);
            parseTitleAttr(attr, typedArray);
            parseWidgetAttr(attr, typedArray);
            parseCardAttr(attr, typedArray);
        }
        typedArray.recycle();
    }

    private void parseCardAttr(int attr, TypedArray typedArray) {
        if (attr == R.styleable.CtrlCardView_cardMarginLeft) {
            mMarginLeft = typedArray.getDimensionPixelSize(attr, mMarginLeft);
        } else if (attr == R.styleable.CtrlCardView_cardMarginTop) {
            mMarginTop = typedArray.getDimensionPixelSize(attr, mMarginTop);
        } else if (attr == R.styleable.CtrlCardView_cardMarginRight) {
            mMarginRight = typedArray.getDimensionPixelSize(attr, mMarginRight);
        } else if (attr == R.styleable.CtrlCardView_cardMarginBottom) {
            mMarginBottom = typedArray.getDimensionPixelSize(attr, mMarginBottom);
        } else if (attr == R.styleable.CtrlCardView_cardPaddingLeft) {
            mPaddingLeft = typedArray.getDimensionPixelSize(attr, mPaddingLeft);
        } else if (attr == R.styleable.CtrlCardView_cardPaddingTop) {
            mPaddingTop = typedArray.getDimensionPixelSize(attr, mPaddingTop);
        } else if (attr == R.styleable.CtrlCardView_cardPaddingRight) {
            mPaddingRight = typedArray.getDimensionPixelSize(attr, mPaddingRight);
        } else if (attr == R.styleable.CtrlCardView_cardPaddingBottom) {
            mPaddingBottom = typedArray.getDimensionPixelSize(attr, mPaddingBottom);
        } else {
            HwLog.debug(TAG, "unknown card attr");
        }
    }

    private void parseIconAttr(int attr, TypedArray typedArray) {
        if (attr == R.styleable.CtrlCardView_cardIcon) {
            mIconResId = typedArray.getResourceId(attr, mIconResId);
        } else if (attr == R.styleable.CtrlCardView_cardIconAlpha) {
            mIconAlpha = typedArray.getFloat(attr, mIconAlpha);
        } else if (attr == R.styleable.CtrlCardView_cardIconVisible) {
            isIconVisible = typedArray.getBoolean(attr, isIconVisible);
        } else if (attr == R.styleable.CtrlCardView_cardIconLayout) {
            mIconLayoutResId = typedArray.getResourceId(attr, mIconLayoutResId);
            // hasIconLayout follows the resolved id, so a reference that resolves to 0 leaves the
            // built-in ImageView in use.
            hasIconLayout = mIconLayoutResId != 0;
        } else {
            HwLog.debug(TAG, "unknown icon attr");
        }
    }

    /**
     * Title and summary attributes share one parser. The start and end margins are stored in
     * pixels and later applied to both the title and the summary.
     */
    private void parseTitleAttr(int attr, TypedArray typedArray) {
        if (attr == R.styleable.CtrlCardView_cardTitle) {
            mTitleStr = typedArray.getString(attr);
        } else if (attr == R.styleable.CtrlCardView_cardTitleStyle) {
            mTitleStyleResId = typedArray.getResourceId(attr, mTitleStyleResId);
        } else if (attr == R.styleable.CtrlCardView_cardSummary) {
            mSummaryStr = typedArray.getString(attr);
        } else if (attr == R.styleable.CtrlCardView_cardSummaryStyle) {
            mSummaryStyleResId = typedArray.getResourceId(attr, mSummaryStyleResId);
        } else if (attr == R.styleable.CtrlCardView_cardSummaryVisible) {
            isSummaryVisible = typedArray.getBoolean(attr, isSummaryVisible);
        } else if (attr == R.styleable.CtrlCardView_cardTitleMarginStart) {
            mTitleMarginStart = typedArray.getDimensionPixelSize(attr, mTitleMarginStart);
        } else if (attr == R.styleable.CtrlCardView_cardTitleMarginEnd) {
            mTitleMarginEnd = typedArray.getDimensionPixelSize(attr, mTitleMarginEnd);
        } else {
            HwLog.debug(TAG, "unknown title attr");
        }
    }

    private void parseWidgetAttr(int attr, TypedArray typedArray) {
        if (attr == R.styleable.CtrlCardView_cardWidgetLayout) {
            mWidgetLayoutResId = typedArray.getResourceId(attr, mWidgetLayoutResId);
        } else if (attr == R.styleable.CtrlCardView_cardWidgetVisible) {
            isWidgetFrameVisible = typedArray.getBoolean(attr, isWidgetFrameVisible);
        } else {
            HwLog.debug(TAG, "unknown widget attr");
        }
    }

    /**
     * Chosen from the current font scale on each call, but init calls it only once, so an existing
     * card keeps the layout it was built with.
     */
    public int getLayoutId() {
        return UIUtil.isLargeFontScale(getContext()) ?
                R.layout.layout_ctrl_card_view_ex : R.layout.layout_ctrl_card_view;
    }

    /**
     * The direction comes from the default locale, not from the view's resolved layout direction;
     * the margin and padding setters use it to swap left and right.
     */
    public boolean isLayoutRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
    }

    public boolean isSmartBook() {
        return IS_SMART_SCREEN;
    }

    @Override
    protected void onFinishInflate() {
        // Order matters here. The child views must be found before any setter runs. The icon frame
        // is filled first, replacing the built-in icon when a custom layout was given, and the
        // icon setters that follow then skip the ImageView because hasIconLayout is set.
        super.onFinishInflate();
        mContainer = (RelativeLayout)findViewById(R.id.container);
        mIconFrame = (FrameLayout)findViewById(R.id.icon_frame);
        // With a custom icon layout, mIcon stays null here, so setIconSize, which checks only
        // mIcon, also does nothing.
        if (!hasIconLayout) {
            mIcon = (ImageView)findViewById(R.id.icon);
        }
        mTitle = (TextView)findViewById(R.id.title);
        mSummary = (TextView)findViewById(R.id.summary);
        mWidgetFrame = (LinearLayout)findViewById(R.id.widget_frame);
        setIconFrame(mIconLayoutResId);
        setIconDrawable(mIconResId);
        setIconAlpha(mIconAlpha);
        setIconVisible(isIconVisible ? View.VISIBLE : View.GONE);
        setTitle(mTitleStr);
        setTitleStyle(mTitleStyleResId);
        setTitleMargin(mTitleMarginStart, 0, mTitleMarginEnd, 0);
        setSummary(mSummaryStr);
        // The summary reuses the title's start and end margins.
        setSummaryMargin(mTitleMarginStart, 0, mTitleMarginEnd, 0);
        setSummaryStyle(mSummaryStyleResId);
        setSummaryVisible(isSummaryVisible ? View.VISIBLE : View.GONE);
        setWidgetView(mWidgetLayoutResId);
        setWidgetFrameVisible(isWidgetFrameVisible ? View.VISIBLE : View.GONE);
        // Margin and padding are applied last; setCardPadding also adds the font-scale padding to
        // the top and bottom.
        setCardMargin(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
        setCardPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }

    /**
     * Set card margin.
     *
     * @param left left margin
     * @param top top margin
     * @param right right margin
     * @param bottom bottom margin
     */
    public void setCardMargin(int left, int top, int right, int bottom) {
        // LayoutParams here resolves to FrameLayout.LayoutParams, inherited from the superclass.
        // In RTL locales left and right are swapped because setMargins takes absolute sides:
        // setCardMargin(8, 0, 24, 0) gives a left margin of 24 and a right margin of 8. Params of
        // any other type are set back unchanged, which still requests a layout.
        if (mContainer != null) {
            ViewGroup.LayoutParams params = mContainer.getLayoutParams();
            if (params instanceof LayoutParams) {
                if (isLayoutRtl()) {
                    ((LayoutParams)params).setMargins(right, top, left, bottom);
                } else {
                    ((LayoutParams)params).setMargins(left, top, right, bottom);
                }
            }
            mContainer.setLayoutParams(params);
        }
    }

    /**
     * Set card padding.
     *
     * @param left left padding
     * @param top top padding
     * @param right right padding
     * @param bottom bottom padding
     */
    public void setCardPadding(int left, int top, int right, int bottom) {
        // Adds getDefaultPadding to the given top and bottom through BigDecimal, and intValue
        // truncates the fraction: a top of 10 with a default padding of 42.5 gives 52. All values
        // are pixels, and left and right are swapped in RTL locales, as in setCardMargin.
        if (mContainer != null) {
            BigDecimal defaultPadding = new BigDecimal(String.valueOf(getDefaultPadding()));
            BigDecimal paddingTop = new BigDecimal(String.valueOf(top));
            BigDecimal paddingBottom = new BigDecimal(String.valueOf(bottom));
            int compensatedTop = paddingTop.add(defaultPadding).intValue();
            int compensatedBottom = paddingBottom.add(defaultPadding).intValue();
            if (isLayoutRtl()) {
                mContainer.setPadding(right, compensatedTop, left, compensatedBottom);
            } else {
                mContainer.setPadding(left, compensatedTop, right, compensatedBottom);
            }
        }
    }

    /**
     * Set icon alpha.
     *
     * @param iconAlpha icon alpha
     */
    public void setIconAlpha(float iconAlpha) {
        // Maps a 0 to 1 alpha onto the 0 to 255 image alpha. Values at or above 1 give 255, and
        // values at or below 0 give 0. In between, the product is computed in BigDecimal from the
        // float's string form, and the cast truncates it: 0.3 gives 76.5, which becomes 76.
        // Nothing happens while a custom icon layout is in use.
        if (mIcon != null && !hasIconLayout) {
            float changedIconAlpha = 255;
            if (iconAlpha >= 1.0f) {
                changedIconAlpha = 255;
            } else if (iconAlpha <= 0.0f) {
                changedIconAlpha = 0;
            } else {
                BigDecimal alpha = new BigDecimal(String.valueOf(255));
                BigDecimal changedAlpha = new BigDecimal(String.valueOf(iconAlpha));
                changedIconAlpha = alpha.multiply(changedAlpha).floatValue();
            }
            mIcon.setImageAlpha((int)changedIconAlpha);
        }
    }

    /**
     * Set icon drawable.
     *
     * @param drawableId icon drawable id
     */
    public void setIconDrawable(int drawableId) {
        // An id of 0 is treated as no icon: it is logged, and the current drawable is kept.
        if (drawableId == 0) {
            HwLog.error(TAG, "drawableId == 0");
            return;
        }
        try {
            // Loads the drawable without a theme and hands it to the Drawable overload, which
            // ignores null and custom icon layouts; a missing resource is logged instead of
            // thrown.
            setIconDrawable(getResources().getDrawable(drawableId, null));
        } catch (Resources.NotFoundException exp) {
            HwLog.error(TAG, "IconResource res " + drawableId + " not found!");
        }
    }

    /**
     * Set icon drawable.
     *
     * @param drawable icon drawable
     */
    public void setIconDrawable(Drawable drawable) {
        if (drawable == null) {
            HwLog.error(TAG, "IconDrawable drawable null");
            return;
        }
        if (mIcon != null && !hasIconLayout) {
            mIcon.setImageDrawable(drawable);
        }
    }

    /**
     * Set icon frame.
     *
     * @param view icon frame
     */
    public void setIconFrame(View view) {
        // Replaces whatever the icon frame held and marks the custom layout as active, so the
        // built-in icon setters stop applying. The view is added with default params, and nothing
        // happens before the frame has been found.
        if (mIconFrame != null) {
            mIconFrame.removeAllViews();
            mIconFrame.addView(view);
            hasIconLayout = true;
        }
    }

    /**
     * Set icon frame.
     *
     * @param layoutResId icon frame layout id
     */
    public void setIconFrame(int layoutResId) {
        // A layout id of 0 is ignored, leaving both the frame and hasIconLayout unchanged.
        if (mIconFrame != null && layoutResId != 0) {
            mIconFrame.removeAllViews();
            inflate(getContext(), layoutResId, mIconFrame);
            hasIconLayout = true;
        }
    }

    /**
     * Set icon frame.
     *
     * @param view icon frame
     * @param layoutParams icon LayoutParams
     */
    public void setIconFrame(View view, FrameLayout.LayoutParams layoutParams) {
        // Unlike the single-argument form, this leaves the frame untouched when the layout params
        // are null.
        if (mIconFrame != null && layoutParams != null) {
            mIconFrame.removeAllViews();
            mIconFrame.addView(view, layoutParams);
            hasIconLayout = true;
        }
    }

    /**
     * Set icon resource.
     *
     * @param resId icon resource id
     */
    public void setIconResource(int resId) {
        try {
            // Only positive ids are applied; 0 and negative ids are ignored without logging.
            if (mIcon != null && resId > 0 && !hasIconLayout) {
                mIcon.setImageResource(resId);
            }
        } catch (Resources.NotFoundException exp) {
            HwLog.error(TAG, "IconResource res " + resId + " not found!");
        }
    }

    /**
     * Set icon layout size.
     *
     * @param widthId icon width dimension resource id
     * @param heightId icon height dimension resource id
     */
    public void setIconSize(int widthId, int heightId) {
        // Takes dimension resource ids, not pixel sizes; both resolve to pixel floats, which are
        // truncated to int. The size is applied only when both values are positive and the icon's
        // params are FrameLayout.LayoutParams. Non-positive sizes are logged, and params of
        // another type are set back unchanged.
        try {
            if (mIcon == null) {
                HwLog.error(TAG, "CardIconSize mCardIcon is null");
                return;
            }
            float width = getResources().getDimension(widthId);
            float height = getResources().getDimension(heightId);
            if (width > 0.0f && height > 0.0f) {
                ViewGroup.LayoutParams params = mIcon.getLayoutParams();
                if (params instanceof LayoutParams) {
                    ((LayoutParams)params).width = (int)width;
                    ((LayoutParams)params).height = (int)height;
                }
                mIcon.setLayoutParams(params);
            } else {
                HwLog.error(TAG, "CardIconSize width or height less than zero");
            }
        } catch (Resources.NotFoundException exp) {
            HwLog.error(TAG, "CardIconSize widthResId " + widthId
                    + " heightResId " + heightId + " not found ");
        }

    }

    /**
     * Set icon visible.
     *
     * @param visible icon visible, View.VISIBLE, View.INVISIBLE, View.GONE
     */
    public void setIconVisible(int visible) {
        // Ignored while a custom icon layout is in use; the custom layout's visibility is not
        // touched.
        if (mIcon != null && !hasIconLayout) {
            mIcon.setVisibility(visible);
        }
    }

    /**
     * Set summary.
     *
     * @param summary summary
     */
    public void setSummary(String summary) {
        if (mSummary != null) {
            mSummary.setText(summary);
        }
    }

    /**
     * Set summary.
     *
     * @param resId summary id
     */
    public void setSummary(int resId) {
        if (mSummary != null) {
            try {
                // A missing string resource is logged, and the previous text stays.
                mSummary.setText(getResources().getString(resId));
            } catch (Resources.NotFoundException exp) {
                HwLog.error(TAG, "summary res " + resId + " not found !");
            }
        }
    }

    /**
     * Set summary margin.
     *
     * @param left summary margin left
     * @param top summary margin top
     * @param right summary margin right
     * @param bottom summary margin bottom
     */
    public void setSummaryMargin(int left, int top, int right, int bottom) {
        // Margins are applied only when the summary's params are FrameLayout.LayoutParams, with
        // left and right swapped in RTL locales; params of any other type are set back unchanged.
        if (mSummary != null) {
            ViewGroup.LayoutParams params = mSummary.getLayoutParams();
            if (params instanceof LayoutParams) {
                if (isLayoutRtl()) {
                    ((LayoutParams)params).setMargins(right, top, left, bottom);
                } else {
                    ((LayoutParams)params).setMargins(left, top, right, bottom);
                }
            }
            mSummary.setLayoutParams(params);
        }
    }

    /**
     * Set summary style.
     *
     * @param resId summary res id
     */
    public void setSummaryStyle(int resId) {
        if (mSummary != null) {
            // onFinishInflate calls this with 0 when no cardSummaryStyle attribute was given.
            mSummary.setTextAppearance(resId);
        }
    }

    /**
     * Set summary visible.
     *
     * @param visible summary visible, View.VISIBLE, View.INVISIBLE, View.GONE
     */
    public void setSummaryVisible(int visible) {
        if (mSummary != null) {
            mSummary.setVisibility(visible);
        }
    }

    /**
     * Set title.
     *
     * @param title title
     */
    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    /**
     * Set title.
     *
     * @param resId title res id
     */
    public void setTitle(int resId) {
        if (mTitle != null) {
            try {
                // As in setSummary(int), a missing resource keeps the old text.
                mTitle.setText(getResources().getString(resId));
            } catch (Resources.NotFoundException exp) {
                HwLog.error(TAG, "title res " + resId + " not found !");
            }
        }
    }

    /**
     * Set title margin.
     *
     * @param left title margin left
     * @param top title margin top
     * @param right title margin right
     * @param bottom title margin bottom
     */
    public void setTitleMargin(int left, int top, int right, int bottom) {
        // Unlike setSummaryMargin, this expects RelativeLayout.LayoutParams. Left and right are
        // swapped in RTL locales, and params of any other type are set back unchanged.
        if (mTitle != null) {
            ViewGroup.LayoutParams params = mTitle.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                if (isLayoutRtl()) {
                    ((RelativeLayout.LayoutParams)params).setMargins(right, top, left, bottom);
                } else {
                    ((RelativeLayout.LayoutParams)params).setMargins(left, top, right, bottom);
                }
            }
            mTitle.setLayoutParams(params);
        }
    }

    /**
     * Set title style.
     *
     * @param resId title res id
     */
    public void setTitleStyle(int resId) {
        if (mTitle != null) {
            mTitle.setTextAppearance(resId);
        }
    }

    /**
     * Set widget frame visible.
     *
     * @param visible widget frame visible, View.VISIBLE, View.INVISIBLE, View.GONE
     */
    public void setWidgetFrameVisible(int visible) {
        if (mWidgetFrame != null) {
            mWidgetFrame.setVisibility(visible);
        }
    }

    /**
     * Set widget view.
     *
     * @param view widget view
     */
    public void setWidgetView(View view) {
        // A null view is ignored, and the current widget stays. Otherwise the frame is cleared, so
        // it holds only the new view.
        if (mWidgetFrame != null && view != null) {
            mWidgetFrame.removeAllViews();
            mWidgetFrame.addView(view);
        }
    }

    /**
     * Set widget view.
     *
     * @param view widget view
     * @param layoutParams Widget LayoutParams
     */
    public void setWidgetView(View view, FrameLayout.LayoutParams layoutParams) {
        if (mWidgetFrame != null && view != null && layoutParams != null) {
            mWidgetFrame.removeAllViews();
            mWidgetFrame.addView(view, layoutParams);
        }
    }

    /**
     * Set widget view.
     *
     * @param layoutResId widget view layout id
     */
    public void setWidgetView(int layoutResId) {
        // An id of 0 is ignored. onFinishInflate calls this with the arrow default unless the
        // cardWidgetLayout attribute replaced it.
        if (mWidgetFrame != null && layoutResId != 0) {
            mWidgetFrame.removeAllViews();
            inflate(getContext(), layoutResId, mWidgetFrame);
        }
    }

    public CtrlCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CtrlCardView(Context context, AttributeSet attrs, int defStyle) {
        // Every constructor ends here. init runs after the superclass constructor, so the
        // attributes are already parsed when onFinishInflate applies them.
        super(context, attrs, defStyle);
        init(context, attrs);
    }
}
