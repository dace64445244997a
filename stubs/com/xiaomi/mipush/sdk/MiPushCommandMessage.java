// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by any registry): the result
// of a command (register, set alias, subscribe, ...) of the Xiaomi channel.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {

    private final String command;
    private final long resultCode;
    private final String reason;
    private final String category;

    public MiPushCommandMessage(String command, long resultCode, String reason, String category) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage [command=" + command + ", resultCode=" + resultCode + ", reason=" + reason
                + ", category=" + category + "]";
    }
}
