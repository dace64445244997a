package com.soldalin.tushuo.ui.module.album;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestApi;
import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.ui.module.album.gallery.GalleryPickActivity;

import com.yanzhenjie.permission.PermissionActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Plays the device's media store: a provider for MediaStore's authority whose image rows point at
 * files the test writes, queried with the app's selection and order. Also opens the picker the way
 * GalleryConfig.start does, and keeps what the picker posts.
 */
public class MediaStoreHost extends ContentProvider {

    private SQLiteDatabase db;
    /** Makes every query fail, as a broken media store does. */
    public boolean broken;
    /** The picks the picker posted since install. */
    public final List<GalleryEvent> picks = new ArrayList<>();

    /** Installs the store with storage granted, as the picker expects; call uninstall after the test. */
    public static MediaStoreHost install() {
        // Public folders such as DCIM lie in the storage root, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MediaStoreHost store = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        EventBus.getDefault().register(store);
        return store;
    }

    public void uninstall() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGalleryEvent(GalleryEvent event) {
        picks.add(event);
    }

    /** Writes an image of size bytes (its name repeated) under external storage and adds its row. */
    public File addImage(String folder, String name, String mime, long takenMs, int size) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                data[i] = (byte) name.charAt(i % name.length());
            }
            out.write(data);
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("date_added", takenMs / 1000);
        row.put("datetaken", takenMs);
        row.put("bucket_display_name", dir.getName());
        row.put("_size", size);
        row.put("mime_type", mime);
        db.insert("images", null, row);
        return file;
    }

    /** Opens the picker through GalleryConfig.start and waits for its folders. */
    public static ActivityController<GalleryPickActivity> openPicker(GalleryConfig config) {
        return openPicker(host -> config.start(host, 7));
    }

    /** Lets the opener start the picker from a host activity, builds it and waits for its folders. */
    public static ActivityController<GalleryPickActivity> openPicker(Consumer<Activity> opener) {
        ActivityController<GalleryPickActivity> controller = startPicker(opener);
        GalleryPickActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        TestApi.waitUntil(() -> activity.isFinishing() || grid.getAdapter().getItemCount() > 0
                || activity.findViewById(R.id.llEmptyState).isShown()
                || activity.findViewById(R.id.llErrorState).isShown());
        return controller;
    }

    public static ActivityController<GalleryPickActivity> startPicker(Consumer<Activity> opener) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GalleryPickActivity.class, intent).setup();
    }

    /** Plays the system's permission dialog that AndPermission opened from the asker, answering with the current grants. */
    public static void answerPermissionRequest(Activity asker) {
        Intent request = shadowOf(asker).getNextStartedActivity();
        PermissionActivity dialog = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        dialog.onRequestPermissionsResult(0, request.getStringArrayExtra("KEY_INPUT_PERMISSIONS"), new int[0]);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Taps the grid item at the adapter position, after laying the grid out. */
    public static void tapItem(Activity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.recycleView);
        // A frame's time passes, so a layout the grid has only requested runs first.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, date_added INTEGER,"
                + " datetaken INTEGER, bucket_display_name TEXT, _size INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (broken) {
            throw new IllegalStateException("media store unavailable");
        }
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
