package com.eldetix.eldetix_sdk.Manager;

/**
 * 服务代码, sent as "code" of a service command on the device's server/service topic
 */
public enum ServiceCode {

    /**
     * Android 关机
     */
    ANDROID_POWER_OFF(2001),


    /**
     * Android 开机
     */
    ANDROID_POWER_ON(2002);



    private int value;

    ServiceCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
