/*
 * Presenter for picking with a GalleryAdapter and no preview strip. Grid callbacks hand back a
 * full path list that replaces the shared selectedList in place and is reported to countListener,
 * with the max count checked only on picks. setEventListener stores the listener and confirms: a
 * toast when empty, the upload screen with request code 122 when the config needs an upload, or an
 * EventBus post followed by closing the activity. An OK upload result is either given to the
 * listener or reposted, depending on the config.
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
import com.soldalin.tushuo.ui.module.album.gallery.adapter.GalleryAdapter;
import com.soldalin.tushuo.ui.module.album.gallery.adapter.GalleryView;
import com.soldalin.tushuo.ui.module.album.gallery.PathSelectionListener;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

public class SingleGalleryPresenter extends BaseGalleryPresenter{

    /**
     * Read only after an upload returns, and only for the album-creation action.
     */
    private GalleryPresenter.GalleryEventListener eventListener;

    public SingleGalleryPresenter(Activity activity, GalleryConfig config, ArrayList<String> selectedList) {
        super(activity, config, selectedList);
    }

    @Override
    public GalleryView createAdapter() {
        // Listener mapping: the camera tile opens the camera, a picked photo proposes a new
        // selection, an unpicked one replaces it.
        return new GalleryAdapter(activity, new ArrayList<>(), config.getMaxNum(),new PathSelectionListener() {
            @Override
            public void onCameraClick(ArrayList<String> paths) {
                requestCameraPermission();
            }

            @Override
            public void onPhotoPicked(ArrayList<String> paths) {
                onAddPhotos(paths);
            }

            @Override
            public void onPhotoUnpicked(ArrayList<String> paths) {
                onClearSelection(paths);
            }
        }){
            @Override
            public void onPhotoDeselected() {
                // The wrapper is null until initView, so a deselect before then redraws nothing.
                if(headerFooterAdapter != null) {
                    headerFooterAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    private void onAddPhotos(ArrayList<String> paths){


        // A max of 0 means no limit. With max 1, an empty selection lets the first pick through;
        // once one photo is held, the next pick shows the limit dialog and the selection stays.
        if (config.getMaxNum() == 0 || config.getMaxNum() > selectedList.size()) {
            refreshSelection(paths);
        } else {
            RemindDialogBuilder.create(activity).setMessage(AppContext.getFormattedString(R.string.dialog_gallery, config.getMaxNum()))
                    .setSureText(R.string.dialog_well).buildSingle().show();
        }
    }

    private void onClearSelection(ArrayList<String> paths){
        // An empty list means everything was unpicked; refreshSelection then leaves the selection
        // empty as well.
        if (paths.isEmpty()) {
            selectedList.clear();
        }
        refreshSelection(paths);
    }

    /**
     * Unlike the preview presenter, only the list and the count change here; the grid is not
     * notified.
     */
    private void refreshSelection(ArrayList<String> paths) {
        selectedList.clear();
        selectedList.addAll(paths);
        if (countListener != null) {
            countListener.onCountChanged(selectedList.size());
        }
    }


    @Override
    public void setEventListener(GalleryPresenter.GalleryEventListener listener) {
        this.eventListener = listener;
        if (selectedList.isEmpty()) {
            ToastUtils.showToast(AppContext.getString(R.string.dialog_photo_choose));
        } else if(config.isNeedUpload()){
            UploadImage uploadImage = config.getUploadImage();
            // The upload object gets the same list instance, not a copy.
            uploadImage.imgsIds = selectedList;
            uploadImage.extraData = config.getExtraData();
            // Code 122 is matched in onActivityResult below.
            ActivityLauncher.startUploadImagesForResult(activity,uploadImage,122);
        }else{
            EventBus.getDefault().post(new GalleryEvent(config.getExtraData(),selectedList));
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the upload result is read here; the camera capture was already handled by super.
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
        // For the album-creation action the activity stays open and the event goes to the
        // listener; otherwise the uploaded data is reposted with this config's extra data and the
        // screen closes.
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
    public void onRefreshLogin(RefreshLoginViewEvent event) {

    }

    @Override
    public void release() {

    }
}
