/*
 * Plays a local video file whose path arrives in the launch Bundle, and lets the user save a copy
 * of it. handleIntent stores the path, and initView checks it: an empty path shows a toast and
 * closes the screen. The save button passes the path to the presenter, which copies the file and
 * closes the loading dialog that this screen opens. The lifecycle callbacks keep the screen awake
 * while it is resumed, pause and resume playback, and release the player on destroy.
 */
package com.soldalin.tushuo.ui.module.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.util.BundleBuilder;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.log.Logger;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.widget.localPlayer.UniversalMediaController;
import com.soldalin.tushuo.ui.widget.localPlayer.UniversalVideoView;

import icepick.State;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(LocalVideoPlayPresent.class)
public class LocalVideoPlayActivity extends BaseActivity<LocalVideoPlayPresent> {

    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    /**
     * Restored by the generated save/restore helper; a null or empty value makes both initView and
     * the save button close the screen.
     */
    @State String videoPath;

    /**
     * Uses the same key that handleIntent reads back.
     */
    public static Bundle build(String videoPath){
        return BundleBuilder.of("videoPath", videoPath).build();
    }

    @Override
    public void handleIntent(Bundle bundle){
        videoPath = bundle.getString("videoPath");
    }

    @Override
    protected View getActivityContentView(ViewGroup container, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_local_video_play, container, false);
    }

    @Override
    protected void initView(Bundle state, View view) {
        mVideoView = findViewById(R.id.videoView);
        mMediaController = findViewById(R.id.mediaController);
        mVideoView.setMediaController(mMediaController);
        mVideoView.start();

        mVideoView.setOnCompletionListener(mp -> Logger.debug("onCompletion "));
        // A null or empty path cannot be played, so the screen shows an error and closes instead.
        if(!TextUtils.isEmpty(videoPath)) {
            mVideoView.setVideoPath(videoPath);
            mVideoView.requestFocus();
        }else{
            ToastUtils.showToast(R.string.video_export_error);
            finish();
        }
    }

    @Override
    protected void setListener() {

        clicks(R.id.tvSave).subscribe(obj->{
            if(TextUtils.isEmpty(videoPath)){
                ToastUtils.showToast(R.string.video_export_error);
                finish();
                return;
            }
            // The presenter's copy callbacks close this dialog on both success and failure.
            showLoadingDialog();
            getPresenter().copyFile(videoPath);
        });

    }

    @Override
    protected void initData(Bundle arguments) {
    }

    @Override
    protected void onResume() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // mVideoView stays null until initView runs, and a view that is not visible is left
        // paused.
        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.resume();
            mVideoView.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mVideoView != null && mVideoView.isPlaying()) mVideoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers a destroy that happens before initView has assigned the view.
        if (mVideoView != null) mVideoView.stopPlayback();
    }


}
