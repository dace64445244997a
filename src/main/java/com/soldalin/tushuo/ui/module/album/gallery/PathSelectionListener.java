/*
 * Callbacks that carry the current selected paths after a camera click, a pick or an unpick.
 */
package com.soldalin.tushuo.ui.module.album.gallery;

import java.util.ArrayList;

/**
 * Description: 图片选择监听
 */
public interface PathSelectionListener
{
    void onCameraClick(ArrayList<String> selectedPaths);

    void onPhotoPicked(ArrayList<String> selectedPaths);

    void onPhotoUnpicked(ArrayList<String> selectedPaths);
}
