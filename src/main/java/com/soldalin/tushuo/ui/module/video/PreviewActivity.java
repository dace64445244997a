/*
 * Previews a production by rendering its Cocos2d-x scene on screen. initData shows a loading
 * dialog and asks the presenter for export data, using the production id from the launch Bundle.
 * The presenter's success path calls renderView, which adds a GL surface that loads the scene
 * script and renders continuously at the data's frame rate. Destroying the activity ends the whole
 * process.
 */
package com.soldalin.tushuo.ui.module.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.util.BundleBuilder;
import com.soldalin.tushuo.util.log.Logger;
import com.soldalin.tushuo.model.ExportData;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.ui.base.BaseActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import nucleus5.factory.RequiresPresenter;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

@RequiresPresenter(PreviewPresent.class)
public class PreviewActivity extends BaseActivity<PreviewPresent> {

    private Production mProduction;
    private ViewGroup mFrameLayout;

    public static Bundle build(Production production){
        // Stores the Production as a Serializable under the key that handleIntent reads back.
        return BundleBuilder.of("production", production).build();
    }


    @Override
    public void handleIntent(Bundle bundle){
        mProduction = (Production) bundle.getSerializable("production");
    }

    @Override
    protected View getActivityContentView(ViewGroup container, LayoutInflater inflater) {
        // Initialises the Cocos2d-x helper with this activity before the layout is inflated, so
        // this has run before any preview surface is created.
        Cocos2dxHelper.init(this);
        return inflater.inflate(R.layout.activity_preview, container, false);
    }

    @Override
    protected void initView(Bundle state, View view) {
        mFrameLayout = view.findViewById(R.id.flContent);

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData(Bundle arguments) {

        showLoadingDialog();
        // mProduction comes from handleIntent; the presenter closes the loading dialog on both
        // outcomes and calls renderView on success.
        getPresenter().getData(mProduction.id);
    }


    public void renderView(ExportData exportData) {

        // Each call adds another surface that fills flContent.
        PreviewSurfaceView surfaceView = new PreviewSurfaceView(this, exportData);
        mFrameLayout.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the whole app process after the normal teardown, not just this screen.
        System.exit(0);
    }

    /**
     * 预览专用
     */
    private static class PreviewSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {


        private int pageIndex = 0;


        private static final long NANOSECONDSPERSECOND = 1000000000L; // 1秒的纳秒数
        private static final long INTERVAL_60_FPS = 1000000000L / 60; // 每帧的纳秒数
        /**
         * Static, so the most recently constructed preview sets the interval for every instance.
         */
        private static long sAnimationInterval = INTERVAL_60_FPS;
        private static final long NANOSECONDSPERMILLISECOND = 1000000;
        private long mLastTickInNanoSeconds;

        private int frameCount = 0;


        private boolean hasStart = false, hasLog = false;// 是否已经开始渲染

        private ExportData exportData;
        private int width;
        private int height;


        public PreviewSurfaceView(Context context, ExportData exportData) {
            super(context);

            this.exportData = exportData;

            // 设置帧率
            sAnimationInterval = (long)(1.0 / exportData.fps * NANOSECONDSPERSECOND);


            setEGLContextClientVersion(2);

            // Requests RGB 5-6-5 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
            setEGLConfigChooser(5, 6, 5, 0, 16, 8);

            // No render mode is set, so GLSurfaceView's default continuous mode calls onDrawFrame
            // repeatedly without needing requestRender.
            setRenderer(this);
        }


        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            Cocos2dxRenderer.nativeSetJsString(exportData.productData);
            // width and height hold whatever onSizeChanged last stored, and stay 0 if it has not
            // run yet.
            Cocos2dxRenderer.nativeInit(width, height,"");
            Log.d("cocosview", "nativeInit w=" + width + ", h=" + height);
        }


        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Cocos2dxRenderer.nativeOnSurfaceChanged(width, height);
            Log.d("cocosview", "nativeOnSurfaceChanged w=" + width + ", h=" + height);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Log.d("cocosview", "nativeInit onSizeChanged w=" + w + ", h=" + h+", ow="+oldw+", oh="+oldh);
            this.width = w;
            this.height = h;

            getLayoutParams().width = w;
            getLayoutParams().height = h;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Unlike MyGLSurfaceView, this throttles at every frame rate. For example, at 60 fps
            // with 5 ms elapsed it sleeps (16,666,666 - 5,000,000) / 1,000,000 = 11 ms.
            long now = System.nanoTime();
            long interval = now - mLastTickInNanoSeconds;

            if (interval < sAnimationInterval) {
                try {
                    Thread.sleep((sAnimationInterval - interval) / NANOSECONDSPERMILLISECOND);
                } catch (Exception e) {
                }
            }
            mLastTickInNanoSeconds = System.nanoTime();

            renderFrame();

        }

        public void renderFrame(){
            Cocos2dxRenderer.nativeRender();


            boolean loadCompleted= Cocos2dxRenderer.nativeIsloadSceneSrcFinish();

            // hasStart and hasLog are never reset, so each message is logged at most once; this
            // view only logs and drives no encoder.
            if(!hasStart && loadCompleted){
                hasStart = true;
                Logger.debug("*********=> 已经开始渲染, 可以开始编码");

            }else if(hasStart && !loadCompleted && !hasLog){
                hasLog = true;
                Logger.debug("*********=> 结束编码");

            }

        }

    }
}
