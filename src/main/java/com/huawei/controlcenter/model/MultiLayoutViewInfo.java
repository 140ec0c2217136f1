package com.huawei.controlcenter.model;

import android.view.View;

import com.huawei.controlcenter.util.StringUtils;

/**
 * MultiLayoutViewInfo
 *
 */
public class MultiLayoutViewInfo {
    /**
     * icon id
     */
    private String mIconId = "";

    /**
     * device id
     */
    private String deviceId;
    /**
     * deviceName
     */
    private String deviceName;
    /**
     * multiline view device type
     */
    private String deviceType;

    /**
     * layout view
     */
    private View view;

    /**
     * selected position
     */
    private int selectPosition;

    /**
     * MultiLayoutViewInfo Constructor
     * @param deviceId deviceId
     * @param deviceName deviceName
     * @param deviceType deviceType
     * @param view view
     * @param selectPosition currentPosition
     */
    public MultiLayoutViewInfo(String deviceId, String deviceName, String deviceType, View view, int selectPosition) {
        // mIconId is not a constructor argument and stays "" until setIconId is called. No
        // argument is checked, so nulls are stored as given.
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.view = view;
        this.selectPosition = selectPosition;
    }


    /**
     * get device id .
     * @return device id.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * get device name .
     * @return device name.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * get device type .
     * @return device type.
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * getIconId
     * @return mIconId
     */
    public String getIconId() {
        // This returns "" rather than null when setIconId was never called. After setIconId(null),
        // it returns null.
        return mIconId;
    }

    /**
     * getSelectPosition
     * @return selected position
     */
    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * getView
     * @return view
     */
    public View getView() {
        return view;
    }

    /**
     * set device id .
     * @param deviceId deviceId
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * set device name .
     * @param deviceName device name.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * set device type .
     * @param deviceType device type.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * setIconId
     * @param iconId iconId
     */
    public void setIconId(String iconId) {
        mIconId = iconId;
    }

    /**
     * setSelectPosition
     * @param selectPosition selectedPosition
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    /**
     * setView
     * @param view view
     */
    public void setView(View view) {
        this.view = view;
    }

    /**
     * toString
     * @return string
     */
    @Override
    public String toString() {
        // deviceId passes through StringUtils.mask before it reaches the string, while deviceName
        // and deviceType appear as stored. The label "currentPosition" carries selectPosition, and
        // the icon id and the view are left out. For example, deviceName "Tab", deviceType "011"
        // and selectPosition 2 end the string with deviceName='Tab', deviceType='011',
        // currentPosition=2}.
        return "MultiLayoutViewInfo{" + "deviceId='"
                + StringUtils.mask(deviceId) + '\'' + ", deviceName='"
                + deviceName + '\'' + ", deviceType='" + deviceType
                + '\'' + ", currentPosition=" + selectPosition + '}';
    }
}
