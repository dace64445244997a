package com.soldalin.tushuo.ui.widget.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner image (path is an item of BannerView.setData) into its page.
 */
public interface BannerImageLoader {
    void load(Context context, Object path, ImageView imageView);
}
