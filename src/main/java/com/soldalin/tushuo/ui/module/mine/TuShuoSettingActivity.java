/*
 * Screen for editing one production's cover, title and description, then saving them through
 * TuShuoSettingPresent. The production comes from the "production" argument, or is loaded by the
 * presenter, which then calls bindProduction. The cover can be replaced from the covers picker
 * (request 273, answered through createCoverResult), or cropped: the base image is downloaded, the
 * crop screen opens at 4:3, and the result is shown locally while coverUrl is rebuilt with the
 * crop values as URL parameters. Title changes only go into the label until save sends id, trimmed
 * title, coverUrl and trimmed description.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yalantis.ucrop.UCrop;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.util.StorageDirs;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.BundleBuilder;
import com.soldalin.tushuo.util.ImageLoader;
import com.soldalin.tushuo.util.SerializableBundler;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarImageStringString;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.dialog.TuShuoTitleDialog;
import com.soldalin.tushuo.ui.loading.LoadingView;
import com.soldalin.tushuo.ui.loading.RetryListener;
import com.soldalin.tushuo.ui.module.album.crop.CropBuilder;
import com.soldalin.tushuo.ui.webgroup.WebActivity;

import icepick.State;

import java.io.File;

import nucleus5.factory.RequiresPresenter;

/**
 * 图说设置
 */
@RequiresPresenter(TuShuoSettingPresent.class)
public class TuShuoSettingActivity extends BaseActivity<TuShuoSettingPresent> {

    private ImageView coverView;

    private TextView nameView;

    private EditText descView;

    private TextView sizeView;

    private LoadingView loadingHelper;

    String fromSource;

    /**
     * Set to the downloaded base image's path when a crop starts.
     */
    private String cropPath;

    /**
     * Kept across recreation by the Icepick state class; cropFile and cropPath are not (the crop's
     * answer names its file again).
     */
    @State(SerializableBundler.class) Production mProduction;

    public static Bundle createArgs(Production production) {
        // Only "production" is put, so "from" is null for screens opened with these arguments.
        return BundleBuilder.of("production",production).build();
    }

    @Override
    public void handleIntent(Bundle params) {
        mProduction = (Production) params.getSerializable("production");
        // Bundle.getString returns null when the caller set no "from" key.
        fromSource = params.getString("from");
    }

    @Override
    protected void initTitleBar(TitleBarConfig titleBarConfig) {
        titleBarConfig.setStyle(TitleBarImageStringString.create())
                .setTitleRes(R.string.tushuo_set);
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_tushuo_setting,parent,false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        coverView = findViewById(R.id.ivCover);
        nameView = findViewById(R.id.tvName);
        descView = findViewById(R.id.etDesc);
        sizeView = findViewById(R.id.tvSize);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only when no production is held and the presenter has mTuShuoSet does the screen load
        // it, with a LoadingView over svContent whose retry repeats the same call. In every other
        // case bindProduction runs, and it closes the screen if there is still no production.
        if(mProduction == null && getPresenter().mTuShuoSet != null) {
            loadingHelper = new LoadingView(findViewById(R.id.svContent), new RetryListener() {
                @Override
                public void onRetry() {
                    getPresenter().loadProduction(loadingHelper);
                }
            });

            getPresenter().loadProduction(loadingHelper);
        }
        else
            bindProduction();
    }

    /**
     * 绑定数据,外部重新调用
     */
    public void bindProduction() {
        // A missing production leaves nothing to edit, so the screen closes.
        if(mProduction == null) {
            finish();
            return;
        }

        loadCover(mProduction.coverUrl);
        nameView.setText(mProduction.name);
        descView.setText(mProduction.describe);

        // textChanges emits the current text as soon as it is subscribed, so the counter shows the
        // initial length at once. For example, the text "hello" puts 5 into tushuo_detail_size,
        // and empty text gives 0.
        RxTextView.textChanges(descView)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(text -> sizeView.setText(AppContext.getFormattedString(R.string.tushuo_detail_size,
                        Integer.valueOf(TextUtils.isEmpty(text) ? 0 : text.toString().length()))),
                        Throwable::printStackTrace);
    }

    @Override
    protected void setListener() {
        //设置封面
        clicks(R.id.tvSetCover)
            .subscribe(o -> ActivityLauncher.start(this,TushuoCoversActivity.class,null,273));

        //修改标题
        clicks(R.id.tvChangeTitle)
                .subscribe(o -> {
                    // The dialog's answer updates only the label. The new title reaches the server
                    // when tvSave reads nameView.
                    TuShuoTitleDialog.show(this,nameView.getText().toString(),(title) -> {
                        nameView.setText(title);
                    });
                });

        //编辑封面图
        clicks(coverView)
                .subscribe(o -> cropCover());

        /** 保存图说信息 */
        clicks(R.id.tvSave).subscribe(o -> {
            // Save reads the title from the label, so a title changed in the dialog is included.
            showLoadingDialog();
            getPresenter().saveProduction(mProduction.id,nameView.getText().toString().trim(),mProduction.coverUrl,
                    descView.getText().toString().trim());
        });
    }

    /**
     * Builds the answer for the covers picker. Its "coverPath" extra is what onActivityResult
     * reads for request 273.
     */
    public static Intent createCoverResult(String cropPath) {
        return new Intent().putExtra("coverPath",cropPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as a cancelled screen may send, gives a null path, which fails the empty
        // check below.
        String coverPath = data != null ? data.getStringExtra("coverPath") : null;

        //如果选择封面返回
        if(requestCode == 273 && resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(coverPath)) {
            // The chosen path replaces coverUrl as is, and the preview is reloaded from it.
            mProduction.coverUrl = coverPath;
            loadCover(mProduction.coverUrl);
        }
        //如果是裁剪返回
        else if(requestCode == UCrop.REQUEST_CROP) {
            if(resultCode == Activity.RESULT_OK) {
                // The local cropped file is only the preview. The saved coverUrl carries the crop
                // as URL parameters. A recreated screen lost cropFile; the crop screen's answer names it.
                if (cropFile == null) {
                    // The crop screen's output Uri names the same file that cropCover chose as the
                    // target.
                    cropFile = new File(UCrop.getOutput(data).getPath());
                }
                ImageLoader.loadTushuoImage(this, coverView,cropFile.getAbsolutePath());

                if(data != null) {
                    // The crop values replace coverUrl's query, so save sends the base image plus
                    // these parameters and not the local file.
                    mProduction.coverUrl = buildCropUrl(CropBuilder.getRotation(data),
                            CropBuilder.getThumbWidth(data),
                            CropBuilder.getThumbHeight(data),
                            CropBuilder.getCropWidth(data),
                            CropBuilder.getCropHeight(data),
                            CropBuilder.getCropX(data),
                            CropBuilder.getCropY(data));
                }
            }
            else if(resultCode == UCrop.RESULT_ERROR)
                ToastUtils.showToast(CropBuilder.getError(data).getMessage());
        }
    }

    /**
     * 构建处理url
     */
    public String buildCropUrl(float rotation,float thumbnailWidth,float thumbnailHeight,float cropWidth,float cropHeight,float x,float y) {
        // Any query is cut off first, so a second crop replaces the old crop parameters instead of
        // adding to them.
        String url = mProduction.coverUrl;

        if(url.indexOf("?") != -1) {
            url = mProduction.coverUrl.split("\\?")[0];
        }

        // Floats are appended in Java's float format. For example, rotation 0, thumbnail 800x600,
        // crop 400x300 at (10, 20) on "a.jpg?old" gives
        // "a.jpg?imageMogr2/rotate/0.0/thumbnail/800.0x600.0/crop/!400.0x300.0a10.0a20.0".
        return new StringBuffer().append(url).append("?imageMogr2/")
                .append("rotate/").append(rotation).append("/")
                .append("thumbnail/").append(thumbnailWidth).append("x").append(thumbnailHeight).append("/")
                .append("crop/").append("!").append(cropWidth).append("x").append(cropHeight).append("a").append(x).append("a").append(y)
                .toString();
    }

    private void loadCover(String url) {
        ImageLoader.loadTushuoImage(this, coverView, url );
    }

    private File cropFile;

    private void cropCover() {
        //先下载图片
        File cacheImageFile = StorageDirs.getStorageDir(FileUtils.StorageDir.EVERY_CACHE,"crop_" + System.currentTimeMillis() + ".jpg");

        // The query is stripped, so the download is the base image without earlier crop
        // parameters, and each crop starts from the full image.
        String url = mProduction.coverUrl;
        if(url.indexOf("?") != -1) {
            url = mProduction.coverUrl.split("\\?")[0];
        }

        // The download is bound until DESTROY, so a late result does not start a crop on a
        // destroyed screen. A failure only shows a toast.
        ImageLoader.downloadImageToFile(TuShuoSettingActivity.this,url, cacheImageFile)
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(path -> {
            cropPath = path;
            File file = new File(cropPath);

            // The crop starts only when the downloaded path is an existing regular file. Its
            // output target gets a fresh timestamped name each time.
            if(file != null && file.exists() && file.isFile()) {
                cropFile = new File(FileUtils.getEveryCachePath("cover_crop_" + System.currentTimeMillis() + ".jpg"));
                CropBuilder.of(Uri.fromFile(file), Uri.fromFile(cropFile)).withAspectRatio(4.0F,3.0F).start(TuShuoSettingActivity.this);
            }
        }, throwable -> ToastUtils.showToast(R.string.tip_download_error));
    }

    /**
     * 打开图说详情页
     */
    public void openProductionDetails(Production production) {
        // The web page opens with the production's details URL, id and cover, and with sharing
        // shown.
        ActivityLauncher.start(this, WebActivity.class,
                WebActivity.buildArguments(WebData
                        .newInstance(production.detailsUrl)
                        .setProductID(production.id)
                        .setCoverUrl(production.coverUrl)
                        .setShowShare(true)));
    }
}
