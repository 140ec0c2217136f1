package com.huawei.controlcenter.settings.presenter;

import android.app.Activity;

/**
 * 空的许可证Activity
 */
public class EmptyLicenseActivity extends Activity {
}
