/*
 * Builds the folder list for the gallery picker from the MediaStore image table on an io thread
 * and delivers it to GalleryPickActivity on the main thread. Success goes to onFoldersLoaded and
 * failure to onLoadError. Each image row that passes the size, path and existence checks is added
 * both to its parent directory's folder and to an all folder. Inside each folder, photos are
 * grouped by formatted date, with today's date shown as 今天. The all folder, placed first, can
 * start with an empty camera tile.
 */
package com.soldalin.tushuo.ui.module.album.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.model.FolderInfo;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.model.PhotoInfo;
import com.soldalin.tushuo.model.PhotoTime;
import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.ui.base.BasePresent;
import com.soldalin.tushuo.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 相册选择
public class GalleryPickPresent extends BasePresent<GalleryPickActivity>
{
    /**
     * Assigned by GalleryPickPresentInjector; package-private so that class can write it.
     */
    ApiRepository repository;

    @Override
    public void inject(AppComponent appComponent)
    {
        appComponent.inject(this);
    }

    /**
     * 加载文件夹
     */
    public void loadFolders(GalleryConfig galleryConfig)
    {
        // add keeps the subscription with the presenter, and deliverFirst passes only the first
        // result or error on to the attached activity.
        add(buildFolderQuery(galleryConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(deliverFirst())
                .subscribe(getSubscribe(GalleryPickActivity::onFoldersLoaded, GalleryPickActivity::onLoadError))
        );
    }

    /**
     * 构造文件夹查询事件
     */
    private Observable<List<FolderInfo>> buildFolderQuery(GalleryConfig galleryConfig)
    {
        return Observable.create((ObservableOnSubscribe<List<FolderInfo>>) emitter -> {
            Cursor cursor = null;
            try
            {
                List<FolderInfo> folderInfoList = new ArrayList<>();
                ContentResolver mContentResolver = AppContext.getInstance().getContext().getContentResolver();
                if (mContentResolver != null)
                {
                    // With showGif the selection has four placeholders for four MIME types,
                    // otherwise three; the count must stay in step with selectionArgs.
                    String selection = "mime_type=? or mime_type=? or mime_type=? " + (galleryConfig.isShowGif() ? "or mime_type=?" : "");
                    String[] selectionArgs = galleryConfig.isShowGif()
                            ? new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif"}
                            : new String[]{"image/jpeg", "image/png", "image/jpg"};

                    // Rows come newest first by datetaken, and photos are appended in that order,
                    // so every day group and folder lists its newest photos first.
                    cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id", "_data", "_display_name", "date_added", "bucket_display_name", "_size"},
                            selection, selectionArgs, "datetaken DESC");
                    if (cursor != null)
                    {
                        FolderInfo allFolder = new FolderInfo();
                        allFolder.name = AppContext.getInstance().getString(R.string.gallery_all_folder);
                        allFolder.path = "ALL";
                        allFolder.isAll = true;

                        // Today's formatted date, which addPhotoToFolder compares against to label
                        // same-day photos as 今天.
                        String currentTime = DateUtils.formatDate(System.currentTimeMillis());
                        // The camera tile (a photo with no path) leads today's group of all photos.
                        if (galleryConfig.isShowCamera())
                        {
                            allFolder.isShowCamera = true;
                            // The tile is given the current time, so it formats to today and lands
                            // in the 今天 group ahead of every photo read from the cursor.
                            addPhotoToFolder(currentTime, System.currentTimeMillis(), new PhotoInfo("", "", 0), allFolder);
                        }
                        while (cursor != null && cursor.moveToNext())
                        {
                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            String name = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                            long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                            // Reads _size with getInt; a value of 0 or below fails the check.
                            boolean sizeVerify = cursor.getInt(cursor.getColumnIndexOrThrow("_size")) >= 1;

                            // Skips rows whose size is below 1 byte, rows with no path, ".tcms.jpg"
                            // files and rows whose file no longer exists on disk.
                            if (!sizeVerify || TextUtils.isEmpty(path) || path.endsWith(".tcms.jpg") || !new File(path).exists())
                            {
                                continue;
                            }

                            PhotoInfo photoInfo = new PhotoInfo(path, name, dateTime);
                            // Overwritten for every kept row, so the all folder's cover ends as
                            // the last kept row's path, which is the oldest by datetaken.
                            allFolder.photoPath = photoInfo.path;

                            File parentFile = new File(path).getParentFile();
                            FolderInfo folderInfo = new FolderInfo();
                            // Folders are keyed by parent directory: /sdcard/DCIM/Camera/a.jpg
                            // gives the name Camera and that directory's absolute path.
                            folderInfo.name = parentFile.getName();
                            folderInfo.path = parentFile.getAbsolutePath();
                            folderInfo.photoPath = photoInfo.path;

                            // contains and indexOf use FolderInfo.equals; on a match the new
                            // object is dropped, so the stored folder keeps the cover from its
                            // first, newest row.
                            if (!folderInfoList.contains(folderInfo))
                            {
                                folderInfoList.add(folderInfo);
                            }
                            else
                            {
                                folderInfo = folderInfoList.get(folderInfoList.indexOf(folderInfo));
                            }

                            // Every kept photo goes into both its own folder and the all folder.
                            addPhotoToFolder(currentTime, dateTime, photoInfo, folderInfo);
                            addPhotoToFolder(currentTime, dateTime, photoInfo, allFolder);
                        }
                        // The all folder comes first; with no photos (and no camera tile) the list
                        // stays empty.
                        if (!allFolder.mPhotoTimes.isEmpty())
                        {
                            // Inserting at 0 puts the all folder first, and onFoldersLoaded picks
                            // it when no album name matches.
                            folderInfoList.add(0, allFolder);
                        }

                    }
                }
                // No emission happens after disposal, for example when the subscription was
                // dropped while the query ran.
                if (emitter != null && !emitter.isDisposed())
                {
                    emitter.onNext(folderInfoList);
                    emitter.onComplete();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (emitter != null && !emitter.isDisposed())
                {
                    // Any failure in the query or the loop becomes an ApiException with code -1
                    // and a null second argument, which reaches onLoadError.
                    emitter.onError(new ApiException(-1, null));
                }
            }
            finally
            {
                // Runs on both the success and the failure path, so the cursor is closed either
                // way.
                if (null != cursor && !cursor.isClosed())
                {
                    cursor.close();
                }
            }
        }).map(lists -> lists != null ? lists : null);
    }

    /**
     * 添加照片到文件夹当中
     */
    private void addPhotoToFolder(String currentTime, long dateTime, PhotoInfo photoInfo, FolderInfo folderInfo)
    {
        // Photos are grouped by formatted date text: all photos whose dates format the same share
        // one PhotoTime.
        String formatDate = DateUtils.formatDate(dateTime);
        if (currentTime.equals(formatDate))
        {
            formatDate = "今天";
        }

        PhotoTime photoTime = new PhotoTime();
        photoTime.time = formatDate;

        // contains and indexOf depend on PhotoTime.equals. A new group is appended after the
        // existing ones, so groups keep the order in which they first appeared.
        if (!folderInfo.mPhotoTimes.contains(photoTime))
        {
            photoTime.photoInfoList.add(photoInfo);
            folderInfo.mPhotoTimes.add(photoTime);
        }
        else
        {
            int i = folderInfo.mPhotoTimes.indexOf(photoTime);
            folderInfo.mPhotoTimes.get(i).photoInfoList.add(photoInfo);
        }
    }
}
