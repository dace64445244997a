/*
 * Export screen that turns a product into an MP4 and then plays it. Once storage permission is
 * granted, the presenter fetches the export data and downloads the music, reporting progress
 * through setMusicConvertProgress, and then calls renderView. renderView drives an off-screen GL
 * view through the export controller, and the controller's end callback passes the raw video to
 * the presenter to have music merged in. initVideo then plays the result and enables saving
 * through copyFile. The volatile startMerge flag is shared between the render callbacks and the UI
 * thread: it makes the merge start once and suppresses the network-loss dialog afterwards.
 */
package com.soldalin.tushuo.ui.module.video;

import android.Manifest;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.download.MusicDownloadListener;
import com.soldalin.tushuo.model.ExportData;
import com.soldalin.tushuo.model.event.NetEvent;
import com.soldalin.tushuo.receiver.NetBroadcastReceiver;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.ui.module.video.export.CanvasExportControl;
import com.soldalin.tushuo.ui.module.video.export.GlViewExportControl;
import com.soldalin.tushuo.ui.module.video.export.IExportController;
import com.soldalin.tushuo.ui.module.video.export.OnCocosRenderListener;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarImageStringString;
import com.soldalin.tushuo.ui.widget.localPlayer.UniversalMediaController;
import com.soldalin.tushuo.ui.widget.localPlayer.UniversalVideoView;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.ImageLoader;
import com.soldalin.tushuo.util.PermissionUtils;
import com.soldalin.tushuo.util.PermissionUtils.PermissionCallback;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.BundleBuilder;
import com.soldalin.tushuo.util.log.Logger;
import com.yanzhenjie.permission.AndPermission;

import icepick.State;

import java.io.File;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@RequiresPresenter(ExportPresent.class)
public class ExportActivity extends BaseActivity<ExportPresent> {

    /**
     * These keys are shared by build and handleIntent, so the values written by one are the ones
     * read by the other.
     */
    private static final String KEY_PRODUCT_ID = "productID";
    private static final String KEY_COVER_URL = "coverUrl";
    /**
     * The generated Icepick class assigns these fields directly, so they must stay non-private for
     * the product and cover to survive recreation.
     */
    @State
    String productID;
    @State
    String coverUrl;
    private RelativeLayout rlProgress, rlVideo;
    private TextView tvProgress;
    private TextView tvTipTime;
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    private FrameLayout flContent;
    private NetBroadcastReceiver netBroadcastReceiver;
    private IExportController mIExportController;
    /**
     * Path of the finished video, set only by initVideo; while it is null or empty, Save shows an
     * error and closes the screen.
     */
    private String videoPath;

    /**
     * Set by the first end callback on the render thread; once true, a later end is ignored and
     * the network-loss dialog no longer appears.
     */
    private volatile boolean startMerge = false;

    public static Bundle build(String id, String coverUrl) {
        return BundleBuilder.of(KEY_PRODUCT_ID, id)
                .putSerializable(KEY_COVER_URL, coverUrl)
                .build();
    }

    @Override
    public void handleIntent(Bundle bundle) {
        productID = bundle.getString(KEY_PRODUCT_ID);
        coverUrl = bundle.getString(KEY_COVER_URL);
    }

    @Override
    protected void initTitleBar(TitleBarConfig config) {
        config.setStyle(TitleBarImageStringString.create())
                .setTitleRes(R.string.title_export)
                .setLeftClickListener(view -> onBackPressed());
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        // Registered here and unregistered in onDestroy; while registered, onNetEvent receives
        // NetEvent posts from the default bus.
        EventBus.getDefault().register(this);
        Cocos2dxHelper.init(this);
        return inflater.inflate(R.layout.activity_export, parent, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        // The receiver created here is unregistered and cleared in onDestroy.
        registerNetworkReceiver();

        rlProgress = findViewById(R.id.rlProgress);
        rlVideo = findViewById(R.id.rlVideo);
        tvProgress = findViewById(R.id.tvProgress);
        tvTipTime = findViewById(R.id.tvTipTime);
        mVideoView = findViewById(R.id.videoView);
        mMediaController = findViewById(R.id.mediaController);
        flContent = findViewById(R.id.flContent);

    }

    private void registerNetworkReceiver() {
        netBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netBroadcastReceiver, mFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ImageLoader.loadRoundedTushuoImage(this, findViewById(R.id.ivCover), coverUrl);
        // Loading and rendering start only through the permission callback, so nothing is fetched
        // until storage access is settled.
        checkExternalStoragePermission();
    }

    @Override
    protected void setListener() {
        // Without a finished video the screen closes with an error; otherwise a loading dialog
        // stays up until the presenter's copy reports success or failure.
        clicks(R.id.tvSave).subscribe((v) -> {
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtils.showToast(R.string.video_export_error);
                finish();
            } else {
                showLoadingDialog();
                getPresenter().copyFile(videoPath);
            }
        });
    }

    /**
     * Alternative export path that renders through CanvasExportControl at the laid-out size of
     * flContent instead of the size carried in the data.
     */
    public void renderViewOnCanvas(ExportData data) {
        Logger.debug("");
        if (data == null) {
            finish();
        } else {
            data.width = findViewById(R.id.flContent).getWidth();
            data.height = findViewById(R.id.flContent).getHeight();
            data.fps = 60;
            int sum = 0;
            for (Integer integer : data.time) {
                sum += integer;
            }
            // The duration shown is twice the sum of data.time. With times {10, 15} it gives 50,
            // shown as 50 with the seconds suffix; with a sum of 40 it gives 80, and ceil(80 /
            // 60f) = 2 is shown with the minutes suffix.
            int realMusicTime = sum * 2;
            String text;
            if (realMusicTime < 60) {
                text = AppContext.getFormattedString(R.string.video_time, realMusicTime) + "秒";
            } else {
                text = AppContext.getFormattedString(R.string.video_time, (int) Math.ceil(realMusicTime / 60f)) + "分钟";
            }
            tvTipTime.setText(text);

            // The file name is unique per millisecond and is written straight into the public
            // video directory.
            final String videoPath = new File(FileUtils.getVideoDir(), "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            Logger.debug("videoPathvideoPath: " + videoPath);

            mIExportController = new CanvasExportControl();
            mIExportController.prepareEncoder(data, videoPath, new OnCocosRenderListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {
                    // The canvas reports the end once; the flag also stops the network-loss dialog.
                    if (!startMerge) {
                        startMerge = true;
                        // Both the encoder stop and the merge request are posted to the UI thread;
                        // stopEncoder(false) ends the controller without closing the screen.
                        runOnUiThread(() -> {
                            stopEncoder(false);
                            getPresenter().mergeMusic(ExportActivity.this, data, videoPath);
                        });
                    }
                }

                @Override
                public void onDrawFrame(int currentFrame) {
                    Logger.debug("frameCount:" + currentFrame + ", total: " + data.getTotalFrame());
                    // For frame 150 of 300 this gives 50.0; the min keeps any overshoot at 100.
                    float percent = Math.min(currentFrame / (float) data.getTotalFrame() * 100, 100);
                    setMusicConvertProgress(false, true, percent);
                }
            });
        }
    }

    /**
     * Main export path, called by the presenter once the data and the music are ready; a null
     * result closes the screen.
     */
    public void renderView(ExportData data) {
        if (data == null) {
            finish();
        } else {
            data.fps = 60;
            int sum = 0;
            for (Integer integer : data.time) {
                sum += integer;
            }
            int realMusicTime = sum * 2;
            String text;
            if (realMusicTime < 60) {
                text = AppContext.getFormattedString(R.string.video_time, realMusicTime) + "秒";
            } else {
                text = AppContext.getFormattedString(R.string.video_time, (int) Math.ceil(realMusicTime / 60f)) + "分钟";
            }
            tvTipTime.setText(text);

            // The raw video goes to the cache path; the presenter deletes it after muxing in the
            // music, or when the final copy is saved.
            final String videoPath = FileUtils.getVideoCachePath("video_" + System.currentTimeMillis() + ".mp4");
            Logger.debug("videoPathvideoPath: " + videoPath);

            mIExportController = new GlViewExportControl(this, data, videoPath, new OnCocosRenderListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {
                    // The view reports the end once; it ends the controller before the presenter
                    // reads the video's duration and muxes it.
                    if (!startMerge) {
                        startMerge = true;
                        mIExportController.end();
                        getPresenter().mergeMusic(ExportActivity.this, data, videoPath);
                    }
                }

                @Override
                public void onDrawFrame(int currentFrame) {
                    // Same scaling as the canvas path: the current frame over the total frames, as
                    // a percentage capped at 100.
                    float percent = Math.min(100, currentFrame / (float) data.getTotalFrame() * 100);
                    setMusicConvertProgress(false, true, percent);
                }
            });

            // The cast holds because the controller was created as a GlViewExportControl just
            // above.
            GLSurfaceView mGLSurfaceView = ((GlViewExportControl) mIExportController).getGLSurfaceView();
            // Shift the render surface out of the visible area
            final int translationX = data.width * -1;
            mGLSurfaceView.setX(translationX);
            // The surface is sized to the export dimensions, not to flContent. With width 720 its
            // x is -720, which places it wholly to the left of the container. start is called only
            // after it is attached.
            flContent.addView(mGLSurfaceView, data.width, data.height);
            mIExportController.start();
        }
    }

    /**
     * Called by the presenter with the merged output path (or the raw path if no music was
     * merged); it switches from the progress panel to the player.
     */
    public void initVideo(String videoPath) {
        this.videoPath = videoPath;
        rlProgress.setVisibility(View.GONE);
        rlVideo.setVisibility(View.VISIBLE);

        // Keeps the screen awake during playback; onPause clears the flag and onResume sets it
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoView.setMediaController(mMediaController);
        mVideoView.start();
        mVideoView.setOnCompletionListener((mediaPlayer) -> Logger.debug("onCompletion "));
        // An empty path means the merge produced nothing, so the screen shows the export error and
        // closes instead of playing.
        if (!TextUtils.isEmpty(videoPath)) {
            mVideoView.setVideoPath(videoPath);
            mVideoView.requestFocus();
        } else {
            ToastUtils.showToast(R.string.video_export_error);
            finish();
        }
    }

    private void checkExternalStoragePermission() {
        PermissionUtils.requestReadWriteStorage(this, new PermissionCallback() {
            @Override
            public void onSucceed(List<String> permissions) {
                // The permission state is checked again, and a success callback is treated as a
                // failure if either storage permission is still missing.
                if (AndPermission.hasPermissions(ExportActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // From here until mergeMusic reports back, pressing back asks for confirmation
                    // instead of leaving.
                    getPresenter().needShowWarn = true;
                    getPresenter().getData(productID, new MusicDownloadListener() {
                        // The presenter may retry the download with the same listener, so only the
                        // highest value is shown. If 40 is reported and a retry then reports 10,
                        // the bar stays at 40.
                        int lastProgress = 0;

                        @Override
                        public void onMusicDownloadProgress(int progress) {
                            lastProgress = Math.max(lastProgress, progress);
                            setMusicConvertProgress(true, false, lastProgress);
                        }
                    });
                } else {
                    onFailed(permissions);
                }
            }

            @Override
            public void onFailed(List<String> permissions) {
                // When the user has denied permanently, the storage permission dialog is shown; on
                // an ordinary denial the screen just closes.
                if (AndPermission.hasAlwaysDeniedPermission(ExportActivity.this, permissions)) {
                    PermissionUtils.showStoragePermissionDialog(true, ExportActivity.this);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Maps a stage's 0..100 progress onto the whole bar. With downPercent 0.1 and renderPercent
     * 0.9: download 50 shows 5.0%, rendering 50 shows 10 + 45 = 55.0%. With renderPercent 0.6
     * (MP3), audio conversion 99 shows 60 + 10 + 0.3 × 99 = 99.7%.
     */
    public void setMusicConvertProgress(boolean download, boolean convert, float progress) {
        // Posted to the UI thread because both the render callbacks and the download listener call
        // this method.
        runOnUiThread(() -> {
            if (download) {
                tvProgress.setText(String.format("%.1f", getPresenter().downPercent * progress) + "%");
            }
            if (convert) {
                tvProgress.setText(String.format("%.1f", getPresenter().downPercent * 100 + getPresenter().renderPercent * progress) + "%");
            }
            // When both flags are false, this is the audio conversion stage, which fills the share
            // left over after download and rendering.
            if (!download && !convert) {
                tvProgress.setText(String.format("%.1f", getPresenter().renderPercent * 100 + getPresenter().downPercent * 100 + (1 - getPresenter().renderPercent - getPresenter().downPercent) * progress) + "%");
            }
        });
    }

    /**
     * Ends the current controller if one exists; isOut also closes the screen, as the back-press
     * confirmation requires.
     */
    public void stopEncoder(boolean isOut) {
        if (mIExportController != null) {
            mIExportController.end();
        }
        if (isOut) {
            finish();
        }
    }

    @Subscribe
    public void onNetEvent(NetEvent event) {
        Logger.debug("onNetEvent=> net: " + event.isNetworkAvailable + ", startMerge: " + startMerge);
        // Losing the network is only reported before the merge starts; dismissing the dialog
        // closes the screen, which abandons the export.
        if (!event.isNetworkAvailable && !startMerge) {
            RemindDialogBuilder.create(this)
                    .setMessage(R.string.video_export_net)
                    .setSureText(R.string.video_export_net_retry)
                    .setDismissListener(dialog -> finish())
                    .buildSingle()
                    .show();
        }
    }

    @Override
    protected void onResume() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Resumes playback only once initVideo has made the player panel visible.
        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.resume();
            mVideoView.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The dialog's cancel action stops the encoder and closes the screen; the other action
        // leaves the export running.
        if (getPresenter().needShowWarn) {
            RemindDialogBuilder.create(this)
                    .setMessage(R.string.dialog_export_video)
                    .setCancelText(R.string.dialog_exit_sure)
                    .setSureText(R.string.dialog_do_export)
                    .setCancelListener(view -> stopEncoder(true))
                    .buildDouble()
                    .show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The bus is unregistered before super.onDestroy, so no NetEvent reaches a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (netBroadcastReceiver != null) {
            unregisterReceiver(netBroadcastReceiver);
            netBroadcastReceiver = null;
        }
        // Terminates the whole process after cleanup, so leaving this screen also ends the rest of
        // the app.
        System.exit(0);
    }
}
