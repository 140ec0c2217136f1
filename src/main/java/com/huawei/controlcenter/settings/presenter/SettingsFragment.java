/*
 * Inflates the settings fragment layout and, on a phone in landscape that is not fully unfolded,
 * switches its scroll view to the inset scrollbar style inside the padding.
 */
package com.huawei.controlcenter.settings.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.HwLog;

import huawei.android.widget.ScrollView;

public class SettingsFragment extends Fragment {
    private static final String TAG = "ST:SettingsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        HwLog.info(TAG, "onCreateView");
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container; the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.layout_setting_fragment, null);
        ScrollView scrollView = view.findViewById(R.id.setting_scroll_view);
        if (UiUtil.isLand(getContext()) && UiUtil.isPhone() && !UiUtil.isFoldingScreenFull()) {
            scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        }

        return view;
    }
}
