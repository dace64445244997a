// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served by any registry):
// the result of subscribing tags, with the tags.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {

    private final String tags;

    public SubTagsStatus(String code, String message, String tags) {
        super(code, message);
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "SubTagsStatus [" + super.toString() + ", tags=" + tags + "]";
    }
}
