// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served by any registry):
// whether the channel's notification messages are switched on.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {

    private final boolean switchNotificationMessage;

    public PushSwitchStatus(String code, String message, boolean switchNotificationMessage) {
        super(code, message);
        this.switchNotificationMessage = switchNotificationMessage;
    }

    @Override
    public String toString() {
        return "PushSwitchStatus [" + super.toString() + ", switchNotificationMessage=" + switchNotificationMessage + "]";
    }
}
