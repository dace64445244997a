/*
 * Builder-style settings for the gallery picker: each setter returns this, so calls chain from
 * create(), and start() passes the finished config to GalleryPickActivity.createArguments and
 * launches that activity for a result through ActivityLauncher. uiType holds one of the four UI_
 * selection modes and action one of the three ACTION_ values, and the is... methods compare them
 * against those constants. Defaults are single selection, no camera, no gif, a fresh CropConfig,
 * an empty result list and the Camera album folder.
 */
package com.soldalin.tushuo.model;

import android.content.Context;

import com.soldalin.tushuo.model.web.UploadImage;
import com.soldalin.tushuo.ui.module.album.gallery.GalleryPickActivity;
import com.soldalin.tushuo.util.ActivityLauncher;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选择图片配置
 */
public class GalleryConfig implements Serializable {


    /**
     * The UI_NUMBER mode is what marks a video album selection here, and isMusicAlbumSelect below
     * is tied to UI_NUM_BOTTOM in the same way.
     */
    public boolean isVideoAlbumSelect() {
        return uiType == UI_NUMBER;
    }

    public boolean isMusicAlbumSelect() {
        return uiType == UI_NUM_BOTTOM;
    }

    public boolean isMultiSelect() {
        return uiType == UI_MULTI;
    }


    public boolean isSingleSelect() {
        return uiType == UI_SINGLE;
    }


    public boolean isCreateMusicAlbumAction() {
        return action == GalleryConfig.ACTION_CREATE_MUSIC_ALBUM;
    }

    public boolean isCreateVideoAlbumAction() {
        return action == GalleryConfig.ACTION_CREATE_VIDEO_ALBUM;
    }

    /**
     * 单选
     */
    public static final int UI_SINGLE = 0;

    /**
     * 多选, 右上角显示数字
     */
    public static final int UI_MULTI = 1;

    /**
     * 多选, 右上角显示数字
     */
    public static final int UI_NUMBER = 2;

    /**
     * 多选, 底部显示数字
     */
    public static final int UI_NUM_BOTTOM = 3;

    /**
     * 普通
     */
    public static final int ACTION_DEFAULT = 0;

    /**
     * 音乐
     */
    public static final int ACTION_CREATE_MUSIC_ALBUM = 1;

    /**
     * 创建制作视频
     */
    public static final int ACTION_CREATE_VIDEO_ALBUM = 2;

    /**
     * 默认单选
     */
    private int uiType = UI_SINGLE;

    /**
     * 默认不显示相机
     */
    private boolean showCamera = false;

    /**
     * 默认隐藏gif
     */
    private boolean showGif = false;

    /**
     * 剪裁对象
     */
    private CropConfig mCropConfig = new CropConfig();

    /**
     * 最多选择图片数
     */
    private int maxNum;

    /**
     * 已选中的文件对象
     */
    private ArrayList<String> resultPath = new ArrayList<>();

    /**
     * 需要上传
     */
    private boolean needUpload;

    /**
     * Keeps Camera until setAlbumFolder replaces it; that setter stores a null value as is.
     */
    private String albumFolder = "Camera";

    /**
     * 额外的数据对象
     */
    private String extraData;

    //模板id
    private String albumModelId;

    /**
     * Holds one of the ACTION_ constants; as an int field it starts at 0, which equals
     * ACTION_DEFAULT.
     */
    private int action;

    public UploadImage getUploadImage() {
        return mUploadImage;
    }

    public GalleryConfig setUploadImage(UploadImage uploadImage) {
        this.mUploadImage = uploadImage;
        return this;
    }

    /**
     * Set only through setUploadImage and null until then.
     */
    private UploadImage mUploadImage;


    public GalleryConfig setUiType(int uiType) {
        this.uiType = uiType;
        return this;
    }

    public GalleryConfig setCropConfig(CropConfig cropConfig) {
        mCropConfig = cropConfig;
        return this;
    }

    /**
     * The value is stored without a check, and it is 0 if this setter is never called.
     */
    public GalleryConfig setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    public GalleryConfig setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public GalleryConfig setShowGif(boolean showGif) {
        this.showGif = showGif;
        return this;
    }

    public GalleryConfig setResultPath(ArrayList<String> resultPath) {
        // A null list is ignored and leaves the current selection in place; otherwise its contents
        // are copied into the existing list, so later changes to the caller's list do not reach
        // this config.
        if (resultPath != null) {
            this.resultPath.clear();
            this.resultPath.addAll(resultPath);
        }
        return this;
    }

    public GalleryConfig setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    public GalleryConfig setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
        return this;
    }

    public GalleryConfig setAlbumModelId(String albumModelId) {
        this.albumModelId = albumModelId;
        return this;
    }

    public GalleryConfig setAction(int action) {
        this.action = action;
        return this;
    }

    public GalleryConfig setAlbumFolder(String albumFolder) {
        this.albumFolder = albumFolder;
        return this;
    }

    public static GalleryConfig create() {
        return new GalleryConfig();
    }

    /**
     * Returns whatever ActivityLauncher.startForResult reports; requestCode is passed through with
     * the arguments built from this config.
     */
    public boolean start(Context context, int requestCode) {
        return ActivityLauncher.startForResult(context, GalleryPickActivity.class, GalleryPickActivity.createArguments(this), requestCode);
    }

    public int getMaxNum() {
        return maxNum;
    }

    public boolean isShowGif() {
        return showGif;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public CropConfig getCropConfig() {
        return mCropConfig;
    }

    /**
     * Returns the internal list itself rather than a copy, so changes made by the caller alter
     * this config.
     */
    public ArrayList<String> getResultPath() {
        return resultPath;
    }

    public String getExtraData() {
        return extraData;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    public String getAlbumFolder() {
        return albumFolder;
    }

    public String getAlbumModelId() {
        return albumModelId;
    }

    public int getAction() {
        return action;
    }
}
