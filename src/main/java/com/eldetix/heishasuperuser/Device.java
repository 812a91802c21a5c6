/*
 * A LitePal row for one device with a serial, an alias and an int type; saving and queries come
 * from LitePalSupport.
 */
package com.eldetix.heishasuperuser;

import org.litepal.LitePalSupport;

/**
 * A stored DNEST device. The type is the DeviceType ordinal.
 */
public class Device extends LitePalSupport {

    private String serial;

    private String alias;

    /**
     * In the tests, 0 to 3, shown as DNEST50, DNEST60, DNEST80 and DNEST135.
     */
    private int type;

    public Device() {
    }

    public Device(String serial, String alias, int type) {
        this.serial = serial;
        this.alias = alias;
        this.type = type;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
