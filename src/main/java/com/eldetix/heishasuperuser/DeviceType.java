/*
 * Device types indexed by ordinal, which is the stored type and the spinner position. convert maps
 * unknown ordinals to the first constant.
 */
package com.eldetix.heishasuperuser;

public enum DeviceType {

    DNEST50, DNEST60, DNEST80, DNEST135;

    public static DeviceType convert(int ordinal) {
        for (DeviceType type : DeviceType.values()) {
            if (type.ordinal() == ordinal) {
                return type;
            }
        }
        // 默认设备类型
        return DeviceType.DNEST50;
    }
}
