// Stand-in for Qiniu's upload server (its cloud can't be had): a small HTTP server on 127.0.0.1 that
// takes the SDK's form upload (multipart: token, key, file) and its block upload for larger files,
// checks the token the API server stand-in issued, stores the file where the API server serves it
// under the token's domain, and answers with the key and the file's hash as Qiniu does.
package com.soldalin.stubs.upload;

import com.google.gson.JsonObject;
import com.soldalin.stubs.LocalHttpServer;
import com.soldalin.stubs.api.ApiServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Start with {@code UploadServer.start(0)} and point the app at {@link #host()} (system property
 * tushuo.upload.host, read by QiniuUploader).
 */
public class UploadServer extends LocalHttpServer {

    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    /** Blocks of block uploads by ctx. */
    private final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();

    public static UploadServer start(int port) throws IOException {
        UploadServer server = new UploadServer(port);
        server.listen();
        return server;
    }

    /** Starts the API server and this one in one process, as the tokens are checked in memory. */
    public static void main(String[] args) throws Exception {
        ApiServer api = ApiServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        UploadServer upload = start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("API server at " + api.baseUrl() + ", upload host " + upload.host());
        new CountDownLatch(1).await();
    }

    private UploadServer(int port) throws IOException {
        super(port, "upload-server");
    }

    /** host:port, as the SDK's upload host. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, error("expected a POST"));
            } else if (path.startsWith("/mkblk/") || path.startsWith("/bput/") || path.startsWith("/mkfile/")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("UpToken ") ? auth.substring("UpToken ".length()) : null;
                if (!ApiServer.isUploadTokenValid(token)) {
                    reply(ex, 401, error("bad token"));
                } else {
                    resumable(ex, path.substring(1).split("/"), token);
                }
            } else {
                form(ex);
            }
        } catch (Exception e) {
            reply(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** The form upload, for files up to the SDK's put threshold. */
    private void form(HttpExchange ex) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            reply(ex, 400, error("expected a multipart form upload"));
            return;
        }
        Map<String, byte[]> form = parseMultipart(readAll(ex.getRequestBody()), boundary(type));
        String token = text(form.get("token"));
        byte[] file = form.get("file");
        if (!ApiServer.isUploadTokenValid(token)) {
            reply(ex, 401, error("bad token"));
        } else if (file == null) {
            reply(ex, 400, error("file is empty"));
        } else {
            store(ex, token, form.containsKey("key") ? text(form.get("key")) : null, file);
        }
    }

    /**
     * The block upload the SDK uses above its put threshold: mkblk/SIZE starts a block with its
     * first chunk, bput/CTX/OFFSET adds a chunk, mkfile/SIZE/.../key/BASE64 joins the blocks whose
     * ctx the body lists.
     */
    private void resumable(HttpExchange ex, String[] path, String token) throws Exception {
        byte[] body = readAll(ex.getRequestBody());
        if ("mkfile".equals(path[0])) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = blocks.remove(ctx);
                if (block == null) {
                    reply(ex, 701, error("unknown ctx"));
                    return;
                }
                block.writeTo(file);
            }
            String key = null;
            for (int i = 2; i + 1 < path.length; i += 2) {
                if ("key".equals(path[i])) {
                    key = new String(Base64.getUrlDecoder().decode(path[i + 1]), StandardCharsets.UTF_8);
                }
            }
            store(ex, token, key, file.toByteArray());
            return;
        }
        String ctx = "mkblk".equals(path[0]) ? UUID.randomUUID().toString() : path[1];
        ByteArrayOutputStream block = "mkblk".equals(path[0]) ? new ByteArrayOutputStream() : blocks.get(ctx);
        if (block == null) {
            reply(ex, 701, error("unknown ctx"));
            return;
        }
        block.write(body);
        blocks.put(ctx, block);
        CRC32 crc = new CRC32();
        crc.update(body);
        JsonObject reply = new JsonObject();
        reply.addProperty("ctx", ctx);
        reply.addProperty("crc32", crc.getValue());
        reply.addProperty("offset", block.size());
        reply(ex, 200, reply);
    }

    /** Writes the file where the API server serves it and answers with key and hash. */
    private static void store(HttpExchange ex, String token, String key, byte[] file) throws Exception {
        String hash = etag(file);
        key = key != null ? key : hash;
        File target = ApiServer.uploadTarget(token, key);
        Files.write(target.toPath(), file);
        JsonObject body = new JsonObject();
        body.addProperty("key", key);
        body.addProperty("hash", hash);
        reply(ex, 200, body);
    }

    private static String boundary(String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        int end = boundary.indexOf(';');
        boundary = end < 0 ? boundary : boundary.substring(0, end);
        return boundary.startsWith("\"") ? boundary.substring(1, boundary.length() - 1) : boundary;
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> form = new HashMap<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // With a CRLF put before the body, every boundary reads alike.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 2 > data.length || (data[partStart] == '-' && data[partStart + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(data, headerEnd, partStart);
            int next = indexOf(data, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(data, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            String name = headerParam(headers, "name");
            if (name != null) {
                form.put(name, Arrays.copyOfRange(data, headersEnd + headerEnd.length, next));
            }
            pos = next;
        }
        return form;
    }

    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(param + "=")) {
                    return part.substring(param.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Qiniu's hash: SHA-1 of the file (0x16) or, above 4 MB, SHA-1 of its 4 MB blocks' SHA-1s
     * (0x96), URL-safe Base64 with the marker byte first.
     */
    private static String etag(byte[] data) throws NoSuchAlgorithmException {
        byte[] sha1;
        byte marker;
        if (data.length <= BLOCK_SIZE) {
            sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            marker = 0x16;
        } else {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int from = 0; from < data.length; from += BLOCK_SIZE) {
                all.update(MessageDigest.getInstance("SHA-1")
                        .digest(Arrays.copyOfRange(data, from, Math.min(data.length, from + BLOCK_SIZE))));
            }
            sha1 = all.digest();
            marker = (byte) 0x96;
        }
        byte[] tagged = new byte[sha1.length + 1];
        tagged[0] = marker;
        System.arraycopy(sha1, 0, tagged, 1, sha1.length);
        return Base64.getUrlEncoder().encodeToString(tagged);
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return body;
    }

    /** The SDK takes a reply as the server's only with a request id. */
    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        send(ex, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
