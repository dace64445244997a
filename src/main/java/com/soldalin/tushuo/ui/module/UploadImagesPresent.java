/*
 * Uploads a batch of local images for UploadImagesActivity and returns the resulting URLs as the
 * activity result. handleIntent must run first to read the UploadImage request. startUpload then
 * starts one pass, which fetches an upload token, trims the local cache, uploads the images one
 * after another and reports back through setResult. The public uploadProgress field is both the
 * in-progress marker and the progress object shared with the uploader, and it is cleared when the
 * pass ends, whether it succeeds or fails.
 */
package com.soldalin.tushuo.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.manager.QiniuUploader;
import com.soldalin.tushuo.network.transformer.ResultTransformer;
import com.soldalin.tushuo.util.BundleBuilder;
import com.soldalin.tushuo.util.CacheUtils;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.StorageDirs;
import com.soldalin.tushuo.util.StringCache;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.log.Logger;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.model.QinNiuToken;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.model.event.UploadProgressEvent;
import com.soldalin.tushuo.model.web.UploadImage;
import com.soldalin.tushuo.ui.base.BasePresent;

import java.io.Serializable;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * UploadImagesPresenter
 *
 */
public class UploadImagesPresent extends BasePresent<UploadImagesActivity> {

    /**
     * Key under which the GalleryEvent result is placed in the returned intent.
     */
    public static String DATA_KEY = "KEY_DATA";
    /**
     * Key under which callers pass the UploadImage request in the extras.
     */
    protected static String IMAGE_KEY = "KEY_IMAGE";
    /** 是否在上传完毕后显示loading progress dialog **/
    private boolean showLoadingOnFinish;
    /** Service API **/
    @Inject public ApiRepository apiService;
    /** 七牛token **/
    private QinNiuToken qiniuToken;
    /** 待上传参数对象 **/
    private UploadImage uploadImage;
    /** 上传进度 **/
    public UploadProgressEvent uploadProgress;


    @Override
    public void inject(AppComponent component) {
        component.inject(this);
    }

    @Override
    public void handleIntent(Bundle extras) {
        if (extras != null) {
            // Null extras or a missing key leave uploadImage null, so startUpload later returns
            // false.
            Serializable data = extras.getSerializable(IMAGE_KEY);
            if (data != null) {
                uploadImage = (UploadImage) data;
            }
        }
    }

    /**
     * 开始上传
     * @return true表示上传开始，false表示无需上传
     */
    public boolean startUpload() {
        if (uploadImage == null) {
            return false;
        }

        // A non-null uploadProgress means a pass is still running, so a second call does not start
        // another.
        if(uploadProgress == null) {
            // The request is serialized to JSON here and returned unchanged inside the
            // GalleryEvent on success.
            uploadImages(new Gson().toJson(uploadImage), UploadImagesActivity.class.getSimpleName(),
                    uploadImage.isPrivate(), uploadImage.imageType,
                    uploadImage.dir, uploadImage.needCompress(), uploadImage.imgsIds);
            return true;
        } else {
            return false;
        }

    }

    /**
     * 开始批量上传本地图片
     */
    private void uploadImages(String oldJsonData, String extraData, boolean isPrivate, String type,
                              String dir, boolean needCompress, ArrayList<String> imgIds) {

        ArrayList<String> finishedImgsUrls = new ArrayList<>();
        // Progress is sized by the number of image ids and tagged with the activity's simple name
        // as its extra data.
        uploadProgress = uploadProgress == null ? new UploadProgressEvent(imgIds.size(), extraData) : uploadProgress;
        Observable<Response<QinNiuToken>> fetchToken = apiService.getQiniuToken(isPrivate?1:0, type)
                .compose(p -> p.observeOn(Schedulers.io())
                        .doOnNext(qinNiuTokenResponse -> {
                            // 10 * 1024 * 1024 = 10,485,760 bytes; when the cache directory grows
                            // beyond that, it is deleted as a whole on an io thread before the
                            // uploads begin.
                            long maxCacheBytes = 10 * 1024 * 1024;
                            if (maxCacheBytes < CacheUtils.getDirSize(StorageDirs.getStorageDir(FileUtils.StorageDir.EVERY_CACHE, null))) {
                                FileUtils.deleteRecursively(StorageDirs.getStorageDir(FileUtils.StorageDir.EVERY_CACHE, null));
                            }
                        }));

        add(fetchToken
                .doOnNext((tokenRes) -> {
                    // The token is kept in a field because the per-image upload lambda below reads
                    // it.
                    qiniuToken = tokenRes.data;
                })
                .flatMap(tokenRes -> Observable.fromIterable(imgIds))
                .concatMap((imgId) -> {
                    // A string cached for this id is handed to the uploader, and each new result
                    // is stored back under the same id, so a later pass can reuse it.
                    String cacheResult = StringCache.getInstance().get(imgId);
                    return QiniuUploader.uploadWithType(qiniuToken, needCompress, cacheResult,
                            imgId, dir, uploadProgress)
                            .subscribeOn(Schedulers.io())
                            .compose(ResultTransformer.onSuccess(result -> {
                                StringCache.getInstance().put(imgId, result);
                                Logger.debug("qiniu upload image success add 2 list:" +
                                        result);
                                // Only successful results are collected; toList below waits until
                                // every image has finished before the success branch runs.
                                finishedImgsUrls.add(result);

                            }));
                })
                .toList()
                .toObservable()
                .compose(deliverFirst())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSubscribe((activity, response) -> {
                    // Cleared first so that startUpload can begin a new pass after this one.
                    uploadProgress = null;
                    Intent intent = new Intent();
                    Logger.debug("qiniu upload image success show list:" + (finishedImgsUrls
                            .isEmpty() ? "" : finishedImgsUrls.get(0)));
                    Logger.debug("qiniu upload image success add 2 list: size= " +
                            finishedImgsUrls.size());

                    GalleryEvent data = new GalleryEvent(oldJsonData, finishedImgsUrls);

                    intent.putExtras(BundleBuilder.of(DATA_KEY, data).build());
                    activity.setResult(Activity.RESULT_OK, intent);
                    // When showLoadingOnFinish is set, the activity stays open with a loading
                    // dialog instead of closing; either way the result is already set.
                    if (showLoadingOnFinish) {
                        activity.showLoadingDialog();
                    } else {
                        activity.finish();
                    }
                }, (activity, error) -> {
                    ToastUtils.showToast(error.message);
                    // -9999: upload cancelled
                    if(error.code == -9999 && uploadProgress != null) {
                        // Marks the progress as finished and pushes it to the activity before
                        // closing; this is done only when an upload was in progress.
                        uploadProgress.isAllUpload = true;
                        activity.onUploadProgressEvent(uploadProgress);
                    }
                    // Every failure also ends the pass: the progress is cleared and the activity
                    // closes with RESULT_CANCELED.
                    uploadProgress = null;
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();

                })));
    }
}
