/*
 * Runs single-photo picking for the gallery screen. It builds a SingleAdapter whose pick callback
 * copies the chosen path into the presenter's selectedList and then either starts a crop or
 * finishes. Finishing posts a GalleryEvent on EventBus and closes the activity or, when the config
 * asks for upload, opens the upload screen with request code 122. onActivityResult takes the crop
 * output or the upload result and finishes the same way; for the music album action the upload
 * result goes to the registered GalleryEventListener instead. cropFile is shared between starting
 * a crop and reading its result.
 */
package com.soldalin.tushuo.ui.module.album.gallery.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.CropConfig;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.model.event.RefreshLoginViewEvent;
import com.soldalin.tushuo.model.web.UploadImage;
import com.soldalin.tushuo.ui.module.UploadImagesPresent;
import com.soldalin.tushuo.ui.module.album.crop.CropBuilder;
import com.soldalin.tushuo.ui.module.album.gallery.PathSelectionListener;
import com.soldalin.tushuo.ui.module.album.gallery.adapter.GalleryView;
import com.soldalin.tushuo.ui.module.album.gallery.adapter.SingleAdapter;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.StorageDirs;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.log.Logger;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class SinglePickHandler extends BaseGalleryPresenter {


    /**
     * Output file of the current crop; set when the crop starts and read when its result arrives.
     */
    private File cropFile;

    /**
     * Receives the upload result only for the music album action; while it is null, that event is
     * dropped.
     */
    private GalleryEventListener callback;

    public SinglePickHandler(Activity activity, GalleryConfig config, ArrayList<String> selectedList) {
        super(activity, config, selectedList);
    }



    @Override
    public GalleryView createAdapter() {
        return new SingleAdapter(activity, new ArrayList<>(), new PathSelectionListener() {
            @Override
            public void onCameraClick(ArrayList<String> selectedPaths) {
                // The passed selection is ignored; the camera tile only triggers the base
                // presenter's permission request.
                requestCameraPermission();
            }

            @Override
            public void onPhotoPicked(ArrayList<String> selectedPaths) {
                // selectedList is refilled in place from the adapter's one-entry list, so it stays
                // the presenter's own list object.
                selectedList.clear();
                selectedList.addAll(selectedPaths);
                if (selectedList != null && selectedList.size() > 0) {
                    // With cropping on, finishing waits for the crop result in onActivityResult;
                    // otherwise the picked path is finished at once.
                    if (!cropIfNeeded(new File(selectedList.get(0)))) {
                        finishPick();
                    }
                }
            }

            @Override
            public void onPhotoUnpicked(ArrayList<String> selectedPaths) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 69: 裁剪结果，96: 裁剪出错
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (cropFile == null) {
                // A recreated presenter lost cropFile; the crop screen's answer names its output.
                cropFile = new File(UCrop.getOutput(data).getPath());
            }
            // The cropped file replaces the original, so the list holds a single entry: the crop
            // output.
            selectedList.clear();
            selectedList.add(cropFile.getAbsolutePath());
            finishPick();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Shown for any crop error; the selection is kept and the screen stays open.
            ToastUtils.showToast("出现错误");
        } else if (requestCode == 122 && Activity.RESULT_OK == resultCode) {
            // 122 is the request code finishPick uses to start the upload screen; its answer comes
            // back as a GalleryEvent stored under UploadImagesPresent.DATA_KEY.
            if (data != null && data.getExtras() != null) {
                Serializable serializable = data.getExtras().getSerializable(UploadImagesPresent.DATA_KEY);
                if (serializable != null) {
                    handleUploadResult((GalleryEvent) serializable);
                }
            }
        }

    }

    private void finishPick() {
        // Without upload, the picked or cropped local path is posted with the config's extra data,
        // and the screen closes.
        if(!config.isNeedUpload()) {
            EventBus.getDefault().post(new GalleryEvent(config.getExtraData(), selectedList));
            activity.finish();
        } else {
            UploadImage uploadImage = config.getUploadImage();
            // imgsIds is given the selectedList object itself, together with the extra data; the
            // upload screen answers in onActivityResult under code 122.
            uploadImage.imgsIds = selectedList;
            uploadImage.extraData = config.getExtraData();
            ActivityLauncher.startUploadForResult(activity, uploadImage, 122);
        }
    }





    /**
     * 处理上传图片的回调
     */
    private void handleUploadResult(GalleryEvent event) {
        // Logs the first returned entry, or an empty string when the data is null or empty.
        Logger.debug("qiniu upload image success signgle view:" + ((event.data != null && !event.data.isEmpty()) ? event.data.get(0) : ""));
        // For the music album action the screen stays open and only the callback is told;
        // otherwise the returned data is reposted with the config's extra data and the activity
        // finishes.
        if (config.isCreateMusicAlbumAction()) {
            if (callback != null) {
                callback.onGalleryEvent(event);
            }
        } else {
            EventBus.getDefault().post(new GalleryEvent(config.getExtraData(), event.data));
            activity.finish();
        }
    }

    /**
     * 创建裁剪输出文件
     */
    private void createCropFile() {
        // The current time in milliseconds in the name gives each crop a new file in the cache
        // directory.
        cropFile = StorageDirs.getStorageDir(FileUtils.StorageDir.EVERY_CACHE, "crop_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 如需裁剪，则开始裁剪并返回 true
     */
    private boolean cropIfNeeded(File file) {
        CropConfig config = this.config.getCropConfig();
        // This local config is the crop config and shadows the presenter's config field.
        if (config != null && config.isCrop) {
            createCropFile();
            // createCropFile has just assigned cropFile, so cropFile is the destination passed
            // here and the path read back on success.
            startCrop(activity, file, cropFile, config.maxWidth, config.maxHeight, config.isCircle);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开始裁剪
     */
    private void startCrop(Activity activity, File source, File destination, int maxWidth, int maxHeight, boolean isCircleCrop) {
        // maxWidth and maxHeight set both the aspect ratio and the largest output size: a crop
        // config of 400 by 300 asks for a 4:3 frame no larger than 400 by 300.
        CropBuilder crop = CropBuilder.of(Uri.fromFile(source), Uri.fromFile(destination))
                .withCircleCrop(isCircleCrop)
                .withAspectRatio(maxWidth, maxHeight)
                .withMaxSize(maxWidth, maxHeight);

        // Only circle crops receive these options; other crops keep CropBuilder's defaults.
        if (isCircleCrop) {
            CropBuilder.CropOptions cropOptions = new CropBuilder.CropOptions();

            cropOptions.setShowCropFrame(true);
            cropOptions.setShowCropGrid(true);
            cropOptions.setToolbarColor(activity.getResources().getColor(R.color.white));
            cropOptions.setCompressionQuality(10);
            cropOptions.setShowRotate(false);
            cropOptions.setShowScale(false);
            crop.withOptions(cropOptions);
        }

        crop.start(activity);
    }

    @Override
    public void setEventListener(GalleryEventListener callback) {
        this.callback = callback;
    }

    @Override
    public void onRefreshLogin(RefreshLoginViewEvent event) {

    }

    @Override
    public void release() {

    }


}
