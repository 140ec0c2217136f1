package com.huawei.controlcenter.settings.view.widget;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Optional;

/**
 * Sub Head Card View
 *
 */
public class SubHeadCardViewLayout extends FrameLayout {
    private static final String TAG = "ST:SubHeadCardViewLayout";

    private TextView mSubHeadTitle;

    private ImageView mSubHeadRightIcon;

    private FrameLayout mTitleLayout;

    private RecyclerView mSubHeadRecycleView;

    private View mListMarginTopView;

    public SubHeadCardViewLayout(Context context) {
        this(context, null);
    }

    public SubHeadCardViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubHeadCardViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId;
        // The landscape layout is used only for a phone that is in landscape and not fully
        // unfolded. It is chosen once, at construction, so a later rotation keeps the layout
        // already inflated.
        if (UiUtil.isPhone() && !UiUtil.isFoldingScreenFull() && UiUtil.isLand(getContext())) {
            layoutId = R.layout.layout_sub_head_card_view_landscape;
        } else {
            layoutId = R.layout.layout_sub_head_card_view;
        }
        // Inflation attaches the layout to this view, so the lookups in init can find its
        // children.
        FrameLayout.inflate(context, layoutId, this);
        init();
    }

    /**
     * Any of these ids may be absent from the chosen layout, so each field may be null. Every
     * setter checks for that and otherwise does nothing.
     */
    private void init() {
        mSubHeadTitle = findViewById(R.id.subhead_title);
        mSubHeadRightIcon = findViewById(R.id.subhead_right_icon);
        mTitleLayout = findViewById(R.id.title_layout);
        mListMarginTopView = findViewById(R.id.list_margin_top_view);
        mSubHeadRecycleView = findViewById(R.id.subhead_list_view);
    }

    /**
     * optional object maybe empty, when the list view or its manager is null, or the view is not found
     *
     * @param position the given position
     * @return the optional view, it maybe empty if match no view
     */
    public Optional<View> findViewByPosition(int position) {
        if (mSubHeadRecycleView != null) {
            RecyclerView.LayoutManager manager = mSubHeadRecycleView.getLayoutManager();
            if (manager != null) {
                return Optional.ofNullable(manager.findViewByPosition(position));
            }
        }
        return Optional.empty();
    }

    /**
     * get listview layout manager
     *
     * @return layout manager
     */
    public Optional<RecyclerView.LayoutManager> getListViewLayoutManager() {
        if (mSubHeadRecycleView != null) {
            return Optional.ofNullable(mSubHeadRecycleView.getLayoutManager());
        }
        return Optional.empty();
    }

    /**
     * method to set list view adapter
     *
     * @param adapter the adapter used to set value to list view
     */
    public void setListViewAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // A null adapter is ignored, so this cannot clear the current adapter. The decoration and
        // layout manager setters treat null the same way.
        if (mSubHeadRecycleView != null && adapter != null) {
            mSubHeadRecycleView.setAdapter(adapter);
        }
    }

    /**
     * method to set item decoration
     *
     * @param decoration the list view decoration
     */
    public void setListViewItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (mSubHeadRecycleView != null && decoration != null) {
            mSubHeadRecycleView.addItemDecoration(decoration);
        }
    }

    /**
     * method to set listview layout manager
     *
     * @param layoutManager list view layoutManager, LinearLayoutManager as example
     */
    public void setListViewLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (mSubHeadRecycleView != null && layoutManager != null) {
            mSubHeadRecycleView.setLayoutManager(layoutManager);
        }
    }

    /**
     * method to set list view visible or invisible
     *
     * @param visible the list view`s visibility
     */
    public void setListViewVisible(int visible) {
        // The value goes straight to setVisibility, so pass VISIBLE, INVISIBLE or GONE. Unlike
        // setSubHeadTitleVisible, nothing here maps a boolean.
        if (mSubHeadRecycleView != null) {
            mSubHeadRecycleView.setVisibility(visible);
        }
    }

    /**
     * method to set margin view visible or invisible
     *
     * @param visible the margin view`s visibility
     */
    public void setSubHeadListMarginTopViewVisible(int visible) {
        if (mListMarginTopView != null) {
            mListMarginTopView.setVisibility(visible);
        }
    }

    /**
     * method to set sub head title
     *
     * @param title sub head title
     */
    public void setSubHeadTitle(String title) {
        if (mSubHeadTitle != null) {
            mSubHeadTitle.setText(title);
        }
    }

    /**
     * method to set sub head title text color
     *
     * @param colorId the color`s id
     */
    public void setSubHeadTitleColor(int colorId) {
        if (mSubHeadTitle != null) {
            // colorId is a resource id, not a colour value. It is resolved against this view's
            // context.
            mSubHeadTitle.setTextColor(ContextCompat.getColor(getContext(), colorId));
        }
    }

    /**
     * method to set sub head title`s layout visible
     *
     * @param visible title`s layout visibility
     */
    public void setSubHeadTitleLayoutVisible(int visible) {
        if (mTitleLayout != null) {
            mTitleLayout.setVisibility(visible);
        }
    }

    /**
     * method to set sub head title right icon
     *
     * @param resId icon`s id
     */
    public void setSubHeadTitleRightIcon(int resId) {
        if (mSubHeadRightIcon != null) {
            try {
                mSubHeadRightIcon.setImageResource(resId);
            } catch (Resources.NotFoundException exception) {
                // A missing resource is logged here and does not reach the caller.
                HwLog.error(TAG, "icon not found.");
            }
        }
    }

    /**
     * method to set sub head title right icon visible
     *
     * @param visible title right icon visibility
     */
    public void setSubHeadTitleRightIconVisible(int visible) {
        if (mSubHeadRightIcon != null) {
            mSubHeadRightIcon.setVisibility(visible);
        }
    }

    /**
     * method to set sub head title visible
     *
     * @param visible title visibility
     */
    public void setSubHeadTitleVisible(boolean visible) {
        if (mSubHeadTitle != null) {
            mSubHeadTitle.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
