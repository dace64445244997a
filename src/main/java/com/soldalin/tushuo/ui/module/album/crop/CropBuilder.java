package com.soldalin.tushuo.ui.module.album.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.graphics.ColorUtils;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

/**
 * Starts CropActivity for request 69 (UCrop.REQUEST_CROP); an error comes back as result 96
 * (UCrop.RESULT_ERROR). Besides uCrop's own extras, the result says where the crop lies on the
 * source image, in the source bitmap's pixels: its rotation, the size of the rotated image
 * (thumb), and the crop's size and offset within it.
 */
public class CropBuilder {

    static final String EXTRA_ROTATION = "com.soldalin.tushuo.crop.Rotation";
    static final String EXTRA_THUMB_WIDTH = "com.soldalin.tushuo.crop.ThumbWidth";
    static final String EXTRA_THUMB_HEIGHT = "com.soldalin.tushuo.crop.ThumbHeight";
    static final String EXTRA_CROP_WIDTH = "com.soldalin.tushuo.crop.CropWidth";
    static final String EXTRA_CROP_HEIGHT = "com.soldalin.tushuo.crop.CropHeight";
    static final String EXTRA_CROP_X = "com.soldalin.tushuo.crop.CropX";
    static final String EXTRA_CROP_Y = "com.soldalin.tushuo.crop.CropY";

    private final UCrop crop;
    private boolean circleCrop;
    private CropOptions options;

    private CropBuilder(Uri source, Uri destination) {
        crop = UCrop.of(source, destination);
    }

    public static CropBuilder of(Uri source, Uri destination) {
        return new CropBuilder(source, destination);
    }

    public CropBuilder withCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
        return this;
    }

    public CropBuilder withAspectRatio(float x, float y) {
        crop.withAspectRatio(x, y);
        return this;
    }

    public CropBuilder withMaxSize(int width, int height) {
        crop.withMaxResultSize(width, height);
        return this;
    }

    public CropBuilder withOptions(CropOptions options) {
        this.options = options;
        return this;
    }

    public void start(Activity activity) {
        CropOptions cropOptions = options != null ? options : new CropOptions();
        cropOptions.setCircleDimmedLayer(circleCrop);
        crop.withOptions(cropOptions);
        Intent intent = crop.getIntent(activity);
        intent.setClass(activity, CropActivity.class);
        activity.startActivityForResult(intent, UCrop.REQUEST_CROP);
    }

    public static float getRotation(Intent result) {
        return result.getFloatExtra(EXTRA_ROTATION, 0);
    }

    public static float getThumbWidth(Intent result) {
        return result.getFloatExtra(EXTRA_THUMB_WIDTH, 0);
    }

    public static float getThumbHeight(Intent result) {
        return result.getFloatExtra(EXTRA_THUMB_HEIGHT, 0);
    }

    public static float getCropWidth(Intent result) {
        return result.getFloatExtra(EXTRA_CROP_WIDTH, 0);
    }

    public static float getCropHeight(Intent result) {
        return result.getFloatExtra(EXTRA_CROP_HEIGHT, 0);
    }

    public static float getCropX(Intent result) {
        return result.getFloatExtra(EXTRA_CROP_X, 0);
    }

    public static float getCropY(Intent result) {
        return result.getFloatExtra(EXTRA_CROP_Y, 0);
    }

    public static Throwable getError(Intent result) {
        return UCrop.getError(result);
    }

    /**
     * uCrop's options plus switches for the rotate and scale controls. With both off the bottom
     * controls are hidden and the image can only be moved.
     */
    public static class CropOptions extends UCrop.Options {

        private boolean showRotate = true;
        private boolean showScale = true;

        public void setShowRotate(boolean showRotate) {
            this.showRotate = showRotate;
            applyControls();
        }

        public void setShowScale(boolean showScale) {
            this.showScale = showScale;
            applyControls();
        }

        /**
         * The toolbar's title and icons are drawn dark on a light toolbar so they stay readable.
         */
        @Override
        public void setToolbarColor(int color) {
            super.setToolbarColor(color);
            setToolbarWidgetColor(ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE);
        }

        private void applyControls() {
            int gestures = showRotate && showScale ? UCropActivity.ALL
                    : showScale ? UCropActivity.SCALE
                    : showRotate ? UCropActivity.ROTATE : UCropActivity.NONE;
            setAllowedGestures(gestures, gestures, gestures);
            setHideBottomControls(!showRotate && !showScale);
        }
    }
}
