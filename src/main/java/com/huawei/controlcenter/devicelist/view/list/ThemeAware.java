/*
 * Lets the adapter re-theme any holder before binding its data.
 */
package com.huawei.controlcenter.devicelist.view.list;

interface ThemeAware {
    void applyTheme();
}
