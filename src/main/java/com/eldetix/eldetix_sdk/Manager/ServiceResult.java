package com.eldetix.eldetix_sdk.Manager;

/**
 * 服务调用结果
 */
public enum ServiceResult {
}
