/*
 * Tests the gallery picker's selection modes against the fake media store, which is installed
 * before each test and removed after it. The modes covered are single pick through crop, checkbox
 * multi-pick with a limit, numbered badges, and a bottom strip that can delete and reorder picks
 * and open the larger-image viewer; the viewer and the camera tile are tested as well. A typical
 * test adds image rows, opens the picker with openPicker, taps grid positions with tapItem, and
 * then checks the GalleryEvents that the store collected in picks. In these tests the photos start
 * at grid position 1, and the newest photo takes the lowest position.
 */
package com.soldalin.tushuo.ui.module.album;

import static android.Manifest.permission.CAMERA;
import static com.soldalin.tushuo.ui.module.album.MediaStoreHost.answerPermissionRequest;
import static com.soldalin.tushuo.ui.module.album.MediaStoreHost.openPicker;
import static com.soldalin.tushuo.ui.module.album.MediaStoreHost.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.CropConfig;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.ui.module.album.crop.CropActivity;
import com.soldalin.tushuo.ui.module.album.gallery.GalleryPickActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

import uk.co.senab.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PickModesTest {

    /**
     * A new store is made for each test in setUp and unregistered from EventBus in tearDown, so a
     * test never sees events that were posted during an earlier test.
     */
    private MediaStoreHost store;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class, before any setUp.
        TestServer.start();
    }

    @Before
    public void setUp() {
        // Also grants storage permissions and registers the store for GalleryEvents, so it must
        // run before any picker is opened.
        store = MediaStoreHost.install();
    }

    @After
    public void tearDown() {
        // Without this the store stays registered on the default EventBus, and each new store's
        // picks list would run alongside the old ones.
        store.uninstall();
    }

    /** Three photos of today in the Camera folder, newest first (grid positions 1 to 3). */
    private List<String> addPhotos() throws Exception {
        // Photo i is taken i ms before now, so p0 is the newest and lands at position 1, p1 at 2
        // and p2 at 3. Index i of the returned list therefore matches grid position i + 1.
        long now = System.currentTimeMillis();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each file is 10 bytes of its own name repeated, which is enough for a row and a grid
            // tile but not for a decodable image.
            paths.add(store.addImage("DCIM/Camera", "p" + i + ".jpg", "image/jpeg", now - i, 10).getAbsolutePath());
        }
        return paths;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Fails with a NullPointerException if no dialog has been shown yet.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString();
    }

    /** With crop set, a tap opens the crop screen (request 69) with the config's aspect and size; its file is the pick. A crop error only says so. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void singlePickGoesThroughCrop() throws Exception {
        long now = System.currentTimeMillis();
        // The row is added first and then the file is overwritten with a real 800x600 JPEG, so
        // this photo decodes while its row stays the same.
        File photo = store.addImage("DCIM/Camera", "a.jpg", "image/jpeg", now, 10);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This one keeps its 10 text bytes, so the crop screen cannot load it and ends with an
        // error. Being 1 ms older, it sits at position 2, below a.jpg at position 1.
        store.addImage("DCIM/Camera", "broken.jpg", "image/jpeg", now - 1, 10);
        CropConfig crop = new CropConfig();
        crop.isCrop = true;
        crop.maxWidth = 240;
        crop.maxHeight = 160;
        // The extra data set here must come back unchanged on the posted GalleryEvent.
        GalleryPickActivity activity = openPicker(GalleryConfig.create().setCropConfig(crop).setExtraData("avatar")).get();

        // Tapping the undecodable photo first shows that a crop error gives only a toast, posts
        // nothing, and leaves the picker open for a second try.
        tapItem(activity, 2);
        crop(activity);
        assertEquals("出现错误", ShadowToast.getTextOfLatestToast());
        assertTrue(store.picks.isEmpty());

        tapItem(activity, 1);
        crop(activity);
        assertEquals("avatar", store.picks.get(0).extraData);
        // With inJustDecodeBounds only the output size is read, which is all the test checks: the
        // crop file must be exactly maxWidth by maxHeight.
        BitmapFactory.Options cropped = new BitmapFactory.Options();
        cropped.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(store.picks.get(0).data.get(0), cropped);
        assertEquals(240, cropped.outWidth);
        assertEquals(160, cropped.outHeight);
        assertTrue(activity.isFinishing());
    }

    /** Runs the crop screen the picker started to its end (the crop, or its error) and hands its result back. */
    private static void crop(GalleryPickActivity picker) {
        // The picker must have started the crop screen for a result with UCrop's crop request
        // code.
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, started.requestCode);
        CropActivity screen = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
        GestureCropImageView image = ((UCropView) screen.findViewById(com.yalantis.ucrop.R.id.ucrop)).getCropImageView();
        // The drawable shows up once the image has loaded; on a decode error the screen finishes
        // instead, so either outcome ends the wait.
        TestApi.waitUntil(() -> screen.isFinishing() || image.getDrawable() != null);
        if (!screen.isFinishing()) {
            // The crop menu is clicked only when the image loaded; an error screen has already set
            // its result.
            shadowOf(screen).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
            TestApi.waitUntil(screen::isFinishing);
        }
        // Passing the started intent back lets the shadow match this result to the request code
        // the picker used.
        shadowOf(picker).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Checkboxes up to maxNum, one more shows the limit dialog; finishing with none asks to choose; finishing posts the picks. */
    @Test
    public void multiPickKeepsToTheLimit() throws Exception {
        List<String> photos = addPhotos();
        GalleryPickActivity activity = openPicker(GalleryConfig.create().setUiType(GalleryConfig.UI_MULTI).setMaxNum(2)).get();
        TextView finish = activity.findViewById(R.id.tvRight);
        // The finish label shows the picked count against maxNum, here 0 of 2.
        assertEquals(activity.getString(R.string.gallery_finish, 0, 2), finish.getText().toString());
        finish.performClick();
        assertEquals(activity.getString(R.string.dialog_photo_choose), ShadowToast.getTextOfLatestToast());

        tapItem(activity, 1);
        tapItem(activity, 2);
        // The third tap goes past maxNum 2, so the limit dialog appears and the count stays at 2.
        tapItem(activity, 3);
        assertEquals(activity.getString(R.string.dialog_gallery, 2), dialogText());
        assertEquals(activity.getString(R.string.gallery_finish, 2, 2), finish.getText().toString());

        // Tapping position 1 again unchecks p0, leaving only p1 (position 2), which is the single
        // path posted on finish.
        tapItem(activity, 1);
        assertEquals(activity.getString(R.string.gallery_finish, 1, 2), finish.getText().toString());
        finish.performClick();
        assertEquals(Collections.singletonList(photos.get(1)), store.picks.get(0).data);
        assertTrue(activity.isFinishing());
    }

    /** Badges number the picks in order and renumber when one is dropped; the limit holds. */
    @Test
    public void numberedPickNumbersInPickOrder() throws Exception {
        List<String> photos = addPhotos();
        GalleryPickActivity activity = openPicker(GalleryConfig.create().setUiType(GalleryConfig.UI_NUMBER)
                .setAction(GalleryConfig.ACTION_CREATE_VIDEO_ALBUM).setMaxNum(2)).get();
        TextView finish = activity.findViewById(R.id.tvRight);
        RecyclerView grid = activity.findViewById(R.id.recycleView);

        tapItem(activity, 1);
        tapItem(activity, 2);
        // The third tap drops p0, and the fourth picks p2. Pick order is then p1, p2, so position
        // 2 shows badge 1, position 3 shows badge 2, and position 1 shows no badge.
        tapItem(activity, 1);
        tapItem(activity, 3);
        assertEquals("1", text(grid.findViewHolderForAdapterPosition(2).itemView, R.id.tvSort));
        assertEquals("2", text(grid.findViewHolderForAdapterPosition(3).itemView, R.id.tvSort));
        assertFalse(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvSort).isShown());
        // Once the limit is reached, the finish label switches to the "max" string, which takes
        // only the limit.
        assertEquals(activity.getString(R.string.gallery_finish_max, 2), finish.getText().toString());

        tapItem(activity, 1);
        assertEquals(activity.getString(R.string.dialog_gallery, 2), dialogText());
        finish.performClick();
        // Paths are posted in pick order, not in grid order.
        assertEquals(Arrays.asList(photos.get(1), photos.get(2)), store.picks.get(0).data);
    }

    /** The strip shows the picks; delete drops one, a drag reorders, a tap opens the larger-image viewer on it. */
    @Test
    public void musicAlbumStripDeletesReordersAndOpensViewer() throws Exception {
        List<String> photos = addPhotos();
        GalleryPickActivity activity = openPicker(GalleryConfig.create().setUiType(GalleryConfig.UI_NUM_BOTTOM)
                .setAction(GalleryConfig.ACTION_CREATE_MUSIC_ALBUM).setMaxNum(9)).get();
        View bar = activity.findViewById(R.id.llBottom);
        RecyclerView strip = activity.findViewById(R.id.rvBottomView);
        assertFalse(bar.isShown());
        tapItem(activity, 1);
        tapItem(activity, 2);
        tapItem(activity, 3);
        // Lets delayed main-looper work run before the bottom bar's visibility is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(bar.isShown());
        assertEquals(String.format(activity.getString(R.string.gallery_preview_num), 3), text(bar, R.id.tvPhotoNum));

        // Strip position 0 holds the first pick, p0, so deleting it leaves p1, p2. The grid's
        // finish label follows and shows 2 of 9.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(String.format(activity.getString(R.string.gallery_preview_num), 2), text(bar, R.id.tvPhotoNum));
        assertEquals(activity.getString(R.string.gallery_finish, 2, 9), text(activity.getWindow().getDecorView(), R.id.tvRight));

        // Dragging strip item 0 over item 1 swaps them to p2, p1. Tapping position 1 then opens
        // the viewer on p1, with the reordered list and index 1.
        drag(strip, 0, 1);
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivPhoto).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(LargerImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(photos.get(2), photos.get(1)), viewer.getStringArrayListExtra("imagesUrl"));
        assertEquals(1, viewer.getIntExtra("position", -1));

        activity.findViewById(R.id.tvRight).performClick();
        // Finish posts the strip's reordered list.
        assertEquals(Arrays.asList(photos.get(2), photos.get(1)), store.picks.get(0).data);
    }

    /** The viewer opens on the given image with its counter, follows swipes and closes on a tap; without a list it closes. */
    @Test
    public void largerImageViewerPagesAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LargerImageActivity.class)
                .putExtras(LargerImageActivity.createArguments(new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg")), 1));
        LargerImageActivity activity = Robolectric.buildActivity(LargerImageActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.hvpImage);
        TextView counter = activity.findViewById(R.id.tvImageSum);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());

        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        PhotoView page = (PhotoView) pager.getChildAt(pager.getChildCount() - 1);
        // Fires the page's tap listener directly, as a touch on the image would.
        page.getOnViewTapListener().onViewTap(page, 1, 1);
        assertTrue(activity.isFinishing());

        // Started with no extras at all, the viewer finishes during setup.
        assertTrue(Robolectric.buildActivity(LargerImageActivity.class).setup().get().isFinishing());
    }

    /** With showCamera the all-photos folder starts with the camera tile; it has the camera app write under DCIM/tushuo, and the photo goes to the media scanner. */
    @Test
    public void cameraTileTakesAPhoto() throws Exception {
        store.addImage("Pictures/Shots", "a.jpg", "image/jpeg", System.currentTimeMillis(), 10);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CAMERA);
        // Registers an app for ACTION_IMAGE_CAPTURE so the capture intent resolves. Without it the
        // tile only shows the no-camera toast, as the next test checks.
        installCameraApp(app);
        GalleryPickActivity activity = openPicker(GalleryConfig.create().setShowCamera(true)).get();
        assertEquals(activity.getString(R.string.gallery_all_folder), text(activity.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycleView)).getAdapter().getItemCount());

        // Position 1 is the camera tile, and tapping it starts the capture for result with request
        // code 100.
        tapItem(activity, 1);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
        // The file-provider URI path begins with "/external/", and the rest is relative to the
        // storage root. For example, /external/DCIM/tushuo/tushuo_image/x.jpg maps to
        // root/DCIM/tushuo/tushuo_image/x.jpg.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        assertTrue(photo.getPath(), photo.getParent().endsWith("DCIM/tushuo/tushuo_image"));

        // The result carries no data intent, so the picker has to rely on the output file it chose
        // itself. That file is what the scan broadcast names.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked, because earlier ones may come from other work in
        // the app.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(photo), scan.getData());
    }

    /** Without a camera app the tile says so; a camera permission denied for good asks for the settings. */
    @Test
    public void cameraTileWithoutCameraAppOrPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // CAMERA is granted but no camera app is registered yet, so the first tap can only report
        // that there is no system camera.
        shadowOf(app).grantPermissions(CAMERA);
        GalleryPickActivity activity = openPicker(GalleryConfig.create().setShowCamera(true)).get();
        tapItem(activity, 1);
        assertEquals("没有系统相机", ShadowToast.getTextOfLatestToast());

        shadowOf(app).denyPermissions(CAMERA);
        installCameraApp(app);
        tapItem(activity, 1);
        // Answers the permission request with the current grants, where CAMERA is now denied. The
        // picker then shows the dialog that points to the settings.
        answerPermissionRequest(activity);
        assertEquals(app.getString(R.string.permission_camera_no), dialogText());
    }

    private static void installCameraApp(Application app) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Only an intent equal to this plain capture action resolves to the added activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Long-press drag of the strip item at from over the item at to, as ItemTouchHelper takes it. */
    private static void drag(RecyclerView strip, int from, int to) {
        ItemTouchHelper helper = null;
        // The helper is found among the strip's item decorations; if several match, the last one
        // wins.
        for (int i = 0; i < strip.getItemDecorationCount(); i++) {
            if (strip.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) strip.getItemDecorationAt(i);
            }
        }
        View item = strip.findViewHolderForAdapterPosition(from).itemView;
        View target = strip.findViewHolderForAdapterPosition(to).itemView;
        // Touches start at the centre of the dragged item.
        float y = item.getTop() + item.getHeight() / 2f;
        float x = item.getLeft() + item.getWidth() / 2f;
        long time = SystemClock.uptimeMillis();
        // The DOWN event gives the helper the pointer position it measures later moves from.
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        helper.startDrag(strip.getChildViewHolder(item));
        // Moves the pointer by the distance from the item's left edge to the target's right edge,
        // so the dragged centre passes over the target. With adjacent 100 px items starting at 0,
        // x = 50 and endX = 250.
        float endX = x + (target.getRight() - item.getLeft());
        // Four moves 20 ms apart, each a quarter of the way; in that example they go to 100, 150,
        // 200 and 250.
        for (int step = 1; step <= 4; step++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x + (endX - x) * step / 4, y, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, endX, y, 0));
        // Lets the drop and any settle animation finish before the strip's order is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
