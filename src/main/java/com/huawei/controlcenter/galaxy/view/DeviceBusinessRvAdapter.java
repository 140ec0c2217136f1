/*
 * Binds each DeviceBusinessInfo in the list to a row with a capability label, icon, radio button,
 * status text and a looping Lottie progress animation. onBindViewHolder hands the row to
 * phoneExtendHolder. That method builds the label and checks the radio button when the item's
 * current ability equals its own ability. It then shows the item's continuity state through
 * setContinuityStatus. A row click goes through itemClick, which marks the row as preparing and
 * only then notifies the listener, once its guards pass.
 */
package com.huawei.controlcenter.galaxy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.continuity.utils.MultiBusinessUtils;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.DeviceBusinessInfo;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.uikit.phone.hwradiobutton.widget.HwRadioButton;

import java.util.List;

/**
 * Adapter listing the business abilities offered by devices.
 */
public class DeviceBusinessRvAdapter extends RecyclerView.Adapter<DeviceBusinessRvAdapter.BusinessDeviceViewHolder> {
    private static final String TAG = DeviceBusinessRvAdapter.class.getSimpleName();
    /**
     * Alpha for a disabled row. Enabled rows are set back to 1 on every bind, because recycled
     * holders may still carry the dimmed value.
     */
    private static final float UN_ANABLE_ALPHA = 0.4f;
    private final Context mContext;
    /**
     * Stored as the caller's list reference, so getItemCount and binding always read the list's
     * current contents.
     */
    private final List<DeviceBusinessInfo> mDevices;
    /**
     * Null until setOnItemClickListener is called. While it is null, clicks are logged and
     * ignored.
     */
    private OnItemClickListener mItemClickListener;

    /**
     * Creates the adapter.
     *
     * @param context context.
     * @param devices devices to show.
     */
    public DeviceBusinessRvAdapter(Context context, List<DeviceBusinessInfo> devices) {
        mContext = context;
        mDevices = devices;
    }

    /**
     * Sets the item click listener.
     *
     * @param listener listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onBindViewHolder(BusinessDeviceViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Skips a position beyond the list's end. The recycled holder then keeps whatever it
        // showed before.
        if (position > mDevices.size() - 1) {
            return;
        }
        DeviceBusinessInfo info = mDevices.get(position);
        // A null entry is not bound, so the holder keeps its previous content.
        if (info == null) {
            return;
        }
        HwLog.info(TAG, "switchAbility item info = " + info.toString());
        phoneExtendHolder(holder, info, position);
    }

    @Override
    public BusinessDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_device_business_phone_extend_item, parent, false);
        return new BusinessDeviceViewHolder(view);
    }

    /**
     * Returns true, after showing a "connecting" toast, as soon as any entry in the list is
     * PREPARING. This blocks a new switch while one is pending. A null or empty list returns
     * false.
     */
    private boolean isDeviceCollaboration() {
        if (mDevices == null || mDevices.size() <= 0) {
            return false;
        }
        for (int j = 0; j < mDevices.size(); ++j) {
            DeviceBusinessInfo deviceBusinessInfo = mDevices.get(j);
            ContinuityState state = deviceBusinessInfo.getContinuityState();
            if (state.equals(ContinuityState.PREPARING)) {
                ToastUtil
                    .showToast(mContext, mContext.getResources().getString(R.string.multi_device_business_connecting_tips_txt));
                return true;
            }
        }
        return false;
    }

    /**
     * Check order matters. A missing listener, a disabled item, the already-active ability, or a
     * pending preparation anywhere in the list each stop the click before any view changes.
     */
    private void itemClick(DeviceBusinessInfo info, BusinessDeviceViewHolder holder, int position) {
        if (mItemClickListener == null) {
            HwLog.warn(TAG, "listener is not set");
            return;
        }
        if (!info.isEnable()) {
            HwLog.warn(TAG, "item is not enable");
            return;
        }
        String nowAbility = info.getNowAbility();
        // Clicking the ability already in use does nothing; this is the same condition that checks
        // the radio button in phoneExtendHolder.
        if (nowAbility != null && nowAbility.equals(info.getAbility())) {
            HwLog.warn(TAG, "devices already now ability");
            return;
        }
        if (isDeviceCollaboration()) {
            HwLog.warn(TAG, "devices are in collaboration.");
            return;
        }
        // Switches only this row's views to the preparing look before the listener runs. The
        // model's continuity state is not changed here, so a later rebind shows whatever state the
        // info holds.
        setContinuityStatus(holder, ContinuityState.PREPARING, info, position);
        mItemClickListener.itemClick(info, position);
    }

    /**
     * Sets every view on each bind, because holders are reused and any leftover visibility, text,
     * alpha or animation would carry over to another item.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void phoneExtendHolder(BusinessDeviceViewHolder holder, DeviceBusinessInfo info, int position) {
        setHolderView(holder, info);
        String nowAbility = info.getNowAbility();
        boolean isSelected = nowAbility != null && nowAbility.equals(info.getAbility());
        holder.radioButton.setChecked(isSelected);
        setContinuityStatus(holder, info.getContinuityState(), info, position);
        setNightModel(holder.icon, holder.itemLayout);
        UiUtil.adjustTextSize(holder.nameText, R.dimen.device_business_item_text_size, 1.75f);
        UiUtil.adjustTextSize(holder.statusText, R.dimen.device_business_item_text_size, 1.75f);
        holder.icon.setImageDrawable(mContext.getDrawable(info.getIconResId()));
        holder.nameText.setTextColor(UiUtil.getThemeColor(AppContextUtil.getContext(), android.R.attr.textColorPrimary));
        setLottieAnimator(holder.loopAnimation);
        // For a disabled item, the error message replaces the text setContinuityStatus wrote, and
        // the row is dimmed.
        if (!info.isEnable()) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.emui_color_text_secondary));
            holder.statusText.setText(info.getErrorMsg());
            holder.itemLayout.setAlpha(UN_ANABLE_ALPHA);
        } else {
            holder.itemLayout.setAlpha(1f);
        }
        // A new listener is attached on each bind, capturing this bind's info and position. A
        // recycled holder therefore always reports its latest item.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick(info, holder, position);
            }
        });
    }

    /**
     * Maps states to three looks. PREPARING and CONNECTING hide the radio button and play the
     * spinner. CONNECT_FAILED and INTERRUPT_FAILED restore the radio button, stop and hide the
     * spinner, and show the error. Any other state hides and clears the status text.
     */
    private void setContinuityStatus(BusinessDeviceViewHolder holder, ContinuityState state, DeviceBusinessInfo info, int position) {
        switch (state) {
            case PREPARING:
            case CONNECTING:
                holder.statusText.setVisibility(View.VISIBLE);
                holder.radioButton.setVisibility(View.GONE);
                holder.loopAnimation.setVisibility(View.VISIBLE);
                holder.loopAnimation.setProgress(0);
                holder.loopAnimation.playAnimation();
                holder.statusText.setTextColor(mContext.getResources().getColor(R.color.emui_color_text_secondary));
                final int switchToPosition = info.getSwitchToPosition();
                final String errorMsg = info.getErrorMsg();
                HwLog.info(TAG, "executeCallBack position = " + position + " switchToPosition = "
                    + switchToPosition + " errorMsg = " + errorMsg);
                // The error text appears while connecting only on the row the switch targets. For
                // example, with switchToPosition 2 and a non-empty error, row 2 shows the error
                // and any other connecting row shows the generic connecting string.
                if (position == switchToPosition && !StringUtils.isEmpty(errorMsg)) {
                    holder.statusText.setText(errorMsg);
                } else {
                    holder.statusText.setText(mContext.getResources().getString(R.string.collaboration_device_connecting));
                }
                break;
            case CONNECT_FAILED:
            case INTERRUPT_FAILED:
                holder.statusText.setVisibility(View.VISIBLE);
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.loopAnimation.cancelAnimation();
                holder.loopAnimation.setVisibility(View.INVISIBLE);
                holder.statusText.setTextColor(mContext.getResources().getColor(R.color.emui_color_text_secondary));
                holder.statusText.setText(info.getErrorMsg());
                break;
            default:
                holder.statusText.setVisibility(View.GONE);
                // Clearing the text makes the publishing step below skip idle rows.
                holder.statusText.setText("");
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.loopAnimation.cancelAnimation();
                holder.loopAnimation.setVisibility(View.INVISIBLE);
                break;
        }
        // Whatever text the chosen branch left is passed to MultiBusinessUtils as the
        // switch-ability state. Empty text is not passed on, so idle rows leave the earlier state
        // as it was.
        String status = holder.statusText.getText().toString();
        if (!StringUtils.isEmpty(status)) {
            MultiBusinessUtils.getInstance().setSwitchAbilityState(status);
        }
    }

    private void setHolderView(BusinessDeviceViewHolder holder, DeviceBusinessInfo item) {
        // Chooses the label template by ability string, each template formatted with the device
        // name. CATEGORY_DEFAULT gets the multi-screen text. CATEGORY_SINGLE_HW_TETHERING gets the
        // tethering text on a phone and the super-terminal text otherwise. Every other ability
        // gets the use-camera text.
        if (item.getAbility().equals("CATEGORY_DEFAULT")) {
            String multiScreenExtension = String.format(mContext.getResources()
                .getString(R.string.device_business_multi_screen_collaboration),
                item.getName());
            holder.nameText.setText(multiScreenExtension);
        } else if (item.getAbility().equals("CATEGORY_SINGLE_HW_TETHERING")) {
            String useOthersPhone = UiUtil.isPhone()
                ? String.format(mContext.getString(R.string.device_business_tethering), item.getName())
                : String.format(mContext.getString(R.string.super_terminal_tips_capability), item.getName());
            holder.nameText.setText(useOthersPhone);
        } else {
            String useOthersCamera = String
                .format(mContext.getResources().getString(R.string.device_business_use_others_camera),
                    item.getName());
            holder.nameText.setText(useOthersCamera);
        }
    }

    /**
     * Loads the pairing loop animation and tints it with a theme colour. The same attribute id is
     * used both for the colour passed to the loader and for the fill colour set afterwards.
     */
    private void setLottieAnimator(LottieAnimationView loopAnimation) {
        UiUtil.setLottieAnimationViewJsonFileAutoPlay(loopAnimation, "Pairing_loop_48dp.json",
            String.valueOf(UiUtil.getThemeColor(mContext, 33620227)));
        // repeat forever
        loopAnimation.setRepeatCount(-1);
        UiUtil.fillAnimationColorByAttrId(AppContextUtil.getContext(), loopAnimation, 33620227);
    }

    /**
     * Tints the icon with the secondary colour and picks the night or normal row background from
     * the current night-mode setting.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setNightModel(ImageView icon, LinearLayout itemLayout) {
        icon.setColorFilter(mContext.getColor(R.color.emui_color_secondary));
        if (UiUtil.isNightMode(mContext)) {
            itemLayout.setBackgroundDrawable(mContext.getDrawable(R.drawable.business_item_night_background));
        } else {
            itemLayout.setBackgroundDrawable(mContext.getDrawable(R.drawable.business_item_normal_background));
        }
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not repeat findViewById.
     */
    static class BusinessDeviceViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout itemLayout;
        private final ImageView icon;
        private final TextView nameText;
        private final TextView statusText;
        private final HwRadioButton radioButton;
        private final LottieAnimationView loopAnimation;
        /**
         * Creates the view holder.
         *
         * @param itemView view.
         */
        public BusinessDeviceViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.device_business_item);
            icon = itemView.findViewById(R.id.device_business_item_icon);
            nameText = itemView.findViewById(R.id.device_item_name);
            statusText = itemView.findViewById(R.id.business_device_status);
            radioButton = itemView.findViewById(R.id.business_device_item_radio);
            loopAnimation = itemView.findViewById(R.id.business_device_loop);
        }
    }

    /**
     * item click listener.
     */
    public interface OnItemClickListener {
        /**
         * item click callback.
         *
         * @param info clicked item.
         * @param position item position.
         */
        void itemClick(DeviceBusinessInfo info, int position);
    }
}
