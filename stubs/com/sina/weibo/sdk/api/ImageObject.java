// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk, not served by any registry): a local
// image file.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
