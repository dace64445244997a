/*
 * Hosts the Cocos2d-x engine inside a continuously drawn canvasgl view. When the GL surface is
 * created, it gives the engine an asset path and the Android context, then initializes it at the
 * view's size. Surface size changes are passed on, and the engine renders each frame the view
 * draws. The asset path is an expansion OBB file on external storage when one exists for the
 * current version code; otherwise it is the installed APK.
 */
package com.soldalin.tushuo.ui.module.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.AttributeSet;

import com.chillingvan.canvasgl.ICanvasGL;
import com.chillingvan.canvasgl.glview.GLContinuousView;
import com.soldalin.tushuo.util.log.Logger;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class TsGLVideo extends GLContinuousView {

    // ===========================================================
    // Constants
    // ===========================================================

    private final static long NANOSECONDSPERSECOND = 1000000000L; // 1秒转成纳秒的数量
    private final static long NANOSECONDSPERMILLISECOND = 1000000;
    /**
     * One sixtieth of a second in nanoseconds: 1,000,000,000 / 60 truncates to 16,666,666.
     */
    private static long sAnimationInterval = (long) (1.0 / 60.0f * TsGLVideo.NANOSECONDSPERSECOND);//绘制帧的间隔时间(60fps)
    private final static long INTERVAL_60_FPS = (long) (1.0 / 60.0f * TsGLVideo.NANOSECONDSPERSECOND);
    private long mLastTickInNanoSeconds;

    // ===========================================================
    // Constructors
    // ===========================================================

    public TsGLVideo(Context context) {
        super(context);
    }

    public TsGLVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The base setup runs first, and the native side gets the APK path and context before
        // nativeInit is called.
        super.onSurfaceCreated(gl, config);
        Cocos2dxHelper.nativeSetApkPath(TsGLVideo.getAssetsPath(getContext()));
        Cocos2dxHelper.nativeSetContext(getContext(), getContext().getAssets());
        //初始化cocos引擎
        Cocos2dxRenderer.nativeInit(getWidth(), getHeight(), "");
        Logger.debug("TsGLVideo nativeInit w=" + getWidth() + ", h=" + getHeight());
    }

    /**
     * The version code stays 1 if the package lookup fails. For package p at version 12 the
     * candidate is <external storage>/Android/obb/p/main.12.p.obb; if that file is absent, the
     * APK's sourceDir is returned instead.
     */
    private static String getAssetsPath(Context context) {
        int versionCode = 1;
        try {
            PackageManager pm = context.getPackageManager();
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/obb/" + context.getPackageName() + "/main." + versionCode + "." + context.getPackageName() + ".obb";
        File file = new File(apkPath);
        return !file.exists() ? context.getApplicationInfo().sourceDir : apkPath;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // Passes getWidth() and getHeight() rather than the width and height arguments of the
        // callback.
        Cocos2dxRenderer.nativeOnSurfaceChanged(getWidth(), getHeight());
        Logger.debug("TsGLVideo nativeOnSurfaceChanged w=" + getWidth() + ", h=" + getHeight());
    }

    @Override
    protected void onGLDraw(ICanvasGL canvas) {
        // Called for each drawn frame; the canvas argument is not used, and all drawing is left to
        // the native renderer.
        Cocos2dxRenderer.nativeRender();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
