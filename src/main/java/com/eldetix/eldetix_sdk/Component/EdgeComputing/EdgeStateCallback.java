package com.eldetix.eldetix_sdk.Component.EdgeComputing;

import com.eldetix.eldetix_sdk.Manager.ServiceCode;
import com.eldetix.eldetix_sdk.Manager.ServiceResult;

/**
 * 边缘计算组件状态监听, called on the main thread
 */
public interface EdgeStateCallback {

    /**
     * @param state     新的 Android 状态
     * @param lastState 之前的 Android 状态, null before the first post
     */
    void onUpdate(PowerState state, PowerState lastState);

    void onOperateResult(ServiceCode code, ServiceResult result);
}
