/*
 * Lets the user pick photos from device albums. galleryConfig comes from the launch bundle, is
 * kept across recreation by Icepick, and chooses one of four GalleryPresenter variants that own
 * the grid, the bottom selection strip and the selected paths. Once storage permission is granted,
 * GalleryPickPresent queries folders in the background and calls back onFoldersLoaded, which fills
 * the FolderPopup and shows the chosen folder; the title bar center opens that popup. Each setup
 * step finishes the activity when galleryConfig is null. The activity joins the EventBus when its
 * content view is built and leaves it in onDestroy.
 */
package com.soldalin.tushuo.ui.module.album.gallery;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.FolderInfo;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.model.event.RefreshLoginViewEvent;
import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.loading.LoadingView;
import com.soldalin.tushuo.ui.loading.RetryListener;
import com.soldalin.tushuo.ui.module.album.gallery.presenter.GalleryPresenter;
import com.soldalin.tushuo.ui.module.album.gallery.presenter.MultipleGalleryPresenter;
import com.soldalin.tushuo.ui.module.album.gallery.presenter.PreviewGalleryPresenter;
import com.soldalin.tushuo.ui.module.album.gallery.presenter.SingleGalleryPresenter;
import com.soldalin.tushuo.ui.module.album.gallery.presenter.SinglePickHandler;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarGallery;
import com.soldalin.tushuo.util.BundleBuilder;
import com.soldalin.tushuo.util.PermissionUtils;
import com.soldalin.tushuo.util.SerializableBundler;
import com.soldalin.tushuo.util.StringCache;
import com.yanzhenjie.permission.AndPermission;

import icepick.State;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 选择相册的界面
 */
@RequiresPresenter(GalleryPickPresent.class)
public class GalleryPickActivity extends BaseActivity<GalleryPickPresent>
{
    // TitleBar
    private TitleBarGallery titleBar;
    // 文件夹弹出菜单
    private FolderPicker folderPicker;
    // 图片列表
    private GalleryPresenter galleryPresenter;
    // 选择配置
    @State(SerializableBundler.class) public GalleryConfig galleryConfig;
    // 缓存目录结果
    private ArrayList<String> resultPaths;
    // 加载界面
    private LoadingView loadingView;

    /**
     * Packs the config under the key "galleryConfig", the same key handleIntent reads and the
     * Icepick state uses.
     */
    public static Bundle createArguments(GalleryConfig config)
    {
        return BundleBuilder.of("galleryConfig", config).build();
    }

    @Override
    public void handleIntent(Bundle bundle)
    {
        // Leaves galleryConfig null when the key is absent, which initView, initData and
        // setListener each treat as a reason to finish.
        galleryConfig = (GalleryConfig) bundle.getSerializable("galleryConfig");
    }

    @Override
    protected void initTitleBar(TitleBarConfig titleBarConfig)
    {
        titleBar = new TitleBarGallery();
        titleBarConfig.setStyle(titleBar)
                .setCenterVisible(false).setRightVisible(false)
                .setCenterClickListener(view -> {

                    // Until onFoldersLoaded fills the picker, or when no folder was found, a click
                    // on the center does nothing.
                    if (folderPicker == null || folderPicker.isEmpty())
                    {
                        return;
                    }

                    // Works as a toggle: a second click on the center closes an open popup instead
                    // of showing it again.
                    if (folderPicker.getPopup() != null && folderPicker.getPopup().isShowing())
                    {
                        folderPicker.getPopup().dismiss();
                    }
                    else
                    {
                        folderPicker.showPopup(titleBar, folderInfo -> {

                            // The second argument is true unless the config is single select, the
                            // same rule onFoldersLoaded uses for the first title.
                            titleBar.setTitle(folderInfo.name, !galleryConfig.isSingleSelect());

                            //加载子文件夹
                            galleryPresenter.showFolder(folderInfo);
                        });
                    }

                });
    }

    @Override
    protected View getActivityContentView(ViewGroup rootView, LayoutInflater inflater)
    {
        // Registered here and unregistered in onDestroy, so onRefreshLoginEvent reaches this
        // screen only while it exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.activity_gallery, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View parentView)
    {
        // Without a config none of the presenters can be built, so the screen closes before
        // touching any view.
        if (galleryConfig == null)
        {
            finish();
            return;
        }

        RecyclerView recycleView = findViewById(R.id.recycleView);
        RecyclerView bottomRecyclerView = findViewById(R.id.rvBottomView);
        LinearLayout bottomLayout = findViewById(R.id.llBottom);
        TextView photoNumText = findViewById(R.id.tvPhotoNum);

        // Retry from the error view reruns the whole load, including the permission request.
        loadingView = new LoadingView(recycleView, new RetryListener()
        {
            @Override
            public void onRetry()
            {
                startLoading();
            }
        });

        // The list from the config is handed to the presenter, and its size seeds the done button;
        // for example, two preselected paths show a count of 2.
        resultPaths = galleryConfig.getResultPath();
        updateFinishText(resultPaths.size());

        folderPicker = new FolderPopup(this);

        // Presenters are chosen in this order: video album gives SingleGalleryPresenter, music
        // album gives PreviewGalleryPresenter, multi-select gives MultipleGalleryPresenter, and
        // anything else gives SinglePickHandler. A config flagged as both video and music gets the
        // video presenter.
        if (galleryConfig.isVideoAlbumSelect())
        {
            galleryPresenter = new SingleGalleryPresenter(this, galleryConfig, resultPaths);
        }
        else if (galleryConfig.isMusicAlbumSelect())
        {
            galleryPresenter = new PreviewGalleryPresenter(this, galleryConfig, resultPaths);
        }
        else if (galleryConfig.isMultiSelect())
        {
            galleryPresenter = new MultipleGalleryPresenter(this, galleryConfig, resultPaths);

        }
        else
        {
            galleryPresenter = new SinglePickHandler(this, galleryConfig, resultPaths);
        }

        // createAdapter runs on the presenter before initView receives its result; updateImages
        // then hands the presenter the starting paths.
        galleryPresenter.initView(recycleView, galleryPresenter.createAdapter(), bottomLayout, bottomRecyclerView, photoNumText);
        galleryPresenter.updateImages(resultPaths);
    }

    @Override
    protected void initData(Bundle bundle)
    {
        if (galleryConfig == null)
        {
            finish();
        }
        else
        {
            startLoading();
        }
    }

    /**
     * 开始加载
     */
    private void startLoading()
    {
        // The loading state shows first; only onFoldersLoaded or onLoadError replace it with
        // content, empty or error.
        loadingView.showLoading();
        requestPermissions();
    }

    @Override
    protected void setListener()
    {
        if (galleryConfig == null)
        {
            finish();
        }
        else
        {
            // The done button finishes directly only when resultPaths is null; otherwise it
            // installs an event listener that shows the loading dialog when the presenter fires
            // it.
            titleBar.setRightClickListener(view -> { // 完成

                if (resultPaths == null)
                {
                    finish();
                }
                else
                {
                    galleryPresenter.setEventListener(v -> { // 事件监听

                        showLoadingDialog();
                    });
                }
            });

            // 选择数量改变监听
            galleryPresenter.setCountListener(this::updateFinishText);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the active presenter after the base class has handled it.
        galleryPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back first closes an open folder popup; only a later press, with the popup closed,
            // finishes the activity.
            if (folderPicker.getPopup() != null && folderPicker.getPopup().isShowing())
            {
                folderPicker.getPopup().dismiss();
            }
            else
            {
                finish();
            }
        }

        // Back is handled here; every other key keeps its default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLoginEvent(RefreshLoginViewEvent event)
    {
        // Runs on the main thread and passes the login refresh on to the presenter.
        galleryPresenter.onRefreshLogin(event);
    }

    /**
     * 申请权限
     */
    private void requestPermissions()
    {
        PermissionUtils.requestReadWriteStorage(this, new PermissionUtils.PermissionCallback()
        {
            @Override
            public void onSucceed(List<String> grantedList)
            {
                // 再次判断权限
                if (AndPermission.hasPermissions(GalleryPickActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    // Loading starts only when both read and write storage are granted at this
                    // moment, not merely reported as granted by the callback.
                    getPresenter().loadFolders(galleryConfig);
                }
                else
                {
                    // A success with either permission still missing is handled as a failure, with
                    // the granted list passed along as the denied list.
                    onFailed(grantedList);
                }
            }

            @Override
            public void onFailed(List<String> deniedList)
            {
                // 判断权限
                if (AndPermission.hasAlwaysDeniedPermission(GalleryPickActivity.this, deniedList))
                {
                    // 提示没有权限
                    PermissionUtils.showStoragePermissionDialog(true, GalleryPickActivity.this);
                }
                else
                {
                    // Denials that can still be asked again close the picker; always-denied
                    // permissions show the storage permission dialog instead.
                    finish();
                }
            }
        });
    }

    /**
     * 加载文件夹成功
     */
    public void onFoldersLoaded(List<FolderInfo> folders)
    {
        // The callback can arrive after onDestroy has cleared the picker and presenter, or after
        // setup ended early; in that case the activity closes instead of using null fields.
        if (loadingView == null || folderPicker == null || galleryPresenter == null || galleryConfig == null)
        {
            finish();
            return;
        }

        if (folders == null || folders.isEmpty())
        {
            // An empty result shows the empty state and leaves the picker empty, so the title
            // center stays inert.
            loadingView.showEmpty();
        }
        else
        {
            loadingView.showContent();
            folderPicker.setFolders(folders);

            // Defaults to the first folder, which is the all folder whenever the presenter built
            // one.
            int index = 0;

            // 设置具体的文件夹选择
            if (!TextUtils.isEmpty(galleryConfig.getAlbumFolder()))
            {
                for (int i = 0; i < folders.size(); i++)
                {
                    FolderInfo folder = folders.get(i);
                    // The match ignores case: an albumFolder of "camera" selects a folder named
                    // "Camera". With no match, index stays 0.
                    if (galleryConfig.getAlbumFolder().equalsIgnoreCase(folder.name))
                    {
                        index = i;
                        break;
                    }
                }
            }

            titleBar.setTitle(folders.get(index).name, !galleryConfig.isSingleSelect());

            //加载子文件夹
            galleryPresenter.showFolder(folders.get(index));
        }
    }

    public void onLoadError(ApiException e)
    {
        // Shows the error view, whose retry calls startLoading again.
        loadingView.showError(e);
    }

    /**
     * 更新完成提示
     */
    private void updateFinishText(int count)
    {
        // With maxNum 9 and not a video album, 3 selected formats gallery_finish with 3 and 9. A
        // maxNum of 0, or a video album, formats gallery_finish_max with the count alone.
        String text = galleryConfig.getMaxNum() != 0 && !galleryConfig.isVideoAlbumSelect() ?
                getString(R.string.gallery_finish, count, galleryConfig.getMaxNum()) : getString(R.string.gallery_finish_max, count);

        titleBar.setRightText(text);

    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);

        // The shared StringCache is emptied only for configs that need upload.
        if (galleryConfig != null && galleryConfig.isNeedUpload())
        {
            StringCache.getInstance().clear();
        }

        if (galleryPresenter != null)
        {
            // The presenter is released and dropped, so a late onFoldersLoaded sees null and
            // finishes early.
            galleryPresenter.release();
            galleryPresenter = null;
        }

        folderPicker = null;
        super.onDestroy();
    }
}
