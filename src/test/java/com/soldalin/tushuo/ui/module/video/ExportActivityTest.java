package com.soldalin.tushuo.ui.module.video;

import static com.soldalin.tushuo.TestApi.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.ExportData;
import com.soldalin.tushuo.ui.module.video.export.EgretMuxerMp4;
import com.soldalin.tushuo.ui.module.video.export.MuxerMp4;
import com.soldalin.tushuo.ui.module.video.export.OnCocosRenderListener;
import com.soldalin.tushuo.ui.module.video.export.VideoConfig;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.StorageDirs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * The export screen as My TuShuo's export opens it. The test plays the GL thread
 * (MyGLSurfaceView's renderer callbacks) and describes to MediaExtractor the files that the encoder
 * and the music would hold (no EGL here, so no frame reaches the encoder). FFmpeg's binary can't
 * run here, so every FFmpeg command fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

    /** Production 1001's export: time [2, 3, 2] is 7 s, 420 frames at 60 fps. */
    private static final int SCENE_FRAMES = 420;

    private static String coverUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        coverUrl = TestServer.start().baseUrl() + "download/cover.png";
    }

    /** Fetch, music download, frames and progress, merge (mux fails: video kept without music), play. */
    @Test
    public void exportRendersMergesAndPlays() throws Exception {
        ActivityController<ExportActivity> controller = startExport("1001");
        ExportActivity activity = controller.get();
        assertEquals(activity.getString(R.string.video_time, 14) + "秒", text(activity, R.id.tvTipTime));
        assertEquals("10.0%", text(activity, R.id.tvProgress));

        File video = describeVideo();
        MyGLSurfaceView view = playScene(activity, SCENE_FRAMES);
        assertEquals("69.9%", text(activity, R.id.tvProgress));
        // The engine reports the end on each frame after the scene.
        drawFrames(view, 5);
        waitUntil(() -> activity.findViewById(R.id.rlVideo).getVisibility() == View.VISIBLE || activity.isFinishing());

        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.rlProgress).getVisibility());
        File played = new File(videoView(activity).getVideoPath());
        assertEquals(new File(FileUtils.getVideoDir()), played.getParentFile());
        assertTrue(played.getName().endsWith("_m.mp4"));
        assertTrue(played.exists());
        assertEquals(1, new File(FileUtils.getVideoDir()).list().length);
        assertEquals(Collections.singleton(played.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        assertFalse(video.exists());
        assertEquals(ShadowVideoView.START, videoView(activity).getCurrentVideoState());
        assertTrue(keepsScreenOn(activity));

        // Playback pauses and the screen may sleep with the activity, and both come back.
        controller.pause();
        assertFalse(keepsScreenOn(activity));
        assertEquals(ShadowVideoView.PAUSE, videoView(activity).getCurrentVideoState());
        controller.resume();
        assertTrue(keepsScreenOn(activity));
        assertEquals(ShadowVideoView.START, videoView(activity).getCurrentVideoState());
    }

    /** An API error shows its message and closes the screen. */
    @Test
    public void apiErrorToastsAndFinishes() throws Exception {
        ExportActivity activity = startExport("9999").get();
        assertTrue(activity.isFinishing());
        assertEquals("Production not found", ShadowToast.getTextOfLatestToast());
    }

    /** Once the scene has ended and the merge runs, losing the network no longer stops the export. */
    @Test
    public void networkLossDuringTheMergeShowsNoDialog() throws Exception {
        ExportActivity activity = startExport("1001").get();
        playScene(activity, SCENE_FRAMES + 1);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialogOf(activity));
    }

    /** Save copies the played video to the video folder, deletes it and shows where it went. */
    @Test
    public void saveCopiesTheExportedVideo() throws Exception {
        ExportActivity activity = startExport("1001").get();
        describeVideo();
        playScene(activity, SCENE_FRAMES + 1);
        waitUntil(() -> activity.findViewById(R.id.rlVideo).getVisibility() == View.VISIBLE);
        File played = new File(videoView(activity).getVideoPath());

        activity.findViewById(R.id.tvSave).performClick();
        waitUntil(() -> dialogOf(activity) != null);
        File[] saved = new File(FileUtils.getVideoDir()).listFiles();
        assertEquals(1, saved.length);
        assertFalse(played.exists());
        assertEquals(activity.getString(R.string.video_video_save, saved[0].getAbsolutePath()),
                text(dialogOf(activity), R.id.tvContent));
    }

    /** Save before there is a video says the export failed and closes the screen. */
    @Test
    public void saveBeforeTheVideoToastsAndFinishes() {
        grantStorage();
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, exportIntent("1001")).setup().get();
        activity.findViewById(R.id.tvSave).performClick();
        assertEquals(activity.getString(R.string.video_export_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Back during the export asks; "keep exporting" stays, "exit" stops and closes. */
    @Test
    public void backDuringExportAsksBeforeAborting() throws Exception {
        ExportActivity activity = startExport("1001").get();
        activity.onBackPressed();
        Dialog dialog = dialogOf(activity);
        assertEquals(activity.getString(R.string.dialog_export_video), text(dialog, R.id.tvContent));
        assertEquals(activity.getString(R.string.dialog_do_export), text(dialog, R.id.tvSure));
        dialog.findViewById(R.id.tvSure).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = dialogOf(activity);
        assertEquals(activity.getString(R.string.dialog_exit_sure), text(dialog, R.id.tvCancel));
        dialog.findViewById(R.id.tvCancel).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The canvas export renders on its own thread, ends once and hands the video to the merge. */
    @Test
    public void canvasExportRendersOnItsOwnThreadAndMerges() throws Exception {
        ExportActivity activity = startExport("1001").get();
        ExportData data = exportData();
        activity.renderViewOnCanvas(data);
        File video = videoIn(new File(FileUtils.getVideoDir()));
        describeVideo(video);
        waitUntil(() -> activity.findViewById(R.id.rlVideo).getVisibility() == View.VISIBLE || activity.isFinishing());

        assertFalse(activity.isFinishing());
        File played = new File(videoView(activity).getVideoPath());
        assertTrue(played.getName().endsWith("_m.mp4"));
        assertTrue(played.exists());
        assertFalse(video.exists());
    }

    /** The canvas export without export data closes the screen. */
    @Test
    public void canvasExportWithoutDataFinishes() throws Exception {
        ExportActivity activity = startExport("1001").get();
        activity.renderViewOnCanvas(null);
        assertTrue(activity.isFinishing());
    }

    /** Both renderers report the scene's end once, however many frames follow it. */
    @Test
    public void renderersReportTheEndOnce() {
        int[] ends = new int[2];
        ExportData data = exportData();
        data.fps = 60;
        EncoderCanvas canvas = new EncoderCanvas(720, 540, 60, null, data.productData) {
            @Override public void onStart() { }
            @Override public void onDrawFrame(int count) { }
            @Override public void onFinishEncoder() { ends[0]++; }
        };
        canvas.onSurfaceCreated();
        for (int i = 0; i < SCENE_FRAMES + 5; i++) {
            canvas.onGLDraw(null);
        }
        MyGLSurfaceView view = new MyGLSurfaceView(RuntimeEnvironment.getApplication(), data, null, new OnCocosRenderListener() {
            @Override public void onStart() { }
            @Override public void onEnd() { ends[1]++; }
            @Override public void onDrawFrame(int currentFrame) { }
        });
        view.onSurfaceCreated(null, null);
        drawFrames(view, SCENE_FRAMES + 5);
        assertArrayEquals(new int[]{1, 1}, ends);
    }

    /** A muxer stopped right after its start ends its thread (an H.264 encoder is listed for it). */
    @Test
    public void muxersStopRightAfterStart() throws Exception {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 540))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        String out = FileUtils.getVideoCachePath("stopped.mp4");
        MuxerMp4 canvasMuxer = new MuxerMp4(out, VideoConfig.createDefault().build());
        EgretMuxerMp4 glMuxer = new EgretMuxerMp4(out, VideoConfig.createDefault().build(), () -> true);
        Thread stops = new Thread(() -> {
            canvasMuxer.start();
            canvasMuxer.stop();
            glMuxer.start();
            glMuxer.stop();
        });
        stops.start();
        stops.join(10000);
        assertFalse(stops.isAlive());
    }

    /**
     * MP3 music shorter than the video is looped to its length (a concat list of
     * ceil(7 s / 2 s) = 4 copies); then the AAC transcode fails, which ends the export.
     */
    @Test
    public void mp3MusicIsLoopedAndAFailedTranscodeEndsTheExport() throws Exception {
        ExportActivity activity = startExport("1001").get();
        describeVideo();
        File music = new File(FileUtils.getEveryCachePath("x")).getParentFile().listFiles((d, n) -> !n.startsWith("."))[0];
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        mp3.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getAbsolutePath()), mp3, new byte[0]);
        playScene(activity, SCENE_FRAMES + 1);
        waitUntil(activity::isFinishing);

        assertEquals(activity.getString(R.string.export_music_fail2), ShadowToast.getTextOfLatestToast());
        File list = StorageDirs.getExternalDir(FileUtils.StorageDir.VIDEO_CACHE, "ffmpeg_concat.txt");
        String line = "file " + music.getAbsolutePath() + "\r\n";
        assertEquals(line + line + line + line, new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
    }

    /** Opens the export the way My TuShuo does and waits until its render view is added (or it closes). */
    private static ActivityController<ExportActivity> startExport(String pid) throws Exception {
        grantStorage();
        ActivityController<ExportActivity> controller = Robolectric.buildActivity(ExportActivity.class, exportIntent(pid)).setup();
        ViewGroup content = controller.get().findViewById(R.id.flContent);
        waitUntil(() -> content.getChildCount() > 0 || controller.get().isFinishing());
        return controller;
    }

    private static Intent exportIntent(String pid) {
        return new Intent(RuntimeEnvironment.getApplication(), ExportActivity.class)
                .putExtras(ExportActivity.build(pid, coverUrl));
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Calls the renderer as the GL thread would: surface, then frames. */
    private static MyGLSurfaceView playScene(ExportActivity activity, int frames) {
        MyGLSurfaceView view = (MyGLSurfaceView) ((ViewGroup) activity.findViewById(R.id.flContent)).getChildAt(0);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        drawFrames(view, frames);
        return view;
    }

    private static void drawFrames(MyGLSurfaceView view, int frames) {
        for (int i = 0; i < frames; i++) {
            view.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The video the export writes into the video cache, described as 7 s of H.264. */
    private static File describeVideo() {
        File video = videoIn(new File(FileUtils.getVideoCachePath("x")).getParentFile());
        describeVideo(video);
        return video;
    }

    private static void describeVideo(File video) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 540);
        format.setLong(MediaFormat.KEY_DURATION, 7000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()), format, new byte[0]);
    }

    /** The export's unmerged video, which its muxer created. */
    private static File videoIn(File dir) {
        File[] files = dir.listFiles((d, n) -> n.startsWith("video_"));
        assertEquals(1, files.length);
        return files[0];
    }

    private static ExportData exportData() {
        ExportData data = new ExportData();
        data.productData = "{\"time\":[2,3,2]}";
        data.time = Arrays.asList(2, 3, 2);
        return data;
    }

    /** The last dialog shown over the activity (earlier tests' screens stay on the event bus). */
    private static Dialog dialogOf(ExportActivity activity) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity && dialog.isShowing()) {
                found = dialog;
            }
        }
        return found;
    }

    private static ShadowVideoView videoView(ExportActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.videoView));
    }

    private static boolean keepsScreenOn(ExportActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static String text(ExportActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
