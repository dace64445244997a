/*
 * Uploads a local image or video file to Qiniu storage and reports progress as UploadProgressEvent
 * emissions. Both public entry points lead to uploadInternal. uploadInternal skips files that
 * already have a remote URL; otherwise it builds a dated, unique object key, checks the network,
 * optionally compresses the file and hands it to doUpload. doUpload runs the Qiniu UploadManager
 * and forwards its progress and completion callbacks to the Observable's emitter. A shared
 * UploadState lets an error or disposal of the stream cancel the running upload through the SDK's
 * cancellation signal.
 */
package com.soldalin.tushuo.manager;

import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.model.QinNiuToken;
import com.soldalin.tushuo.model.event.UploadProgressEvent;
import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.util.BitmapUtils;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.NetworkUtils;
import com.soldalin.tushuo.util.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class QiniuUploader {
    /**
     * The cancelled flag is set when the stream errors or is disposed. It is read by the last
     * lambda passed in doUpload.
     */
    private static class UploadState {
        private boolean cancelled = false;
        static boolean isCancelled(UploadState uploadState) {
            return uploadState.cancelled;
        }
    }

    /**
     * imgPath must contain a dot: the suffix is everything from the last dot, so "a/b.png" gives
     * ".png". Without a dot, lastIndexOf returns -1 and substring throws before any Observable is
     * made. Compression is always off on this path.
     */
    public static Observable<UploadProgressEvent> upload(QinNiuToken qinNiuToken, String imgPath, String folder, UploadProgressEvent state) {
        return uploadInternal(qinNiuToken, false, null, imgPath, folder, imgPath.substring(imgPath.lastIndexOf("."), imgPath.length()), state);
    }

    /**
     * @param isCompress    是否压缩图片
     * @param img           已有的地址，不为空时不再上传
     * @param fileType      类型，"video" 时后缀为 .mp4，其他为 .jpg
     */
    public static Observable<UploadProgressEvent> uploadWithType(QinNiuToken qinNiuToken, boolean isCompress, String img, String filePath, String fileType, UploadProgressEvent state) {
        // fileType both picks the suffix and is passed on as the storage folder.
        String imgTail = ("video".equals(fileType) ? ".mp4" : ".jpg");
        return uploadInternal(qinNiuToken, isCompress, img, filePath, fileType, imgTail, state);
    }

    private static Observable<UploadProgressEvent> uploadInternal(QinNiuToken qinNiuToken, boolean isCompress, String imgUrl, String imgPath, String folder, String imgTail, UploadProgressEvent state) {
        final UploadState uploadState = new UploadState();
        // The state object is shared and mutated: each call adds 1 to currentSize, including calls
        // that take the skip branch below.
        state.currentSize += 1;
        //filter uploaded
        if (TextUtils.isEmpty(imgPath) || imgPath.startsWith("http") || !TextUtils.isEmpty(imgUrl)) {
            // Nothing is uploaded when the path is empty, already starts with "http", or an
            // existing URL was given. The single event carries imgUrl if set, else imgPath, and
            // the stream completes at once.
            state.uploadUrl = TextUtils.isEmpty(imgUrl) ? imgPath : imgUrl;
            state.needShowProgress = false;
            return Observable.just(state);
        }
        return Observable.create(e -> {

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            String uid = null;
            if (UserSession.getInstance().isLoggedIn()) {
                uid = UserSession.getInstance().getUserInfo().uid;
            }


            // For folder "video", month 3, uid "42" and random 5117, the key becomes
            // video/<year>03/android-42-5117-moli33-<millis>.mp4. Calendar months start at 0,
            // hence the +1, and nextInt(9000)+1000 ranges from 1000 to 9999.
            StringBuilder path = new StringBuilder(folder);
            path.append(String.format(Locale.US, "/%d%02d/", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1));


            // 文件命名：android-uid-rand-moli33-time + 后缀
            path.append("android-");

            if (!TextUtils.isEmpty(uid)) {
                path.append(uid).append("-");
            }
            path.append(new Random().nextInt(9000) + 1000).append("-moli33-").append(System.currentTimeMillis()).append(imgTail);
            // The network check comes after the key is built but before compression, so an offline
            // device fails fast with code -9999 and no file work.
            if (!NetworkUtils.isNetworkAvailable()) {
                if (e != null && !e.isDisposed()) {
                    e.onError(new ApiException(-9999, AppContext.getString(R.string.error_no_network)));
                }
                return;
            }
            // Compression is requested only when isCompress is true and the suffix is not .mp4. A
            // null or missing result file ends the stream with an upload-failed error.
            File compressFile = BitmapUtils.compressImageFile(imgPath, FileUtils.StorageDir.EVERY_CACHE, !".mp4".equals(imgTail) && isCompress);

            if (compressFile == null || !compressFile.exists()) {
                if (e != null && !e.isDisposed()) {
                    e.onError(new ApiException(-9999, AppContext.getString(R.string.tip_update_fail)+"~"));
                }
                return;
            }
            doUpload(qinNiuToken, state, uploadState, e, path, compressFile);
        })
        .flatMap(o -> Observable.just((UploadProgressEvent)o))
        .doOnError(throwable -> {
            if (uploadState != null) {
                uploadState.cancelled = true;
            }
        })
        .doOnDispose(() -> uploadState.cancelled = true);
    }

    private static void doUpload(QinNiuToken qinNiuToken, UploadProgressEvent state, UploadState uploadState, ObservableEmitter<? super Object> e, StringBuilder path, File compressFile) {
        // Starts at -100 so the first progress callback is emitted; after that, a repeated
        // percentage is skipped.
        final double[] lastPercent = {-100};
        //config upload
        Configuration.Builder builder = new Configuration.Builder()
                .connectTimeout(10)
                .responseTimeout(30);
        // The upload host (host:port) from the system property tushuo.upload.host; without it the
        // SDK finds the host for the token's bucket.
        String upHost = System.getProperty("tushuo.upload.host");
        if (upHost != null) {
            builder.zone(new FixedZone(new String[]{upHost}));
        }
        final Configuration config = builder.build();

        // On success, the state gets the public URL domain + "/" + key, is emitted, and the stream
        // completes. Any failed response ends the stream with a -9999 upload-failed error. Every
        // emission reuses the one state instance, so subscribers see its fields change.
        new UploadManager(config).put(compressFile, path.toString(), qinNiuToken.token, (key, info, response) -> {
            if (info.isOK()) {
                if (e != null && !e.isDisposed()) {
                    state.needShowProgress = false;
                    state.uploadUrl = qinNiuToken.domain + "/" + key;
                    Logger.debug("qiniu upload image success :" + state.uploadUrl);
                    e.onNext(state);
                    e.onComplete();
                }
            } else {
                if (e != null && !e.isDisposed()) {
                    final String msg = AppContext.getString(R.string.tip_update_fail) + "。";
                    e.onError(new ApiException(-9999, msg));
                }
            }
        }, new UploadOptions(null, null, false
                , (key, percent) -> {
            // Progress events set needShowProgress and clear uploadUrl, which tells them apart
            // from the final event. Callbacks that arrive after disposal are dropped.
            if (e != null && !e.isDisposed() && lastPercent[0] != percent) {
                Logger.debug("qiniu upload image percent:" + percent);
                state.needShowProgress = true;
                state.percent = percent;
                state.uploadUrl = null;
                lastPercent[0] = percent;
                e.onNext(state);
            }
        }, () -> UploadState.isCancelled(uploadState)));
    }
}
