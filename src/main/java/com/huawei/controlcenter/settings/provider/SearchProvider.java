/*
 * Answers settings-search requests made through ContentProvider.call: whether an entry may be
 * shown, whether a searchable resource is supported, and the title and launch intent of a dynamic
 * search result. call dispatches on the method name under a static lock, and registers the
 * provider with SettingsUtil only for the length of the request. Dynamic search requests carry a
 * "package#key" reference in the extras. The super terminal key is answered here. The smart
 * recommend key can be refused. Any other key is forwarded to the provider of the first matching
 * sub-switch from SwitchPresenterImpl. Table operations do nothing; all data flows through call.
 */
package com.huawei.controlcenter.settings.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.settings.presenter.SwitchPresenterImpl;
import com.huawei.controlcenter.settings.utils.SettingsUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;
import java.util.Objects;

public class SearchProvider extends ContentProvider {
    /**
     * Method names matched against the method argument of call; any other name leaves the returned
     * bundle null.
     */
    private static final String CHECK_SUPPORT_METHOD = "checkMenuIsSupportToShow";

    private static final String CHECK_SEARCH_SUPPORT_METHOD = "checkResIsSupportToSearch";

    /**
     * Key of the boolean answer returned by both check methods.
     */
    private static final String IS_SUPPORT = "IS_SUPPORT";

    private static final String GET_DYNAMIC_SEARCH_METHOD = "getDynamicSearchData";

    /**
     * Keys of a dynamic search result: a display title plus the action, class and package of the
     * intent that opens the entry.
     */
    private static final String DYNAMIC_TITLE = "dynamic_title";

    private static final String DYNAMIC_INTENT_ACTION = "dynamic_intent_action";

    private static final String DYNAMIC_INTENT_TARGET_CLASS = "dynamic_intent_target_class";

    private static final String DYNAMIC_INTENT_TARGET_PACKAGE = "dynamic_intent_target_package";

    private static final String INTENT_ACTION = "com.android.settings.action.EXTRA_APP_SETTINGS";

    private static final String SETTINGS_ACTIVITY_CLASS = "com.huawei.controlcenter.ui.SettingsActivity";

    private static final String TAG = "SearchProvider";

    private static final String DYNAMIC_SUMMARY_TWO = "DYNAMIC_SUMMARY_TWO";

    private static final String ITEM_SUPER_TERMINAL = "superTerminal";

    private static final String ITEM_SMART_RECOMMEND = "smartRecommend";

    /**
     * Extras key for the "package#key" reference on input. It is also the key under which only the
     * key part is forwarded to a sub-switch provider.
     */
    private static final String DATA_KEY_REF = "data_key_reference";

    /**
     * A reference must split into at least two parts: the package at index 0 and the item key at
     * index 1. Further parts are ignored.
     */
    private static final int REF_SPLIT_CNT = 2;

    private static final int IDX_REF_SPLIT_PKG = 0;

    private static final int IDX_REF_SPLIT_KEY = 1;

    /**
     * Static, so calls reaching any instance of this provider run one at a time.
     */
    private static final Object LOCK = new Object();

    private final SwitchPresenterImpl mSwitchPresenter = new SwitchPresenterImpl();

    /**
     *  check menu is support to show
     */
    private boolean checkMenuIsSupportToShow() {
        // Both check methods report support only for the owner user.
        boolean isOwner = AppContextUtil.isUserOwner();
        HwLog.info(TAG, "checkMenuIsSupportToShow isOwner result : " + isOwner);
        return isOwner;
    }

    /**
     * check search item is supported
     */
    private boolean checkResIsSupportToSearch(String arg) {
        // 未支持的为占位符，不需要show/search
        String placeHolder = AppContextUtil.getPluginContext().getString(R.string.dyn_search_place_holder);
        // Unsupported entries carry the placeholder resource text as their arg, so an exact match
        // hides them from search.
        if (placeHolder.equals(arg)) {
            HwLog.info(TAG, "place holder not support show and search");
            return false;
        }
        return checkMenuIsSupportToShow();
    }

    private Bundle getSuperTerminalBundle() {
        Bundle bundle = new Bundle();
        int title = R.string.control_center_super_terminal;
        // Smart collaboration wins over the overseas device title when both checks are true;
        // otherwise the default super terminal title stays.
        if (UiUtil.isDisplaySmartCollaboration()) {
            title = R.string.collaboration_header;
        } else if (UiUtil.isDisplayDevicePlus()) {
            title = R.string.control_center_super_terminal_oversea;
        }
        Context context = AppContextUtil.getHiPlayContext();
        // Without the HiPlay context neither the title nor the package can be resolved, so an
        // empty result is returned.
        if (context == null) {
            HwLog.warn(TAG, "getSuperTerminalBundle hiPlayContext is null");
            return Bundle.EMPTY;
        }
        bundle.putString(DYNAMIC_TITLE, context.getString(title));
        bundle.putString(DYNAMIC_INTENT_ACTION, INTENT_ACTION);
        bundle.putString(DYNAMIC_INTENT_TARGET_CLASS, SETTINGS_ACTIVITY_CLASS);
        bundle.putString(DYNAMIC_INTENT_TARGET_PACKAGE, context.getPackageName());
        return bundle;
    }

    /**
     * Sends only the key part to the item's own provider. Returns null for a missing item or an
     * empty reply so the caller can try the next item.
     */
    private Bundle getSubSearchSetting(SwitchPresenterImpl.ConfigItem item, String searchKey) {
        if (item == null) {
            HwLog.warn(TAG, "getDynSrh item is null");
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(DATA_KEY_REF, searchKey);
        Bundle curBundle = mSwitchPresenter.getDynamicSearchData(getContext(),
                item.getPackageName(), item.getProviderUri(), bundle);
        if (curBundle == null || curBundle.isEmpty()) {
            HwLog.warn(TAG, "getDynSrh curBundle is null");
            return null;
        } else {
            return curBundle;
        }
    }

    private Bundle getDynamicSearchDataResult(Bundle extras) {
        if (extras == null) {
            HwLog.warn(TAG, "getDynSrh extras null");
            return Bundle.EMPTY;
        }
        String dataKeyRef = extras.getString(DATA_KEY_REF, "");
        if (TextUtils.isEmpty(dataKeyRef)) {
            HwLog.warn(TAG, "getDynSrh empty data key ref");
            return Bundle.EMPTY;
        }
        // 0为包名，1为dynamicdata key
        String[] refContents = dataKeyRef.split("#");
        if (refContents.length < REF_SPLIT_CNT) {
            HwLog.warn(TAG, "getDynSrh invalid data key ref");
            return Bundle.EMPTY;
        }
        // Matched on the key alone, before any package lookup, so the package part of a super
        // terminal reference is not checked.
        if (ITEM_SUPER_TERMINAL.equals(refContents[IDX_REF_SPLIT_KEY])) {
            return getSuperTerminalBundle();
        } else if (DisplayModeUtil.disableSuggestDevice()
                && ITEM_SMART_RECOMMEND.equals(refContents[IDX_REF_SPLIT_KEY])) {
            HwLog.warn(TAG, "it is disable");
            return Bundle.EMPTY;
        } else {
            Context context = AppContextUtil.getContext();
            if (Objects.isNull(context)) {
                HwLog.warn(TAG, "getDynSrh context is null");
                return Bundle.EMPTY;
            }
            List<SwitchPresenterImpl.ConfigItem> switchList = mSwitchPresenter.getSwitchList(context);
            if (switchList.isEmpty()) {
                HwLog.warn(TAG, "getDynSrh no match sub switch");
                return Bundle.EMPTY;
            }
            // Items are tried in list order. The first item with the same package whose provider
            // returns a non-empty bundle wins, and an empty reply moves on to the next item with
            // that package.
            for (SwitchPresenterImpl.ConfigItem item : switchList) {
                if (!Objects.equals(item.getPackageName(), refContents[IDX_REF_SPLIT_PKG])) {
                    continue;
                }
                Bundle curBundle = getSubSearchSetting(item, refContents[IDX_REF_SPLIT_KEY]);
                if (curBundle == null) {
                    continue;
                }
                HwLog.info(TAG, "getDynSrh result got");
                return curBundle;
            }

            HwLog.info(TAG, "getDynSrh no result got");
            return Bundle.EMPTY;
        }
    }

    /**
     * Builds the second summary line as a localized on/off string from the "collaborationSwitch"
     * preference. The preference counts as on when it was never written.
     */
    private String getSwitchState() {
        Context context = AppContextUtil.getContext();
        boolean collaborationOn = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("collaborationSwitch", true);
        return context.getResources().getString(
                collaborationOn ? R.string.switch_state_on : R.string.switch_state_off);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        HwLog.info(TAG, "call method = " + method + " ; arg = " + arg + " ; extras = " + extras);
        // Any request with a null or empty arg gets null, including getDynamicSearchData, which
        // reads only the extras.
        if (TextUtils.isEmpty(arg)) {
            return null;
        }
        Bundle bundle = null;
        synchronized (LOCK) {
            // Registration happens before the try and removal in finally, so the entry is cleared
            // even when a handler throws.
            SettingsUtil.addUsingProviderMap(TAG);
            try {
                if (CHECK_SEARCH_SUPPORT_METHOD.equals(method)) {
                    bundle = new Bundle();
                    bundle.putBoolean(IS_SUPPORT, checkResIsSupportToSearch(arg));
                } else if (CHECK_SUPPORT_METHOD.equals(method)) {
                    bundle = new Bundle();
                    bundle.putBoolean(IS_SUPPORT, checkMenuIsSupportToShow());
                    bundle.putString(DYNAMIC_SUMMARY_TWO, getSwitchState());
                } else if (GET_DYNAMIC_SEARCH_METHOD.equals(method)) {
                    // May be Bundle.EMPTY when the reference is missing, malformed, refused or
                    // unmatched.
                    bundle = getDynamicSearchDataResult(extras);
                } else {
                    HwLog.warn(TAG, "call unexpected method : " + method);
                }
            } finally {
                SettingsUtil.removeUsingProviderMap(TAG);
            }
        }
        return bundle;
    }

    @Override
    public final boolean onCreate() {
        return false;
    }

    /**
     * Table access is not served: query, getType and insert return null, and delete and update
     * report zero rows.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
