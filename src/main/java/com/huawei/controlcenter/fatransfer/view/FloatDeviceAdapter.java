/*
 * Backs a RecyclerView with two device sections, a trusted list and a second list, each headed by
 * a title row that exists only while its list is non-empty. Positions come from the two list
 * sizes: the first title at 0, trusted rows at 1..n, then the second title and its rows.
 * getItemViewType, getDeviceItem, the title-position getters and the update methods all share that
 * arithmetic. Binding turns each item's ContinuityState into a checkbox, a Lottie animation or a
 * status text, and row and checkbox touches pass through onDeviceClicked to the registered
 * OnDeviceClickListener. Bound device holders are recorded by item hash so getListHeight can sum
 * real row heights, with an offscreen measuring holder as the fallback.
 */
package com.huawei.controlcenter.fatransfer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.view.FloatDeviceTipsWindow;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerProxy;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.settings.utils.SettingDeviceIconUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.uikit.phone.hwprogressbar.widget.HwProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 流转列表的适配器
 *
 */
public class FloatDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Threshold used by getListHeight: when only one section has rows and it holds fewer than this
     * many items, or both sections are empty, a fixed minimum height is returned instead of a
     * summed one.
     */
    private static final int ITEM_COUNT_TWO = 2;

    /**
     * Extra spacing in dp added by getListHeight; the fixed-height path adds it alone, the summed
     * path adds it together with MARGIN_EIGHT.
     */
    private static final float ITEM_MARGIN = 12.0F;

    /**
     * Minimum list height in dp, converted to pixels once into mMinHeight by the constructor.
     */
    private static final int MIN_HEIGHT = 168;

    private static final int MARGIN_EIGHT = 8;

    /**
     * Returned by the title-height getters when no title holder has been bound; isLayoutReady
     * treats any non-positive height as not yet measured.
     */
    private static final int VIEW_HEIGHT_NOT_READY = -1;

    private static final int INIT_SIZE = 10;

    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder; all four
     * differ from the base adapter's default type 0, which onCreateViewHolder does not handle.
     */
    private static final int TRUST_TITLE = 241;

    private static final int TRUST_LIST = 242;

    private static final int NOT_TRUST_TITLE = 243;

    private static final int NOT_TRUST_LIST = 244;

    private static final String TAG = "FloatDeviceAdapter";

    /**
     * Returned by the position getters when the requested row does not exist; callers compare
     * against it before notifying a row change.
     */
    private static final int NONE_POSITION = -1;

    /**
     * Lottie asset played while connecting or preparing; resumeConnectionAnimation picks between
     * the two disconnect assets by dark mode.
     */
    private static final String PAIRING = "Pairing_loop_48dp.json";

    private static final String DISCONNECTED = "Disconnected_loop_48dp.json";

    private static final String DISCONNECTED_WHITE = "Disconnected_loop_white.json";

    private static final int ITEM_HEIGHT = 56;

    private static final int ITEM_TITLE_HEIGHT = 48;

    private static final float ITEM_CONTAINER_PADDING = 8;

    /**
     * Drive the progress bar on the two title rows; each setter rebinds only its matching title
     * row.
     */
    private boolean isTrustSearching = false;

    private boolean isNoneTrustSearching = false;

    /**
     * Stays null if the constructor received a null context, and then the other fields the
     * constructor sets also keep their defaults.
     */
    private Context mContext;

    /**
     * Color resource ids, not resolved colors; each use turns them into colors with
     * mContext.getColor.
     */
    private int mNormalColor = R.color.emui_color_text_secondary;

    private int mErrorColor = R.color.error_color;

    /**
     * Last title holders bound by setTrustTitle and setNotTrustTitle; their content heights feed
     * getListHeight and isLayoutReady, and clearData resets them to null.
     */
    private TitleMyDeviceViewHolder mTrustViewHolder;

    private TitleMoreDeviceViewHolder mMoreViewHolder;

    /**
     * Receives every device click that survives onDeviceClicked's filtering, plus the synthetic
     * clicks sent by stopAllContinueDevices.
     */
    private OnDeviceClickListener mOnDeviceClickListener;

    /**
     * Notified just before notifyDataSetChanged whenever a list is replaced, cleared, or gains or
     * loses an item; the per-item state and id updates do not call it.
     */
    private OnDataSetChangedListener mOnDataSetChangedLister;

    /**
     * Trusted devices, shown at positions 1 to size. setTrustData replaces this reference with the
     * caller's list, so later adds, removes and clearData edit that same list object.
     */
    private List<DeviceItem> mMyDeviceLists = new ArrayList<>(INIT_SIZE);

    /**
     * Second-section devices, shown after the trusted section and their own title;
     * setNoneTrustData replaces this reference in the same way.
     */
    private List<DeviceItem> mMoreDeviceLists = new ArrayList<>(INIT_SIZE);

    // 保存device view
    private Map<String, DeviceViewHolder> mDeviceListContainer = new HashMap<>();

    /**
     * Status text for failed connections, read from resources once and reused on every bind.
     */
    private String mHopFailed;

    /**
     * Minimum list height in pixels, used by getListHeight for small lists.
     */
    private int mMinHeight;

    /**
     * Minimum device-row height in pixels from the 56dp card dimension; calculateItemHeight uses
     * it as fallback and floor.
     */
    private int mMinItemHeight;

    // 用于计算item高度的ViewHolder
    private DeviceViewHolder mCalculateDeviceViewHolder;

    /**
     * Parent of the first device row created; its width becomes the exact width spec when the
     * offscreen holder is measured.
     */
    private ViewGroup mCalculateParent;

    /**
     * Starts in multi-choice mode; setDeviceMultiChoice rebinds all rows so the checkbox drawables
     * switch.
     */
    private boolean isMultiChoice = true;

    /**
     * 构造方法
     *
     * @param context 当前应用的上下文
     */
    public FloatDeviceAdapter(Context context) {
        // A null context makes the constructor return before any field is set, so mContext stays
        // null and stable ids are not enabled.
        if (context == null) {
            HwLog.warn(TAG, "FloatDeviceAdapter param context is null");
            return;
        }
        mContext = context;
        mHopFailed = context.getString(R.string.device_list_status_hop_failed);
        mMinHeight = ScreenUtil.convertDipToPx(mContext, MIN_HEIGHT);
        // The stable ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
        mMinItemHeight = (int) mContext.getResources().getDimension(R.dimen.card_item_height_56);
    }

    /**
     * Returns the adapter's own list reference, so callers see and can change the shown data
     * directly.
     */
    public List<DeviceItem> getMoreDeviceLists() {
        return mMoreDeviceLists;
    }

    public List<DeviceItem> getMyDeviceLists() {
        return mMyDeviceLists;
    }

    /**
     * 是否有设备处于连接中状态
     *
     * @return true 如果有一个设备处于连接中状态
     */
    private boolean hasConnectingDevice() {
        // Scans both sections for any item in CONNECTING; onDeviceClicked uses the result in
        // single-choice mode to block clicks while a connection is in progress. Items in PREPARING
        // do not count.
        List<DeviceItem> myDeviceLists = getMyDeviceLists();
        if (myDeviceLists != null && myDeviceLists.size() > 0) {
            for (DeviceItem deviceItem : myDeviceLists) {
                if (deviceItem != null && deviceItem.getConnectState() == ContinuityState.CONNECTING) {
                    return true;
                }
            }
        }
        List<DeviceItem> moreDeviceLists = getMoreDeviceLists();
        if (moreDeviceLists != null && moreDeviceLists.size() > 0) {
            for (DeviceItem deviceItem : moreDeviceLists) {
                if (deviceItem != null && deviceItem.getConnectState() == ContinuityState.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMultiChoice() {
        return isMultiChoice;
    }

    /**
     * Stores the flag and rebinds only the second section's title row, if one exists, so its
     * progress bar shows or hides.
     */
    public void setNotTrustSearching(boolean isNoneTrustSearching) {
        this.isNoneTrustSearching = isNoneTrustSearching;
        if (getNotTrustedDeviceTitlePosition() != NONE_POSITION) {
            notifyItemChanged(getNotTrustedDeviceTitlePosition());
        }
    }

    /**
     * Stores the flag and rebinds the trusted title at position 0 when the trusted section is
     * non-empty.
     */
    public void setTrustSearching(boolean isTrustSearching) {
        this.isTrustSearching = isTrustSearching;
        if (getTrustedDeviceTitlePosition() != NONE_POSITION) {
            notifyItemChanged(getTrustedDeviceTitlePosition());
        }
    }

    /**
     * 左边的勾选图标
     *
     * @param data 当前点击项的数据对象
     * @param v 当前view的对象
     * @param event 当前事件的对象
     * @return 事件的消费标识
     */
    private boolean onCheckboxTouched(DeviceItem data, View v, MotionEvent event) {
        // Only ACTION_UP triggers the click, but every action is consumed by returning true, so
        // the CheckBox's own touch handling does not run and it does not toggle itself; its
        // checked state comes from showCheckbox during binding.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            HwLog.info(TAG, "checkbox click");
            onDeviceClicked(data);
        }
        return true;
    }

    /**
     * Row click path; the touch listener installed next to it returns false, so this click still
     * fires after focus is requested.
     */
    private void onItemClicked(DeviceItem data, View v) {
        HwLog.info(TAG, "itemView click");
        onDeviceClicked(data);
    }

    /**
     * Theme colors are applied first and the data-specific binding second, because setDeviceView
     * then replaces the placeholder icon and status color that setColor sets; reversing the order
     * would wipe the state colors.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            HwLog.error(TAG, "onBindViewHolder--->holder is null");
            return;
        }
        if (holder instanceof RefreshColor) {
            ((RefreshColor) holder).setColor();
        }
        if (holder instanceof DeviceViewHolder) {
            // Title positions yield an empty Optional, so a DeviceViewHolder at a title position
            // is logged and left unbound.
            Optional<DeviceItem> dataOptional = getDeviceItem(position);
            if (!dataOptional.isPresent()) {
                HwLog.error(TAG, "item bean is null , position : " + position);
                return;
            }
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            // The item's hash, which depends only on deviceId, is stored both as the view tag and
            // as the map key; calculateItemHeight matches on the tag, so a recycled holder still
            // listed under an earlier item's key is not taken for that item.
            deviceViewHolder.itemView.setTag(dataOptional.get().hashCode());
            if (mDeviceListContainer != null) {
                mDeviceListContainer.put(String.valueOf(dataOptional.get().hashCode()), deviceViewHolder);
            }
            setDeviceView(deviceViewHolder, dataOptional.get());
        } else if (holder instanceof TitleMyDeviceViewHolder) {
            setTrustTitle((TitleMyDeviceViewHolder) holder);
        } else if (holder instanceof TitleMoreDeviceViewHolder) {
            setNotTrustTitle((TitleMoreDeviceViewHolder) holder);
        } else {
            HwLog.error(TAG, "no holder matched " + holder);
        }
    }

    /**
     * Maps an adapter position to a list element. With 3 trusted and 2 other items, positions 1-3
     * give trusted indices 0-2, position 4 is the second title (empty), and positions 5-6 give
     * indices 0-1 via position - 2 - trustSize. With one section the index is position - 1, and
     * position 0 is a title in every layout.
     */
    private Optional<DeviceItem> getDeviceItem(int position) {
        int trustSize = getTrustSize();
        int notTrustSize = getNotTrustSize();
        if (position < 1) {
            return Optional.empty();
        }
        if (trustSize > 0 && notTrustSize > 0) {
            if (position <= trustSize) {
                return getListItem(mMyDeviceLists, position - 1);
            } else if (position >= trustSize + 2) {
                return getListItem(mMoreDeviceLists, position - 2 - trustSize);
            }
            return Optional.empty();
        } else if (trustSize > 0) {
            return getListItem(mMyDeviceLists, position - 1);
        } else if (notTrustSize > 0) {
            return getListItem(mMoreDeviceLists, position - 1);
        }
        return Optional.empty();
    }

    /**
     * Bounds-checked lookup; an out-of-range index or a null element gives an empty Optional
     * instead of throwing.
     */
    private Optional<DeviceItem> getListItem(List<? extends DeviceItem> baseList, int position) {
        if (baseList == null || baseList.size() <= position || position < 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(baseList.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both title types inflate the same layout and differ only in how they are bound.
        switch (viewType) {
            case TRUST_TITLE:
                View headerTrustView =
                        LayoutInflater.from(mContext).inflate(R.layout.layout_recycle_device_list_title_item, parent, false);
                return new TitleMyDeviceViewHolder(headerTrustView);
            case NOT_TRUST_TITLE:
                View headerNotTrustView =
                        LayoutInflater.from(mContext).inflate(R.layout.layout_recycle_device_list_title_item, parent, false);
                return new TitleMoreDeviceViewHolder(headerNotTrustView);
            case TRUST_LIST:
            case NOT_TRUST_LIST:
                View deviceView = LayoutInflater.from(mContext).inflate(R.layout.layout_recycle_device_item, parent, false);
                // A separate device view is inflated and wrapped in a holder kept for
                // calculateItemHeight. It is dropped only by clearData.
                if (mCalculateDeviceViewHolder == null) {
                    mCalculateDeviceViewHolder = new DeviceViewHolder(LayoutInflater.from(mContext)
                            .inflate(R.layout.layout_recycle_device_item, parent, false));
                    mCalculateParent = parent;
                }
                return new DeviceViewHolder(deviceView);
            // Any other view type, including the base default 0, produces no holder.
            default:
                break;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Each non-empty section adds one title row to its item count; e.g. 3 trusted and 2 others
        // give 4 + 3 = 7 rows, and two empty lists give 0.
        int trustSize = getTrustSize();
        if (trustSize > 0) {
            trustSize++;
        }
        int notTrustSize = getNotTrustSize();
        if (notTrustSize > 0) {
            notTrustSize++;
        }
        return trustSize + notTrustSize;
    }

    /**
     * The position itself is the id, so an id follows the slot rather than the device.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Same layout arithmetic as getDeviceItem: with both sections, 0 is the trusted title,
        // 1..trustSize are trusted rows, trustSize + 1 is the second title and every later
        // position is a second-section row. Positions past a lone section's rows fall back to the
        // base type.
        int trustSize = getTrustSize();
        int notTrustSize = getNotTrustSize();
        if (trustSize > 0 && notTrustSize > 0) {
            if (position == 0) {
                return TRUST_TITLE;
            } else if (position <= trustSize) {
                return TRUST_LIST;
            } else if (position == (trustSize + 1)) {
                return NOT_TRUST_TITLE;
            } else {
                return NOT_TRUST_LIST;
            }
        } else if (trustSize > 0) {
            if (position == 0) {
                return TRUST_TITLE;
            } else if (position <= trustSize) {
                return TRUST_LIST;
            } else {
                return super.getItemViewType(position);
            }
        } else if (notTrustSize > 0) {
            if (position == 0) {
                return NOT_TRUST_TITLE;
            } else if (position <= notTrustSize) {
                return NOT_TRUST_LIST;
            } else {
                return super.getItemViewType(position);
            }
        } else {
            return super.getItemViewType(position);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTrustOnDeviceClickListener(DeviceViewHolder viewHolder, DeviceItem dataItem) {
        // Listeners are replaced on every bind, so each lambda captures the item currently bound
        // to this holder.
        viewHolder.mCheckBox.setOnTouchListener((v, event) -> {
            return onCheckboxTouched(dataItem, v, event);
        });
        viewHolder.itemView.setOnTouchListener((v, event) -> {
            // Gives the row focus on the first touch and returns false, so normal touch handling
            // and the click listener below still run.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !v.hasFocus()) {
                // when has not focus, then request it
                v.requestFocus();
            }
            return false;
        });
        viewHolder.itemView.setOnClickListener(v -> {
            onItemClicked(dataItem, v);
        });
    }

    private void setTrustTitle(TitleMyDeviceViewHolder viewHolder) {
        if (viewHolder == null) {
            HwLog.error(TAG, "setTrustTitle error holder is null");
            return;
        }
        // Keeps this holder so getTrustViewHolderHeight can read its laid-out height.
        mTrustViewHolder = viewHolder;
        viewHolder.mTitleName.setText(R.string.device_list_hop_to_my_devices);
        UiUtil.adjustTextSize(viewHolder.mTitleName, R.dimen.emui_text_size_body2, 1.45F);
        viewHolder.mTipIcon.setOnClickListener(view -> {
            showTrustTips(view);
        });
        // INVISIBLE rather than GONE keeps the progress bar's space, so the title text does not
        // shift when searching starts or stops.
        if (isTrustSearching) {
            viewHolder.hwProgressBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hwProgressBar.setVisibility(View.INVISIBLE);
        }
        updateTitleLayout(viewHolder.mMainContent);
        // The trusted title takes the layout_margin_18 dimension as top padding and
        // layout_padding_8 as bottom padding; the second title uses the larger layout_margin_26
        // top when trusted rows sit above it.
        int padding = (int) mContext.getResources().getDimension(R.dimen.layout_padding_8);
        viewHolder.mMainContent.setPadding(viewHolder.mMainContent.getPaddingStart(),
                (int) mContext.getResources().getDimension(R.dimen.layout_margin_18),
                viewHolder.mMainContent.getPaddingEnd(), padding);
        setTitleItemClickListener(viewHolder.mMainContent);
    }

    /**
     * Clears the background and restores full opacity so a recycled title view shows no leftover
     * background or fade.
     */
    private void updateTitleLayout(View mainContent) {
        if (mainContent == null) {
            return;
        }
        mainContent.setBackground(null);
        mainContent.setAlpha(1F);
    }

    private void setNotTrustTitle(TitleMoreDeviceViewHolder viewHolder) {
        if (viewHolder == null) {
            HwLog.error(TAG, "setNotTrustTitle error holder is null");
            return;
        }
        // Keeps this holder so getMoreViewHolderHeight can read its laid-out height.
        mMoreViewHolder = viewHolder;
        viewHolder.mTitleName.setText(R.string.device_list_hop_to_more_devices);
        UiUtil.adjustTextSize(viewHolder.mTitleName, R.dimen.emui_text_size_body2, 1.45F);
        viewHolder.mTipIcon.setOnClickListener(view -> {
            showNotTrustTips(view);
        });
        if (isNoneTrustSearching) {
            viewHolder.hwProgressBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hwProgressBar.setVisibility(View.INVISIBLE);
        }
        updateTitleLayout(viewHolder.mMainContent);
        int padding = (int) mContext.getResources().getDimension(R.dimen.layout_padding_8);
        int topPadding = (int) mContext.getResources().getDimension(R.dimen.layout_margin_26);
        if (getTrustSize() == 0) {// 我的设备为0时其他设备标题要压上去
            topPadding = (int) mContext.getResources().getDimension(R.dimen.layout_margin_18);
        }
        viewHolder.mMainContent.setPadding(viewHolder.mMainContent.getPaddingStart(), topPadding,
                viewHolder.mMainContent.getPaddingEnd(), padding);
        setTitleItemClickListener(viewHolder.mMainContent);
    }

    /**
     * Both tip windows anchor on the tapped info icon; a touch on the title content or a device
     * click while one is showing dismisses it.
     */
    private void showNotTrustTips(View view) {
        FloatDeviceTipsWindow.showTips(view, mContext.getString(R.string.toast_more_device_describe_no_harmony), false);
    }

    private void showTrustTips(View view) {
        FloatDeviceTipsWindow.showTips(view, mContext.getString(R.string.toast_my_device_describe_no_harmony), false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTitleItemClickListener(View mainContent) {
        if (mainContent == null) {
            return;
        }
        mainContent.setOnTouchListener((view, motionEvent) -> {
            // 点击标题部分时隐藏提示弹窗，不消费事件
            if (FloatDeviceTipsWindow.isShowing()) {
                FloatDeviceTipsWindow.dismiss();
            }
            return false;
        });
    }

    private void setDeviceView(DeviceViewHolder viewHolder, DeviceItem itemBean) {
        if (viewHolder == null || itemBean == null) {
            HwLog.error(TAG, "setDeviceView error item bean or holder is null");
            return;
        }
        // Order matters: the content description is set last because
        // adjustDeviceStateOfAccessibility reads the checkbox state that setItemConnectState has
        // just applied.
        setItemAccessibility(viewHolder);
        viewHolder.mDeviceName.setText(itemBean.getDeviceName());
        setItemDeviceIcon(viewHolder, itemBean);
        setItemConnectState(viewHolder, itemBean);
        setTrustOnDeviceClickListener(viewHolder, itemBean);

        if (viewHolder.mMainContent != null) {
            // Clears any background left on a recycled row.
            viewHolder.mMainContent.setBackground(null);
        }
        adjustDeviceStateOfAccessibility(viewHolder, itemBean);
    }

    /**
     * For example, a CONTINUING or INTERRUPT_FAILED item gets a visible checked box, so its name
     * is read as the name, a comma and the hopped-status string; every other state reads the name
     * alone.
     */
    private void adjustDeviceStateOfAccessibility(DeviceViewHolder viewHolder, DeviceItem itemBean) {
        if (viewHolder != null && itemBean != null) {
            // 已勾选时，无障碍描述追加已流转状态
            if (viewHolder.mCheckBox.isChecked() && viewHolder.mCheckBox.getVisibility() == View.VISIBLE) {
                StringBuffer buffer =
                        new StringBuffer().append(viewHolder.mDeviceName.getText()).append(",").append(
                                mContext.getResources().getString(R.string.device_list_status_hopped));
                viewHolder.mDeviceName.setContentDescription(buffer.toString());
            } else {
                // 未勾选时只读出设备名称
                viewHolder.mDeviceName.setContentDescription(viewHolder.mDeviceName.getText());
            }
        }
    }

    private void setItemAccessibility(DeviceViewHolder viewHolder) {
        // With accessibility on, the checkbox is made non-interactive so the row is the only
        // clickable, focusable target; otherwise the box takes touches and forwards them through
        // onCheckboxTouched.
        if (mContext == null) {
            return;
        }
        if (UiUtil.isAccessibilityEnabled(mContext)) {
            viewHolder.mCheckBox.setEnabled(false);
            viewHolder.mCheckBox.setClickable(false);
            viewHolder.mCheckBox.setFocusable(false);
        } else {
            viewHolder.mCheckBox.setEnabled(true);
            viewHolder.mCheckBox.setClickable(true);
            viewHolder.mCheckBox.setFocusable(true);
        }
    }

    private void setItemConnectState(DeviceViewHolder viewHolder, DeviceItem itemBean) {
        // Each state is handled here or in setItemConnectStateOfPeer, never both: CONTINUING shows
        // a checked box with no status line; CONNECTING and PREPARING play the pairing animation
        // with the box hidden; INTERRUPTING plays the disconnect animation; INTERRUPTED and
        // DEFAULT show an unchecked box; failures show red text. A state matched by neither switch
        // leaves the row's state views as an earlier bind left them.
        switch (itemBean.getConnectState()) {
            case CONTINUING:
                pauseAnimation(viewHolder, true);
                break;
            case CONNECTING:
            case PREPARING:
                showAnimation(viewHolder, R.string.device_list_status_hopping, mNormalColor, true);
                break;
            case INTERRUPTING:
                showAnimation(viewHolder, R.string.device_list_status_disconnecting, mNormalColor, false);
                break;
            case INTERRUPTED:
                pauseAnimation(viewHolder, false);
                break;
            case DEFAULT:
                pauseAnimation(viewHolder, false);
                break;
            case CONNECT_FAILED:
            case ERROR:
                setNormalText(viewHolder, mHopFailed, mContext.getColor(mErrorColor));
                break;
            // This message names the local device, whereas the peer cases name the item's own
            // device.
            case LOWER_VERSION:
            case LOWER_VERSION_BUT_SUPPORT:
                setNormalText(viewHolder,
                        mContext.getString(R.string.device_list_status_app_too_early,
                                DeviceManagerProxy.getInstance().getLocalDeviceName()), mContext.getColor(mNormalColor));
                break;
            case INTERRUPT_FAILED:
                processInterruptFailed(viewHolder);
                break;
            default:
                break;
        }
        setItemConnectStateOfPeer(viewHolder, itemBean);
    }

    /**
     * Unlike other failures, the box stays checked beside the red text, so the item still looks
     * continuing and stopAllContinueDevices still targets it.
     */
    private void processInterruptFailed(DeviceViewHolder viewHolder) {
        pauseConnectionAnimation(viewHolder);
        showCheckbox(viewHolder, true);
        viewHolder.mDeviceStatus.setText(R.string.device_list_disconnect_failed);
        viewHolder.mDeviceStatus.setTextColor(mContext.getColor(mErrorColor));
        viewHolder.mDeviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Peer-side problems, each shown as secondary-color text with an unchecked box and the item's
     * own device name inserted into the message.
     */
    private void setItemConnectStateOfPeer(DeviceViewHolder viewHolder, DeviceItem itemBean) {
        switch (itemBean.getConnectState()) {
            case PEER_NOT_INSTALLED_BUT_SUPPORT:
            case PEER_NOT_INSTALLED:
                setNormalText(viewHolder, mContext.getString(R.string.device_list_status_app_not_installed,
                        itemBean.deviceName), mContext.getColor(mNormalColor));
                break;
            case PEER_LOWER_VERSION_BUT_SUPPORT:
            case PEER_LOWER_VERSION:
                setNormalText(viewHolder,
                        mContext.getString(R.string.device_list_status_app_too_early, itemBean.deviceName),
                        mContext.getColor(mNormalColor));
                break;
            case PEER_SDK_LOWER_VERSION:
            case PEER_SYSTEM_LOWER_VERSION:
                setNormalText(viewHolder,
                        mContext.getString(R.string.device_list_status_system_too_early, itemBean.deviceName),
                        mContext.getColor(mNormalColor));
                break;
            default:
                break;
        }
    }

    private void setItemDeviceIcon(DeviceViewHolder viewHolder, DeviceItem itemBean) {
        // Uses the application context from AppContextUtil rather than mContext; if that is null,
        // the placeholder icon from setColor stays. The icon is picked by device type and tinted
        // with the theme's colorSecondary.
        Context context = AppContextUtil.getContext();
        if (context == null) {
            HwLog.error(TAG, "AppContextUtil.getContext is null.");
            return;
        }
        int iconRes = SettingDeviceIconUtil.getDeviceIconRes(context, itemBean.getDeviceType(), null, null);
        viewHolder.mDeviceIcon.setImageResource(iconRes);
        int color = UiUtil.getThemeColor(context, android.R.attr.colorSecondary);
        viewHolder.mDeviceIcon.setColorFilter(color);
    }

    /**
     * Takes an already resolved color int, unlike showAnimation, which takes a color resource id.
     */
    private void setNormalText(DeviceViewHolder viewHolder, String text, int color) {
        pauseConnectionAnimation(viewHolder);
        showCheckbox(viewHolder, false);
        viewHolder.mDeviceStatus.setText(text);
        viewHolder.mDeviceStatus.setTextColor(color);
        viewHolder.mDeviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * The checkbox becomes INVISIBLE, keeping its space so the row layout does not jump between
     * states; the color argument is resolved here from a resource id.
     */
    private void showAnimation(DeviceViewHolder viewHolder, int statusTipsId, int color, boolean isConnecting) {
        resumeConnectionAnimation(viewHolder, isConnecting);
        viewHolder.mCheckBox.setVisibility(View.INVISIBLE);
        viewHolder.mDeviceStatus.setText(statusTipsId);
        viewHolder.mDeviceStatus.setVisibility(View.VISIBLE);
        viewHolder.mDeviceStatus.setTextColor(mContext.getColor(color));
    }

    /**
     * The status view goes GONE with its text cleared, collapsing the row to the name line.
     */
    private void pauseAnimation(DeviceViewHolder viewHolder, boolean isChecked) {
        pauseConnectionAnimation(viewHolder);

        showCheckbox(viewHolder, isChecked);
        viewHolder.mDeviceStatus.setText("");
        viewHolder.mDeviceStatus.setTextColor(mContext.getColor(mNormalColor));
        viewHolder.mDeviceStatus.setVisibility(View.GONE);
    }

    private void showCheckbox(DeviceViewHolder viewHolder, boolean isChecked) {
        // The drawable is picked from the current mode on each bind, so existing rows only switch
        // after setDeviceMultiChoice's full rebind.
        if (isMultiChoice) {
            viewHolder.mCheckBox.setBackgroundResource(R.drawable.ic_check_multi);
        } else {
            viewHolder.mCheckBox.setBackgroundResource(R.drawable.ic_check_single_devicelist);
        }
        viewHolder.mCheckBox.setChecked(isChecked);
        viewHolder.mCheckBox.setVisibility(View.VISIBLE);
    }

    private void resumeConnectionAnimation(DeviceViewHolder viewHolder, boolean isConnecting) {
        // Does nothing for a row whose layout has no animation view.
        if (viewHolder.mConnectingAnimation == null) {
            return;
        }
        String assetsName;
        // The theme color is resolved once and handed to the Lottie helper as a decimal string;
        // the same attribute id is then applied again through fillAnimationColorByAttrId.
        String referColorResId = String.valueOf(UiUtil.getThemeColor(mContext, 33620227));
        viewHolder.mConnectingAnimation.setVisibility(View.VISIBLE);
        // Connecting uses the pairing asset; disconnecting uses a disconnect asset chosen by dark
        // mode.
        if (isConnecting) {
            assetsName = PAIRING;
            UiUtil.setLottieAnimationViewJsonFileAutoPlay(viewHolder.mConnectingAnimation, assetsName, referColorResId);
        } else {
            if (UiUtil.isDarkModeEnabled()) {
                assetsName = DISCONNECTED_WHITE;
            } else {
                assetsName = DISCONNECTED;
            }
            UiUtil.setLottieAnimationViewJsonFileAutoPlay(viewHolder.mConnectingAnimation, assetsName, referColorResId);
        }
        UiUtil.fillAnimationColorByAttrId(mContext, viewHolder.mConnectingAnimation, 33620227);
    }

    /**
     * Hides and pauses the animation and drops its listeners, so a recycled row carries no running
     * animation or callbacks into its next state.
     */
    private void pauseConnectionAnimation(DeviceViewHolder viewHolder) {
        if (viewHolder.mConnectingAnimation == null) {
            return;
        }
        viewHolder.mConnectingAnimation.setVisibility(View.INVISIBLE);
        viewHolder.mConnectingAnimation.pauseAnimation();
        viewHolder.mConnectingAnimation.removeAllAnimatorListeners();
    }

    /**
     * A null list counts as empty, which keeps all the position arithmetic valid.
     */
    private int getTrustSize() {
        return mMyDeviceLists == null ? 0 : mMyDeviceLists.size();
    }

    private int getNotTrustSize() {
        return mMoreDeviceLists == null ? 0 : mMoreDeviceLists.size();
    }

    /**
     * Get the position of the not trusted device title in the list
     *
     * @return the position of the not trusted device title, or -1 if there is none
     */
    public int getNotTrustedDeviceTitlePosition() {
        // Examples: 3 trusted rows put the second title at 4; no trusted rows but some others put
        // it at 0; both empty give NONE_POSITION.
        int trustSize = getTrustSize();
        if (trustSize > 0) {
            return trustSize + 1;
        }
        return getNotTrustSize() > 0 ? 0 : NONE_POSITION;
    }

    /**
     * Get the first Title position of the trust position
     *
     * @return the first Title position of the trust position
     */
    public int getTrustedDeviceTitlePosition() {
        return getTrustSize() > 0 ? 0 : NONE_POSITION;
    }

    /**
     * Get the position of the last trusted device
     *
     * @return the position of the last trusted device, or -1 if there is none
     */
    public int getMyDeviceLastPosition() {
        // Because the trusted title sits at 0, the last trusted row's position equals the list
        // size; e.g. 3 items end at position 3.
        int trustSize = getTrustSize();
        if (trustSize > 0) {
            return trustSize;
        }
        return NONE_POSITION;
    }

    /**
     * Set trust equipment
     *
     * @param deviceLists trust equipment
     */
    public void setTrustData(List<DeviceItem> deviceLists) {
        // A null argument is ignored and the current list stays; otherwise the caller's list
        // object itself is kept.
        if (deviceLists == null) {
            HwLog.warn(TAG, "setData trust list is null");
            return;
        }
        mMyDeviceLists = deviceLists;
        if (mOnDataSetChangedLister != null) {
            mOnDataSetChangedLister.onDataChanged();
        }
        // A full rebind is needed because every position after the trusted section shifts with its
        // size.
        notifyDataSetChanged();
    }

    /**
     * Set do not trust equipment
     *
     * @param deviceLists do not trust the equipment list
     */
    public void setNoneTrustData(List<DeviceItem> deviceLists) {
        if (deviceLists == null) {
            HwLog.warn(TAG, "setData not trust list is null");
            return;
        }
        mMoreDeviceLists = deviceLists;
        HwLog.info(TAG, "mNotTrustDeviceLists-->" + mMoreDeviceLists.toString());
        if (mOnDataSetChangedLister != null) {
            HwLog.info(TAG, "setNoneTrustData");
            mOnDataSetChangedLister.onDataChanged();
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        // Drops the title and measuring holders and empties both lists in place, which also
        // empties any list a caller passed to setTrustData or setNoneTrustData. The bound-holder
        // map is left as is; clear() empties it.
        mMoreViewHolder = null;
        mTrustViewHolder = null;
        mCalculateDeviceViewHolder = null;
        mCalculateParent = null;
        if (mMyDeviceLists != null) {
            mMyDeviceLists.clear();
        }
        if (mMoreDeviceLists != null) {
            mMoreDeviceLists.clear();
        }
        if (mOnDataSetChangedLister != null) {
            mOnDataSetChangedLister.onDataChanged();
        }
        notifyDataSetChanged();
    }

    public void clear() {
        // Only forgets the bound-holder map used by calculateItemHeight; list data is untouched
        // and no notify is sent, so later height sums use the measuring holder until rows are
        // rebound.
        if (mDeviceListContainer != null) {
            mDeviceListContainer.clear();
        }
    }

    /**
     * 是否是单选还是多选
     *
     * @param isMutli 是否多选
     */
    public void setDeviceMultiChoice(boolean isMutli) {
        // Triggers a full rebind so every checkbox picks up the new drawable.
        isMultiChoice = isMutli;
        notifyDataSetChanged();
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.mOnDeviceClickListener = listener;
    }

    public void setOnDataSetChangedLister(OnDataSetChangedListener onDataSetChangedLister) {
        mOnDataSetChangedLister = onDataSetChangedLister;
    }

    /**
     * 停止所有处于流转中或断开失败状态的设备
     */
    public void stopAllContinueDevices() {
        // Nothing happens without a click listener. Otherwise each CONTINUING or INTERRUPT_FAILED
        // item is passed to the listener as if clicked, trusted section first.
        if (mOnDeviceClickListener == null) {
            return;
        }
        List<DeviceItem> myDeviceLists = getMyDeviceLists();
        if (myDeviceLists != null && myDeviceLists.size() > 0) {
            for (DeviceItem deviceItem : myDeviceLists) {
                if (deviceItem != null && (deviceItem.getConnectState() == ContinuityState.CONTINUING
                        || deviceItem.getConnectState() == ContinuityState.INTERRUPT_FAILED)) {
                    mOnDeviceClickListener.onClick(deviceItem);
                }
            }
        }
        List<DeviceItem> moreDeviceLists = getMoreDeviceLists();
        if (moreDeviceLists != null && moreDeviceLists.size() > 0) {
            for (DeviceItem deviceItem : moreDeviceLists) {
                if (deviceItem != null && (deviceItem.getConnectState() == ContinuityState.CONTINUING
                        || deviceItem.getConnectState() == ContinuityState.INTERRUPT_FAILED)) {
                    mOnDeviceClickListener.onClick(deviceItem);
                }
            }
        }
    }

    private void onDeviceClicked(DeviceItem data) {
        // A tap while a tip window is open only closes it and is not forwarded.
        if (FloatDeviceTipsWindow.isShowing()) {
            FloatDeviceTipsWindow.dismiss();
            return;
        }
        // 单选时如果有设备正在连接，不响应点击事件
        if (!isMultiChoice && hasConnectingDevice()) {
            HwLog.info(TAG, "ignore click event,because single choice and has a connecting device");
            ToastUtil.showContinueToast(7777);
            return;
        }
        // Example: in single-choice mode, clicking an idle device first sends synthetic clicks for
        // every continuing device, then forwards this click; clicking the continuing device itself
        // forwards only its own click. Multi-choice forwards at once.
        if (!isMultiChoice && data != null && data.getConnectState() != ContinuityState.CONTINUING) {
            HwLog.info(TAG, "single choice,stop all continued device");
            stopAllContinueDevices();
        }
        if (mOnDeviceClickListener != null) {
            mOnDeviceClickListener.onClick(data);
        }
    }

    /**
     * 根据networkId更新信任设备里的设备状态
     */
    public boolean updateMyDeviceStateByNetworkId(String networkId, ContinuityState state) {
        // Updates the first trusted item whose networkId matches, changing that item in place, and
        // refreshes position i + 1 because the trusted title sits at 0. Returns false for an empty
        // list, an empty id or no match, and does not call the data-changed listener.
        HwLog.info(TAG, "updateMyDeviceStateByNetworkId, networkId:", StringUtils.mask(networkId),
                ", state is ", state);
        if (mMyDeviceLists != null && !mMyDeviceLists.isEmpty()) {
            if (TextUtils.isEmpty(networkId)) {
                return false;
            }
            for (int i = 0; i < mMyDeviceLists.size(); ++i) {
                if (networkId.equals(mMyDeviceLists.get(i).getNetworkId())) {
                    DeviceItem item = mMyDeviceLists.get(i);
                    item.setConnectState(state);
                    mMyDeviceLists.set(i, item);
                    notifyItemChanged(i + 1);
                    HwLog.info(TAG, "update my device item state,networkId:", StringUtils.mask(networkId),
                            ",new state is ", state);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据deviceId更新信任设备里的设备状态
     */
    public boolean updateMyDeviceStateByDeviceId(String deviceId, ContinuityState state) {
        // Same as the networkId variant, but matched by deviceId.
        HwLog.info(TAG, "updateMyDeviceStateByDeviceId, deviceId:", StringUtils.mask(deviceId),
                ", state is ", state);
        if (mMyDeviceLists != null && !mMyDeviceLists.isEmpty()) {
            if (TextUtils.isEmpty(deviceId)) {
                return false;
            }
            for (int i = 0; i < mMyDeviceLists.size(); ++i) {
                if (deviceId.equals(mMyDeviceLists.get(i).getDeviceId())) {
                    DeviceItem item = mMyDeviceLists.get(i);
                    item.setConnectState(state);
                    mMyDeviceLists.set(i, item);
                    notifyItemChanged(i + 1);
                    HwLog.info(TAG, "update my device item state,networkId:", StringUtils.mask(deviceId),
                            ",new state is ", state);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches in the second section, whose rows sit after the trusted title, the trusted rows and
     * their own title: with 3 trusted items index 0 is at 3 + 0 + 2 = 5, and with none it is at 0
     * + 1 = 1.
     */
    public boolean updateMoreDeviceStateByNetworkId(String networkId, ContinuityState continuityState) {
        HwLog.info(TAG, "updateMoreDeviceStateByNetworkId, state==", continuityState, ",networkId:", StringUtils.mask(networkId));
        if (mMoreDeviceLists != null && !mMoreDeviceLists.isEmpty()) {
            if (TextUtils.isEmpty(networkId)) {
                return false;
            }
            for (int i = 0; i < mMoreDeviceLists.size(); ++i) {
                if (networkId.equals(mMoreDeviceLists.get(i).getNetworkId())) {
                    DeviceItem item = mMoreDeviceLists.get(i);
                    item.setConnectState(continuityState);
                    mMoreDeviceLists.set(i, item);
                    int trustSize = getTrustSize();
                    if (trustSize > 0) {
                        notifyItemChanged(trustSize + i + 2);
                    } else {
                        notifyItemChanged(i + 1);
                    }
                    HwLog.info(TAG, "update more device item, state-->", continuityState, " networkId:", StringUtils.mask(networkId));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * deviceId variant of updateMoreDeviceStateByNetworkId, with the same position arithmetic.
     */
    public boolean updateMoreDeviceStateByDeviceId(String deviceId, ContinuityState continuityState) {
        HwLog.info(TAG, "updateMoreDeviceStateByDeviceId, state==", continuityState, ",deviceId:", StringUtils.mask(deviceId));
        if (mMoreDeviceLists != null && !mMoreDeviceLists.isEmpty()) {
            if (TextUtils.isEmpty(deviceId)) {
                return false;
            }
            for (int i = 0; i < mMoreDeviceLists.size(); ++i) {
                if (deviceId.equals(mMoreDeviceLists.get(i).getDeviceId())) {
                    DeviceItem item = mMoreDeviceLists.get(i);
                    item.setConnectState(continuityState);
                    mMoreDeviceLists.set(i, item);
                    int trustSize = getTrustSize();
                    if (trustSize > 0) {
                        notifyItemChanged(trustSize + i + 2);
                    } else {
                        notifyItemChanged(i + 1);
                    }
                    HwLog.info(TAG, "update more device item, state-->", continuityState, " networkId:", StringUtils.mask(deviceId));
                    return true;
                }
            }
        }
        return false;
    }

    public int getListHeight() {
        // The sums are built inside lambdas, which need effectively final variables, hence the
        // atomic counters.
        AtomicInteger trustListHeight = new AtomicInteger();
        AtomicInteger noTrustListHeight = new AtomicInteger();
        if (mMyDeviceLists != null && !mMyDeviceLists.isEmpty()) {
            mMyDeviceLists.forEach(deviceItem -> {
                addTrustItemHeight(trustListHeight, deviceItem);
            });
        }
        if (mMoreDeviceLists != null && !mMoreDeviceLists.isEmpty()) {
            mMoreDeviceLists.forEach(deviceItem -> {
                addNotTrustItemHeight(noTrustListHeight, deviceItem);
            });
        }
        // A present section adds its title height plus its rows; an unbound title adds -1 and an
        // unlaid one 0, and isLayoutReady reports whether either title has a height yet.
        int trustSize = getTrustSize();
        int notTrustSize = getNotTrustSize();
        int height = 0;
        if (trustSize > 0) {
            height = getTrustViewHolderHeight() + trustListHeight.get();
        }
        int moreListHeight = 0;
        if (notTrustSize > 0) {
            moreListHeight = getMoreViewHolderHeight() + noTrustListHeight.get();
        }
        // Small lists get a fixed height: both empty, a lone section with one item, or a lone
        // empty trusted section all give mMinHeight plus 12dp. The per-item heights above are
        // still computed, which may bind the measuring holder.
        if ((trustSize < ITEM_COUNT_TWO && notTrustSize == 0) || (trustSize == 0 && notTrustSize < ITEM_COUNT_TWO)) {
            return mMinHeight + ScreenUtil.convertDipToPx(mContext, ITEM_MARGIN);
        }
        // Example: a 60px trusted title with two 56px rows and no second section gives 172px plus
        // 20dp converted to pixels.
        return height + moreListHeight + ScreenUtil.convertDipToPx(mContext, ITEM_MARGIN + MARGIN_EIGHT); // top and bottom
    }

    /**
     * 标题布局是否已测量出高度
     */
    public boolean isLayoutReady() {
        // Height is 0 before layout and -1 with no holder, so true means at least one title has
        // been laid out.
        return getTrustViewHolderHeight() > 0 || getMoreViewHolderHeight() > 0;
    }

    private int getTrustViewHolderHeight() {
        if (mTrustViewHolder != null && mTrustViewHolder.mMainContent != null) {
            return mTrustViewHolder.mMainContent.getHeight();
        }
        return VIEW_HEIGHT_NOT_READY;
    }

    private int getMoreViewHolderHeight() {
        if (mMoreViewHolder != null && mMoreViewHolder.mMainContent != null) {
            return mMoreViewHolder.mMainContent.getHeight();
        }
        return VIEW_HEIGHT_NOT_READY;
    }

    private void addTrustItemHeight(AtomicInteger trustListHeight, DeviceItem deviceItem) {
        trustListHeight.addAndGet(calculateItemHeight(deviceItem));
    }

    private void addNotTrustItemHeight(AtomicInteger noTrustListHeight, DeviceItem deviceItem) {
        noTrustListHeight.addAndGet(calculateItemHeight(deviceItem));
    }

    /**
     * This prefers the measured height of a bound holder whose tag matches the item. If there is
     * none, it binds the name and state into the measuring holder and measures it. If there is no
     * measuring holder, it falls back to the 56dp card height dimension.
     */
    private int calculateItemHeight(DeviceItem deviceItem) {
        // A null item adds 0 to the sum.
        if (mDeviceListContainer == null || deviceItem == null) {
            HwLog.error(TAG, "calculateItemHeight args is null.");
            return 0;
        }
        AtomicReference<DeviceViewHolder> holder = new AtomicReference<>();
        // Matches by tag instead of looking up the key, since a recycled holder may still sit
        // under an earlier item's key; if several holders carry the tag, the last one visited
        // wins.
        mDeviceListContainer.forEach((hashCode, viewHolder) -> {
            if (viewHolder.itemView != null) {
                Object object = viewHolder.itemView.getTag();
                if (object instanceof Integer && (int) object == deviceItem.hashCode()) {
                    holder.set(viewHolder);
                }
            }
        });
        if (holder.get() != null) {
            // A bound holder's measured height is returned as is, without the mMinItemHeight
            // floor, and can be 0 before its first measure.
            return holder.get().mMainContent.getMeasuredHeight();
        }
        if (mCalculateDeviceViewHolder == null) {
            HwLog.error(TAG, "calculateItemHeight mCalculateDeviceViewHolder is null.", mMinItemHeight);
            return mMinItemHeight;
        }
        // Only the name and the state views are bound before measuring; the icon and listeners are
        // not set on the measuring holder.
        mCalculateDeviceViewHolder.mDeviceName.setText(deviceItem.deviceName);
        setItemConnectState(mCalculateDeviceViewHolder, deviceItem);
        // The measuring holder is not on screen, so it is measured here at the list's width,
        // floored at mMinItemHeight.
        int parentWidth = mCalculateParent != null ? mCalculateParent.getWidth() : 0;
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mCalculateDeviceViewHolder.itemView.measure(widthSpec,
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return Math.max(mCalculateDeviceViewHolder.mMainContent.getMeasuredHeight(), mMinItemHeight);
    }

    /**
     * 更新其他设备的networkId和udid
     */
    public boolean updateNetworkId(String deviceId, String networkId, String udid) {
        // Only the second section is searched, matched by deviceId; both ids must be non-empty,
        // while udid is stored as given. The row refresh uses the same position arithmetic as the
        // second-section state updates.
        HwLog.info(TAG, "updateNetworkId, deviceId:", StringUtils.mask(deviceId),
                ", networkId: ", StringUtils.mask(networkId));
        if (mMoreDeviceLists != null && !mMoreDeviceLists.isEmpty()) {
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(networkId)) {
                return false;
            }
            for (int i = 0; i < mMoreDeviceLists.size(); ++i) {
                if (deviceId.equals(mMoreDeviceLists.get(i).getDeviceId())) {
                    DeviceItem item = mMoreDeviceLists.get(i);
                    item.setNetworkId(networkId);
                    item.setUdid(udid);
                    mMoreDeviceLists.set(i, item);
                    int trustSize = getTrustSize();
                    if (trustSize > 0) {
                        notifyItemChanged(trustSize + i + 2);
                    } else {
                        notifyItemChanged(i + 1);
                    }
                    HwLog.info(TAG, "updateNetworkId success, deviceId:", StringUtils.mask(deviceId),
                            ", networkId: ", StringUtils.mask(networkId));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加设备
     */
    public boolean addTrustData(DeviceItem deviceItem) {
        // Duplicates are found with equals, which compares deviceId only, so an item with the same
        // id but another name or state is rejected. With a null list nothing is added and false is
        // returned.
        if (deviceItem == null || mMyDeviceLists != null && mMyDeviceLists.contains(deviceItem)) {
            HwLog.warn(TAG, "deviceItem is null or trust list have all ready contains the device");
            return false;
        }
        if (mMyDeviceLists != null && mMyDeviceLists.add(deviceItem)) {
            if (mOnDataSetChangedLister != null) {
                mOnDataSetChangedLister.onDataChanged();
            }
            notifyDataSetChanged();
            return true;
        }
        HwLog.info(TAG, "add mTrustDeviceLists error");
        return false;
    }

    public boolean removeTrustData(DeviceItem deviceItem) {
        // remove also uses equals, so any DeviceItem with the same deviceId removes the stored
        // one.
        if (mMyDeviceLists != null && mMyDeviceLists.remove(deviceItem)) {
            HwLog.info(TAG, "remove a trust device," + deviceItem);
            if (mOnDataSetChangedLister != null) {
                mOnDataSetChangedLister.onDataChanged();
            }
            notifyDataSetChanged();
            return true;
        }
        HwLog.info(TAG, "remove mTrustDeviceLists error" + deviceItem);
        return false;
    }

    public boolean addMoreData(DeviceItem deviceItem) {
        // Same duplicate rule as addTrustData, by deviceId, applied to the second section.
        if (deviceItem == null || mMoreDeviceLists != null && mMoreDeviceLists.contains(deviceItem)) {
            HwLog.warn(TAG, "deviceItem is null or not trust list have all ready contains the device");
            return false;
        }
        if (mMoreDeviceLists != null && mMoreDeviceLists.add(deviceItem)) {
            HwLog.info(TAG, "add mNotTrustDeviceList success");
            if (mOnDataSetChangedLister != null) {
                mOnDataSetChangedLister.onDataChanged();
            }
            notifyDataSetChanged();
            return true;
        }
        HwLog.info(TAG, "add mNotTrustDeviceList error");
        return false;
    }

    public boolean removeUnTrustData(DeviceItem deviceItem) {
        // Removal by deviceId equality, as in removeTrustData.
        if (mMoreDeviceLists != null && mMoreDeviceLists.remove(deviceItem)) {
            HwLog.info(TAG, "remove a not trust device," + deviceItem);
            if (mOnDataSetChangedLister != null) {
                mOnDataSetChangedLister.onDataChanged();
            }
            notifyDataSetChanged();
            return true;
        }
        HwLog.info(TAG, "remove mNotTrustDeviceLists error" + deviceItem);
        return false;
    }

    /**
     * Called from onDeviceClicked and from stopAllContinueDevices; it receives the item, never a
     * position.
     */
    public interface OnDeviceClickListener {
        /**
         * 点击被触发
         *
         * @param item item实体
         */
        void onClick(DeviceItem item);
    }

    /**
     * Fired before notifyDataSetChanged by the set, add, remove and clearData methods only.
     */
    public interface OnDataSetChangedListener {
        /**
         * 数据更改回调
         */
        void onDataChanged();
    }

    /**
     * 设备条目数据
     */
    public static class DeviceItem {
        /**
         * Identity is the deviceId alone: equals and hashCode ignore name, type, state, networkId
         * and udid, so state updates keep an item's hash, and the view tag and holder-map key set
         * at bind stay valid across them.
         */
        private final String deviceId;

        private final String deviceName;

        private final String deviceType;

        /**
         * Mutable connection state, read during binding and changed by the update methods.
         */
        private ContinuityState continuityState;

        private String networkId;

        private String udid;

        /**
         * 构造 DeviceItem 对象
         *
         * @param deviceId       设备id
         * @param deviceName     设备名称
         * @param deviceType     设备类型
         * @param connectedState 连接状态
         */
        public DeviceItem(String deviceId, String deviceName, String deviceType, ContinuityState connectedState) {
            this.deviceId = deviceId;
            this.deviceName = deviceName;
            this.deviceType = deviceType;
            continuityState = connectedState;
        }

        /**
         * Equality on deviceId only, matching hashCode; list contains and remove in the adapter
         * depend on it.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof DeviceItem) {
                DeviceItem otherDeviceItem = (DeviceItem) obj;
                return deviceId.equals(otherDeviceItem.deviceId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(deviceId);
        }

        /**
         * Masks the deviceId so log output does not show it in full.
         */
        @Override
        public String toString() {
            return "DeviceItem{" + "deviceId='" + StringUtils.mask(deviceId) + '\'' + ", deviceName='" + deviceName + '\''
                    + ", deviceType='" + deviceType + '\'' + ", continuityState=" + continuityState + '}';
        }

        public ContinuityState getConnectState() {
            return continuityState;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getNetworkId() {
            return networkId;
        }

        public String getUdid() {
            return udid;
        }

        public void setConnectState(ContinuityState state) {
            continuityState = state;
        }

        public void setNetworkId(String networkId) {
            this.networkId = networkId;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }
    }

    /**
     * 刷新view颜色
     */
    public interface RefreshColor {
        /**
         * 刷新color
         */
        void setColor();
    }

    /**
     * 设备的ViewHolder
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder implements RefreshColor {
        /**
         * Views found once in the device row layout; the adapter's binding methods write to them
         * directly.
         */
        ImageView mDeviceIcon;

        TextView mDeviceName;

        TextView mDeviceStatus;

        LottieAnimationView mConnectingAnimation;

        CheckBox mCheckBox;

        // 设备item的内容布局
        View mMainContent;

        /**
         * 构造 DeviceViewHolder 对象
         *
         * @param itemView view 对象
         */
        DeviceViewHolder(View itemView) {
            super(itemView);
            mDeviceIcon = itemView.findViewById(R.id.device_icon);
            mDeviceName = itemView.findViewById(R.id.device_name);
            mDeviceStatus = itemView.findViewById(R.id.device_status);
            mConnectingAnimation = itemView.findViewById(R.id.prepare_lottie_animation);
            mCheckBox = itemView.findViewById(R.id.prepare_check_state);
            mMainContent = itemView.findViewById(R.id.main_content);
            // The checkbox's accessibility node is stripped of package, class, text, clickable and
            // checkable, so it carries no role or check state of its own; the checked state is
            // spoken through the name's content description from adjustDeviceStateOfAccessibility.
            mCheckBox.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setPackageName(null);
                    info.setClassName(null);
                    info.setText(null);
                    info.setClickable(false);
                    info.setCheckable(false);
                }
            });
        }

        @Override
        public void setColor() {
            // Applies colors and a placeholder icon from a themed wrapper of
            // AppContextUtil.getHiPlayContext; it runs at the start of each bind and is then
            // partly overridden by setItemDeviceIcon and the state methods.
            Context themeContext = new ContextThemeWrapper(AppContextUtil.getHiPlayContext(), 33947656);
            mDeviceIcon.setImageDrawable(themeContext.getDrawable(R.drawable.ic_device_smartscreen_filled));
            mDeviceName.setTextColor(themeContext.getColor(R.color.emui_color_text_primary));
            mDeviceStatus.setTextColor(themeContext.getColor(R.color.emui_color_text_secondary));
        }
    }

    /**
     * 我的设备标题的ViewHolder
     */
    public static class TitleMyDeviceViewHolder extends RecyclerView.ViewHolder implements RefreshColor {
        /**
         * Title rows share one layout with TitleMoreDeviceViewHolder; the adapter keeps the last
         * bound instance to read its height.
         */
        TextView mTitleName;

        ImageView mTipIcon;

        HwProgressBar hwProgressBar;

        // 标题的内容布局
        View mMainContent;

        /**
         * 构造 TitleMyDeviceViewHolder 对象
         */
        TitleMyDeviceViewHolder(View itemView) {
            super(itemView);
            mTitleName = itemView.findViewById(R.id.title_name);
            mTipIcon = itemView.findViewById(R.id.tip_icon);
            hwProgressBar = itemView.findViewById(R.id.progressbar_circle_small);
            mMainContent = itemView.findViewById(R.id.main_content);
        }

        @Override
        public void setColor() {
            // Tints the info icon and sets the title color; later title binding changes text,
            // padding and progress bar but not these colors.
            Context themeContext = new ContextThemeWrapper(AppContextUtil.getHiPlayContext(), 33947656);
            mTipIcon.setImageDrawable(themeContext.getDrawable(R.drawable.ic_public_detail));
            mTipIcon.setColorFilter(themeContext.getColor(R.color.hwprogressbar_indeterminate_color));
            mTitleName.setTextColor(themeContext.getColor(R.color.emui_color_text_secondary));
        }
    }

    /**
     * 其他设备标题的ViewHolder
     */
    public static class TitleMoreDeviceViewHolder extends RecyclerView.ViewHolder implements RefreshColor {
        /**
         * Same fields and lookups as the trusted title holder; only the adapter's binding tells
         * the two apart.
         */
        TextView mTitleName;

        ImageView mTipIcon;

        HwProgressBar hwProgressBar;

        // 标题的内容布局
        View mMainContent;

        TitleMoreDeviceViewHolder(View itemView) {
            super(itemView);
            mTitleName = itemView.findViewById(R.id.title_name);
            mTipIcon = itemView.findViewById(R.id.tip_icon);
            hwProgressBar = itemView.findViewById(R.id.progressbar_circle_small);
            mMainContent = itemView.findViewById(R.id.main_content);
        }

        @Override
        public void setColor() {
            Context themeContext = new ContextThemeWrapper(AppContextUtil.getHiPlayContext(), 33947656);
            mTipIcon.setImageDrawable(themeContext.getDrawable(R.drawable.ic_public_detail));
            mTipIcon.setColorFilter(themeContext.getColor(R.color.hwprogressbar_indeterminate_color));
            mTitleName.setTextColor(themeContext.getColor(R.color.emui_color_text_secondary));
        }
    }
}
