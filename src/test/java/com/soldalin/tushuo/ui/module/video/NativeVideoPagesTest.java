/*
 * Covers the screens that are reached only through native-page routing. Each test builds
 * NativePage JSON and passes it to the open helper. The helper routes it through
 * ActivityLauncher.openNativePage, resolves the started intent to an activity class and brings
 * that activity up with Robolectric. The preview tests wait for the GL view to be added, then call
 * its surface and draw callbacks themselves, in the order created, changed, draw. They finish by
 * checking the native scene-load flag. The local-video tests write a small file and follow
 * playback, save, missing-path and teardown.
 */
package com.soldalin.tushuo.ui.module.video;

import static com.soldalin.tushuo.TestApi.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.web.NativePage;
import com.soldalin.tushuo.ui.module.login.CanvasPreviewActivity;
import com.soldalin.tushuo.ui.module.login.MyGLTexureView;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.FileUtils;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

/**
 * The screens that only native-page routing opens (a web page's openNativePage). The test
 * plays the GL thread of the preview views and the file a host app would hand over.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeVideoPagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test in the class, so the preview screens' production requests
        // reach the local test server.
        TestServer.start();
    }

    /** The preview fetches the production's scene and plays it in a GL view. */
    @Test
    public void previewPlaysTheProductionScene() throws Exception {
        // The data field is itself a JSON string holding the production id; 1001 is an id the
        // server answers with a scene, unlike 9999 in the error test.
        Activity activity = open("{className:'PreviewActivity',params:[{key:'production',"
                + "dataType:'1&com.soldalin.tushuo.model.Production',data:'{\"id\":\"1001\"}'}]}");
        assertTrue(activity instanceof PreviewActivity);
        ViewGroup content = activity.findViewById(R.id.flContent);
        // The GL view is added only once the fetch has answered, so the test polls for the first
        // child before touching it.
        waitUntil(() -> content.getChildCount() > 0);

        // The first child is both the view and its renderer, so its callbacks can be called here
        // with null GL objects and no GL thread.
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) content.getChildAt(0);
        // Same order a GLSurfaceView uses: created, then sized to 720x540, then three frames,
        // after which the scene source must report loaded.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 540);
        for (int i = 0; i < 3; i++) {
            renderer.onDrawFrame(null);
        }
        assertTrue(Cocos2dxRenderer.nativeIsloadSceneSrcFinish());
    }

    /** An API error is shown; the screen stays. */
    @Test
    public void previewShowsAnApiError() throws Exception {
        Activity activity = open("{className:'PreviewActivity',params:[{key:'production',"
                + "dataType:'1&com.soldalin.tushuo.model.Production',data:'{\"id\":\"9999\"}'}]}");
        // The toast only appears after the request fails, so the test waits for any toast before
        // reading its text.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Production not found", ShadowToast.getTextOfLatestToast());
        // An API error leaves the preview open rather than finishing it.
        assertFalse(activity.isFinishing());
    }

    /** The canvas preview fetches the scene and plays it in its texture view. */
    @Test
    public void canvasPreviewPlaysTheProductionScene() throws Exception {
        // This screen takes two plain String params, productID and coverUrl, instead of a
        // serialized Production.
        Activity activity = open("{className:'CanvasPreviewActivity',params:[{key:'productID',dataType:'String',data:'1002'},"
                + "{key:'coverUrl',dataType:'String',data:'cover.png'}]}");
        assertTrue(activity instanceof CanvasPreviewActivity);
        ViewGroup content = activity.findViewById(R.id.llContent);
        waitUntil(() -> content.getChildCount() > 0);

        // The texture view exposes its own create, resize and draw methods without GL arguments,
        // called here in the same order as the preview test.
        MyGLTexureView view = (MyGLTexureView) content.getChildAt(0);
        view.onSurfaceCreated();
        view.onSurfaceChanged(720, 540);
        for (int i = 0; i < 3; i++) {
            view.onDrawFrame();
        }
        assertTrue(Cocos2dxRenderer.nativeIsloadSceneSrcFinish());
    }

    /** A local video plays; save moves it into the video folder and says where. */
    @Test
    public void localVideoPlaysAndSaveMovesIt() throws Exception {
        // A three-byte file in the app's external files directory, so the moved copy can be
        // recognised by its length.
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        Activity activity = open("{className:'LocalVideoPlayActivity',params:[{key:'videoPath',dataType:'String',data:'"
                + video.getAbsolutePath() + "'}]}");
        // The player is handed the exact absolute path passed in the videoPath param.
        assertEquals(video.getAbsolutePath(), shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoPath());

        activity.findViewById(R.id.tvSave).performClick();
        // The result dialog is the sign that save has finished, so the files are checked only
        // after it shows.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        File[] saved = new File(FileUtils.getVideoDir()).listFiles();
        assertEquals(1, saved.length);
        assertEquals(3, saved[0].length());
        // One three-byte file in the video folder and no source file left means the clip was
        // moved, not copied.
        assertFalse(video.exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text is the video_video_save string formatted with the saved file's absolute
        // path.
        assertEquals(activity.getString(R.string.video_video_save, saved[0].getAbsolutePath()),
                ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
    }

    /** No path says the export failed and closes the screen. */
    @Test
    public void localVideoWithoutPathToastsAndFinishes() throws Exception {
        // With no videoPath param the toast and finish already happen during setup, so nothing is
        // awaited.
        Activity activity = open("{className:'LocalVideoPlayActivity',params:[]}");
        assertEquals(activity.getString(R.string.video_export_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Leaving the player stops the video; the process goes on. */
    @Test
    public void leavingTheLocalVideoStopsIt() {
        // Built directly from LocalVideoPlayActivity.build instead of routing; the path need not
        // exist for the player to take it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalVideoPlayActivity.class)
                .putExtras(LocalVideoPlayActivity.build("/sdcard/clip.mp4"));
        ActivityController<LocalVideoPlayActivity> controller = Robolectric.buildActivity(LocalVideoPlayActivity.class, intent).setup();
        VideoView video = controller.get().findViewById(R.id.videoView);
        // Running the full teardown must leave the VideoView in the STOP state.
        controller.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }

    /** Routes the page as the web bridge does and starts the screen it opens. */
    private static Activity open(String pageJson) throws Exception {
        // Routing starts the activity on the Application, so the shadow application holds the
        // intent for getNextStartedActivity.
        Application app = RuntimeEnvironment.getApplication();
        ActivityLauncher.openNativePage(app, new Gson().fromJson(pageJson, NativePage.class));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent is resolved through the package manager to learn which class it opens; a page
        // that matches no activity makes resolveActivity return null and fails here.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // The same intent is reused so the routed extras reach the screen; setup runs create,
        // start and resume.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

}
