/*
 * Feeds a list of items into RecyclerView rows whose holder class and layout depend only on the
 * item type fixed at construction, not on the per-row view type. setData replaces the list and
 * redraws every row, onCreateViewHolder inflates a standard or smart-screen layout, and
 * onBindViewHolder defers binding to the row's message queue, where bindItemToHolder pushes the
 * item through ViewContentAdapter. setViewHolderCallback must be called before rows are created
 * for the remove callback to reach them.
 */
package com.huawei.controlcenter.settings.view.recycleview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ST:ItemAdapter";

    private List<BaseItem> mData;

    private ItemType mItemType;

    private ViewHolderCallback mCallback;

    private Context mContext;

    /**
     * Read once when the adapter is constructed, so every row this adapter inflates uses the same
     * layout family for its whole life.
     */
    private boolean isSmartBook = CardUtil.isSmartScreen();

    public ItemAdapter(Context context, ItemType itemType) {
        mContext = context;
        mItemType = itemType;
    }

    private void bindItemToHolder(int position, RecyclerView.ViewHolder holder) {
        // Checked again here because the posted call runs later, after setData may have replaced
        // or shortened the list; for example, a post for position 5 against a list now of size 3
        // logs and leaves the row unbound.
        if (mData == null || position >= mData.size()) {
            HwLog.error(TAG, "onBindViewHolder, position or mData is invalid");
            return;
        }
        // The cast below relies on onBindViewHolder having already dropped holders that do not
        // implement ViewContentAdapter.
        BaseItem baseItem = mData.get(position);
        ((ViewContentAdapter) holder).setContentToView(baseItem);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ViewContentAdapter)) {
            HwLog.error(TAG, "onBindViewHolder, holder is invalid");
            return;
        }

        // Binding runs on the item view's message queue rather than immediately, so the content is
        // set after the current layout pass, using the position captured at this moment.
        holder.itemView.post(() -> bindItemToHolder(position, holder));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        // Every row of one adapter gets the same holder class because the switch ignores viewType;
        // shared devices reuse the my-devices holder with their own layout, and only other-device
        // holders receive mCallback.
        switch (mItemType) {
            case MY_DEVICE:
                view = inflater.inflate(isSmartBook ?
                        R.layout.layout_setting_my_device_list_item_smartbook :
                        R.layout.layout_setting_my_device_list_item, parent, false);
                return new MyDevicesItemViewHolder(view);
            case SHARED_DEVICE:
                view = inflater.inflate(isSmartBook ?
                        R.layout.layout_setting_shared_device_list_item_smartbook :
                        R.layout.layout_setting_shared_device_list_item, parent, false);
                return new MyDevicesItemViewHolder(view);
            case OTHER_DEVICE:
                view = inflater.inflate(isSmartBook ?
                        R.layout.layout_setting_other_device_list_item_smartbook :
                        R.layout.layout_setting_other_device_list_item, parent, false);
                return new OtherDevicesItemViewHolder(view, mCallback);
            case SETTINGS:
                view = inflater.inflate(isSmartBook ?
                        R.layout.layout_setting_switch_list_item_smartbook : R.layout.layout_setting_switch_list_item,
                        parent, false);
                return new SettingsItemViewHolder(view);
            default:
                break;
        }
        return null;
    }

    public void setData(List<BaseItem> data) {
        mData = data;
        // Holds the caller's list by reference and refreshes all rows; passing null shows an empty
        // list, since getItemCount then returns 0.
        notifyDataSetChanged();
    }

    public void setViewHolderCallback(ViewHolderCallback callback) {
        // Only holders created after this call see the callback, because it is handed over in the
        // OTHER_DEVICE branch of onCreateViewHolder.
        mCallback = callback;
    }
}
