package com.soldalin.tushuo;

import com.soldalin.stubs.api.ApiServer;

import java.io.IOException;

/**
 * Starts the API server stand-in once and points the app's DataModule at it.
 */
public final class TestServer {

    private static ApiServer server;

    private TestServer() {
    }

    public static synchronized ApiServer start() throws IOException {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("tushuo.api.url", server.baseUrl());
        }
        return server;
    }
}
