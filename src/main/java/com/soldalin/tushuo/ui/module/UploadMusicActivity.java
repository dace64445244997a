/*
 * Full-screen progress screen for a music upload run by UploadMusicPresent. It listens on the
 * default EventBus from onCreate to onDestroy, starts the upload in initData and turns progress
 * events into a whole-number percentage. Only the cancel button closes it, since the back key is
 * ignored, and the screen is kept on while it is in the foreground.
 */
package com.soldalin.tushuo.ui.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.event.UploadMusicProgressEvent;
import com.soldalin.tushuo.model.event.UploadProgressEvent;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.base.TitleBarConfig;

import java.math.BigDecimal;

import nucleus5.factory.RequiresPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Music upload dialog
 */
@RequiresPresenter(UploadMusicPresent.class)
public class UploadMusicActivity extends BaseActivity<UploadMusicPresent> {

    private TextView hintText, progressText;

    @Override
    public void initStatusBar(TitleBarConfig config) {
        super.initStatusBar(config);
        config.setStyle(TitleBarConfig.TitleBarStyle.FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate, so events posted during the base class setup
        // already reach this screen.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View getActivityContentView(ViewGroup root, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_upload_music, root, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View root) {
        progressText = findViewById(R.id.tvContent);
        hintText = findViewById(R.id.tvHint1);
        hintText.setText(getString(R.string.dialog_uploading));


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getPresenter().startUpload();
        // Draws the progress object that startUpload just created, or the one from a pass already
        // running; if nothing was started it is null and the handler returns.
        onUploadProgressEvent(getPresenter().uploadProgress);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgressEvent(UploadProgressEvent event) {
        if (event == null) return;
        // Only events tagged with this activity's name and not yet finished are drawn. Example
        // with presenter progress 0.2 and percent 0.5: 0.5*100*0.8 = 40, plus 0.2*100 = 20, shows
        // 60%. At percent 0 the second term is dropped and 0% is shown, and intValue truncates, so
        // 59.9 shows 59.
        if (event.isExtraData(UploadMusicActivity.class.getSimpleName()) && !event.isAllUpload) {
            progressText.setText(new BigDecimal(event.percent * 100.0 * (1 -getPresenter().progress) +
                    (event.percent*100.0 > 0?getPresenter().progress  * 100:0)).intValue() +"%");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadMusicProgress(UploadMusicProgressEvent event) {
        if (event == null) return;
        // Scales the event's percent by the presenter's progress and truncates; for example,
        // percent 50 with progress 0.4 shows 20%.
        progressText.setText(new BigDecimal(event.percent * getPresenter().progress).intValue() +"%");
    }

    @Override
    protected void setListener() {
        // Cancel returns RESULT_CANCELED to the caller and closes the screen.
        clicks(R.id.tvCancel).subscribe(aVoid -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }



    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        // The keep-screen-on flag is set only while the screen is resumed and cleared again in
        // onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onResume();
    }

    @Override
    protected void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that the closing transition fades this screen out.
        overridePendingTransition(R.anim.activity_stay, R.anim.anim_activity_fade_out);
    }

}
