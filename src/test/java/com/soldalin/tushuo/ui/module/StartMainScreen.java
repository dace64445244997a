package com.soldalin.tushuo.ui.module;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * The README's start (./start): boots the app from the manifest's launcher, passes the splash, and
 * writes what the main screen shows to target/main-screen.txt and a screenshot to
 * target/main-screen.png. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainScreen {

    @Test
    public void start() throws Exception {
        System.out.println("API server stand-in at " + TestServer.start().baseUrl());
        MainActivity main = AppStartTest.startMain();

        // Waits until the tab's texts from the server stop changing (at most 10 s).
        View content = main.findViewById(R.id.flContent);
        List<String> texts = AppStartTest.shownTexts(content);
        for (int stable = 0, waited = 0; stable < 5 && waited < 10000; waited += 200) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> now = AppStartTest.shownTexts(content);
            stable = now.equals(texts) ? stable + 1 : 0;
            texts = now;
        }

        try (PrintWriter out = new PrintWriter("target/main-screen.txt", "UTF-8")) {
            out.println("Main screen (" + main.getClass().getSimpleName() + "), current tab:");
            for (String text : texts) {
                out.println("  " + text);
            }
            StringBuilder tabs = new StringBuilder("Tab bar:");
            for (int id : new int[]{R.id.tvFound, R.id.tvCreate, R.id.tvMine}) {
                TextView tab = main.findViewById(id);
                tabs.append(tab.isSelected() ? "  [" + tab.getText() + "]" : "  " + tab.getText());
            }
            out.println(tabs);
            out.println("Screenshot: target/main-screen.png");
        }

        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
