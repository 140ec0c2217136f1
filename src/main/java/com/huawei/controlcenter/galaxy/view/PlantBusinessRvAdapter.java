/*
 * Shows a list of WatchBusinessInfo items as rows of icon, name and divider, and forwards a row
 * tap to the listener as that item's URI. onCreateViewHolder inflates the row layout, and the
 * holder caches its four child views. onBindViewHolder styles each row from theme colors and fills
 * it from the item at that position. The list is held by reference, so the item count follows the
 * caller's list.
 */
package com.huawei.controlcenter.galaxy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.model.WatchBusinessInfo;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;

public class PlantBusinessRvAdapter
        extends RecyclerView.Adapter<PlantBusinessRvAdapter.PlantBusinessViewHolder> {
    private static final String TAG = "PlantBusinessRvAdapter";

    private OnItemClickListener mItemClickListener;

    /**
     * Kept as the caller's list, not a copy; changes to it appear after the adapter is notified.
     */
    private final List<WatchBusinessInfo> mDevices;

    private final Context mContext;

    public PlantBusinessRvAdapter(Context context, List<WatchBusinessInfo> devices) {
        mContext = context;
        mDevices = devices;
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(PlantBusinessViewHolder viewHolder, int position) {
        // Only the last row hides its divider; both branches set visibility because recycled
        // holders keep the state of their previous row.
        if (position == mDevices.size() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        int primaryColor = UiUtil.getThemeColor(AppContextUtil.getContext(),
                android.R.attr.textColorPrimary);
        // Tints the icon with the theme's primary text color.
        viewHolder.iconView.setColorFilter(primaryColor);

        try {
            // The divider color is resolved through a context themed with that constant; if it is
            // missing, the error is logged and the divider keeps its previous background.
            ContextThemeWrapper themeContext = new ContextThemeWrapper(AppContextUtil.getContext(),
                    33947656);
            int dividerColor = themeContext.getColor(R.color.emui_color_divider_horizontal);
            viewHolder.dividerView.setBackgroundColor(dividerColor);
        } catch (Resources.NotFoundException e) {
            HwLog.error(TAG, "divider color not found");
        }

        // Text size is set by UiUtil from the item dimen, with 1.75F as its factor.
        UiUtil.adjustTextSize(viewHolder.nameView,
                R.dimen.device_business_item_text_size,
                1.75F);
        WatchBusinessInfo device = mDevices.get(position);
        viewHolder.iconView.setImageDrawable(mContext.getDrawable(device.getIconResId()));
        viewHolder.nameView.setText(device.getName());
        int textColorPrimary = UiUtil.getThemeColor(AppContextUtil.getContext(),
                android.R.attr.textColorPrimary);
        viewHolder.nameView.setTextColor(textColorPrimary);

        // The listener captures this row's item, and each bind replaces it; taps are ignored while
        // no listener is set.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.itemClick(device.getUri());
                }
            }
        });
    }

    @Override
    public PlantBusinessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_device_business_item, parent, false);
        return new PlantBusinessViewHolder(view);
    }

    static class PlantBusinessViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout itemLayout;

        private final ImageView iconView;

        private final TextView nameView;

        private final ImageView dividerView;

        public PlantBusinessViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.device_business_item);
            iconView = itemView.findViewById(R.id.device_business_item_icon);
            nameView = itemView.findViewById(R.id.device_business_item_name);
            dividerView = itemView.findViewById(R.id.device_business_item_divider);
        }
    }

    /**
     * OnitemClickListener
     */
    public interface OnItemClickListener {
        /**
         * do action when onitem clicked ...
         *
         * @param uri uri of the clicked item
         */
        void itemClick(String uri);
    }
}
