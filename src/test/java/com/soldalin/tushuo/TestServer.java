package com.soldalin.tushuo;

import com.soldalin.stubs.LocalHttpServer;
import com.soldalin.stubs.api.ApiServer;
import com.soldalin.stubs.upload.UploadServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Starts the API server stand-in once and points the app's DataModule at it.
 */
public final class TestServer {

    private static ApiServer server;
    private static UploadServer uploadServer;

    private TestServer() {
    }

    public static synchronized ApiServer start() throws IOException {
        if (server == null) {
            server = ApiServer.start(0);
        }
        // Set each time: a test in another sandbox (another graphics mode) may have pointed it at its own server.
        System.setProperty("tushuo.api.url", server.baseUrl());
        return server;
    }

    /** Starts the upload server stand-in once and points QiniuUploader at it. */
    public static synchronized UploadServer startUpload() throws IOException {
        if (uploadServer == null) {
            uploadServer = UploadServer.start(0);
        }
        System.setProperty("tushuo.upload.host", uploadServer.host());
        return uploadServer;
    }

    /** The bytes the servers serve at url. */
    public static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return LocalHttpServer.readAll(in);
        }
    }
}
