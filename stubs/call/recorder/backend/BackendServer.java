// Stand-in for the app's own backend (the servers behind network.ApiConfig, the three survey hosts, the
// forgot-PIN mail host and the screenshot host; not to be had): a small plain-HTTP server on 127.0.0.1 that
// does the work of every endpoint the app calls, on the state in BackendStore.
//
// Where the app sends its requests: network.ApiConfig takes the system property acr.api.base in place of
// "https://api.backend.example"; each other fixed host H is taken from the property acr.host.H, which
// install() sets to <base>/H, so the server tells the hosts apart by the first path segment. Unset, the
// first commit's hosts stay.
//   POST /sms/andr_callrecorder/public/?service=App.User.RequestCode | App.Call.VoiceCode |
//        App.User.VerifyCode | App.User.LogIn | App.User.GetUserInfo | App.User.LogOut |
//        App.User.DeactivateAccount | App.User.GetNewServiceNum | App.User.GetRecordList |
//        App.User.DeleteRecord | App.Credit.Subscribe
//   GET  /recordings/<CallUUID>.<ext>                          the audio of a listed recording (RecordingUrl)
//   POST /{qstn.feedback.example,survey-api.example,survey.example}/api/v1/feedback    a survey
//   POST /file-host.example/acr/upload_media.php                a screenshot (multipart: name, md5, image)
//   GET  /file-host.example/acr/media/<stored name>             an uploaded screenshot
//   GET  /api.mailer.example/sms/sendemailcr.php?email=&pass=   the forgot-PIN mail (keeps the code)
// Signing, as the app computes it, with K = com.cipher.CipherUtils.getCipherKeyFromJNI() (a test may make the
// server expect another key: BackendStore.setSigningKey): headers Uid,
// Timestamp and Randkey = md5(Uid + Timestamp + K) on every backend call, plus a form field md5 (named ""
// in the recordings list and delete) over the fields listed in signedText(); surveys signature =
// md5(time + K); screenshots md5 = md5(name + K). A wrong or missing signature is refused with ret "401".
// Replies are {ret, msg, data} JSON, ret "200" for success, in the shapes of the app's Gson entities.
package call.recorder.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    /** Replaces "https://api.backend.example" in network.ApiConfig. */
    public static final String PROPERTY_API_BASE = "acr.api.base";
    /** acr.host.&lt;host&gt; replaces "https://&lt;host&gt;" (http for the media host) where the app names it. */
    public static final String PROPERTY_HOST_PREFIX = "acr.host.";

    public static final String SURVEY_LOGIN_HOST = "qstn.feedback.example";
    public static final String SURVEY_NOT_LOGIN_HOST = "survey-api.example";
    public static final String SURVEY_QUALITY_HOST = "survey.example";
    public static final String MAIL_HOST = "api.mailer.example";
    public static final String MEDIA_HOST = "file-host.example";
    private static final String[] SIDE_HOSTS = {SURVEY_LOGIN_HOST, SURVEY_NOT_LOGIN_HOST, SURVEY_QUALITY_HOST,
            MAIL_HOST, MEDIA_HOST};

    static final String API_PATH = "/sms/andr_callrecorder/public/";
    static final String RECORDINGS_PATH = "/recordings/";
    static final String SURVEY_PATH = "/api/v1/feedback";
    static final String MAIL_PATH = "/sms/sendemailcr.php";
    static final String UPLOAD_PATH = "/acr/upload_media.php";
    static final String MEDIA_PATH = "/acr/media/";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private static BackendServer shared;

    /** The port to serve on (the build reserves one per test run); unset, a free one. */
    public static final String PROPERTY_PORT = "acr.backend.port";
    /** The server that holds the port now, kept where every Robolectric sandbox of this JVM sees it. */
    private static final String SERVING = "acr.backend.serving";

    private HttpServer http;
    private java.io.Closeable serving;
    private final ExecutorService executor;
    private final BackendStore store = new BackendStore();
    private final SecureRandom random = new SecureRandom();

    /** A reply {ret, msg, data}. */
    private static class Reply {
        final String ret;
        final String msg;
        final JsonElement data;

        Reply(String ret, String msg, JsonElement data) {
            this.ret = ret;
            this.msg = msg;
            this.data = data;
        }
    }

    /** One part of a multipart body. */
    private static class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private BackendServer() throws IOException {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "backend-replacement-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        bind();
    }

    /**
     * Binds the port. ApiConfig reads acr.api.base once per class loader and the test run sets it
     * before any of them loads, so with a fixed port every sandbox's app talks to the port: the
     * sandbox that calls shared() takes the port over from the server of another sandbox.
     */
    private void bind() throws IOException {
        Object current = System.getProperties().get(SERVING);
        if (current instanceof java.io.Closeable) {
            ((java.io.Closeable) current).close();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                Integer.getInteger(PROPERTY_PORT, 0)), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BackendServer.this.handle(exchange);
            }
        });
        final HttpServer bound = http;
        serving = () -> bound.stop(0);
        System.getProperties().put(SERVING, serving);
    }

    /** A new server on a free loopback port, started (its threads are daemons). */
    public static BackendServer start() throws IOException {
        final BackendServer server = new BackendServer();
        // The dispatcher thread takes its daemon state from the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    /**
     * The one server of this class loader (each Robolectric sandbox has its own), installed when it starts
     * or takes the port back from another sandbox's server; a host that a test points elsewhere stays so
     * until install() is called again. ApiConfig reads its property once, when it is first used, so call
     * this before the app touches ApiConfig (in a test: from @BeforeClass, and install() from @Before).
     */
    public static synchronized BackendServer shared() {
        try {
            if (shared == null) {
                shared = start().install();
            } else if (System.getProperties().get(SERVING) != shared.serving) {
                shared.bind();
                shared.http.start();
                shared.install();
            }
        } catch (IOException e) {
            throw new IllegalStateException("the backend replacement could not start", e);
        }
        return shared;
    }

    /** Points the app at this server: sets acr.api.base and acr.host.&lt;host&gt; for every fixed host. */
    public BackendServer install() {
        System.setProperty(PROPERTY_API_BASE, baseUrl());
        for (String host : SIDE_HOSTS) {
            System.setProperty(PROPERTY_HOST_PREFIX + host, baseUrl() + "/" + host);
        }
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public BackendStore store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (BackendServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean get = "GET".equalsIgnoreCase(exchange.getRequestMethod());
            if (API_PATH.equals(path)) {
                api(exchange);
                return;
            }
            if (get && path.startsWith(RECORDINGS_PATH)) {
                downloadRecording(exchange, path.substring(RECORDINGS_PATH.length()));
                return;
            }
            int slash = path.indexOf('/', 1);
            String host = slash < 0 ? "" : path.substring(1, slash);
            String rest = slash < 0 ? path : path.substring(slash);
            if (!get && SURVEY_PATH.equals(rest) && (SURVEY_LOGIN_HOST.equals(host)
                    || SURVEY_NOT_LOGIN_HOST.equals(host) || SURVEY_QUALITY_HOST.equals(host))) {
                survey(exchange, host);
            } else if (get && MAIL_HOST.equals(host) && MAIL_PATH.equals(rest)) {
                mail(exchange);
            } else if (!get && MEDIA_HOST.equals(host) && UPLOAD_PATH.equals(rest)) {
                upload(exchange);
            } else if (get && MEDIA_HOST.equals(host) && rest.startsWith(MEDIA_PATH)) {
                media(exchange, rest.substring(MEDIA_PATH.length()));
            } else {
                readBody(exchange);
                store.logRequest(exchange.getRequestMethod() + " " + path, "404", false);
                sendBytes(exchange, 404, "text/plain; charset=utf-8", ("no such endpoint: " + path).getBytes(UTF8));
            }
        } catch (Exception e) {
            store.logRequest(exchange.getRequestURI().getPath(), "500", false);
            try {
                sendBytes(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
            } catch (IOException ignored) {
                // the reply had begun already
            }
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- the backend (ApiConfig)

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parseForm(new String(readBody(exchange), UTF8));
        String service = String.valueOf(query.get("service"));
        boolean listReply = "App.User.GetNewServiceNum".equals(service) || "App.User.GetRecordList".equals(service);
        JsonElement empty = listReply ? new JsonArray() : new JsonObject();

        String signed = signedText(service, form);
        if (signed == null) {
            replyJson(exchange, service, new Reply("400", "Illegal request: unknown service " + service, empty), false);
            return;
        }
        String key = store.signingKey();
        Headers headers = exchange.getRequestHeaders();
        String uid = headers.getFirst("Uid");
        String timestamp = headers.getFirst("Timestamp");
        String randKey = headers.getFirst("Randkey");
        if (uid == null || timestamp == null || randKey == null || !md5(uid + timestamp + key).equalsIgnoreCase(randKey)) {
            replyJson(exchange, service, new Reply("401", "Illegal request: wrong Randkey", empty), true);
            return;
        }
        String signatureField = "App.User.GetRecordList".equals(service) || "App.User.DeleteRecord".equals(service)
                ? "" : "md5";
        if (!md5(signed + key).equalsIgnoreCase(field(form, signatureField))) {
            replyJson(exchange, service, new Reply("401", "Illegal request: wrong signature", empty), true);
            return;
        }

        Reply reply;
        switch (service) {
            case "App.User.RequestCode":
                reply = requestCode(form);
                break;
            case "App.Call.VoiceCode":
                reply = voiceCode(form);
                break;
            case "App.User.VerifyCode":
                reply = verifyCode(form);
                break;
            case "App.User.LogIn":
                reply = logIn(form);
                break;
            case "App.User.GetUserInfo":
                reply = userInfo(form);
                break;
            case "App.User.LogOut":
                reply = logOut(form, false);
                break;
            case "App.User.DeactivateAccount":
                reply = logOut(form, true);
                break;
            case "App.User.GetNewServiceNum":
                reply = serviceNumbers();
                break;
            case "App.User.GetRecordList":
                reply = recordList(form);
                break;
            case "App.User.DeleteRecord":
                reply = deleteRecord(form);
                break;
            default:
                reply = subscribe(form);
                break;
        }
        replyJson(exchange, service, reply, false);
    }

    /** The text whose md5 (with the key appended) a service's signature field carries; null: no such service. */
    static String signedText(String service, Map<String, String> f) {
        switch (service) {
            case "App.User.RequestCode":
            case "App.User.GetUserInfo":
            case "App.User.GetNewServiceNum":
            case "App.User.GetRecordList":
                return field(f, "area") + field(f, "num");
            case "App.Call.VoiceCode":
                return field(f, "Area") + field(f, "To");
            case "App.User.VerifyCode":
                return field(f, "area") + field(f, "code") + field(f, "num");
            case "App.User.LogIn":
                return field(f, "area") + field(f, "orderId") + field(f, "packageName") + field(f, "productId")
                        + field(f, "puchaseTime") + field(f, "purchaseToken") + field(f, "uid");
            case "App.User.LogOut":
            case "App.User.DeactivateAccount":
                return field(f, "area") + field(f, "uid");
            case "App.User.DeleteRecord":
                return field(f, "CallUUID") + field(f, "area") + field(f, "num");
            case "App.Credit.Subscribe":
                return field(f, "orderId") + field(f, "packageName") + field(f, "productId") + field(f, "puchaseTime")
                        + field(f, "purchaseToken");
            default:
                return null;
        }
    }

    private Reply requestCode(Map<String, String> form) {
        store.issueCode(field(form, "area") + field(form, "num"), newCode());
        return new Reply("200", "success", codeResult("true", "code sent"));
    }

    private Reply voiceCode(Map<String, String> form) {
        store.issueCode(field(form, "To"), newCode());
        return new Reply("200", "success", codeResult("true", "call placed"));
    }

    private Reply verifyCode(Map<String, String> form) {
        String result = store.checkCode(field(form, "area") + field(form, "num"), field(form, "code"));
        if ("true".equals(result)) {
            return new Reply("200", "success", codeResult("true", "verified"));
        }
        return new Reply("200", "success", codeResult("false", result));
    }

    private Reply logIn(Map<String, String> form) {
        String area = field(form, "area");
        String uid = field(form, "uid");
        if (area.isEmpty() || !uid.startsWith(area) || uid.length() == area.length()) {
            return new Reply("410", "Illegal request: uid must be area + number", new JsonObject());
        }
        BackendStore.Account account = store.logIn(area, uid.substring(area.length()));
        String orderId = field(form, "orderId");
        if (!orderId.isEmpty()) {
            long purchaseTime;
            try {
                purchaseTime = Long.parseLong(field(form, "puchaseTime"));
            } catch (NumberFormatException e) {
                purchaseTime = 0;
            }
            BackendStore.Subscription subscription = store.putSubscription(orderId, field(form, "packageName"),
                    field(form, "productId"), field(form, "purchaseToken"), purchaseTime);
            store.bindOrder(account, subscription);
        }
        store.refreshSubscription(account);
        return new Reply("200", "success", userJson(account));
    }

    private Reply userInfo(Map<String, String> form) {
        BackendStore.Account account = store.account(field(form, "area") + field(form, "num"));
        if (account == null) {
            return new Reply("404", "user not found", new JsonObject());
        }
        store.refreshSubscription(account);
        return new Reply("200", "success", userJson(account));
    }

    private Reply logOut(Map<String, String> form, boolean deactivate) {
        BackendStore.Account account = store.account(field(form, "uid"));
        if (account == null || account.status != BackendStore.STATUS_ACTIVE) {
            return new Reply("404", "user not found", new JsonObject());
        }
        if (deactivate) {
            store.deactivate(account);
        } else {
            store.signOut(account);
        }
        JsonObject data = new JsonObject();
        data.addProperty("valid", account.valid);
        data.addProperty("status", 1);
        data.addProperty("uid", account.uid);
        return new Reply("200", "success", data);
    }

    private Reply serviceNumbers() {
        JsonArray list = new JsonArray();
        for (BackendStore.ServiceNumber number : store.serviceNumbers()) {
            JsonObject item = new JsonObject();
            item.addProperty("phone_number", number.phoneNumber);
            item.addProperty("feature", number.feature);
            item.addProperty("region", number.region);
            item.addProperty("flag", number.flag);
            item.addProperty("area", number.area);
            list.add(item);
        }
        return new Reply("200", "success", list);
    }

    private Reply recordList(Map<String, String> form) throws UnsupportedEncodingException {
        BackendStore.Account account = store.account(field(form, "area") + field(form, "num"));
        if (account == null || account.status != BackendStore.STATUS_ACTIVE) {
            return new Reply("404", "user not found", new JsonArray());
        }
        JsonArray list = new JsonArray();
        for (BackendStore.Recording recording : store.recordings(account.uid)) {
            JsonObject item = new JsonObject();
            item.addProperty("CallUUID", recording.callUuid);
            item.addProperty("RecordingUrl", baseUrl() + RECORDINGS_PATH
                    + URLEncoder.encode(recording.callUuid, "UTF-8").replace("+", "%20") + "." + recording.extension);
            item.addProperty("StartTime", String.valueOf(recording.startTime));
            item.addProperty("RecordingDuration", recording.durationSeconds);
            item.addProperty("FromNum", recording.fromNum);
            item.addProperty("ToNum", recording.toNum);
            item.addProperty("RecordingPrice", recording.price);
            item.addProperty("receive", recording.receive);
            list.add(item);
        }
        return new Reply("200", "success", list);
    }

    private Reply deleteRecord(Map<String, String> form) {
        if (store.deleteRecording(field(form, "area") + field(form, "num"), field(form, "CallUUID"))) {
            return new Reply("200", "success", new JsonObject());
        }
        return new Reply("404", "record not found", new JsonObject());
    }

    private Reply subscribe(Map<String, String> form) {
        long purchaseTime;
        try {
            purchaseTime = Long.parseLong(field(form, "puchaseTime"));
        } catch (NumberFormatException e) {
            return new Reply("400", "Illegal request: puchaseTime", new JsonObject());
        }
        if (field(form, "orderId").isEmpty()) {
            return new Reply("400", "Illegal request: orderId", new JsonObject());
        }
        BackendStore.Subscription subscription = store.putSubscription(field(form, "orderId"),
                field(form, "packageName"), field(form, "productId"), field(form, "purchaseToken"), purchaseTime);
        JsonObject info = new JsonObject();
        info.addProperty("valid", subscription.isCurrent(System.currentTimeMillis()));
        info.addProperty("cancelReason", subscription.cancelReason);
        info.addProperty("date_start", BackendStore.formatDate(subscription.purchaseTime));
        info.addProperty("date_end", subscription.endTime() == 0 ? "" : BackendStore.formatDate(subscription.endTime()));
        info.addProperty("uid", subscription.uid);
        info.addProperty("origin_transaction_id", subscription.orderId);
        info.addProperty("product_id", subscription.productId);
        // As the reply's entity (dao.entity.SubscriptionInfosForAcr) documents it: the fields under
        // data.subscription_info.
        JsonObject data = new JsonObject();
        data.add("subscription_info", info);
        return new Reply("200", "success", data);
    }

    private JsonObject userJson(BackendStore.Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("valid", account.valid);
        data.addProperty("status", account.status);
        data.addProperty("uid", account.uid);
        data.addProperty("date_created", account.dateCreated);
        data.addProperty("date_expired", account.dateExpired);
        data.addProperty("is_trial", account.isTrial);
        return data;
    }

    private static JsonObject codeResult(String result, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("result", result);
        data.addProperty("message", message);
        return data;
    }

    private String newCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    // ---------------------------------------------------------------- recordings, surveys, media, mail

    private void downloadRecording(HttpExchange exchange, String name) throws IOException {
        readBody(exchange);
        int dot = name.lastIndexOf('.');
        BackendStore.Recording recording = store.findRecording(dot < 0 ? name : name.substring(0, dot));
        if (recording == null || recording.audio == null
                || (dot >= 0 && !name.substring(dot + 1).equals(recording.extension))) {
            store.logRequest("GET " + RECORDINGS_PATH + name, "404", false);
            sendBytes(exchange, 404, "text/plain; charset=utf-8", "no such recording".getBytes(UTF8));
            return;
        }
        store.logRequest("GET " + RECORDINGS_PATH + name, "200", false);
        sendBytes(exchange, 200, contentType(recording.extension), recording.audio);
    }

    private void survey(HttpExchange exchange, String host) throws IOException {
        Map<String, String> form = parseForm(new String(readBody(exchange), UTF8));
        String what = host + SURVEY_PATH;
        if (!md5(field(form, "time") + store.signingKey()).equalsIgnoreCase(field(form, "signature"))) {
            replyJson(exchange, what, new Reply("401", "Illegal request: wrong signature", new JsonObject()), true);
            return;
        }
        store.addSurvey(host, form);
        replyJson(exchange, what, new Reply("200", "success", new JsonObject()), false);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String what = MEDIA_HOST + UPLOAD_PATH;
        byte[] body = readBody(exchange);
        Map<String, Part> parts = parseMultipart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
        String name = parts.containsKey("name") ? new String(parts.get("name").data, UTF8) : "";
        String md5 = parts.containsKey("md5") ? new String(parts.get("md5").data, UTF8) : "";
        Part image = parts.get("image");
        if (!md5(name + store.signingKey()).equalsIgnoreCase(md5)) {
            replyJson(exchange, what, new Reply("401", "Illegal request: wrong signature", new JsonPrimitive("")), true);
            return;
        }
        if (name.isEmpty() || image == null) {
            replyJson(exchange, what, new Reply("400", "Illegal request: name and image needed", new JsonPrimitive("")), false);
            return;
        }
        BackendStore.Upload upload = store.addUpload(name, image.fileName, image.data);
        String url = baseUrl() + "/" + MEDIA_HOST + MEDIA_PATH + upload.storedName;
        replyJson(exchange, what, new Reply("200", "success", new JsonPrimitive(url)), false);
    }

    private void media(HttpExchange exchange, String storedName) throws IOException {
        readBody(exchange);
        BackendStore.Upload upload = store.findUpload(storedName);
        if (upload == null) {
            store.logRequest("GET /" + MEDIA_HOST + MEDIA_PATH + storedName, "404", false);
            sendBytes(exchange, 404, "text/plain; charset=utf-8", "no such file".getBytes(UTF8));
            return;
        }
        store.logRequest("GET /" + MEDIA_HOST + MEDIA_PATH + storedName, "200", false);
        int dot = storedName.lastIndexOf('.');
        sendBytes(exchange, 200, contentType(dot < 0 ? "" : storedName.substring(dot + 1)), upload.data);
    }

    private void mail(HttpExchange exchange) throws IOException {
        readBody(exchange);
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String email = field(query, "email");
        String pass = field(query, "pass");
        String what = MAIL_HOST + MAIL_PATH;
        if (email.isEmpty() || pass.isEmpty()) {
            store.logRequest(what, "400", false);
            sendBytes(exchange, 400, "text/plain; charset=utf-8", "email and pass needed".getBytes(UTF8));
            return;
        }
        store.putMailCode(email, pass);
        replyJson(exchange, what, new Reply("200", "sent", new JsonObject()), false);
    }

    // ---------------------------------------------------------------- HTTP helpers

    private void replyJson(HttpExchange exchange, String what, Reply reply, boolean refusedSignature) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("ret", reply.ret);
        body.addProperty("msg", reply.msg);
        body.add("data", reply.data);
        store.logRequest(what, reply.ret, refusedSignature);
        sendBytes(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(UTF8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static Map<String, Part> parseMultipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + "boundary=".length());
        int semicolon = boundary.indexOf(';');
        if (semicolon >= 0) {
            boundary = boundary.substring(0, semicolon);
        }
        boundary = boundary.trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(LATIN1);
        byte[] headerEndMark = "\r\n\r\n".getBytes(LATIN1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            int headerEnd = indexOf(body, headerEndMark, start);
            if (headerEnd >= 0 && headerEnd + headerEndMark.length <= end) {
                String headers = new String(body, start, headerEnd - start, UTF8);
                String name = headerParam(headers, "name");
                if (name != null) {
                    parts.put(name, new Part(headerParam(headers, "filename"),
                            Arrays.copyOfRange(body, headerEnd + headerEndMark.length, end)));
                }
            }
            pos = next;
        }
        return parts;
    }

    /** A parameter of the Content-Disposition header in a part's headers, e.g. name="image". */
    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.US).startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String p = piece.trim();
                if (p.startsWith(param + "=")) {
                    String value = p.substring(param.length() + 1);
                    if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                        value = value.substring(1, value.length() - 1);
                    }
                    return value;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String contentType(String extension) {
        switch (extension.toLowerCase(Locale.US)) {
            case "wav":
                return "audio/wav";
            case "mp3":
                return "audio/mpeg";
            case "amr":
                return "audio/amr";
            case "aac":
            case "m4a":
                return "audio/mp4";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            default:
                return "application/octet-stream";
        }
    }

    private static String field(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }
}
