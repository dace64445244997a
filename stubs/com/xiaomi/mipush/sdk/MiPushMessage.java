// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by any registry): a message
// of the Xiaomi channel, as the channel receiver hands it on.
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {

    private final String title;
    private final String content;
    private final String description;
    private final Map<String, String> extra;

    public MiPushMessage(String title, String content, String description, Map<String, String> extra) {
        this.title = title;
        this.content = content;
        this.description = description;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
