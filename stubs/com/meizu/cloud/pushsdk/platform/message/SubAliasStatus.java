// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served by any registry):
// the result of setting the alias, with the alias.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {

    private final String alias;

    public SubAliasStatus(String code, String message, String alias) {
        super(code, message);
        this.alias = alias;
    }

    @Override
    public String toString() {
        return "SubAliasStatus [" + super.toString() + ", alias=" + alias + "]";
    }
}
