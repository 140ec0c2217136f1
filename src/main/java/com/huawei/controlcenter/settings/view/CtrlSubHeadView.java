/*
 * Abstract FrameLayout that inflates a subhead layout into itself in the constructor, then looks
 * up a title frame and a list frame after inflation. The setTitleFrameView and setListFrameView
 * overloads replace whatever those frames hold, either with a given view or with a layout id
 * inflated straight into the frame. Subclasses supply the title and RecyclerView wiring through
 * the abstract methods. The frame fields are set only in onFinishInflate, so until that has run
 * every setter logs and returns.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.appcommon.R;
import com.huawei.controlcenter.settings.utils.HwLog;

/**
 * 有两个FrameLayout 用来放置标题和列表
 */
public abstract class CtrlSubHeadView extends FrameLayout {
    private static final String TAG = "ST:CtrlSubHeadView";

    private FrameLayout mTitleFrame;
    private FrameLayout mListFrame;

    /**
     * 把多个构造方法合起来
     *
     * @param context context
     */
    public CtrlSubHeadView(Context context) {
        // Both shorter constructors chain to the three-argument one, so the subhead layout is
        // inflated exactly once whichever is used.
        this(context, null);
    }

    /**
     * 把多个构造方法合起来
     *
     * @param context context
     * @param attrs attrs
     */
    public CtrlSubHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public CtrlSubHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root adds the subhead layout as a child, so its two frames
        // already exist when onFinishInflate searches for them.
        inflate(context, R.layout.layout_subhead, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The framework calls onFinishInflate only when this view is inflated from XML; when it is
        // built in code, both frames stay null and the setters below do nothing.
        mTitleFrame = (FrameLayout) findViewById(R.id.subhead_title_frame);
        mListFrame = (FrameLayout) findViewById(R.id.subhead_list_frame);
    }

    /**
     * 设置标题
     *
     * @param title title
     */
    public abstract void setTitle(int title);

    /**
     * 设置列表适配器
     *
     * @param adapter adapter
     */
    public abstract void setListAdapter(RecyclerView.Adapter<?> adapter);

    /**
     * 设置列表布局管理器
     *
     * @param layoutManager layoutManager
     */
    public abstract void setListLayoutManager(RecyclerView.LayoutManager layoutManager);

    /**
     * 添加列表装饰
     *
     * @param decor Decoration
     */
    public abstract void addListItemDecoration(RecyclerView.ItemDecoration decor);

    /**
     * 设置列表布局
     *
     * @param listView 列表布局
     */
    public void setListFrameView(View listView) {
        // A null view is rejected with a warning and the frame keeps its current content instead
        // of being cleared.
        if (mListFrame == null || listView == null) {
            HwLog.warn(TAG, "mListFrame or listView == null");
            return;
        }
        // Clearing first keeps the frame to a single child; ViewGroup.addView throws
        // IllegalStateException if listView already has another parent.
        mListFrame.removeAllViews();
        mListFrame.addView(listView);
    }

    /**
     * 设置列表布局
     *
     * @param listView 列表布局
     * @param layoutParams 布局参数
     */
    public void setListFrameView(View listView, FrameLayout.LayoutParams layoutParams) {
        if (mListFrame == null || listView == null) {
            HwLog.warn(TAG, "mListFrame or listView == null");
            return;
        }
        mListFrame.removeAllViews();
        mListFrame.addView(listView, layoutParams);
    }

    /**
     * 设置列表布局
     *
     * @param layout 列表布局layout
     */
    public void setListFrameView(int layout) {
        if (mListFrame == null) {
            HwLog.error(TAG, "mListFrame is null");
            return;
        }
        mListFrame.removeAllViews();
        // Unlike the view overloads, a zero id still clears the frame, so setListFrameView(0)
        // empties it.
        if (layout != 0) {
            // Passing the frame as root attaches the inflated content directly, so nothing further
            // needs adding.
            inflate(getContext(), layout, mListFrame);
        }
    }

    /**
     * 设置标题布局
     *
     * @param titleView 标题布局
     */
    public void setTitleFrameView(View titleView) {
        // Same rule as the list overloads: a null view leaves the current title in place.
        if (mTitleFrame == null || titleView == null) {
            HwLog.warn(TAG, "mTitleFrame or titleView == null");
            return;
        }
        mTitleFrame.removeAllViews();
        mTitleFrame.addView(titleView);
    }

    /**
     * 设置标题布局
     *
     * @param titleView 标题布局
     * @param layoutParams 布局参数
     */
    public void setTitleFrameView(View titleView, FrameLayout.LayoutParams layoutParams) {
        if (mTitleFrame == null || titleView == null) {
            HwLog.warn(TAG, "mTitleFrame or titleView == null");
            return;
        }
        mTitleFrame.removeAllViews();
        mTitleFrame.addView(titleView, layoutParams);
    }

    /**
     * 设置标题布局
     *
     * @param layout 标题布局layout
     */
    public void setTitleFrameView(int layout) {
        if (mTitleFrame == null) {
            HwLog.error(TAG, "mTitleFrame is null");
            return;
        }
        mTitleFrame.removeAllViews();
        // A zero id empties the title frame and inflates nothing.
        if (layout != 0) {
            inflate(getContext(), layout, mTitleFrame);
        }
    }
}
