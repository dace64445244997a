/*
 * Lets code holding any of the gallery adapters load a folder's sections, preset the selected
 * paths and reach the adapter as a SectionedRecyclerViewAdapter.
 */
package com.soldalin.tushuo.ui.module.album.gallery.adapter;

import com.soldalin.tushuo.model.FolderInfo;

import java.util.ArrayList;

/**
 * 相册列表适配器的公共接口
 */

public interface GalleryView {

    void setFolder(FolderInfo folderInfo);

    void setSelectedPaths(ArrayList<String> paths);

    SectionedRecyclerViewAdapter getSectionedAdapter();
}
