/*
 * Pairs a message type, fixed when constructed, with an intent that stays null until setIntent is
 * called, so getIntent can return null.
 */
package com.huawei.controlcenter.broadcast.model;

import android.content.Intent;

public class NotifiedMsg {
    private MsgType mMsgType;
    private Intent mIntent;

    public NotifiedMsg(MsgType msgType) {
        mMsgType = msgType;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public MsgType getMsgType() {
        return mMsgType;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }
}
