package com.soldalin.tushuo.ui.module.video;

import android.view.Surface;

import com.chillingvan.canvasgl.ICanvasGL;
import com.chillingvan.canvasgl.glview.texture.gles.EglContextWrapper;
import com.chillingvan.canvasgl.glview.texture.gles.EglHelperFactory;
import com.chillingvan.canvasgl.glview.texture.gles.IEglHelper;

/**
 * Off-screen canvas for a video encoder's input surface, drawn on its own render thread: start()
 * creates the surface (onSurfaceCreated, then onSurfaceChanged at the video size) and draws the
 * first frame, and after that a frame (onGLDraw) each time one is requested, until end(). Once
 * startEncoding() is called the frames are the video's and are paced at its fps; frames before that
 * (while the scene loads) are drawn as soon as they are requested. The render thread draws into a
 * window surface made on the encoder's surface with a context shared with the given one, and swaps
 * each frame into it with the frame's time as its presentation time; end() releases the surface.
 */
public abstract class OffScreenVideos {

    private final int width;
    private final int height;
    private final long frameNanos;
    private final EglContextWrapper sharedContext;
    private final Surface surface;
    private final ICanvasGL canvas = new ICanvasGL() {
    };
    private final Object lock = new Object();
    private Thread renderThread;
    private boolean running;
    private boolean renderRequested = true;
    private boolean encoding;

    protected OffScreenVideos(int width, int height, int fps, EglContextWrapper sharedContext, Surface surface) {
        this.width = width;
        this.height = height;
        this.frameNanos = 1000000000L / fps;
        this.sharedContext = sharedContext;
        this.surface = surface;
    }

    public void onSurfaceCreated() {
    }

    public void onSurfaceChanged(int width, int height) {
    }

    protected abstract void onGLDraw(ICanvasGL canvas);

    /**
     * The frames drawn from now on go to the encoder, one every 1/fps seconds.
     */
    public void startEncoding() {
        encoding = true;
    }

    public void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    public void start() {
        synchronized (lock) {
            running = true;
            renderThread = new Thread(this::render, "OffScreenVideos");
            renderThread.start();
        }
    }

    /**
     * Stops the render thread and waits for its last frame, unless called from that thread.
     */
    public void end() {
        Thread thread;
        synchronized (lock) {
            running = false;
            lock.notifyAll();
            thread = renderThread;
            renderThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void render() {
        IEglHelper eglHelper = EglHelperFactory.create(null, null, null);
        eglHelper.start(sharedContext);
        // Makes the window surface current on this thread.
        eglHelper.createSurface(surface);
        onSurfaceCreated();
        onSurfaceChanged(width, height);
        long lastFrame = System.nanoTime();
        while (awaitFrame(lastFrame)) {
            lastFrame = System.nanoTime();
            onGLDraw(canvas);
            eglHelper.setPresentationTime(lastFrame);
            eglHelper.swap();
        }
        eglHelper.destroySurface();
        eglHelper.finish();
    }

    /**
     * Waits for a requested frame and, while encoding, for its time; false once ended.
     */
    private boolean awaitFrame(long lastFrame) {
        synchronized (lock) {
            try {
                while (running && !renderRequested) {
                    lock.wait();
                }
                long waitMillis;
                while (running && encoding && (waitMillis = (lastFrame + frameNanos - System.nanoTime()) / 1000000) > 0) {
                    lock.wait(waitMillis);
                }
            } catch (InterruptedException e) {
                return false;
            }
            renderRequested = false;
            return running;
        }
    }
}
