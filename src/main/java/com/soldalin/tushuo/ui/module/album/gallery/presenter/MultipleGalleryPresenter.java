/*
 * Presenter for multiple selection using a MultipleAdapter. Grid taps come back through
 * PathSelectionListener as a full list of paths, which replaces the shared selectedList and is
 * reported to countListener. setEventListener stores the listener and then confirms: it toasts on
 * an empty selection, starts the upload screen with request code 122 when the config needs an
 * upload, or posts a GalleryEvent on EventBus and closes the activity. The upload screen's result
 * comes back in onActivityResult and is either handed to the listener or reposted.
 */
package com.soldalin.tushuo.ui.module.album.gallery.presenter;

import android.app.Activity;
import android.content.Intent;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.model.event.RefreshLoginViewEvent;
import com.soldalin.tushuo.model.web.UploadImage;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.ui.module.UploadImagesPresent;
import com.soldalin.tushuo.ui.module.album.gallery.adapter.GalleryView;
import com.soldalin.tushuo.ui.module.album.gallery.adapter.MultipleAdapter;
import com.soldalin.tushuo.ui.module.album.gallery.PathSelectionListener;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

public class MultipleGalleryPresenter extends BaseGalleryPresenter{

    /**
     * Read only after an upload returns, for the album-creation action; it stays null until
     * setEventListener runs.
     */
    private GalleryPresenter.GalleryEventListener eventListener;

    public MultipleGalleryPresenter(Activity activity, GalleryConfig config, ArrayList<String> selectedList) {
        super(activity, config, selectedList);
    }

    @Override
    public GalleryView createAdapter() {
        // Listener mapping: the camera tile opens the camera, a picked photo proposes a new
        // selection, an unpicked one replaces the selection without a limit check.
        return new MultipleAdapter(activity, new ArrayList<>(), config.getMaxNum(),new PathSelectionListener() {
            @Override
            public void onCameraClick(ArrayList<String> paths) {
                requestCameraPermission();
            }

            @Override
            public void onPhotoPicked(ArrayList<String> paths) {
                // A max of 0 means no limit. The check uses the size before the change: with max
                // 9, a selection of 8 lets the pick through, while 9 shows the limit dialog and
                // leaves the selection as it was.
                if (config.getMaxNum() == 0 || config.getMaxNum() > selectedList.size()) {
                    updateSelection(paths);
                } else {
                    RemindDialogBuilder.create(activity).setMessage(AppContext.getFormattedString(R.string.dialog_gallery, config.getMaxNum()))
                            .setSureText(R.string.dialog_well).buildSingle().show();
                }
            }

            @Override
            public void onPhotoUnpicked(ArrayList<String> paths) {
                updateSelection(paths);
            }
        });
    }

    private void updateSelection(ArrayList<String> paths) {
        selectedList.clear();
        selectedList.addAll(paths);
        // The count listener is optional; without it the list still changes.
        if (countListener != null) {
            countListener.onCountChanged(selectedList.size());
        }
    }



    @Override
    public void setEventListener(GalleryEventListener listener) {
        this.eventListener = listener;
        if (selectedList.isEmpty()) {
            ToastUtils.showToast(AppContext.getString(R.string.dialog_photo_choose));
        } else if(config.isNeedUpload()){
            UploadImage uploadImage = config.getUploadImage();
            // The upload object gets the same list instance, not a copy.
            uploadImage.imgsIds = selectedList;
            uploadImage.extraData = config.getExtraData();
            ActivityLauncher.startUploadImagesForResult(activity,uploadImage,122);
        }else{
            EventBus.getDefault().post(new GalleryEvent(config.getExtraData(),selectedList));
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 122 matches startUploadImagesForResult above; the camera result was already handled
        // by super.
        if(requestCode == 122 && Activity.RESULT_OK == resultCode){
            if(data != null && data.getExtras() != null){
                Serializable albumSerializable = data.getExtras().getSerializable(UploadImagesPresent.DATA_KEY);
                if(albumSerializable != null){
                    onUploadResult((GalleryEvent)albumSerializable);
                }
            }
        }
    }

    private void onUploadResult(GalleryEvent albumSerializable){
        // For the album-creation action the activity stays open and the listener decides what
        // happens next; otherwise the uploaded data is reposted with this config's extra data and
        // the screen closes.
        if(config.isCreateMusicAlbumAction()){
            if(eventListener != null){
                eventListener.onGalleryEvent(albumSerializable);
            }
        }else{
            EventBus.getDefault().post(new GalleryEvent(config.getExtraData(),albumSerializable.data));
            activity.finish();
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void onRefreshLogin(RefreshLoginViewEvent event) {

    }
}
