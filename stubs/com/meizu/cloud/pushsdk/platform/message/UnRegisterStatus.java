// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served by any registry):
// the result of unregistering.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {

    private final boolean unRegisterSuccess;

    public UnRegisterStatus(String code, String message, boolean unRegisterSuccess) {
        super(code, message);
        this.unRegisterSuccess = unRegisterSuccess;
    }

    @Override
    public String toString() {
        return "UnRegisterStatus [" + super.toString() + ", unRegisterSuccess=" + unRegisterSuccess + "]";
    }
}
