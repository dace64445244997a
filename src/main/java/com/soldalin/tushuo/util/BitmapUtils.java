/*
 * Decodes image files at reduced size, turns them upright from their EXIF orientation tag,
 * recompresses them to smaller JPEG files and encodes small previews as base64 PNG data URIs. Each
 * decode runs twice on one BitmapFactory.Options object. A bounds-only pass fills outWidth and
 * outHeight, a sample size is worked out from them, and a second pass decodes the pixels.
 */
package com.soldalin.tushuo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap decodeSampledBitmap(String pathName, float reqWidth, float reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Without clearing this flag the second decode would again return bounds only and no
        // bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        int degree = readExifRotation(pathName);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap,0,0,options.outWidth,options.outHeight,matrix,true);
            // The unrotated bitmap is freed only after the rotated copy exists; if rotation yields
            // null the original bitmap is returned instead.
            if(rotatedBitmap != null){
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return rotatedBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Takes the smaller of the rounded height and width ratios. Example: a 4000 by 3000 image
     * against a 1080 by 1920 target gives widthRatio round(3.70)=4 and heightRatio round(1.56)=2,
     * so the sample size is 2. An image inside the target on both sides keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, float requiredWidth, float requiredHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > requiredHeight || width > requiredWidth) {
            final int heightRatio = Math.round(height / requiredHeight);
            final int widthRatio = Math.round(width / requiredWidth);

            inSampleSize = heightRatio > widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    /**
     * Uses the same ratios but takes the larger one, and returns {sampleSize, width, height}.
     * Example: 4000 by 3000 against 100 by 100 gives max(40, 30)=40, which decodes to 100 by 75.
     */
    private static int[] calculateSampleInfo(BitmapFactory.Options options, float requiredWidth, float requiredHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int maxInSampleSize = 1;

        if (height > requiredHeight || width > requiredWidth) {
            final int heightRatio = Math.round(height / requiredHeight);
            final int widthRatio = Math.round(width / requiredWidth);

            maxInSampleSize = Math.max(widthRatio, heightRatio);
        }

        return new int[]{maxInSampleSize, width, height};
    }

    /**
     * Writes a recompressed JPEG to dstFile and returns it only when the quality-100 encoding is
     * over 100 KB, counted in whole kilobytes. Otherwise, or if anything throws, it returns
     * srcFile. Example: 102,400 bytes is exactly 100 KB, so srcFile is kept.
     */
    public static File compressBitmapToFile(File srcFile, File dstFile, Bitmap bitmap) {
        File saveFile;
        FileOutputStream fos = null;
        try {
            int quality = 100;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            if (baos.toByteArray().length / 1024 > 100) {
                fos = new FileOutputStream(dstFile);
                // Each pass encodes at the current quality and then drops it by 30, so qualities
                // 100, 70 and 40 are tried. The loop stops once the output fits in 100 KB or
                // quality reaches 10, and the last encoding is the one written.
                while (baos.toByteArray().length / 1024 > 100 && quality != 10) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    quality -= 30;
                }
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                baos.close();
                saveFile = dstFile;
            } else {
                saveFile = srcFile;
                baos.close();
            }

        } catch (Exception e) {
            IoUtils.closeQuietly(fos);
            saveFile = srcFile;
        }
        return saveFile;

    }

    public static int[] getImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Returns "data:image/png;base64," followed by a PNG of the image sampled toward 100 by 100.
     * NO_WRAP below keeps the base64 text on a single line.
     */
    public static String encodeBitmapToBase64(String filePath) {
        final long startTime = System.currentTimeMillis();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(filePath, options);

        int[] sampleInfo = calculateSampleInfo(options, 100, 100);

        options.inSampleSize = sampleInfo[0];
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        String mimeType = "image/png";

        Logger.debug("cost time(bitmap): " + (System.currentTimeMillis() - startTime));

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        final byte[] base64Data = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
        final String base64DataStr = "data:" + mimeType + ";base64," + new String(base64Data);

        Logger.debug("cost time:" + (System.currentTimeMillis() - startTime));

        return base64DataStr;
    }

    /**
     * Only the three rotate tags map to degrees; any other orientation value, a missing tag or a
     * read failure gives 0.
     */
    public static int readExifRotation(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null if the path does not exist, the original file when compress is false or
     * compression throws, and otherwise whatever compressBitmapToFile picks. Before that, the
     * bitmap is sampled toward the screen size in pixels.
     */
    public static File compressImageFile(String filePath, FileUtils.StorageDir cacheDir, boolean compress) {
        File srcPicFile = new File(filePath);
        if (srcPicFile != null && srcPicFile.exists()) {
            if (compress) {
                try {
                    int[] screenSize = com.zhy.autolayout.utils.ScreenUtils.getScreenSize(AppContext.getInstance().getContext(), false);
                    Bitmap bitmap = decodeSampledBitmap(filePath, screenSize[0], screenSize[1]);

                    File dstFile = StorageDirs.getStorageDir(cacheDir, "small_" + srcPicFile.getName());
                    srcPicFile = BitmapUtils.compressBitmapToFile(srcPicFile, dstFile, bitmap);
                } catch (Exception e) {
                }
            }
        } else {
            srcPicFile = null;
        }
        return srcPicFile;
    }
}
