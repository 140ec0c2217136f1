/*
 * Tip dialog built on the list sensor dialog: a title, a single content item in the list, and two
 * buttons. All texts and the content resource id come from subclass getters. initView runs from
 * the initCustomComponent override and wires both buttons to listeners that callers supply through
 * the setters. A click while no listener is set is only logged.
 */
package com.huawei.controlcenter.base.view.sensor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.view.category.TipSensorCategory;
import com.huawei.controlcenter.util.HwLog;

import java.util.Collections;

public abstract class AbstractTipsSensorDialog extends AbstractListSensorDialog {
    private static final String TAG = AbstractTipsSensorDialog.class.getSimpleName();

    private View.OnClickListener mOnLeftButtonClickListener;

    private View.OnClickListener mOnRightButtonClickListener;

    public AbstractTipsSensorDialog(Context context, boolean isSupportSensorEvent) {
        super(context, isSupportSensorEvent);
    }

    /**
     * Forwards the clicked button view to the caller's listener.
     */
    private void doLeftButtonClick(View view) {
        if (mOnLeftButtonClickListener == null) {
            HwLog.info(TAG, "do login click failed. mOnLoginClickListener is null.");
            return;
        }
        HwLog.info(TAG, getLeftButtonText() , "do click.");
        mOnLeftButtonClickListener.onClick(view);
    }

    /**
     * Unlike the left button, the right listener receives the dialog itself rather than the
     * clicked button.
     */
    private void doRightButtonClick(View view) {
        HwLog.info(TAG, "do cancel click");
        if (mOnRightButtonClickListener == null) {
            HwLog.info(TAG, "do cancel click failed. mOnCancelClickListener is null.");
            return;
        }
        HwLog.info(TAG, getRightButtonText() , "do click.");
        mOnRightButtonClickListener.onClick(this);
    }

    private void initView() {
        TextView title = findViewById(R.id.tip_dialog_title);
        title.setText(getTitleText());

        TextView left = findViewById(R.id.left_button);
        left.setText(getLeftButtonText());
        left.setOnClickListener(this::doLeftButtonClick);

        TextView right = findViewById(R.id.right_button);
        right.setText(getRightButtonText());
        right.setOnClickListener(this::doRightButtonClick);

        // Nested scrolling is turned off on the list. The adapter then gets a single-element list
        // holding the tip text and resource id.
        getRecyclerView().setNestedScrollingEnabled(false);

        TipSensorCategory tipSensorCategory = new TipSensorCategory(getContentText(), getContentResourceId());
        getCategoryListViewAdapter().updateCategoryListViewHolders(Collections.singletonList(tipSensorCategory));
    }

    /**
     * Returns the requested height unchanged instead of raising it to a minimum.
     */
    @Override
    protected int limitMinDialogHeight(int expectHeight) {
        return expectHeight;
    }

    @Override
    protected int getHeaderResourceId() {
        return R.layout.layout_tip_sensor_header;
    }

    @Override
    protected int getBottomResourceId() {
        return R.layout.layout_tip_sensor_bottom;
    }

    @Override
    protected void initCustomComponent() {
        initView();
    }

    public void setOnLeftButtonClickListener(View.OnClickListener listener) {
        this.mOnLeftButtonClickListener = listener;
    }

    public void setOnRightButtonClickListener(View.OnClickListener listener) {
        this.mOnRightButtonClickListener = listener;
    }

    protected abstract String getLeftButtonText();

    protected abstract String getRightButtonText();

    protected abstract String getContentText();

    protected abstract int getContentResourceId();

    protected abstract String getTitleText();
}
