/*
 * Holds the single text view of a tip row. The constructor finds the view with id tip_content in
 * the inflated layout and keeps the text, and onBindViewHolder later copies that text into the
 * view. getItemView inflates the row without attaching it to the parent, because RecyclerView
 * attaches holder views itself.
 */
package com.huawei.controlcenter.base.view.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;

/**
 * View holder for a tip item.
 */
public class TipSensorViewHold extends RecyclerView.ViewHolder {

    private HwTextView mContentTextView;
    private String mContentText;


    public TipSensorViewHold(View itemView, String contentText) {
        super(itemView);
        mContentTextView = (HwTextView) itemView.findViewById(R.id.tip_content);
        mContentText = contentText;
    }

    public static View getItemView(Context context, final ViewGroup viewGroup, int id) {
        return LayoutInflater.from(context).inflate(id, viewGroup, false);
    }

    public void onBindViewHolder() {
        mContentTextView.setText(mContentText);
    }

}
