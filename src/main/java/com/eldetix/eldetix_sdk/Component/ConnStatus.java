/*
 * Whether a device or one of its components is connected or disconnected.
 */
package com.eldetix.eldetix_sdk.Component;

/**
 * 连接状态
 */
public enum ConnStatus {
    CONNECTED, DISCONNECTED
}
