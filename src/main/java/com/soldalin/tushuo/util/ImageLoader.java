/*
 * Loads remote images into ImageViews through GlideManager. Each method uses one default drawable
 * as both placeholder and error image, paired with a scaling choice: fit, center crop, center crop
 * with rounded corners, or none. downloadImageToFile instead uses Glide directly to fetch the
 * source file, copies it to a chosen path and emits that path.
 */
package com.soldalin.tushuo.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.network.glide.GlideManager;
import com.soldalin.tushuo.network.glide.RoundedCornersTransform;

import java.io.File;

public class ImageLoader {

    /**
     * fitCenter scales the whole avatar to fit inside the view without cropping it.
     */
    public static void loadAvatar(Context context, ImageView imageView, String url) {
        GlideManager.with(context)
                .load(url)
                .placeholder(R.drawable.ic_default_avatar)
                .error(R.drawable.ic_default_avatar)
                .fitCenter()
                .into(imageView);
    }

    /**
     * CenterCrop runs before the rounded-corner transform, so the corners are cut on the cropped
     * image that fills the view rather than on the source image.
     */
    public static void loadRoundedTushuoImage(Context context, ImageView imageView, String url){
        GlideManager.with(context)
                .load(url)
                .placeholder(R.drawable.ic_default_tushuo)
                .error(R.drawable.ic_default_tushuo)
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCornersTransform(10, 0))
                .into(imageView);
    }

    public static void loadRoundedVerticalImage(Context context, ImageView imageView, String url){
        GlideManager.with(context)
                .load(url)
                .placeholder(R.drawable.ic_default_vertical)
                .error(R.drawable.ic_default_vertical)
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCornersTransform(10, 0))
                .into(imageView);
    }

    /**
     * Makes the same request as loadRoundedTushuoImage, including the rounded corners.
     */
    public static void loadTushuoImage(Context context, ImageView imageView, String url){
        GlideManager.with(context)
                .load(url)
                .placeholder(R.drawable.ic_default_tushuo)
                .error(R.drawable.ic_default_tushuo)
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCornersTransform(10, 0))
                .into(imageView);
    }

    public static void loadCenterCroppedVerticalImage(Context context, ImageView imageView, String url) {
        GlideManager.with(context)
                .load(url)
                .placeholder(R.drawable.ic_default_vertical)
                .error(R.drawable.ic_default_vertical)
                .centerCrop()
                .into(imageView);
    }

    public static void loadVerticalImage(Context context, ImageView imageView, String url) {
        GlideManager.with(context)
                .load(url)
                .placeholder(R.drawable.ic_default_vertical)
                .error(R.drawable.ic_default_vertical)
                .into(imageView);
    }

    public static void loadBannerImage(Context context, ImageView imageView, String url) {
        GlideManager.with(context)
                .load(url)
                .placeholder(R.drawable.ic_default_banner)
                .error(R.drawable.ic_default_banner)
                .into(imageView);
    }

    /**
     * Nothing runs until subscription, and Observable.just only triggers the work. submit().get()
     * blocks until Glide has the file, which is why the work runs on the IO scheduler. The copied
     * file's absolute path arrives on the main thread, and a failed download or copy reaches the
     * subscriber as onError.
     */
    public static io.reactivex.Observable<String> downloadImageToFile(Context context, String url, File picFile) {
        return io.reactivex.Observable.just("")
                .flatMap(s -> {
                    File imageFile = Glide.with(context)
                            .downloadOnly()
                            .load(url)
                            .submit()
                            .get();
                    FileUtils.copyFile(imageFile, picFile);
                    return io.reactivex.Observable.just(picFile.getAbsolutePath());
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

}
