package com.soldalin.tushuo.ui.module.album;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.soldalin.tushuo.ui.module.album.MediaStoreHost.openPicker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestServer;
import com.soldalin.tushuo.model.event.GalleryEvent;
import com.soldalin.tushuo.ui.module.album.gallery.GalleryPickActivity;
import com.soldalin.tushuo.util.ActivityLauncher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {

    private static final long DAY = 24 * 3600 * 1000L;

    private MediaStoreHost store;
    private final List<GalleryEvent> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        store = MediaStoreHost.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGalleryEvent(GalleryEvent event) {
        events.add(event);
    }

    /** F1 + F3: the covers screen's album opens on the Camera folder, newest first by day; a tap picks that photo. */
    @Test
    public void pickerOpensOnCameraFolderNewestFirstAndTapPicks() throws Exception {
        long now = System.currentTimeMillis();
        File older = store.addImage("DCIM/Camera", "older.png", "image/png", now - 5 * DAY, 10);
        File newest = store.addImage("DCIM/Camera", "newest.jpg", "image/jpeg", now, 10);
        store.addImage("Pictures/Shots", "shot.jpg", "image/jpeg", now - 2 * DAY, 10);
        store.addImage("DCIM/Camera", "anim.gif", "image/gif", now, 10);
        store.addImage("DCIM/Camera", "empty.jpg", "image/jpeg", now, 0);
        store.addImage("DCIM/Camera", "gone.jpg", "image/jpeg", now, 10).delete();

        GalleryPickActivity activity = openPicker(host -> ActivityLauncher.launch(host, "TushuoCoversActivity", 0)).get();

        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        // today's header, newest, the older day's header, older
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("今天", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvPhotoTime)).getText().toString());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(1, events.size());
        assertEquals("TushuoCoversActivity", events.get(0).extraData);
        assertEquals(Collections.singletonList(newest.getAbsolutePath()), events.get(0).data);
        assertTrue(activity.isFinishing());
    }
}
