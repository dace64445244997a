/*
 * Drives the screen that edits one work's title, description and cover and saves them. Each test
 * starts as a new user owning one work whose cover the test server serves. open passes the work in
 * as the works list does, and save taps save and returns the work handed back in the OK result.
 * work reloads it from the server, so tests check both what the caller gets and what was stored.
 * Cover tests pass through the crop screen, the covers screen or the gallery picker and upload
 * screen, each result delivered by hand with receiveResult.
 */
package com.soldalin.tushuo.ui.module.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.TuShuoSet;
import com.soldalin.tushuo.model.web.WebData;
import com.soldalin.tushuo.ui.module.album.crop.CropActivity;
import com.soldalin.tushuo.ui.webgroup.WebActivity;

import com.soldalin.tushuo.ui.module.UploadImagesActivity;
import com.soldalin.tushuo.ui.module.album.MediaStoreHost;
import com.soldalin.tushuo.ui.module.album.gallery.GalleryPickActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TuShuoSettingActivityTest extends MineTests {

    /**
     * Made by setUp for the current test's user; tests may change its fields locally without
     * touching the stored copy.
     */
    private Production work;

    @Before
    public void setUp() throws Exception {
        // JUnit runs the base class's logout first, so each test owns a fresh user and work.
        work = MineTests.newUserWithWork();
    }

    private static Production work(String id) {
        // Reads the work back from the server, so assertions see what the save stored rather than
        // what the screen returned.
        return TestApi.await(TestApi.repository().getProduction(id, 0)).data;
    }

    /** The settings screen as the works list opens it. */
    private static TuShuoSettingActivity open(Production work) {
        // createArgs builds the extras the works list uses when it opens this screen.
        Intent intent = new Intent().putExtras(TuShuoSettingActivity.createArgs(work));
        return Robolectric.buildActivity(TuShuoSettingActivity.class, intent).setup().get();
    }

    private static Dialog editTitle(TuShuoSettingActivity activity, String title) {
        // Opens the title dialog, types into its edit text and taps sure; the dialog is returned
        // so callers can check whether it stayed open.
        activity.findViewById(R.id.tvChangeTitle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.clearEditText)).setText(title);
        dialog.findViewById(R.id.tvSure).performClick();
        return dialog;
    }

    private static Production save(TuShuoSettingActivity activity) {
        activity.findViewById(R.id.tvSave).performClick();
        // Saving goes through the server, so the test waits for the screen to finish before
        // reading its result.
        TestApi.waitUntil(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The saved work comes back under "production", the same key the works list puts on the
        // intent that opens this screen.
        return (Production) shadow.getResultIntent().getSerializableExtra("production");
    }

    /** A new title and description are saved on the server and handed back to the list. */
    @Test
    public void saveTitleAndDescription() {
        TuShuoSettingActivity activity = open(work);
        // The shown title starts as the one newUserWithWork gave the work.
        assertEquals("海边", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        editTitle(activity, "夏日海边");
        assertEquals("夏日海边", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        ((EditText) activity.findViewById(R.id.etDesc)).setText("海风");
        // The counter shows the description's length against a limit of 100: the two characters
        // typed give "2/100".
        assertEquals("2/100", ((TextView) activity.findViewById(R.id.tvSize)).getText().toString());

        Production result = save(activity);
        assertEquals("夏日海边", result.name);
        // A toast reports the save, and the stored copy below carries both new fields.
        assertEquals(activity.getString(R.string.tip_save_production_success), ShadowToast.getTextOfLatestToast());
        Production saved = work(work.id);
        assertEquals("夏日海边", saved.name);
        assertEquals("海风", saved.describe);
    }

    /** A blank title is refused and the dialog stays. */
    @Test
    public void blankTitleIsRefused() {
        TuShuoSettingActivity activity = open(work);
        // Three spaces count as blank, so the title is judged after trimming.
        Dialog dialog = editTitle(activity, "   ");
        assertTrue(dialog.isShowing());
        // The dialog stays open with a toast, and the screen keeps the old title.
        assertEquals(activity.getString(R.string.tip_tushuo_edit_title), ShadowToast.getTextOfLatestToast());
        assertEquals("海边", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
    }

    /** Opened from the editor with only the work's id, it loads the work and then opens its page. */
    @Test
    public void fromEditorLoadsWorkAndOpensItsPage() {
        // Only a TuShuoSet with the work's id and the "from_editor" marker is passed, no work, so
        // the screen must fetch the work before its title shows.
        Intent intent = new Intent().putExtra("tuShuoSet", new TuShuoSet(work.id, 1)).putExtra("from", "from_editor");
        TuShuoSettingActivity activity = Robolectric.buildActivity(TuShuoSettingActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tvName);
        TestApi.waitUntil(() -> "海边".equals(name.getText().toString()));

        // Coming from the editor, the save is followed by the work's page being started.
        save(activity);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(((WebData) page.getSerializableExtra("webData")).getUrl().startsWith(work.detailsUrl));
    }

    /** The cover is downloaded and cropped; the crop goes to the server as image processing parameters. */
    @Test
    public void cropCoverSavesCropUrl() {
        // Expected cover: rotation 90 gives rotate/90.0, thumb 800 by 600 gives
        // thumbnail/800.0x600.0, and crop 400 by 300 at 10,20 gives crop/!400.0x300.0a10.0a20.0,
        // all in an imageMogr2 query on the cover URL.
        String cropUrl = work.coverUrl + "?imageMogr2/rotate/90.0/thumbnail/800.0x600.0/crop/!400.0x300.0a10.0a20.0";
        TuShuoSettingActivity activity = open(work);
        // Tapping the cover downloads it first, so the crop screen starts later and the test waits
        // for it.
        activity.findViewById(R.id.ivCover).performClick();
        ShadowActivity shadow = shadowOf(activity);
        TestApi.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is started with UCrop's crop request code, under which its answer comes
        // back.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);

        // The crop screen's answer: a quarter turn, then 400x300 of the 600x800 image at 10,20.
        Intent result = new Intent()
                .putExtra("com.soldalin.tushuo.crop.Rotation", 90f)
                .putExtra("com.soldalin.tushuo.crop.ThumbWidth", 800f)
                .putExtra("com.soldalin.tushuo.crop.ThumbHeight", 600f)
                .putExtra("com.soldalin.tushuo.crop.CropWidth", 400f)
                .putExtra("com.soldalin.tushuo.crop.CropHeight", 300f)
                .putExtra("com.soldalin.tushuo.crop.CropX", 10f)
                .putExtra("com.soldalin.tushuo.crop.CropY", 20f);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, result);

        assertEquals(cropUrl, save(activity).coverUrl);
        // Both the work handed back and the stored work carry the crop URL.
        assertEquals(cropUrl, work(work.id).coverUrl);
    }

    /** The crop reaches a screen recreated meanwhile; a cover that can't be downloaded says so. */
    @Test
    public void cropAfterRecreationAndFailedDownload() {
        String cover = work.coverUrl;
        // A controller is kept so the screen can be recreated while the crop is still outstanding.
        ActivityController<TuShuoSettingActivity> controller = Robolectric.buildActivity(TuShuoSettingActivity.class,
                new Intent().putExtras(TuShuoSettingActivity.createArgs(work))).setup();
        controller.get().findViewById(R.id.ivCover).performClick();
        TestApi.waitUntil(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Recreation replaces the activity; the crop answer then goes to the new instance, which
        // must still handle the pending cover request.
        TuShuoSettingActivity recreated = controller.recreate().get();
        // The answer carries only UCrop's output URI, the one the request named, and none of the
        // crop extras used in the test above.
        shadowOf(recreated).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, (Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)));
        // Even so, the saved cover gets an imageMogr2 query on the original cover URL.
        assertTrue(save(recreated).coverUrl.startsWith(cover + "?imageMogr2/"));

        // A file name the server does not serve, so the download before cropping fails.
        work.coverUrl = cover.replace("cover.png", "missing.png");
        TuShuoSettingActivity missing = open(work);
        missing.findViewById(R.id.ivCover).performClick();
        // The failure shows as the download error toast, polled for since the download runs in the
        // background.
        TestApi.waitUntil(() -> missing.getString(R.string.tip_download_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A cover chosen from the server's covers becomes the work's cover. */
    @Test
    public void chosenCoverIsSaved() {
        TuShuoSettingActivity activity = open(work);
        activity.findViewById(R.id.tvSetCover).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(273, pick.requestCode);

        // The covers screen is built from the very intent the settings screen started, so it sees
        // whatever that intent carries.
        ActivityController<TushuoCoversActivity> controller = Robolectric.buildActivity(TushuoCoversActivity.class, pick.intent).setup();
        TushuoCoversActivity covers = controller.get();
        // The server offers two covers here.
        TestApi.waitUntil(() -> covers.getPresenter().getItems().size() == 2);
        // Row 1 is selected and sure confirms it; the covers screen then finishes, and its code
        // and intent are handed back by hand to the settings screen.
        MineTests.row(covers.getWindow().getDecorView(), 1).performClick();
        covers.findViewById(R.id.tvSure).performClick();
        assertTrue(covers.isFinishing());
        shadowOf(activity).receiveResult(pick.intent, shadowOf(covers).getResultCode(), shadowOf(covers).getResultIntent());

        String chosen = covers.getPresenter().getItems().get(1).url;
        // The chosen cover is the server's banner image, and it is saved as it is, with no crop
        // query.
        assertTrue(chosen.endsWith("banner.png"));
        assertEquals(chosen, save(activity).coverUrl);
        assertEquals(chosen, work(work.id).coverUrl);
        // Destroying the controller ends the covers screen, which otherwise stays open.
        controller.destroy();
    }

    /** A photo picked from the phone is uploaded first; its served URL is added to the user's covers, first in the list. */
    @Test
    public void phonePhotosBecomeCovers() throws Exception {
        // Starts the server's upload endpoint for this test.
        TestServer.startUpload();
        // Installs a media store host and adds one image; the file it returns is the photo whose
        // bytes are compared at the end.
        MediaStoreHost store = MediaStoreHost.install();
        File photo = store.addImage("DCIM/Camera", "beach.jpg", "image/jpeg", System.currentTimeMillis(), 100);
        // The covers screen is opened on its own here, not from the settings screen.
        ActivityController<TushuoCoversActivity> controller = Robolectric.buildActivity(TushuoCoversActivity.class).setup();
        TushuoCoversActivity covers = controller.get();
        TestApi.waitUntil(() -> covers.getPresenter().getItems().size() == 2);
        covers.findViewById(R.id.tvFromPhone).performClick();
        // The gallery picker is built from the intent the from-phone button started.
        GalleryPickActivity picker = Robolectric.buildActivity(GalleryPickActivity.class, shadowOf(covers).getNextStartedActivity()).setup().get();
        // Waits for the picker's list to load its images before tapping one.
        TestApi.waitUntil(() -> ((RecyclerView) picker.findViewById(R.id.recycleView)).getAdapter().getItemCount() > 0);
        MediaStoreHost.tapItem(picker, 1);

        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        // The tap starts the upload screen for a result; it is built from that intent and finishes
        // once the upload is done.
        UploadImagesActivity upload = Robolectric.buildActivity(UploadImagesActivity.class, started.intent).setup().get();
        TestApi.waitUntil(upload::isFinishing);
        // The upload's result goes to the picker only, yet the covers list still grows to three
        // afterwards.
        shadowOf(picker).receiveResult(started.intent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        TestApi.waitUntil(() -> covers.getPresenter().getItems().size() == 3);
        // The uploaded photo is listed first, ahead of the two covers the server had.
        String url = covers.getPresenter().getItems().get(0).url;
        assertTrue(url, url.contains("/files/tushuo/cover/"));
        // Downloading the served URL gives back exactly the photo's bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), TestServer.download(url));
        // The media store host and the covers screen are both torn down at the end.
        store.uninstall();
        controller.destroy();
    }
}
