/*
 * Lists the business event codes for one-click flight preparation and one-click charging, with a
 * success and a failure value for each. convert finds a constant by its numeric value.
 */
package com.eldetix.eldetix_sdk.Component.ControlCenter;

/**
 * 业务代码
 */
public enum ThingCode {

    /**
     * 一键飞行 准备完成
     */
    THING_CODE_ONE_CLICK_FLIGHT_PREPARATION_SUCCESSFUL(1025),


    /**
     * 一键充电 准备完成
     */
    THING_CODE_ONE_CLICK_CHARGING_SUCCESSFUL(1026),


    /**
     * 一键飞行 准备失败
     */
    THING_CODE_ONE_CLICK_FLIGHT_PREPARATION_FAILED(1125),


    /**
     * 一键充电 准备失败
     */
    THING_CODE_ONE_CLICK_CHARGING_FAILED(1126);



    private int value;

    ThingCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Searches every constant in turn. A value that matches no constant returns null, so callers
     * have to check the result.
     */
    public static ThingCode convert(int value) {
        for (ThingCode type : ThingCode.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
