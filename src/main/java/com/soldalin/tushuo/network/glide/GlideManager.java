package com.soldalin.tushuo.network.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry point to Glide image loading.
 */
public final class GlideManager {

    private GlideManager() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
