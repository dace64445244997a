/*
 * Contract for the folder chooser the gallery screen opens from its title bar: show it, reach its
 * popup, fill its folders and test whether it has none.
 */
package com.soldalin.tushuo.ui.module.album.gallery;

import com.soldalin.tushuo.model.FolderInfo;
import com.soldalin.tushuo.ui.dialog.PopupHelper;
import com.soldalin.tushuo.ui.titlebar.TitleBarGallery;

import java.util.List;

public interface FolderPicker
{
    void showPopup(TitleBarGallery titleBar, FolderPopup.FolderSelectListener listener);

    PopupHelper getPopup();

    void setFolders(List<FolderInfo> folders);

    boolean isEmpty();
}
