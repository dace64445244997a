package com.soldalin.tushuo.ui.module.album.gallery;

import java.util.ArrayList;

/**
 * Description: 图片选择监听
 */
public interface PathSelectionListener
{
    void onPathsSelected(ArrayList<String> selectedPaths);

    void onPathsDeselected(ArrayList<String> deselectedPaths);

    void onPathsCleared(ArrayList<String> clearedPaths);
}
