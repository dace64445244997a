/*
 * Glide transformation that redraws the source into a pooled ARGB bitmap of the same size. It
 * paints only a rounded rectangle inset by margin, through a clamped shader, so the corners and
 * the margin band stay transparent. equals, hashCode and updateDiskCacheKey all depend on radius
 * and margin, so Glide's memory and disk caches keep results for different settings apart.
 */
package com.soldalin.tushuo.network.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Rounds the corners of a bitmap by radius pixels, inset by margin pixels on every side (the inset
 * stays transparent).
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private static final String ID = "com.soldalin.tushuo.network.glide.RoundedCornersTransform";

    private final int radius;
    private final int margin;

    public RoundedCornersTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size, and outWidth and outHeight are not used. ARGB_8888
        // with alpha lets the uncovered area stay transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        // Example: a 200×100 source with margin 4 and radius 10 gets the rect 4..196 × 4..96 with
        // 10px corners. The shader maps source pixels 1:1, so the 4px band is left uncovered
        // rather than the image being scaled.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        // Detaches the result from the canvas before it is handed back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundedCornersTransform) {
            RoundedCornersTransform other = (RoundedCornersTransform) o;
            return radius == other.radius && margin == other.margin;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: radius 10 and margin 4 add 10040 to the ID's hash. Some pairs give the same
        // sum, such as radius 0 with margin 100 and radius 1 with margin 0, and equals tells those
        // apart.
        return ID.hashCode() + radius * 1000 + margin * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Eight bytes, holding the two ints big-endian after the ID, so the disk key changes with
        // either value.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(margin).array());
    }
}
