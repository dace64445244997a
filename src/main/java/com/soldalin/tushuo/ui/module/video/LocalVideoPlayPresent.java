/*
 * Saves a played video by copying it into the app's video directory, deleting the source, and
 * reporting the new path back to the activity. The work runs inside an Observable chain whose
 * first result is delivered to the attached view. On success a dialog names the saved path, and on
 * failure an API error toast appears; both paths close the loading dialog.
 */
package com.soldalin.tushuo.ui.module.video;

import io.reactivex.Observable;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.ui.base.BasePresent;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;

import java.io.File;

public class LocalVideoPlayPresent extends BasePresent<LocalVideoPlayActivity> {


    @Override
    public void inject(AppComponent component) {
        component.inject(this);
    }

    public void copyFile(String path){
        add(Observable.just("")
                .flatMap(s -> {
                    // The destination is named after the current time in milliseconds, as
                    // <millis>.mp4.
                    File file = new File(FileUtils.getVideoDir(), System.currentTimeMillis()+".mp4");
                    FileUtils.copyFile(new File(path),file);
                    // The source is deleted only after the copy call returns; if the copy throws,
                    // the chain errors before this line and the source file stays.
                    clearCache(path);
                    return Observable.just(file.getAbsolutePath());
                })
                .compose(deliverFirst())
                .subscribe(getSubscribe((activity, savedPath) -> {
                    activity.closeLoadingDialog();

                    RemindDialogBuilder.create(activity)
                            .setStyle(RemindDialogBuilder.DialogStyle.STYLE_TITLE)
                            .setMessage(activity.getString(R.string.video_video_save, savedPath))
                            .buildSingle()
                            .show();

                }, (activity, throwable) -> {
                    activity.closeLoadingDialog();
                    ToastUtils.showApiError(throwable);
                }))
        );

    }

    private void clearCache(String path) {
        FileUtils.deleteRecursively(new File(path));
    }

}
