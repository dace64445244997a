// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk, not served by any registry): a share
// message of text and an optional image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
