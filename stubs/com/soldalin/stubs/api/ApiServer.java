// Stand-in for the app's API server (its backend can't be had): a small HTTP server on 127.0.0.1 that
// serves every ApiClient path, keeps its data in memory (seeded from seed.json next to this file) and
// serves downloads from files/ and uploaded files from a temporary folder.
package com.soldalin.stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldalin.stubs.LocalHttpServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Start with {@code ApiServer.start(0)} (a free port) and point the app at {@link #baseUrl()}
 * (system property tushuo.api.url). Every reply is {code, msg, data}; code 1 is success, 1001 asks
 * for a login, -1 is any other failure.
 */
public class ApiServer extends LocalHttpServer {

    public static final String DEFAULT_DIR = "stubs/com/soldalin/stubs/api";
    private static final int PAGE_SIZE = 10;
    private static final long TOKEN_SECONDS = 30L * 24 * 3600;
    private static final long UPLOAD_TOKEN_SECONDS = 3600;

    /** Upload tokens issued by every running server, so the upload server can check them. */
    private static final Map<String, UploadGrant> UPLOAD_TOKENS = new ConcurrentHashMap<>();

    private static class UploadGrant {
        final File dir;
        final long expired;

        UploadGrant(File dir, long expired) {
            this.dir = dir;
            this.expired = expired;
        }
    }

    private static class User {
        final String login;
        final JsonObject json;

        User(String login, JsonObject json) {
            this.login = login;
            this.json = json;
        }
    }

    private static class Work {
        final String owner;
        final JsonObject json;
        String productData;
        /** Its export's time array and music. */
        JsonObject export;
        int reports;
        long updated;

        Work(String owner, JsonObject json) {
            this.owner = owner;
            this.json = json;
        }
    }

    private final Gson gson = new Gson();
    private final String root;
    private final File downloadDir;
    private final File filesDir;

    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<JsonObject> templateTypes = new ArrayList<>();
    private final List<JsonObject> templates = new ArrayList<>();
    private final List<Work> works = new ArrayList<>();
    private final List<JsonObject> covers = new ArrayList<>();
    private final Map<String, List<JsonObject>> userCovers = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final JsonObject home;
    private final JsonObject export;
    private final JsonObject versions;
    private int nextId = 1;
    private int recommendOffset;
    private volatile Map<String, String> lastParams = Collections.emptyMap();

    public static ApiServer start(int port) throws IOException {
        return start(port, new File(DEFAULT_DIR));
    }

    /**
     * @param dir the folder holding seed.json and files/
     */
    public static ApiServer start(int port, File dir) throws IOException {
        ApiServer server = new ApiServer(port, dir);
        server.listen();
        return server;
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server at " + server.baseUrl());
        new CountDownLatch(1).await();
    }

    private ApiServer(int port, File dir) throws IOException {
        super(port, "api-server");
        this.root = "http://127.0.0.1:" + port() + "/";
        this.downloadDir = new File(dir, "files");
        this.filesDir = Files.createTempDirectory("tushuo-api-files").toFile();
        String text = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8);
        JsonObject seed = new JsonParser().parse(text.replace("{root}", root)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            users.add(new User(user.remove("login").getAsString(), user));
            nextId = Math.max(nextId, Integer.parseInt(user.get("uid").getAsString()) + 1);
        }
        addAll(templateTypes, seed.getAsJsonArray("templateTypes"));
        addAll(templates, seed.getAsJsonArray("templates"));
        addAll(covers, seed.getAsJsonArray("covers"));
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("productions")) {
            JsonObject json = e.getAsJsonObject();
            Work work = new Work(json.remove("owner").getAsString(), json);
            work.productData = json.remove("productData").getAsString();
            work.export = json.remove("export").getAsJsonObject();
            work.updated = now - works.size();
            works.add(decorate(work));
            nextId = Math.max(nextId, Integer.parseInt(json.get("id").getAsString()) + 1);
        }
        home = seed.getAsJsonObject("home");
        export = seed.getAsJsonObject("export");
        versions = seed.getAsJsonObject("versions");
    }

    /** The base URL for the app, ending with a slash. */
    public String baseUrl() {
        return root + "api/";
    }

    /** The params (query, form and common ones) of the last API request. */
    public Map<String, String> lastParams() {
        return lastParams;
    }

    /** The feedback received so far, as submitted (plus the sender's uid and the time). */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Whether this upload token was issued by a server and has not expired. */
    public static boolean isUploadTokenValid(String token) {
        UploadGrant grant = token == null ? null : UPLOAD_TOKENS.get(token);
        return grant != null && grant.expired > System.currentTimeMillis() / 1000;
    }

    /**
     * The file an upload with this token and key goes to, served at the token's domain + "/" + key;
     * null when the token is not valid.
     */
    public static File uploadTarget(String token, String key) {
        if (!isUploadTokenValid(token)) {
            return null;
        }
        File file = new File(UPLOAD_TOKENS.get(token).dir, key);
        file.getParentFile().mkdirs();
        return file;
    }

    // ---- HTTP ----

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                Map<String, String> params = params(ex);
                lastParams = params;
                JsonObject reply;
                synchronized (this) {
                    reply = api(path.substring("/api/".length()), params);
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/")) {
                sendFile(ex, downloadDir, path.substring("/download/".length()));
            } else if (path.startsWith("/files/")) {
                sendFile(ex, filesDir, path.substring("/files/".length()));
            } else if (path.startsWith("/page/")) {
                String html;
                synchronized (this) {
                    html = page(path.substring("/page/".length()));
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "Not found" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void sendFile(HttpExchange ex, File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    // ---- API ----

    private JsonObject api(String call, Map<String, String> p) throws IOException {
        switch (call) {
            case "user/login":
                return login(p);
            case "found/list":
                return foundList(p);
            case "template/types":
                return ok(page(templateTypes, p), null);
            case "template/list":
                return templateList(p);
            case "template/recommend":
                return ok(list(nextRecommended()), null);
            case "home":
                return homeData();
            case "production/detail":
                return productionDetail(p);
            case "production/export":
                return exportProduction(p);
            case "production/view":
                return reportView(p);
            case "cover/list":
                return coverList(p);
            case "feedback/submit":
                return submitFeedback(p);
            case "version/check":
                return checkUpdate(p);
            case "upload/token":
                return uploadToken(p);
            default:
                break;
        }
        User user = currentUser(p.get("token"));
        switch (call) {
            case "production/list":
            case "production/mine":
            case "production/create":
            case "production/copy":
            case "production/remove":
            case "production/report":
            case "production/delete":
            case "cover/upload":
            case "user/switch":
                if (user == null) {
                    return reply(1001, "Please log in first", null);
                }
                return userCall(call, user, p);
            default:
                return reply(-1, "Unknown call: " + call, null);
        }
    }

    private JsonObject userCall(String call, User user, Map<String, String> p) {
        String uid = user.json.get("uid").getAsString();
        switch (call) {
            case "production/list":
                return ok(page(jsonOf(ownWorks(uid)), p), null);
            case "production/mine": {
                List<Work> own = ownWorks(uid);
                own.sort((a, b) -> Long.compare(b.updated, a.updated));
                return ok(page(jsonOf(own), p), null);
            }
            case "production/create":
                return createProduction(uid, p);
            case "production/copy":
                return copyProduction(uid, p);
            case "production/remove":
            case "production/delete": {
                Work work = findWork(p.get("pid"));
                if (work == null || !work.owner.equals(uid)) {
                    return reply(-1, "Production not found", null);
                }
                works.remove(work);
                return ok(null, "Deleted");
            }
            case "production/report": {
                Work work = findWork(p.get("pid"));
                if (work == null) {
                    return reply(-1, "Production not found", null);
                }
                work.reports++;
                return ok(null, "Reported");
            }
            case "cover/upload":
                return uploadCovers(uid, p);
            default: {
                int type = intParam(p, "type", 0);
                String field = type == 1 ? "albumGoodSwitch" : type == 2 ? "albumCommentSwitch" : null;
                if (field == null) {
                    return reply(-1, "Unknown switch: " + type, null);
                }
                user.json.addProperty(field, intParam(p, "isOn", 0) == 1 ? 1 : 0);
                return ok(null, "Saved");
            }
        }
    }

    private JsonObject login(Map<String, String> p) {
        String key = firstNonEmpty(p.get("weixinId"), p.get("phone"), p.get("name"));
        if (key == null) {
            return reply(-1, "Missing login name", null);
        }
        String icon = p.get("iconUrl");
        User user = null;
        for (User u : users) {
            if (u.login.equals(key)) {
                user = u;
            }
        }
        if (user == null) {
            String uid = String.valueOf(nextId++);
            JsonObject json = new JsonObject();
            json.addProperty("uid", uid);
            json.addProperty("nickname", isEmpty(p.get("name")) ? "User " + uid : p.get("name"));
            json.addProperty("openid", isEmpty(p.get("weixinId")) ? "open-" + uid : p.get("weixinId"));
            json.addProperty("unionID", "union-" + uid);
            json.addProperty("albumGoodSwitch", 1);
            json.addProperty("albumCommentSwitch", 1);
            user = new User(key, json);
            users.add(user);
        }
        if (icon != null && icon.startsWith("http")) {
            user.json.addProperty("avatar", icon);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        user.json.addProperty("token", token);
        user.json.addProperty("tokenEndTime", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        return ok(user.json.deepCopy(), "Logged in");
    }

    private User currentUser(String token) {
        User user = token == null ? null : tokens.get(token);
        if (user == null || !token.equals(user.json.get("token").getAsString())
                || user.json.get("tokenEndTime").getAsLong() <= System.currentTimeMillis() / 1000) {
            return null;
        }
        return user;
    }

    /** Everyone's productions; query_ids lists the ids on the page. */
    private JsonObject foundList(Map<String, String> p) {
        JsonObject data = page(jsonOf(works), p);
        List<String> ids = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("list")) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        data.addProperty("query_ids", String.join(",", ids));
        return ok(data, null);
    }

    /** Templates of the type id in name (or whose name contains it) and of the flag in tag. */
    private JsonObject templateList(Map<String, String> p) {
        String name = p.get("name");
        String tag = p.get("tag");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : templates) {
            boolean nameMatches = isEmpty(name) || name.equals(str(t, "tid")) || str(t, "name").contains(name);
            boolean tagMatches = isEmpty(tag) || tag.equals(str(t, "flag"));
            if (nameMatches && tagMatches) {
                found.add(t);
            }
        }
        return ok(page(found, p), null);
    }

    /** The six most used templates. */
    private List<JsonObject> recommended() {
        List<JsonObject> sorted = byUse();
        return sorted.subList(0, Math.min(6, sorted.size()));
    }

    /** The next six templates by use on each call (home's "change"), going round after the last. */
    private List<JsonObject> nextRecommended() {
        List<JsonObject> sorted = byUse();
        List<JsonObject> batch = new ArrayList<>();
        if (sorted.isEmpty()) {
            return batch;
        }
        recommendOffset = (recommendOffset + 6) % sorted.size();
        for (int i = 0; i < Math.min(6, sorted.size()); i++) {
            batch.add(sorted.get((recommendOffset + i) % sorted.size()));
        }
        return batch;
    }

    private List<JsonObject> byUse() {
        List<JsonObject> sorted = new ArrayList<>(templates);
        sorted.sort((a, b) -> Integer.parseInt(str(b, "usedCount")) - Integer.parseInt(str(a, "usedCount")));
        return sorted;
    }

    /** Banners, menus and one item per section with its templates (tid 0: the recommended ones). */
    private JsonObject homeData() {
        JsonObject data = new JsonObject();
        data.add("banners", home.get("banners").deepCopy());
        data.add("menus", home.get("menus").deepCopy());
        JsonArray items = new JsonArray();
        for (JsonElement e : home.getAsJsonArray("sections")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String tid = item.get("tid").getAsString();
            List<JsonObject> product = new ArrayList<>();
            if ("0".equals(tid)) {
                product.addAll(recommended());
            } else {
                for (JsonObject t : templates) {
                    if (tid.equals(str(t, "tid")) && product.size() < 6) {
                        product.add(t);
                    }
                }
            }
            item.add("product", array(product));
            items.add(item);
        }
        data.add("items", items);
        return ok(data, null);
    }

    private JsonObject productionDetail(Map<String, String> p) {
        Work work = findWork(p.get("pid"));
        return work == null ? reply(-1, "Production not found", null) : ok(work.json.deepCopy(), null);
    }

    /**
     * Sets a production's name, cover URL and description, keeping its pages (pid names it; an
     * unknown or empty pid makes a new production).
     */
    private JsonObject createProduction(String uid, Map<String, String> p) {
        Work work = findWork(p.get("pid"));
        if (work != null && !work.owner.equals(uid)) {
            return reply(-1, "Not your production", null);
        }
        if (work == null) {
            JsonObject json = new JsonObject();
            json.addProperty("id", String.valueOf(nextId++));
            json.addProperty("likeCount", "0");
            json.addProperty("commentCount", "0");
            json.addProperty("readCount", "0");
            work = new Work(uid, json);
            work.export = exportOf(export);
            works.add(0, work);
        }
        if (p.get("name") != null) work.json.addProperty("name", p.get("name"));
        if (p.get("coverUrl") != null) work.json.addProperty("coverUrl", p.get("coverUrl"));
        if (p.get("describe") != null) work.json.addProperty("describe", p.get("describe"));
        work.json.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        work.updated = System.currentTimeMillis();
        if (work.productData == null) {
            JsonObject data = new JsonObject();
            data.addProperty("name", str(work.json, "name"));
            data.addProperty("describe", str(work.json, "describe"));
            data.addProperty("coverUrl", str(work.json, "coverUrl"));
            work.productData = gson.toJson(data);
        }
        decorate(work);
        return ok(work.json.deepCopy(), "Saved");
    }

    /** A new production of the caller's with the same name, cover, description and pages. */
    private JsonObject copyProduction(String uid, Map<String, String> p) {
        Work source = findWork(p.get("pid"));
        if (source == null || !source.owner.equals(uid)) {
            return reply(-1, "Production not found", null);
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(nextId++));
        for (String key : new String[]{"name", "describe", "coverUrl"}) {
            json.addProperty(key, str(source.json, key));
        }
        json.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        json.addProperty("likeCount", "0");
        json.addProperty("commentCount", "0");
        json.addProperty("readCount", "0");
        Work copy = new Work(uid, json);
        copy.productData = source.productData;
        copy.export = exportOf(source.export);
        copy.updated = System.currentTimeMillis();
        works.add(0, decorate(copy));
        return ok(json.deepCopy(), "Copied");
    }

    /** Adds the URLs of the JSON array "covers" to the front of the caller's own covers. */
    private JsonObject uploadCovers(String uid, Map<String, String> p) {
        if (isEmpty(p.get("covers"))) {
            return reply(-1, "No covers", null);
        }
        List<JsonObject> own = userCovers.computeIfAbsent(uid, k -> new ArrayList<>());
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonElement e : new JsonParser().parse(p.get("covers")).getAsJsonArray()) {
            JsonObject cover = new JsonObject();
            cover.addProperty("url", e.getAsString());
            cover.addProperty("date", date);
            own.add(0, cover);
        }
        return ok(null, "Covers saved");
    }

    private JsonObject exportProduction(Map<String, String> p) {
        Work work = findWork(p.get("pid"));
        if (work == null) {
            return reply(-1, "Production not found", null);
        }
        JsonObject data = export.deepCopy();
        for (Map.Entry<String, JsonElement> e : work.export.entrySet()) {
            data.add(e.getKey(), e.getValue().deepCopy());
        }
        data.addProperty("audioPath", root + "download/" + data.remove("music").getAsString());
        // The scene plays for the production's time array, which the engine reads from its JS.
        JsonObject scene = new JsonParser().parse(work.productData).getAsJsonObject();
        scene.add("time", data.get("time"));
        data.addProperty("productData", gson.toJson(scene));
        return ok(data, null);
    }

    /** A production's own export data, its time array and music taken from this one's. */
    private static JsonObject exportOf(JsonObject from) {
        JsonObject own = new JsonObject();
        own.add("time", from.get("time").deepCopy());
        own.add("music", from.get("music").deepCopy());
        return own;
    }

    private JsonObject reportView(Map<String, String> p) {
        Work work = findWork(p.get("pid"));
        if (work == null) {
            return reply(-1, "Production not found", null);
        }
        work.json.addProperty("readCount", String.valueOf(Integer.parseInt(str(work.json, "readCount")) + 1));
        return ok(null, null);
    }

    /** The caller's own covers first, then the common ones. */
    private JsonObject coverList(Map<String, String> p) {
        User user = currentUser(p.get("token"));
        List<JsonObject> all = new ArrayList<>();
        if (user != null && userCovers.containsKey(user.json.get("uid").getAsString())) {
            all.addAll(userCovers.get(user.json.get("uid").getAsString()));
        }
        all.addAll(covers);
        return ok(page(all, p), null);
    }

    private JsonObject submitFeedback(Map<String, String> p) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"appVersion", "osRelease", "model", "channel", "message", "wPhone", "wrongImg", "type"}) {
            item.addProperty(key, p.get(key));
        }
        User user = currentUser(p.get("token"));
        item.addProperty("uid", user == null ? null : user.json.get("uid").getAsString());
        item.addProperty("time", System.currentTimeMillis());
        feedback.add(item);
        return ok(null, "Thanks for your feedback");
    }

    /**
     * The new version when its appver is above the request's appver, and the hot fix when it is for
     * the request's appver and its fixVer differs from the request's fixver.
     */
    private JsonObject checkUpdate(Map<String, String> p) throws IOException {
        int appver = intParam(p, "appver", 0);
        JsonObject data = new JsonObject();
        if (versions.get("appver").getAsInt() > appver) {
            data.add("version", download(versions.getAsJsonObject("version")));
        }
        JsonObject hotFix = versions.getAsJsonObject("hotFix");
        if (hotFix.get("appver").getAsInt() == appver && !str(hotFix, "fixVer").equals(p.get("fixver"))) {
            JsonObject fix = download(hotFix);
            fix.remove("appver");
            data.add("hotFix", fix);
        }
        return ok(data, null);
    }

    /** The entry without "file", with that file's url and md5 instead. */
    private JsonObject download(JsonObject entry) throws IOException {
        JsonObject copy = entry.deepCopy();
        String file = copy.remove("file").getAsString();
        copy.addProperty("url", root + "download/" + file);
        copy.addProperty("md5", md5(new File(downloadDir, file)));
        return copy;
    }

    private JsonObject uploadToken(Map<String, String> p) {
        String bucket = isEmpty(p.get("bucket")) ? "tushuo" : p.get("bucket");
        long expired = System.currentTimeMillis() / 1000 + UPLOAD_TOKEN_SECONDS;
        // Qiniu's form, access key:signature:put policy, which the upload SDK reads before it sends.
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", bucket);
        policy.addProperty("deadline", expired);
        // Unlike a real Qiniu upload token, whose middle part is an HMAC-SHA1 signature of the
        // encoded put policy made with the account's secret key, this one has the fixed access key
        // "stub" and a random UUID where the signature goes. Nothing can verify it by signature,
        // so the upload server accepts it only by finding it in UPLOAD_TOKENS before its deadline.
        String token = "stub:" + UUID.randomUUID() + ":"
                + Base64.getUrlEncoder().encodeToString(gson.toJson(policy).getBytes(StandardCharsets.UTF_8));
        UPLOAD_TOKENS.put(token, new UploadGrant(new File(filesDir, bucket), expired));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("expired", expired);
        data.addProperty("bucket", bucket);
        data.addProperty("domain", root + "files/" + bucket);
        return ok(data, null);
    }

    /** A plain web page for the URLs the server hands out: production/ID, edit/ID, template/ID. */
    private String page(String path) {
        String[] parts = path.split("/", 2);
        JsonObject item = null;
        if (parts.length == 2 && ("production".equals(parts[0]) || "edit".equals(parts[0]))) {
            Work work = findWork(parts[1]);
            item = work == null ? null : work.json;
        } else if (parts.length == 2 && "template".equals(parts[0])) {
            for (JsonObject t : templates) {
                if (parts[1].equals(str(t, "id"))) {
                    item = t;
                }
            }
        }
        if (item == null) {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + html(str(item, "name")) + "</title></head><body>"
                + "<h1>" + html(str(item, "name")) + "</h1><img src=\"" + html(str(item, "coverUrl")) + "\">"
                + "<p>" + html(str(item, "describe")) + "</p></body></html>";
    }

    // ---- helpers ----

    private Work findWork(String pid) {
        for (Work work : works) {
            if (str(work.json, "id").equals(pid)) {
                return work;
            }
        }
        return null;
    }

    private List<Work> ownWorks(String uid) {
        List<Work> own = new ArrayList<>();
        for (Work work : works) {
            if (work.owner.equals(uid)) {
                own.add(work);
            }
        }
        return own;
    }

    /** Sets the page links and the share info from the production's own fields. */
    private Work decorate(Work work) {
        JsonObject json = work.json;
        String id = str(json, "id");
        json.addProperty("detailsUrl", root + "page/production/" + id);
        json.addProperty("editUrl", root + "page/edit/" + id);
        JsonObject share = new JsonObject();
        share.addProperty("type", 0);
        share.addProperty("title", str(json, "name"));
        share.addProperty("content", str(json, "describe"));
        share.addProperty("link", root + "page/production/" + id);
        share.addProperty("cLink", root + "page/production/" + id);
        share.addProperty("img", str(json, "coverUrl"));
        json.add("share", share);
        return work;
    }

    private static List<JsonObject> jsonOf(List<Work> works) {
        List<JsonObject> list = new ArrayList<>();
        for (Work work : works) {
            list.add(work.json);
        }
        return list;
    }

    /** Page "page" (from 1) of the items as {list: [...]}. */
    private static JsonObject page(List<JsonObject> items, Map<String, String> p) {
        int page = Math.max(1, intParam(p, "page", 1));
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        return list(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
    }

    private static JsonObject list(List<JsonObject> items) {
        JsonObject data = new JsonObject();
        data.add("list", array(items));
        return data;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item.deepCopy());
        }
        return array;
    }

    /** A success; a list that came out empty says so in msg. */
    private static JsonObject ok(JsonObject data, String msg) {
        if (msg == null && data != null && data.has("list") && data.getAsJsonArray("list").size() == 0) {
            msg = "No more data";
        }
        return reply(1, msg, data);
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        return reply;
    }

    private static void addAll(List<JsonObject> to, JsonArray from) {
        for (JsonElement e : from) {
            to.add(e.getAsJsonObject());
        }
    }

    private static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
