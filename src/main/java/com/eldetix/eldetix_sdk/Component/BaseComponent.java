package com.eldetix.eldetix_sdk.Component;

/**
 * 产品组件的基类
 */
public abstract class BaseComponent {
}
