/*
 * Mutable holder for one menu entry: a position index, display text, an icon Drawable and a click
 * listener. The constructor sets all four, and the setters replace them by plain reference
 * assignment with no validation.
 */
package com.huawei.controlcenter.galaxy.model;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MenuItem {
    /**
     * The index is stored as given; nothing here checks its range or whether other items use the
     * same index.
     */
    private int mIndex;
    private Drawable mIcon;
    private String mText;
    /**
     * May be null; this class only stores and returns the listener and never invokes it.
     */
    private View.OnClickListener mClickListener;

    /**
     * The parameters take text before icon, unlike the field declaration order; since String and
     * Drawable differ, swapping the arguments would not compile.
     */
    public MenuItem(int index, String text, Drawable icon, View.OnClickListener clickListener) {
        mIndex = index;
        mText = text;
        mIcon = icon;
        mClickListener = clickListener;
    }

    /**
     * 获取单击事件的回调接口。
     *
     * @return 单击事件回调接口。
     */
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    /**
     * 获取菜单项图标。
     *
     * @return 菜单项图标。
     */
    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * 获取菜单项位置。
     *
     * @return 菜单项位置。
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * 获取菜单项文本。
     *
     * @return 菜单项文本。
     */
    public String getText() {
        return mText;
    }

    /**
     * 设置单击事件的回调接口。
     *
     * @param clickListener 单击事件回调接口。
     */
    public void setClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * 设置菜单图标。
     *
     * @param icon 菜单项的图标。
     */
    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    /**
     * 设置菜单项位置。
     *
     * @param index 菜单所在位置。
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * 设置菜单项文本。
     *
     * @param text 菜单文本。
     */
    public void setText(String text) {
        mText = text;
    }
}
