/*
 * Keeps one merged list of devices this device trusts and publishes it as OTHER_DEVICE items
 * through the base notify service. It combines always-trusted devices read from the local profile
 * store with temporarily trusted devices read from HiChain groups. Temp-trusted devices are loaded
 * on init and refresh. Always-trusted ones are loaded when the profile service connects or reports
 * op type 1 or 4, and pruned when it reports op type 2. The private two-list notifyChanged merges
 * both full caches, and the public notifyChanged then removes and appends entries owned by
 * FromDsDeviceService before caching the result in mOtherTrustedDevices. Removal unbinds the
 * device on whichever side holds it and reports the outcome.
 */
package com.huawei.controlcenter.settings.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerProxy;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.DeviceItem;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.proxy.ProfileClientProxy;
import com.huawei.controlcenter.reporter.DeviceListReporterUtil;
import com.huawei.controlcenter.reporter.model.OperateObj;
import com.huawei.controlcenter.settings.proxy.HiChainProxy;
import com.huawei.controlcenter.settings.utils.CreateItemUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.profile.profile.DeviceProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherDeviceService extends BaseNotifyService {

    private static final String TAG = "ST:OtherDeviceService";

    /**
     * Group-name prefixes handed to HiChainProxy.getTrustedDevices together with the group-owner
     * query built in getQueryGroupInfoParams.
     */
    private static final List<String> GROUP_NAME_PREFIX = Arrays.asList("com.huawei.controlcenter",
            "com.huawei.pcassistant");

    /**
     * Device type codes passed to getDevicesByTypeLocal when reading always-trusted profiles.
     */
    private static final List<String> SUPPORTED_DEVICE_TYPES = Arrays
            .asList("00B", "00C", "011", "09C", "02E", "A0F", "00E", "A02", "083");

    private final ProfileClientProxy mProfileClientProxy = ProfileClientProxy.getInstance();

    private final HiChainProxy mHiChainProxy = HiChainProxy.getInstance();

    private final DeviceManagerProxy mDmProxy = DeviceManagerProxy.getInstance();

    private final ProfileClientProxy.ProfileClientProxyCallback mCallback = new ProfileCallbackImpl();

    /**
     * Full caches of each trust source, replaced wholesale on each reload; they hold the lists
     * before FromDsDeviceService entries are filtered out.
     */
    private final List<BaseItem> mFullTempTrustedDevices = new ArrayList<>();

    private final List<BaseItem> mFullAlwaysTrustedDevices = new ArrayList<>();

    /**
     * Last published, filtered list; replaced only when isItemChanged reports a difference, and
     * handed out directly by getBaseItems.
     */
    private final List<BaseItem> mOtherTrustedDevices = new ArrayList<>();

    /**
     * delete trustRel
     *
     * @param removeItem device information
     * @return bool
     */
    private boolean deleteRel(DeviceItem removeItem) {
        // The profile-side disconnect runs for every item, before either deletion path.
        mProfileClientProxy.disconnectBeforeDelete(removeItem.getId());
        boolean isProfileDeleted = false;
        // An item counts as always-trusted if it is in the profile cache or flagged so; both
        // branches run when the two disagree, e.g. an item flagged always-trusted that also sits
        // in the temp cache.
        if (mFullAlwaysTrustedDevices.contains(removeItem) || removeItem.isAlwaysTrusted()) {
            HwLog.info(TAG, "deleteRel, alwaysTrusted");
            isProfileDeleted = mProfileClientProxy.deleteDevice(removeItem.getId(), true);
            if (isProfileDeleted) {
                mFullAlwaysTrustedDevices.remove(removeItem);
                // The merged list is republished only after the store confirms the delete, so a
                // failed delete leaves the shown list unchanged.
                notifyChanged(mFullAlwaysTrustedDevices, mFullTempTrustedDevices);
            }
        }

        boolean isHichainDeleted = false;
        if (mFullTempTrustedDevices.contains(removeItem) || !removeItem.isAlwaysTrusted()) {
            HwLog.info(TAG, "deleteRel, tempTrusted");
            isHichainDeleted = mDmProxy.unAuthenticateDevice(removeItem.getId(),
                                    "com.huawei.controlcenter");
            if (isHichainDeleted) {
                mFullTempTrustedDevices.remove(removeItem);
                notifyChanged(mFullAlwaysTrustedDevices, mFullTempTrustedDevices);
            }
        }

        // True when at least one side succeeded, so a partial delete counts as success and no
        // failure toast is shown.
        return isProfileDeleted || isHichainDeleted;
    }

    private void deleteRelReporter(long startTime, boolean isDeleteSuccess, DeviceItem removeItem) {
        // Elapsed milliseconds, cast to int for the report; e.g. a start of 1000 and a current
        // time of 1350 give 350.
        long deleteDuration = System.currentTimeMillis() - startTime;
        // Report codes: fail reason 0 on success and 1 on failure; trust type 2 for always-trusted
        // and 1 for temp-trusted.
        int failReason = isDeleteSuccess ? 0 : 1;
        int trustDeviceType = removeItem.isAlwaysTrusted() ? 2 : 1;
        OperateObj deleteRelationRp = new OperateObj(1, removeItem.getDeviceType(),
                trustDeviceType, failReason, (int) deleteDuration);
        DeviceListReporterUtil.deleteRelation(deleteRelationRp);
    }

    /**
     * get instance.
     *
     * @return instance.
     */
    public static OtherDeviceService getInstance() {
        // Initialization-on-demand holder: the instance is built on the first call, and class
        // initialization guarantees there is only one.
        return InstanceHolder.INSTANCE;
    }

    private String getQueryGroupInfoParams() {
        try {
            JSONObject param = new JSONObject();
            param.put("groupOwner", "com.huawei.devicemanager");
            return param.toString();
        } catch (JSONException jsonException) {
            HwLog.error(TAG, "getQueryGroupInfoParams exception");
            // On a JSON failure the owner filter is replaced by an empty string, which is passed
            // on to HiChain.
            return "";
        }
    }

    private void notifyAlwaysTrustedDevices() {
        List<BaseItem> profileDevices = qryAlwaysTrustedDevices();
        mFullAlwaysTrustedDevices.clear();
        mFullAlwaysTrustedDevices.addAll(profileDevices);
        // The fresh list is passed instead of the cache; both hold the same items, and the merge
        // copies them either way.
        notifyChanged(profileDevices, mFullTempTrustedDevices);
    }

    private void notifyTempTrustedDevices() {
        List<BaseItem> tempDevices = qryTempTrustedDevices();
        mFullTempTrustedDevices.clear();
        mFullTempTrustedDevices.addAll(tempDevices);
        notifyChanged(mFullAlwaysTrustedDevices, tempDevices);
    }

    private List<BaseItem> qryAlwaysTrustedDevices() {
        List<DeviceProfile> alwaysTrustedProfiles = mProfileClientProxy.getDevicesByTypeLocal(SUPPORTED_DEVICE_TYPES);
        List<BaseItem> alwaysTrustedDevices = new ArrayList<>();
        // A null or empty result yields an empty list, which clears the always-trusted cache in
        // notifyAlwaysTrustedDevices.
        if (alwaysTrustedProfiles == null || alwaysTrustedProfiles.isEmpty()) {
            return alwaysTrustedDevices;
        }
        // Profiles that CreateItemUtil cannot turn into an item are skipped.
        alwaysTrustedProfiles.stream()
                .forEach(source -> CreateItemUtil.createDeviceItem(source).ifPresent(alwaysTrustedDevices::add));
        return alwaysTrustedDevices;
    }

    private List<BaseItem> qryTempTrustedDevices() {
        List<Device> tempDevices = mHiChainProxy.getTrustedDevices(getQueryGroupInfoParams(), GROUP_NAME_PREFIX);
        List<BaseItem> tempTrustedDevices = new ArrayList<>();
        if (tempDevices == null || tempDevices.isEmpty()) {
            return tempTrustedDevices;
        }
        for (Device tempDevice : tempDevices) {
            CreateItemUtil.createDeviceItem(ItemType.OTHER_DEVICE, tempDevice).ifPresent(item -> {
                // HiChain items are flagged temp-trusted, which routes them to
                // unAuthenticateDevice in deleteRel and to trust type 1 in reports.
                item.setIsAlwaysTrusted(false);
                tempTrustedDevices.add(item);
            });
        }
        return tempTrustedDevices;
    }

    /**
     * removeAlwaysTrustedDevice
     *
     * @param deviceId device id
     */
    private void removeAlwaysTrustedDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Works on a copy, so the published list is replaced only through notifyChanged. Because
        // of &&, the copy is searched only if the id was in the always-trusted cache, and a notify
        // fires only if the id was in both; e.g. an id already filtered out as a
        // FromDsDeviceService device is trimmed from the cache but nothing is republished.
        List<BaseItem> curOtherTrustedDevices = new ArrayList<>(mOtherTrustedDevices);
        boolean isChanged =
                mFullAlwaysTrustedDevices.removeIf(element -> element.getId().equals(deviceId))
                        && curOtherTrustedDevices.removeIf(element -> element.getId().equals(deviceId));
        if (isChanged) {
            // Publishes the trimmed list directly instead of rebuilding it from both caches.
            notifyChanged(ItemType.OTHER_DEVICE, curOtherTrustedDevices);
        }
    }

    @Override
    protected void destroyService() {
        mFullTempTrustedDevices.clear();
        mFullAlwaysTrustedDevices.clear();
        // The callback is unregistered under the same TAG used in initService;
        // mOtherTrustedDevices is not cleared here.
        mProfileClientProxy.unregister(TAG);
        mProfileClientProxy.destroy();
        mHiChainProxy.destroy();
    }

    @Override
    public List<BaseItem> getBaseItems() {
        // Returns the live cached list itself, not a copy.
        return mOtherTrustedDevices;
    }

    @Override
    public void init() {
        super.init();
        // Only temp-trusted devices load here; always-trusted ones arrive from the profile
        // callback once the service connects.
        notifyTempTrustedDevices();
    }

    @Override
    protected void initService() {
        mProfileClientProxy.init();
        mProfileClientProxy.register(TAG, mCallback);
        mHiChainProxy.init();
    }

    @Override
    public void notifyChanged(ItemType itemType, List<BaseItem> items) {
        // A null list publishes an empty list and leaves mOtherTrustedDevices untouched.
        if (items == null) {
            super.notifyChanged(itemType, Collections.emptyList());
            return;
        }
        // remove devices already listed by FromDsDeviceService
        List<BaseItem> tempOrLocalTrustedList = FromDsDeviceService.getInstance().getBaseItems();
        // The passed list is edited in place; e.g. items A and B, with B in the
        // FromDsDeviceService list, leave only A.
        if (tempOrLocalTrustedList != null && !tempOrLocalTrustedList.isEmpty()) {
            tempOrLocalTrustedList.stream().forEach(localTrusted -> items
                    .removeIf(item -> Objects.equals(item.getId(), localTrusted.getId())));
        }
        // append temp trusted devices of FromDsDeviceService, replacing entries with another name
        List<BaseItem> tempTrustedList = FromDsDeviceService.getInstance().getTempTrustedDevices();
        // With no FromDsDeviceService temp-trusted devices, the filtered list is published as it
        // is.
        if (tempTrustedList == null || tempTrustedList.isEmpty()) {
            if (isItemChanged(mOtherTrustedDevices, items)) {
                mOtherTrustedDevices.clear();
                mOtherTrustedDevices.addAll(items);
                super.notifyChanged(itemType, items);
            }
            return;
        }
        tempTrustedList.stream().forEach(tempTrusted -> {
            // A FromDsDeviceService entry equal to an existing item but with another name replaces
            // it, while the same name keeps the existing item; e.g. item X named "Pad" against X
            // named "Tablet" leaves only the FromDsDeviceService copy.
            items.removeIf(item -> item.equals(tempTrusted) && !item.getName().equals(tempTrusted.getName()));
            if (!items.contains(tempTrusted)) {
                items.add(tempTrusted);
            }
        });
        // Publishing is skipped when isItemChanged finds no difference from the last published
        // list, so reloads that change nothing do not notify listeners.
        if (isItemChanged(mOtherTrustedDevices, items)) {
            mOtherTrustedDevices.clear();
            mOtherTrustedDevices.addAll(items);
            super.notifyChanged(itemType, items);
        }
    }

    /**
     * refresh devices
     */
    public void refreshDevices() {
        // only temp trusted devices are refreshed
        notifyTempTrustedDevices();
    }

    @Override
    public boolean removeItem(BaseItem item) {
        // Non-device items are refused with false, and no report is sent.
        if (!(item instanceof DeviceItem)) {
            return false;
        }
        DeviceItem removeItem = (DeviceItem) item;
        HwLog.info(TAG, "removeItem, isAlwaysTrusted:", removeItem.isAlwaysTrusted(),
                ", id:", StringUtils.mask(removeItem.getId()));
        // The timing covers only deleteRel, and the report is sent on failure as well as success.
        long startTime = System.currentTimeMillis();
        boolean isDeleteSuccess = deleteRel(removeItem);
        deleteRelReporter(startTime, isDeleteSuccess, removeItem);
        // Only a failure on both sides shows the toast naming the device.
        if (!isDeleteSuccess) {
            Context context = HiPlayApplication.getContext();
            ToastUtil.showToast(context,
                    context.getString(R.string.device_authorize_remove_failed, item.getName()));
        }
        return isDeleteSuccess;
    }

    private OtherDeviceService() {
    }

    private void notifyChanged(List<BaseItem> fullAlwaysTrustedDevices, List<BaseItem> fullTempTrustedDevices) {
        // Always-trusted entries come first, and a temp entry equal to one already present is
        // dropped; e.g. always [A] and temp [A, C] give [A, C].
        List<BaseItem> allTrustedDevices = new ArrayList<>(fullAlwaysTrustedDevices);
        fullTempTrustedDevices.stream().forEach(temp -> {
            if (!allTrustedDevices.contains(temp)) {
                allTrustedDevices.add(temp);
            }
        });
        // The merged list is a fresh copy, so the public notifyChanged can edit it without
        // touching either cache.
        notifyChanged(ItemType.OTHER_DEVICE, allTrustedDevices);
    }

    private class ProfileCallbackImpl implements ProfileClientProxy.ProfileClientProxyCallback {
        @Override
        public void onDeviceStateChanged(long opType, String deviceId) {
            HwLog.info(TAG, "onDeviceStateChanged, opType: ", opType, " deviceId "
                    + StringUtils.mask(deviceId));
            // Op types 1 and 4 reload the whole always-trusted list, op type 2 drops only that id,
            // and any other value is only logged.
            if (opType == 4L || opType == 1L) {
                OtherDeviceService.this.notifyAlwaysTrustedDevices();
            } else if (opType == 2L) {
                OtherDeviceService.this.removeAlwaysTrustedDevice(deviceId);
            } else {
                HwLog.info(TAG, "onDeviceListChanged no opType ");
            }
        }

        @Override
        public void onServiceConnected() {
            HwLog.info(TAG, "onServiceConnected");
            // Connecting triggers the first always-trusted load.
            OtherDeviceService.this.notifyAlwaysTrustedDevices();
        }
    }

    private static final class InstanceHolder {
        private static final OtherDeviceService INSTANCE = new OtherDeviceService();
    }
}
