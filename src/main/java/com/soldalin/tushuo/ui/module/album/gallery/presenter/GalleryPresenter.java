/*
 * Contract between the gallery screen and a presenter: build the grid adapter, bind the views,
 * switch folders and selections, forward activity results, and report selection counts and gallery
 * events back through the two nested listeners.
 */
package com.soldalin.tushuo.ui.module.album.gallery.presenter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.tushuo.model.FolderInfo;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.model.event.RefreshLoginViewEvent;
import com.soldalin.tushuo.ui.module.album.gallery.adapter.GalleryView;

import java.util.ArrayList;

public interface GalleryPresenter {

    void initView(RecyclerView baseRv, GalleryView galleryView, LinearLayout bottomBar, RecyclerView previewRv, TextView previewTvNum);

    GalleryView createAdapter();

    void updateImages(ArrayList<String> images);

    void showFolder(FolderInfo folderInfo);

    void setEventListener(GalleryEventListener listener);

    void setCountListener(CountChangeListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRefreshLogin(RefreshLoginViewEvent event);

    void release();

    interface CountChangeListener{
        /**
         * The presenters here call it with the new size of the selection after each change.
         */
        void onCountChanged(int currentNum);
    }

    interface GalleryEventListener{
        /**
         * The presenters here call it with the upload result when the config asks for the
         * album-creation action.
         */
        void onGalleryEvent(GalleryEvent event);
    }
}
