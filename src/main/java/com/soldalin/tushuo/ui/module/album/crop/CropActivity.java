/*
 * Before uCrop crops and saves, cropAndSaveImage reads the image view's angle, scale and matrix
 * and stores the crop geometry in a Bundle. setResultUri then adds those values to the result. The
 * bundle is filled only when the image has a drawable; without one the result carries no geometry,
 * and CropBuilder's getters return 0.
 */
package com.soldalin.tushuo.ui.module.album.crop;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

/**
 * uCrop's crop screen, whose result also carries the crop geometry that CropBuilder reads.
 */
public class CropActivity extends UCropActivity {

    /**
     * Filled in cropAndSaveImage and read in setResultUri.
     */
    private final Bundle geometry = new Bundle();

    @Override
    protected void cropAndSaveImage() {
        UCropView cropView = findViewById(com.yalantis.ucrop.R.id.ucrop);
        GestureCropImageView imageView = cropView.getCropImageView();
        // The same settling that the crop itself does first, so the numbers match the saved crop.
        imageView.cancelAllAnimations();
        imageView.setImageToWrapCropBounds(false);

        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            float scale = imageView.getCurrentScale();
            RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Mapping the drawable's bounds through the image matrix gives the on-screen box of
            // the rotated, scaled image.
            imageView.getImageMatrix().mapRect(imageRect);
            RectF cropRect = cropView.getOverlayView().getCropViewRect();

            // The rounded angle is wrapped into 0 to 359: -90 gives ((-90 % 360) + 360) % 360 =
            // 270.
            geometry.putFloat(CropBuilder.EXTRA_ROTATION, ((Math.round(imageView.getCurrentAngle()) % 360) + 360) % 360);
            // Dividing on-screen sizes by the current scale gives source bitmap pixels: 600 wide
            // on screen at scale 1.5 gives 400.
            geometry.putFloat(CropBuilder.EXTRA_THUMB_WIDTH, Math.round(imageRect.width() / scale));
            geometry.putFloat(CropBuilder.EXTRA_THUMB_HEIGHT, Math.round(imageRect.height() / scale));
            geometry.putFloat(CropBuilder.EXTRA_CROP_WIDTH, Math.round(cropRect.width() / scale));
            geometry.putFloat(CropBuilder.EXTRA_CROP_HEIGHT, Math.round(cropRect.height() / scale));
            // The crop's offset from the image box's top-left corner, also in source pixels.
            geometry.putFloat(CropBuilder.EXTRA_CROP_X, Math.round((cropRect.left - imageRect.left) / scale));
            geometry.putFloat(CropBuilder.EXTRA_CROP_Y, Math.round((cropRect.top - imageRect.top) / scale));
        }
        super.cropAndSaveImage();
    }

    @Override
    protected void setResultUri(Uri uri, float resultAspectRatio, int imageWidth, int imageHeight) {
        // The four uCrop output extras, plus the geometry keys when they were filled.
        setResult(RESULT_OK, new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, uri)
                .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, resultAspectRatio)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, imageWidth)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, imageHeight)
                .putExtras(geometry));
    }
}
