/*
 * The Android power state of a device, either on or off.
 */
package com.eldetix.eldetix_sdk.Component.EdgeComputing;

/**
 * Android 电源状态
 */
public enum PowerState {
    POWER_ON, POWER_OFF
}
