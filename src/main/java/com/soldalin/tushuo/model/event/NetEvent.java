/*
 * Event telling receivers whether the network is available after a connectivity change.
 */
package com.soldalin.tushuo.model.event;

/**
 * 网络变化切换事件
 */
public class NetEvent {

    public boolean isNetworkAvailable;

    public NetEvent(boolean isNetworkAvailable) {
        this.isNetworkAvailable = isNetworkAvailable;
    }
}
