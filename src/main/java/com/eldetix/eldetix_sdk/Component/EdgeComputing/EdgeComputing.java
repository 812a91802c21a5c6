package com.eldetix.eldetix_sdk.Component.EdgeComputing;

import com.eldetix.eldetix_sdk.Component.BaseComponent;

/**
 * 边缘计算组件: the DNEST's Android side, whose state comes with each post of the device
 */
public class EdgeComputing extends BaseComponent {

    private EdgeStateCallback stateCallback;

    private PowerState state;

    public void setStateCallback(EdgeStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    /**
     * Takes the state of a post and hands it, with the previous one, to the state callback.
     */
    public void update(PowerState newState) {
        PowerState lastState = state;
        state = newState;
        if (stateCallback != null) {
            stateCallback.onUpdate(newState, lastState);
        }
    }
}
