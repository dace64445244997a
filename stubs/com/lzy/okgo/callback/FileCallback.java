// Stand-in for OkGo (com.lzy.okgo, not served by any registry): writes the response body of a
// download to destFileDir/destFileName and reports the progress to downloadProgress on the main
// thread, once per whole percent.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallback implements Converter<File> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final File destFile;

    public FileCallback(String destFileDir, String destFileName) {
        // The directory and name are used exactly as given, unlike OkGo, which falls back to a
        // default download folder and to a name taken from the response when either is empty.
        destFile = new File(destFileDir, destFileName);
    }

    @Override
    public File convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty response body");
        }
        File dir = destFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Progress progress = new Progress();
        progress.totalSize = body.contentLength();
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                progress.currentSize += read;
                if (progress.totalSize > 0) {
                    progress.fraction = progress.currentSize * 1f / progress.totalSize;
                }
                int percent = (int) (progress.fraction * 100);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    postProgress(progress);
                }
            }
        }
        return destFile;
    }

    private void postProgress(Progress progress) {
        final Progress copy = new Progress();
        copy.currentSize = progress.currentSize;
        copy.totalSize = progress.totalSize;
        copy.fraction = progress.fraction;
        MAIN.post(() -> downloadProgress(copy));
    }

    /** Called on the main thread while the body is written. */
    public void downloadProgress(Progress progress) {
    }
}
