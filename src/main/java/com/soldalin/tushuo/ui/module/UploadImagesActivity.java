/*
 * Full-screen screen that shows progress while UploadImagesPresent uploads the images passed in as
 * an UploadImage. Progress arrives as EventBus events tagged for this activity and appears as a
 * count and a percentage. While the presenter holds progress, back asks for confirmation. The
 * screen stays on while the activity is resumed.
 */
package com.soldalin.tushuo.ui.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.event.UploadProgressEvent;
import com.soldalin.tushuo.model.web.UploadImage;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.base.TitleBarConfig;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.util.BundleBuilder;

import java.math.BigDecimal;

import nucleus5.factory.RequiresPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RequiresPresenter(UploadImagesPresent.class)
public class UploadImagesActivity extends BaseActivity<UploadImagesPresent> {

    private TextView contentText;

    /**
     * Stored under the presenter's IMAGE_KEY, so the presenter reads it back under the same key.
     */
    public static Bundle createArguments(UploadImage uploadImage) {
        return BundleBuilder.of(UploadImagesPresent.IMAGE_KEY, uploadImage).build();
    }

    @Override
    public void initStatusBar(TitleBarConfig titleBarConfig) {
        super.initStatusBar(titleBarConfig);
        titleBarConfig.setStyle(TitleBarConfig.TitleBarStyle.FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so this activity is already subscribed when initData
        // starts the upload.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_upload_images, parent, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        contentText = findViewById(R.id.tvContent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getPresenter().startUpload();
        // The presenter's current progress is shown at once rather than waiting for the next
        // event; the handler ignores a null value.
        onUploadProgressEvent(getPresenter().uploadProgress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgressEvent(UploadProgressEvent event) {
        if (event != null && event.isExtraData(UploadImagesActivity.class.getSimpleName())) {
            if (!event.isAllUpload) {
                // The percent is cut to two places, not rounded: 3 of 8 at 0.12345 shows "3/8
                // (12.34%)". The final event with isAllUpload set leaves the text unchanged.
                contentText.setText(event.currentSize + "/" + event.totalSize + " ("
                        + new BigDecimal(event.percent * 100.0).setScale(2, BigDecimal.ROUND_DOWN).doubleValue() + "%)");
            }
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onBackPressed() {
        // Confirming returns RESULT_CANCELED and finishes; without progress, back works as usual.
        if (getPresenter().uploadProgress != null) {
            RemindDialogBuilder.create(this)
                    .setMessage(R.string.dialog_is_upload_image)
                    .setSureListener(v -> {
                        setResult(RESULT_CANCELED);
                        finish();
                    })
                    .buildDouble()
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // The screen is kept on only between onResume and onPause.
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
        // The fade-out is applied after every finish, including the one from the back dialog.
        overridePendingTransition(R.anim.activity_stay, R.anim.anim_activity_fade_out);
    }
}
