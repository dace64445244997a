/*
 * Uploads one music file for UploadMusicActivity and returns the uploaded URL together with the
 * Music it belongs to. handleIntent reads the upload request and the Music from the extras,
 * startUpload starts a single pass, and uploadMusicFile fetches an upload token, uploads music.url
 * and sets the activity result. uploadProgress marks a running pass and is shared with the
 * uploader and the activity. progress is the weight the activity uses when mixing progress events.
 */
package com.soldalin.tushuo.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.manager.QiniuUploader;
import com.soldalin.tushuo.network.transformer.ResultTransformer;
import com.soldalin.tushuo.util.BundleBuilder;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.log.Logger;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.model.Music;
import com.soldalin.tushuo.model.QinNiuToken;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.model.event.MusicEvent;
import com.soldalin.tushuo.model.event.UploadProgressEvent;
import com.soldalin.tushuo.model.web.UploadMusic;
import com.soldalin.tushuo.ui.base.BasePresent;

import java.io.Serializable;
import java.util.ArrayList;

import javax.inject.Inject;

public class UploadMusicPresent extends BasePresent<UploadMusicActivity> {

    /**
     * Key under which the MusicEvent result is placed in the returned intent.
     */
    public static String DATA_KEY = "KEY_DATA";
    /**
     * Extras key for the UploadMusic request; MUSIC_KEY holds the Music being uploaded.
     */
    protected static String MUSIC_UPLOAD_KEY = "KEY_MUSIC_UPLOAD";
    protected static String MUSIC_KEY = "KEY_MUSIC";

    /** Service API **/
    @Inject public ApiRepository apiService;
    /** 七牛token **/
    private QinNiuToken qiniuToken;
    /** 待上传参数对象 **/
    private UploadMusic uploadMusic;
    private Music music;
    /** 上传进度 **/
    public UploadProgressEvent uploadProgress;

    public float progress =0;

    @Override
    public void inject(AppComponent component) {
        component.inject(this);
    }

    @Override
    public void handleIntent(Bundle extras) {
        if (extras != null) {
            Serializable data = extras.getSerializable(MUSIC_UPLOAD_KEY);
            if (data != null) {
                uploadMusic = (UploadMusic) data;
                // The Music is read only when the upload request is present; startUpload needs
                // both.
                music = (Music) extras.getSerializable(MUSIC_KEY);

            }
        }
    }

    /**
     * 开始上传
     * @return true表示上传开始，false表示无需上传
     */
    public boolean startUpload() {
        if (music == null || uploadMusic == null) {
            return false;
        }
        // A non-null uploadProgress means a pass is running, so repeated calls return false.
        if(uploadProgress == null) {
            uploadMusicFile(UploadMusicActivity.class.getSimpleName(),
                    uploadMusic.isPrivate(), uploadMusic.imageType, uploadMusic.dir);
            return true;
        } else {
            return false;
        }
    }


    /**
     * 上传音乐文件
     */
    private void uploadMusicFile(String extraData, boolean isPrivate, String type,
                                 String dir ) {

        ArrayList<String> finishedMusicUrls = new ArrayList<>();
        // Progress counts a single file and is tagged with the activity's simple name, which the
        // activity matches before drawing.
        uploadProgress = uploadProgress == null ? new UploadProgressEvent(1,
                extraData) : uploadProgress;
        // Reset on every pass; at 0, the activity's percentage reduces to the event's percent
        // times 100.
        progress = 0;

        // Wrapping the token request in just("").flatMap defers it until add below subscribes to
        // the chain.
        Observable<Response<QinNiuToken>> fetchToken = Observable.just("")
                .flatMap(aVoid -> apiService.getQiniuToken(isPrivate?1:0, type));


        add(fetchToken
                .doOnNext((tokenRes) -> qiniuToken = tokenRes.data)
                .flatMap(tokenRes -> {
                    Logger.debug("convert music QinniuUploadManager ");
                    // Uses the token stored just above; the single file at music.url is uploaded
                    // on an io thread and its URL is recorded on success.
                    return QiniuUploader.upload(qiniuToken, music.url, dir, uploadProgress)
                            .subscribeOn(Schedulers.io())
                            .compose(ResultTransformer.onSuccess(result -> {
                                finishedMusicUrls.add(result);
                            }));
                })
                .compose(deliverFirst())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSubscribe((activity, response) -> {
                    uploadProgress = null;
                    Intent intent = new Intent();
                    Logger.debug("qiniu upload music success show list:" + (finishedMusicUrls
                            .isEmpty() ? "" : finishedMusicUrls.get(0)));
                    Logger.debug("qiniu upload music success add 2 list: size= " +
                            finishedMusicUrls.size());

                    // The result pairs the original Music with the first uploaded URL.
                    MusicEvent data = new MusicEvent(music, finishedMusicUrls.get(0));

                    intent.putExtras(BundleBuilder.of(DATA_KEY, data).build());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }, (activity, error) -> {
                    ToastUtils.showToast(error.message);
                    // -9999: upload cancelled
                    if(error.code == -9999 && uploadProgress != null) {
                        // On a cancellation while a pass is in progress, the activity gets a final
                        // event marked isAllUpload, which its handler does not draw.
                        uploadProgress.isAllUpload = true;
                        activity.onUploadProgressEvent(uploadProgress);
                    }
                    // Every failure clears the pass and closes the activity with RESULT_CANCELED.
                    uploadProgress = null;
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                })));
    }
}
