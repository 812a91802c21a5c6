/*
 * Callbacks HSSDKManager posts to the main thread about the server connection, its subscription, a
 * device login or disconnect, and a component's state.
 */
package com.eldetix.eldetix_sdk.Manager;

import com.eldetix.eldetix_sdk.Component.BaseComponent;
import com.eldetix.eldetix_sdk.Component.ConnStatus;

/**
 * HSSDKManager 的监听接口, called on the main thread
 */
public interface SDKManagerCallback {

    void onRegister();

    void onServerConnected(boolean reconnect, String serverUri);

    void onServerDisconnected(Throwable throwable);

    void onProductConnected(String serial);

    void onProductDisconnected();

    void onComponentChanged(BaseComponent component, ConnStatus connStatus);
}
