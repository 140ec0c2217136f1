/*
 * Maps device categories to integer type codes and back. Each constant stores its code, getCode
 * reads it, and fromCode scans the constants to find the one with a given code.
 */
package app.device.model;

public enum DeviceType2 {
    SET_TOP_BOX(0x03),                //机顶盒

    SMART_SPEAKER(0x0a),              //智能音箱
    DESKTOP_PC(0x0b),                 //台式机
    LAPTOP(0x0c),                     //便携机
    SMART_PHONE(0x0e),                //智能手机
    SMART_PAD(0x11),                  //智能平板
    THIRD_TV(0x2e),                   //第三方TV
    SMART_WATCH(0x6d),                //智能手表
    SMART_CAR(0x83),                  //智能车机
    CHILDREN_WATCH(0x85),             //儿童手表
    PROJECTOR(0x98),                  //投影仪
    SMART_TV(0x9c),                   //智能电视
    THIRD_PHONE(0x9d),                //第三方手机
    THIRD_PAD(0x9e),                  //第三方平板
    THIRD_LAPTOP(0xa0),               //第三方PC
    THIRD_SPEAKERS(0xa7),             //第三方音箱
    LOUD_SPEAKER(0xae),               //有源音箱
    SCREEN_THROWER(0xb1),             //投屏类
    WHITEBOARD(0xb2),                 //白板
    LITE_HARMONY_L0(0xf0),            //Lite Harmony L0级设备
    LITE_HARMONY_L1(0xf1),            //Lite Harmony L1级设备

    WIFI_CAMERA(0x08),                //摄像头
    HICAR(0xa00),
    MOBILE_ELLIGENT_VISION(0xa01),      //移动智能视觉
    SMART_DISPLAY(0xa02),             //大屏展示设备
    DATA_CENTER(0xa03),

    SMART_BOOK(0xa0f),                //智能书写设备

    SMART_PEN(0xaf),                  //智能笔
    ;

    private int code;

    DeviceType2(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search over values(), which allocates a fresh array on each call. Every code here is
     * distinct, so at most one constant matches. For example, fromCode(0x0e) returns SMART_PHONE,
     * while an unlisted code such as 0x01 returns null, so callers must check for null.
     */
    public static DeviceType2 fromCode(int code) {
        for (DeviceType2 type : DeviceType2.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }
}
