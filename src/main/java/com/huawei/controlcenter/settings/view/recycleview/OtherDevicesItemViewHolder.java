/*
 * Binds a device card whose status area is a remove button, and reports taps on that button to the
 * callback supplied by the adapter, along with the holder's current adapter position. The
 * constructor styles the button once, choosing padding and margins by font scale. setContentToView
 * stores whatever item it gets and fills in only icon and title.
 */
package com.huawei.controlcenter.settings.view.recycleview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.DeviceItem;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.settings.utils.UIUtil;
import com.huawei.controlcenter.settings.view.CtrlStatusCardView;
import com.huawei.controlcenter.util.HwLog;

public class OtherDevicesItemViewHolder extends RecyclerView.ViewHolder
        implements ViewContentAdapter, View.OnClickListener {
    private static final String TAG = "ST:OtherDevicesItemViewHolder";

    private Context mContext;

    private CtrlStatusCardView mCardView;

    private BaseItem mBaseItem;

    private ViewHolderCallback mCallback;

    public OtherDevicesItemViewHolder(View view, ViewHolderCallback callback) {
        super(view);
        mContext = view.getContext();
        mCallback = callback;
        mCardView = view.findViewById(R.id.list_item);
        // toUpperCase() without an argument uses the default locale, so the casing of the label
        // follows the system language.
        mCardView.setStatusText(view.getContext().getString(R.string.button_remove).toUpperCase());
        mCardView.setStatusTextStyle(CardUtil.getRemovedButtonStyle());
        mCardView.setStatusBackground(CardUtil.getRemovedButtonBackground());
        mCardView.setStatusIncludeFontPadding(false);
        mCardView.setStatusSingleLine(true);
        mCardView.setStatusAlignment(View.TEXT_ALIGNMENT_CENTER);
        mCardView.setStatusMinSize(R.dimen.size_72, R.dimen.size_28);
        // Only the status button listens for taps, so a tap elsewhere on the row does nothing in
        // this holder.
        mCardView.setStatusClickListener(this);
        mCardView.setIconSize(R.dimen.card_item_icon_size, R.dimen.card_item_icon_size);
        float titleMargin = mContext.getResources().getDimension(R.dimen.layout_margin_16);
        float iconMargin = mContext.getResources().getDimension(R.dimen.layout_margin_4);
        // With a large font scale the padding is layout_margin_24 on each side instead of
        // layout_margin_8, the title end margin is 0 and the status start margin is
        // layout_margin_16; otherwise the title end margin is layout_margin_4 and every status
        // margin is 0.
        if (UIUtil.isLargeFontScale(mContext)) {
            mCardView.setStatusPadding(
                    R.dimen.layout_margin_24, R.dimen.layout_margin_4, R.dimen.layout_margin_24, R.dimen.layout_margin_4);
            mCardView.setTitleMargin((int) titleMargin, 0, 0, 0);
            mCardView.setStatusMargin((int) titleMargin, 0, 0, 0);
        } else {
            mCardView.setStatusPadding(
                    R.dimen.layout_margin_8, R.dimen.layout_margin_4, R.dimen.layout_margin_8, R.dimen.layout_margin_4);
            mCardView.setTitleMargin((int) titleMargin, 0, (int) iconMargin, 0);
            mCardView.setStatusMargin(0, 0, 0, 0);
        }
    }

    private void setDeviceInfo(DeviceItem deviceItem) {
        if (mCardView != null) {
            mCardView.setIconResource(CardUtil.getDeviceIconRes(deviceItem));
            mCardView.setTitle(deviceItem.getName());
        }
    }

    @Override
    public void onClick(View view) {
        HwLog.info(TAG, "onClick");
        if (mBaseItem == null) {
            HwLog.info(TAG, "mBaseItem null");
            return;
        }
        if (mCallback != null) {
            // The position is read at tap time, not bind time, so it reflects moves made since
            // binding; RecyclerView returns NO_POSITION (-1) when it cannot determine one.
            int position = getAdapterPosition();
            mCallback.onItemClick(mBaseItem, position);
            HwLog.info(TAG, "remove item position " + position);
        }
    }

    @Override
    public void setContentToView(BaseItem baseItem) {
        // Stored before validation, so a non-device item still reaches the callback on tap, while
        // a null item makes onClick return early.
        mBaseItem = baseItem;
        if (baseItem == null) {
            HwLog.warn(TAG, "baseItem is null");
            return;
        }
        if (baseItem instanceof DeviceItem) {
            setDeviceInfo((DeviceItem) baseItem);
        } else {
            HwLog.warn(TAG, "baseItem is invalid");
        }
    }
}
