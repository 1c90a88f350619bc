// Stand-in for the app's backend services (Remote Config values, structure, section pages, articles, images,
// search, user status, OpenID sign-in, Snowplow collector, CleverPush topics and inbox): a loopback HTTP server
// that computes every answer from the data files in newsbackend/data and the request, over TLS (key and
// certificate for IP 127.0.0.1 in newsbackend.p12), as the app's backends speak https.
package newsbackend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class NewsBackend {

    public static final String URL_PROPERTY = "newsbackend.url";
    public static final String PORT_PROPERTY = "newsbackend.port";
    static final int DEFAULT_PORT = 8089;

    /**
     * The server's key and certificate (self-signed, for IP 127.0.0.1); the JVM trusts the certificate as a device
     * trusts an installed CA: as its trust store and in its default TLS context.
     */
    private static final String KEY_STORE = "/newsbackend/newsbackend.p12";
    private static final String KEY_STORE_PASSWORD = "newsbackend";
    private static final SSLContext TLS = tls();

    private final HttpsServer server;
    private final ExecutorService executor;
    private final String url;
    private final JsonObject app;
    private final JsonArray editions;
    private final JsonArray topics;
    private final JsonArray notifications;
    private final String style;
    private final Newsroom newsroom;
    private final SignIn signIn;
    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());

    private NewsBackend(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(TLS));
        url = "https://127.0.0.1:" + server.getAddress().getPort();
        app = read("app.json").getAsJsonObject();
        editions = read("editions.json").getAsJsonArray();
        topics = read("topics.json").getAsJsonArray();
        notifications = read("notifications.json").getAsJsonArray();
        style = read("style.json").toString();
        newsroom = new Newsroom(url, read("sections.json").getAsJsonArray(), read("articles.json").getAsJsonArray());
        signIn = new SignIn(url, app.getAsJsonObject("signIn"), read("user.json").getAsJsonObject());
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "newsbackend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    private static SSLContext tls() {
        char[] password = KEY_STORE_PASSWORD.toCharArray();
        try (InputStream in = NewsBackend.class.getResourceAsStream(KEY_STORE)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static NewsBackend start(int port) {
        try {
            NewsBackend backend = new NewsBackend(port);
            backend.server.start();
            System.setProperty("javax.net.ssl.trustStore", Path.of(NewsBackend.class.getResource(KEY_STORE).toURI()).toString());
            System.setProperty("javax.net.ssl.trustStorePassword", KEY_STORE_PASSWORD);
            SSLContext.setDefault(TLS);
            HttpsURLConnection.setDefaultSSLSocketFactory(TLS.getSocketFactory());
            System.setProperty(URL_PROPERTY, backend.url);
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        NewsBackend backend = start(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
        System.out.println("news backend at " + backend.url());
    }

    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Changes a value of app.json's config for the answers from now on, as an editor of the Remote Config does. */
    public void setConfigValue(String name, String value) {
        app.getAsJsonObject("config").addProperty(name, value);
    }

    /** Events the collector has received, one JSON object per event, in arrival order. */
    public List<JsonObject> collectedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static JsonElement read(String name) {
        try (InputStream in = NewsBackend.class.getResourceAsStream("/newsbackend/data/" + name)) {
            if (in == null) {
                throw new IllegalStateException("missing data file " + name);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(new Request(exchange));
        } catch (RuntimeException e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request request) {
        String path = request.path;
        if (path.equals("/remoteconfig")) {
            return Reply.json(remoteConfig());
        }
        if (path.equals("/.well-known/openid-configuration") || path.startsWith("/auth/") || path.equals("/access")
                || path.equals("/account/delete")) {
            return signIn.handle(request);
        }
        if (path.startsWith("/edition/")) {
            String[] parts = path.substring("/edition/".length()).split("/", 3);
            JsonObject edition = edition(parts[0]);
            if (edition == null || parts.length < 2) {
                return Reply.notFound();
            }
            // the app tells an article page of the reader's access with hasPaidContentAccess=true, and sends no token
            return newsroom.handle(edition, parts[1], parts.length > 2 ? parts[2] : "", request,
                    signIn.hasAccess(request, edition.get("accessEdition").getAsString())
                            || "true".equals(request.query.get("hasPaidContentAccess")), pages());
        }
        if (path.startsWith("/image/")) {
            return Reply.bytes("image/jpeg", image(path));
        }
        if (path.startsWith("/media/") && path.endsWith(".wav")) {
            return newsroom.audio(path.substring("/media/".length(), path.length() - ".wav".length()));
        }
        if (path.startsWith("/page/")) {
            JsonObject page = page(path.substring("/page/".length()));
            return page == null ? Reply.notFound() : Reply.html(Newsroom.pageHtml(page));
        }
        if (path.startsWith("/snowplow")) {
            return collect(request);
        }
        if (path.equals("/cleverpush/topics")) {
            return Reply.json(channelTopics());
        }
        if (path.equals("/cleverpush/notifications")) {
            return Reply.json(pushNotifications());
        }
        return Reply.notFound();
    }

    private JsonObject edition(String id) {
        for (JsonElement e : editions) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray pages() {
        return app.getAsJsonArray("pages");
    }

    private JsonObject page(String idOrPath) {
        String key = Newsroom.trimSlashes(idOrPath);
        for (JsonElement e : pages()) {
            JsonObject page = e.getAsJsonObject();
            if (page.get("id").getAsString().equals(key)) {
                return page;
            }
        }
        return null;
    }

    private JsonObject remoteConfig() {
        JsonObject values = new JsonObject();
        String config = config().toString();
        values.addProperty("config", config);
        values.addProperty("config_staging", config);
        values.addProperty("style", style);
        return values;
    }

    /** The app's FirebaseConfig: the settings of app.json plus every address of this server. */
    private JsonObject config() {
        JsonObject config = app.getAsJsonObject("config").deepCopy();
        JsonObject signInData = app.getAsJsonObject("signIn");
        config.addProperty("clientId", signInData.get("clientId").getAsString());
        config.addProperty("clientSecret", signInData.get("clientSecret").getAsString());

        JsonArray localEditions = new JsonArray();
        for (JsonElement e : editions) {
            localEditions.add(localEdition(e.getAsJsonObject(), signInData));
        }
        config.add("localEditions", localEditions);
        config.add("pushChannels", pushChannels(null));
        config.getAsJsonObject("initParams").getAsJsonObject("snowplow").addProperty("collectorUrl", url + "/snowplow");

        JsonObject funkeConf = new JsonObject();
        funkeConf.addProperty("imprintCMPUrl", url + "/page/impressum");
        funkeConf.addProperty("dataProtectionCMPUrl", url + "/page/datenschutz");
        funkeConf.addProperty("deleteAccountUrl", url + "/account/delete");
        config.add("funkeConf", funkeConf);
        return config;
    }

    private JsonObject localEdition(JsonObject edition, JsonObject signInData) {
        String id = edition.get("id").getAsString();
        String root = url + "/edition/" + id;
        JsonObject local = new JsonObject();
        local.addProperty("id", id);
        local.addProperty("name", edition.get("name").getAsString());
        local.addProperty("isDefault", edition.get("isDefault").getAsBoolean());
        local.addProperty("logo", url + "/image/logo/" + id + ".jpeg");
        local.addProperty("contentConfigUrl", root + "/structure");
        local.addProperty("ressortUrl", root + "/ressort");
        local.addProperty("articleRootUrl", root + "/article");
        local.addProperty("imageRootUrl", url + "/image");
        local.addProperty("searchUrl", root + "/search/");
        local.addProperty("hiddenPushChannel", edition.get("hiddenPushChannel").getAsString());

        JsonObject login = new JsonObject();
        login.addProperty("issuer", url);
        login.addProperty("clientID", signInData.get("clientId").getAsString());
        login.addProperty("clientSecret", signInData.get("clientSecret").getAsString());
        login.addProperty("loginRedirectUrl", signInData.get("loginRedirectUrl").getAsString());
        login.addProperty("endSessionRedirectUrl", signInData.get("endSessionRedirectUrl").getAsString());
        login.addProperty("accessUrl", url + "/access");
        login.addProperty("edition", edition.get("accessEdition").getAsString());
        local.add("loginParameter", login);
        return local;
    }

    /** The topics as the app's push channel tree (FirebaseConfigPushChannel). */
    private JsonArray pushChannels(String parentId) {
        JsonArray channels = new JsonArray();
        for (JsonElement e : topics) {
            JsonObject topic = e.getAsJsonObject();
            String parent = topic.has("parentTopicId") ? topic.get("parentTopicId").getAsString() : null;
            if (parentId == null ? parent == null : parentId.equals(parent)) {
                JsonObject channel = new JsonObject();
                channel.addProperty("id", topic.get("id").getAsString());
                channel.addProperty("name", topic.get("name").getAsString());
                channel.addProperty("isDefault", !isDefaultUnchecked(topic));
                channel.add("children", pushChannels(topic.get("id").getAsString()));
                channels.add(channel);
            }
        }
        return channels;
    }

    private static boolean isDefaultUnchecked(JsonObject topic) {
        return topic.has("defaultUnchecked") && topic.get("defaultUnchecked").getAsBoolean();
    }

    private JsonArray channelTopics() {
        JsonArray result = new JsonArray();
        for (JsonElement e : topics) {
            JsonObject topic = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", topic.get("id").getAsString());
            out.addProperty("name", topic.get("name").getAsString());
            out.add("parentTopicId", topic.get("parentTopicId"));
            out.addProperty("defaultUnchecked", isDefaultUnchecked(topic));
            out.add("customData", new JsonObject());
            result.add(out);
        }
        return result;
    }

    /** The inbox: each notification links to its article in the default edition, with the article's image. */
    private JsonArray pushNotifications() {
        JsonObject defaultEdition = editions.get(0).getAsJsonObject();
        for (JsonElement e : editions) {
            if (e.getAsJsonObject().get("isDefault").getAsBoolean()) {
                defaultEdition = e.getAsJsonObject();
            }
        }
        String editionId = defaultEdition.get("id").getAsString();
        JsonArray result = new JsonArray();
        for (JsonElement e : notifications) {
            JsonObject notification = e.getAsJsonObject();
            JsonObject article = newsroom.article(notification.get("article").getAsString());
            JsonObject out = new JsonObject();
            out.addProperty("id", notification.get("id").getAsString());
            out.addProperty("title", notification.get("title").getAsString());
            out.addProperty("text", notification.get("text").getAsString());
            out.addProperty("url", newsroom.articleUrl(editionId, article));
            out.addProperty("mediaUrl", newsroom.imageUrl(article));
            out.addProperty("createdAt", notification.get("createdAt").getAsString());
            out.add("customData", new JsonObject());
            result.add(out);
        }
        return result;
    }

    /** Snowplow collector: a POSTed payload_data batch adds each of its events, a GET (pixel) adds one. */
    private Reply collect(Request request) {
        if (request.method.equals("POST")) {
            JsonElement body = JsonParser.parseString(request.bodyText());
            JsonObject payload = body.getAsJsonObject();
            if (payload.has("data") && payload.get("data").isJsonArray()) {
                payload.getAsJsonArray("data").forEach(event -> events.add(event.getAsJsonObject()));
            } else {
                events.add(payload);
            }
            return Reply.text(200, "ok");
        }
        if (request.method.equals("GET") && !request.query.isEmpty()) {
            events.add(new Gson().toJsonTree(request.query).getAsJsonObject());
            // A pixel GET gets a plain-text ok here, whereas the Snowplow collector answers it
            // with a one-pixel GIF.
            return Reply.text(200, "ok");
        }
        return Reply.text(405, "method not allowed");
    }

    /** A small picture whose colour follows from the requested path. */
    private static byte[] image(String path) {
        BufferedImage picture = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.fillRect(12, 60, 136, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpeg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A mono 8 kHz 8-bit WAV of a tone lasting the given seconds. */
    static byte[] tone(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return wav.array();
    }

    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;
        final HttpExchange exchange;
        private final byte[] body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(bodyText()) : Collections.emptyMap();
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        static Map<String, String> parseForm(String encoded) {
            Map<String, String> values = new LinkedHashMap<>();
            if (encoded == null || encoded.isEmpty()) {
                return values;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(decode(key), decode(value));
            }
            return values;
        }

        static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement json) {
            return json(200, json);
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        static Reply redirect(String location) {
            Reply reply = new Reply(302, "text/plain", new byte[0]);
            reply.headers.put("Location", location);
            return reply;
        }

        static Reply notFound() {
            return text(404, "not found");
        }
    }
}
