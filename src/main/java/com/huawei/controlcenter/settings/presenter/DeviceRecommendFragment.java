/*
 * Shows a summary text and a switch bound to the "hiAiRecommendSwitch" preference. onCreate opens
 * the default preferences, onCreateView inflates the layout and attaches the listener, and onStart
 * turns the switch off when the stored value is false. A user toggle saves the value, reports the
 * change and notifies SwitchContentProvider. The isDefaultSwitchOff flag lets the listener ignore
 * the change caused by onStart's own setChecked(false).
 */
package com.huawei.controlcenter.settings.presenter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.settings.provider.SwitchContentProvider;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

/**
 * 超级终端设备推荐界面
 */
public class DeviceRecommendFragment extends Fragment {
    private static final String TAG = "ST:DeviceRecommendFragment";

    /**
     * Null until onCreate; onStart and setRecommendPreferenceValue depend on onCreate having run
     * first.
     */
    private SharedPreferences mSharedPreferences = null;

    /**
     * Null until onCreateView runs, which is why onStart checks it.
     */
    private Switch mRecommendSwitch;

    /**
     * Set in onStart when the stored value is false and the switch is checked. The next listener
     * call is then skipped once, whatever its source, and the flag is cleared.
     */
    private boolean isDefaultSwitchOff = false;

    /**
     * 推荐开关监听
     *
     * @param compoundButton 开关
     * @param isChecked 是否按下
     */
    private void onRecommendSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        // A null button is ignored and nothing is written.
        if (compoundButton == null) {
            HwLog.warn(TAG, "onRecommendSwitchListener input error");
            return;
        }
        // Example: the switch is inflated checked and the stored value is false. onStart sets the
        // flag and calls setChecked(false), which fires this once; that call clears the flag and
        // returns without saving.
        if (isDefaultSwitchOff) { // 默认状态不执行
            isDefaultSwitchOff = false;
            HwLog.info(TAG, "Recommend Switch state changed first return " + isChecked);
            return;
        }
        HwLog.info(TAG, "Recommend Switch state changed to " + isChecked);
        // Saves first with a synchronous commit, so the value is stored before the report is sent
        // and the provider notification goes out.
        setRecommendPreferenceValue(isChecked);
        ReporterUtil.reportSwitchStatusChange("hiAiRecommendSwitch", isChecked);
        SwitchContentProvider.notifySubSwitchChange("hiAiRecommendSwitch");
    }

    private void initializeView(View rootView) {
        if (rootView == null) {
            HwLog.warn(TAG, "initializeView root is null");
            return;
        }
        TextView desView = rootView.findViewById(R.id.recommend_summary);
        // The text color comes from CardUtil's secondary color choice, and the text is picked by
        // setViewSuitableText from the three resource ids.
        desView.setTextColor(getResources().getColor(CardUtil.getSuitableTextSecondaryColor(), null));
        UiUtil.setViewSuitableText(getActivity(), desView, R.string.super_terminal_recommend_summary,
            R.string.super_terminal_recommend_summary,
            R.string.super_terminal_recommend_summary_oversea);
        mRecommendSwitch = rootView.findViewById(R.id.recommend_switch);
        // The listener is attached here, before onStart, so the programmatic setChecked in onStart
        // reaches it.
        mRecommendSwitch.setOnCheckedChangeListener(onRecommendSwitchListener());
    }

    //推荐开关监听
    private CompoundButton.OnCheckedChangeListener onRecommendSwitchListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onRecommendSwitchChanged(buttonView, isChecked);
            }
        };
    }

    private void setRecommendPreferenceValue(boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("hiAiRecommendSwitch", value);
        // commit writes synchronously, unlike apply, so the value is stored before the caller
        // continues.
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HwLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Reads from the default preferences of the HiPlay context, not from this fragment's
        // activity.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContextUtil.getHiPlayContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        HwLog.debug(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout root's params are not resolved against the
        // container.
        View rootView = inflater.inflate(R.layout.layout_device_recommend_fragment, null);
        initializeView(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //读取初始开关项
        boolean recommendSwitchStatus = mSharedPreferences.getBoolean("hiAiRecommendSwitch", false);
        // A missing key reads as false, so the switch starts off on first use. A stored true
        // leaves the switch as inflated.
        if (mRecommendSwitch != null && !recommendSwitchStatus) {
            // The flag is set only when setChecked(false) will actually flip the switch and fire
            // the listener; an already unchecked switch fires no event.
            isDefaultSwitchOff = mRecommendSwitch.isChecked();
            mRecommendSwitch.setChecked(false);
            HwLog.info(TAG, "change recommend switch default state to false");
        }
    }
}
