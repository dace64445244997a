/*
 * Checks GalleryPickActivity against media files added through MediaStoreHost: which images the
 * grid keeps and how it groups them by day, how a single pick posts into store.picks, closing on a
 * missing config or denied storage, the empty and error views with retry, and the folder popup
 * opened from the title together with key handling. The API server starts once for the class; the
 * media store is installed before each test and removed after it.
 */
package com.soldalin.tushuo.ui.module.album;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.soldalin.tushuo.ui.module.album.MediaStoreHost.answerPermissionRequest;
import static com.soldalin.tushuo.ui.module.album.MediaStoreHost.openPicker;
import static com.soldalin.tushuo.ui.module.album.MediaStoreHost.startPicker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.ui.module.album.gallery.GalleryPickActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms; the L suffix makes the product a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private MediaStoreHost store;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        store = MediaStoreHost.install();
    }

    @After
    public void tearDown() {
        store.uninstall();
    }

    /** A single pick's album opens on the Camera folder, newest first by day; a tap picks that photo. */
    @Test
    public void pickerOpensOnCameraFolderNewestFirstAndTapPicks() throws Exception {
        // Of the seven files added, the Camera grid keeps only newest and older. The gif, the
        // zero-byte file, the .tcms. name and the deleted file are all dropped, and shot.jpg sits
        // in another folder.
        long now = System.currentTimeMillis();
        File older = store.addImage("DCIM/Camera", "older.png", "image/png", now - 5 * DAY, 10);
        File newest = store.addImage("DCIM/Camera", "newest.jpg", "image/jpeg", now, 10);
        store.addImage("Pictures/Shots", "shot.jpg", "image/jpeg", now - 2 * DAY, 10);
        store.addImage("DCIM/Camera", "anim.gif", "image/gif", now, 10);
        store.addImage("DCIM/Camera", "empty.jpg", "image/jpeg", now, 0);
        store.addImage("DCIM/Camera", "thumb.tcms.jpg", "image/jpeg", now, 10);
        store.addImage("DCIM/Camera", "gone.jpg", "image/jpeg", now, 10).delete();

        // The extraData given here comes back on the posted pick, so the caller can tell which
        // picker request produced it.
        GalleryPickActivity activity = openPicker(GalleryConfig.create().setExtraData("TushuoCoversActivity")).get();

        // The picker opens on Camera even though a Shots folder exists.
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        // today's header, newest, the older day's header, older
        assertEquals(4, grid.getAdapter().getItemCount());
        // Two day groups each get a header row, giving 2 headers + 2 photos = 4 items, and today's
        // header reads "今天".
        assertEquals("今天", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvPhotoTime)).getText().toString());

        // Position 1 is the newest photo, just under today's header; a single pick posts at once
        // and finishes the picker.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(1, store.picks.size());
        assertEquals("TushuoCoversActivity", store.picks.get(0).extraData);
        assertEquals(Collections.singletonList(newest.getAbsolutePath()), store.picks.get(0).data);
        assertTrue(activity.isFinishing());
    }
    /** No config closes the picker; a plain storage denial closes it, a permanent one first says to open the settings. */
    @Test
    public void pickerClosesWithoutConfigOrStoragePermission() {
        // Started with no GalleryConfig extras, the picker finishes during setup.
        assertTrue(Robolectric.buildActivity(GalleryPickActivity.class).setup().get().isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // With rationale still allowed for both permissions, the denial counts as a plain one, so
        // the picker just closes.
        packageManager.setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        packageManager.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // startPicker starts the config from a host activity with request code 7 and builds the
        // picker from the started intent.
        GalleryPickActivity denied = startPicker(host -> GalleryConfig.create().start(host, 7)).get();
        answerPermissionRequest(denied);
        assertTrue(denied.isFinishing());

        // Without rationale after a denial, the permission counts as permanently refused, so a
        // dialog carrying permission_sd_no appears first and the picker stays open.
        packageManager.setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        packageManager.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        GalleryPickActivity neverAsk = startPicker(host -> GalleryConfig.create().start(host, 7)).get();
        answerPermissionRequest(neverAsk);
        assertFalse(neverAsk.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_sd_no), ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.dismiss();
        // The picker only finishes after the dismissal runs on the main looper, so the looper is
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(neverAsk.isFinishing());
    }

    /** No photos shows the empty view; a failing media store the error view, whose retry loads again. */
    @Test
    public void pickerShowsEmptyAndErrorViewsAndRetries() throws Exception {
        GalleryPickActivity empty = openPicker(GalleryConfig.create()).get();
        assertTrue(empty.findViewById(R.id.llEmptyState).isShown());

        // Marking the store broken makes the query fail, which shows the error view instead of the
        // empty one.
        store.broken = true;
        GalleryPickActivity failed = openPicker(GalleryConfig.create()).get();
        assertTrue(failed.findViewById(R.id.llErrorState).isShown());

        store.broken = false;
        store.addImage("DCIM/Camera", "new.jpg", "image/jpeg", System.currentTimeMillis(), 10);
        // Clicking the error view reloads; one photo from today gives 1 header + 1 photo = 2
        // items.
        failed.findViewById(R.id.llErrorState).performClick();
        RecyclerView grid = failed.findViewById(R.id.recycleView);
        TestApi.waitUntil(() -> grid.isShown());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /** The title opens the folder list, all photos first; a folder shows its photos; outside taps and back close the list; other keys keep their default handling. */
    @Test
    public void titleSwitchesFolder() throws Exception {
        long now = System.currentTimeMillis();
        store.addImage("DCIM/Camera", "a.jpg", "image/jpeg", now, 10);
        // Camera holds a (today) and b (3 days ago), and Shots holds shot (2 days ago), so three
        // photos across two folders.
        store.addImage("DCIM/Camera", "b.jpg", "image/jpeg", now - DAY * 3, 10);
        store.addImage("Pictures/Shots", "shot.jpg", "image/jpeg", now - DAY * 2, 10);
        GalleryPickActivity activity = openPicker(GalleryConfig.create().setUiType(GalleryConfig.UI_MULTI)).get();
        View title = activity.findViewById(R.id.title_center);

        title.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView folders = popup.getContentView().findViewById(R.id.rvList);
        // The popup's adapter binds its rows only after the main looper runs, so it is idled
        // before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Three rows: the all-photos entry at 0 counting all 3 photos, then one row per folder,
        // with Shots at 2.
        assertEquals(3, folders.getAdapter().getItemCount());
        View all = folders.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity.getString(R.string.gallery_all_folder), ((TextView) all.findViewById(R.id.tvFolderName)).getText().toString());
        assertEquals(activity.getString(R.string.gallery_photo_num, 3), ((TextView) all.findViewById(R.id.tvPhotoNum)).getText().toString());

        folders.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(popup.isShowing());
        assertEquals("Shots", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Shots holds one photo, so its grid shows 1 header + 1 photo = 2 items.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycleView)).getAdapter().getItemCount());

        title.performClick();
        popup.getContentView().findViewById(R.id.viewOutside).performClick();
        assertFalse(popup.isShowing());

        // A key the picker does not handle returns false, leaving it to default handling.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        title.performClick();
        // With the popup open, the first back only closes the popup; the second back then finishes
        // the picker.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
