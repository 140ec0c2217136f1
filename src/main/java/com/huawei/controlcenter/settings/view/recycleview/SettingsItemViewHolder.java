/*
 * Shows one settings row with a title, a status text and an arrow, and opens the item's activity
 * when the row is tapped. setContentToView stores the item and fills the card, and onClick
 * launches the activity by package and class name and then reports the package. getIntentParam
 * adds an extra parameter map only when the hosting Activity was opened with the source extra it
 * checks and the target is the one package literal it matches.
 */
package com.huawei.controlcenter.settings.view.recycleview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.reporter.SettingsReporterUtil;
import com.huawei.controlcenter.settings.model.SettingsItem;
import com.huawei.controlcenter.settings.utils.ActivityUtil;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.settings.utils.UIUtil;
import com.huawei.controlcenter.settings.view.CtrlStatusArrowCardView;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class SettingsItemViewHolder extends RecyclerView.ViewHolder implements ViewContentAdapter, View.OnClickListener {
    private static final String TAG = "ST:SettingsItemViewHolder";

    private BaseItem mBaseItem;

    private Context mContext;

    private CtrlStatusArrowCardView mStatusArrowCardView;

    public SettingsItemViewHolder(View view) {
        super(view);
        mContext = view.getContext();
        mStatusArrowCardView = view.findViewById(R.id.list_item);
        mStatusArrowCardView.setStatusTextStyle(CardUtil.getCardStatusStyle());
        mStatusArrowCardView.setOnClickListener(this);
        boolean isLargeFontScale = UIUtil.isLargeFontScale(mContext);
        // With a large font scale the title has no end margin; otherwise it keeps layout_margin_4
        // between the title and the status text.
        float iconMargin = isLargeFontScale ? 0f : mContext.getResources().getDimension(R.dimen.layout_margin_4);
        mStatusArrowCardView.setTitleMargin(0, 0, (int) iconMargin, 0);
    }

    /**
     * Each check returns empty when it fails: an empty package, a context that is not an Activity,
     * no launch intent, or a different source extra. Only the one package literal yields a map,
     * which holds a single entry whose key and value are both source.
     */
    private Optional<Map<String, String>> getIntentParam(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        if (!(mContext instanceof Activity)) {
            return Optional.empty();
        }
        Intent intent = ((Activity) mContext).getIntent();
        if (intent == null) {
            return Optional.empty();
        }
        String source = intent.getStringExtra("source");
        if (!"SuperTerminal".equals(source)) {
            return Optional.empty();
        }
        if ("com.huawei.controlcenter".equals(packageName)) {
            Map<String, String> param = new HashMap<>();
            param.put("source", "source");
            return Optional.of(param);
        }
        return Optional.empty();
    }

    private void setCardItemInfo(BaseItem baseItem) {
        if (baseItem == null) {
            return;
        }
        // Items that are not a SettingsItem leave the card unchanged, although mBaseItem still
        // holds them.
        if (mStatusArrowCardView != null && baseItem instanceof SettingsItem) {
            mStatusArrowCardView.setTitle(((SettingsItem) baseItem).getName());
            mStatusArrowCardView.setStatusText(((SettingsItem) baseItem).getState());
        }
    }

    private void startExternalActivity(SettingsItem settingsItem) {
        if (mContext != null) {
            // The action string, package, class and optional map all go to ActivityUtil; the map
            // is null unless getIntentParam matched.
            ActivityUtil.startActivity(mContext, "com.huawei.controlcenter.collaboration.EXTRA_SUB_SWITCHES",
                    settingsItem.getPackageName(), settingsItem.getActivityName(),
                    getIntentParam(settingsItem.getPackageName()).orElse(null));
        } else {
            HwLog.warn(TAG, "mContext is null");
        }
    }

    @Override
    public void onClick(View view) {
        if (mBaseItem == null) {
            return;
        }
        // The report follows the launch call and uses the same package name; a row bound to a
        // non-settings item ignores taps.
        if (mBaseItem instanceof SettingsItem) {
            startExternalActivity((SettingsItem) mBaseItem);
            SettingsReporterUtil.toSwitches(((SettingsItem) mBaseItem).getPackageName());
        }
    }

    @Override
    public void setContentToView(BaseItem baseItem) {
        mBaseItem = baseItem;
        setCardItemInfo(baseItem);
    }
}
