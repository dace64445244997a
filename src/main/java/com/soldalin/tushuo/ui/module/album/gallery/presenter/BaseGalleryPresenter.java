/*
 * Holds the shared grid setup and camera flow for the gallery presenters. initView wraps the
 * GalleryView's sectioned adapter in a HeaderAndFooterWrapper and lets a subclass add extra views
 * through setupExtraViews. It then attaches a four-column grid and the wrapper to the
 * RecyclerView, and later refreshes all go through that wrapper. The camera flow runs
 * requestCameraPermission, then openCamera, which records cameraImagePath and starts the capture
 * with request code 100; onActivityResult asks the media scanner to index that file when the
 * capture returns OK. Subclasses supply the adapter, the selection rules and the confirm step, and
 * share activity, config, selectedList, countListener and headerFooterAdapter.
 */
package com.soldalin.tushuo.ui.module.album.gallery.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.tushuo.model.FolderInfo;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.ui.listgroup.wrapper.HeaderAndFooterWrapper;
import com.soldalin.tushuo.ui.module.album.gallery.adapter.GalleryView;
import com.soldalin.tushuo.ui.module.album.gallery.adapter.SectionedSpanSizeLookup;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.PermissionUtils;
import com.soldalin.tushuo.util.ToastUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseGalleryPresenter implements GalleryPresenter{
    protected Activity activity;
    protected GalleryConfig config;
    /**
     * Selection shared with the subclasses, which change it in place with clear and addAll instead
     * of replacing the reference, so anyone holding the same list object sees each update.
     */
    protected ArrayList<String> selectedList;
    private GalleryView adapter;
    private RecyclerView recyclerView;
    /**
     * Set by openCamera just before the capture starts and read in onActivityResult; it stays null
     * until the camera has been opened once.
     */
    private String cameraImagePath;
    protected CountChangeListener countListener;
    /**
     * The adapter actually attached to the RecyclerView; it is null until initView runs, which is
     * why subclass callbacks check it before notifying.
     */
    protected HeaderAndFooterWrapper headerFooterAdapter;

    public BaseGalleryPresenter(Activity activity, GalleryConfig config, ArrayList<String> selectedList){
        this.activity = activity;
        this.config = config;
        this.selectedList = selectedList;
    }

    @Override
    public void setCountListener(CountChangeListener listener){
        this.countListener = listener;
    }

    @Override
    public void initView(RecyclerView recyclerView, GalleryView adapter,LinearLayout bottomBar, RecyclerView previewRv, TextView previewTvNum) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        // The wrapper must exist before setupExtraViews runs, because a subclass may add a footer
        // to it there.
        headerFooterAdapter = new HeaderAndFooterWrapper<>(this.adapter.getSectionedAdapter());
        //设置额外view
        setupExtraViews(previewRv,bottomBar,previewTvNum);

        GridLayoutManager manager = new GridLayoutManager(activity, 4);
        // Span sizes for the four columns come from a lookup built over the same sectioned adapter
        // that the wrapper holds.
        manager.setSpanSizeLookup(new SectionedSpanSizeLookup(this.adapter.getSectionedAdapter(), manager));
        this.recyclerView.setLayoutManager(manager);

        disableItemAnimation(this.recyclerView);
        this.recyclerView.setAdapter(headerFooterAdapter);
    }

    /**
     * Zeroes all four animation durations and turns off change animations, so rebinding items
     * after notify calls does not fade them. The cast assumes the view's animator is a
     * SimpleItemAnimator; any other type throws ClassCastException.
     */
    protected void disableItemAnimation(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void updateImages(ArrayList<String> images) {
        adapter.setSelectedPaths(images);
        // Redraws through the wrapper because it, not the sectioned adapter, is the one attached
        // to the RecyclerView.
        headerFooterAdapter.notifyDataSetChanged();
    }

    @Override
    public void showFolder(FolderInfo folderInfo) {
        adapter.setFolder(folderInfo);
        headerFooterAdapter.notifyDataSetChanged();
        // Jumps back to the top so a newly chosen folder starts at its first item.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 is the request code openCamera passes to startActivityForResult; other codes
        // are left to the subclasses, which call this first.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Notify system
            if(!TextUtils.isEmpty(cameraImagePath)){
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(cameraImagePath));
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            }
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Proceeds only if some activity can handle the capture intent; otherwise a toast is shown
        // and no path is recorded.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // A per-capture file name from the photo directory and the current time in
            // milliseconds, e.g. camera_<millis>.jpg.
            cameraImagePath = FileUtils.getPhotoDir()+File.separator+"camera_"+System.currentTimeMillis()+".jpg";
            // The authority must match the one declared for the FileProvider in the manifest, or
            // getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(activity,activity.getPackageName()+".fileprovider",new File(cameraImagePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // Grants read and write access on the content URI to every matching camera activity so
            // whichever app is chosen can write the photo into it.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivityForResult(intent, 100);
        }else {
            ToastUtils.showToast("没有系统相机");
        }
    }

    protected void requestCameraPermission() {
        PermissionUtils.requestStoragePermissions(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onSucceed(List<String> grantPermissions) {
                // Rechecks read storage, write storage and camera together; if any one is missing,
                // the success is handled as a failure with the granted list.
                if (AndPermission.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)) {
                    openCamera();
                } else {
                    onFailed(grantPermissions);
                }
            }

            @Override
            public void onFailed(List<String> denyList) {
                // Shows the settings dialog only when a permission was denied for good; an
                // ordinary denial does nothing.
                if (AndPermission.hasAlwaysDeniedPermission(activity, denyList)) {
                    PermissionUtils.showCameraPermissionDialog(false, activity);
                }
            }
        });
    }

    /**
     * Hook run from initView before the layout manager and adapter are attached; empty here and
     * overridden by the preview presenter.
     */
    public void setupExtraViews(RecyclerView previewRv, LinearLayout bottomBar, TextView previewTvNum){

    }
}
