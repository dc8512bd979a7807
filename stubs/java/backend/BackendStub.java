// Stand-in for the app's backend (the "kaneda" API), written for the tests and the start command: serves stubs/backend-data.xml on 127.0.0.1:80 and :8080.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStub {
    private static final List<String> KINDS = List.of("tv", "mov", "serie", "xxx");
    private static final Map<String, String> SETTING = Map.of("q", "default_res", "s", "selected_server", "i", "selected_isp");
    private static final Map<String, String> SORT = Map.of("new", "added", "upd", "updated", "pop", "views", "top", "rating");
    private static final Map<String, Function<Map<String, String>, String>> PORT80 = new HashMap<>(), PORT8080 = new HashMap<>();

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, Map<String, Map<String, String>>> catalogue = new HashMap<>();
    private static final Map<String, List<String>> episodes = new HashMap<>();
    private static final Set<String> packages = new HashSet<>();
    private static final Map<String, String> resume = new HashMap<>(), coupons = new HashMap<>();
    private static final Set<String> down = ConcurrentHashMap.newKeySet();
    private static String appVersion;
    private static boolean started;
    private static byte[] png;

    private static final class User {
        final Map<String, String> a = new HashMap<>();
        final Set<String> favch = new LinkedHashSet<>();
        final List<String> favvod = new ArrayList<>();
        final Deque<Map<String, String>> reminders = new ArrayDeque<>();
        String ukey;
    }

    private BackendStub() {
    }

    static {
        PORT8080.put("/app/3.5/livetv/xml/servers.php", q -> list("servers", "server", "server_publicname", "server_load_string",
                "1", "Low", "2", "Medium", "3", "High"));
        PORT80.put("/sites.php", q -> el("sites", x("url_app", "http://kaneda-app.example", "server_name", "STUB1",
                "url_epg", "http://epg.example", "epg_server_name", "EPG1")));
        api("app/tv/version", q -> kdata("appversion", appVersion, "url", "http://kaneda-app.example/kaneda/web/app/app.apk"));
        api("users/login", BackendStub::login);
        api("users/session", q -> kdata("session", q.get("ukey").equals(user(q.get("user_id")).ukey) ? "ok" : "nope"));
        api("app/epgnot", BackendStub::epgnot);
        api("tv/channels/category", BackendStub::channels);
        api("tv/channels/channel", q -> kdata("channel_in_packages", yn(owns(q.get("user_id"), q.get("c")))));
        api("tv/channels/play", BackendStub::play);
        api("tv/addfav", BackendStub::addFav);
        for (String k : List.of("mov", "xxx")) {
            api("vod/" + k + "/listing", q -> listing(k, q.get("cat_id"), q));
            api("vod/" + k + "/details", q -> details(k, q));
            api("vod/" + k + "/play", q -> vodPlay(k, q.get("movie_code"), q.get("movie_code"), q));
        }
        api("vod/series/listing", q -> listing("serie", q.get("c"), q));
        api("vod/series/details", q -> {
            Map<String, String> m = item("serie", q.get("serie_code"));
            return kdata("serie_name", m.get("name"), "seasons", m.get("seasons"), "qualities", m.get("qualities"),
                    "audiotracks", m.get("audiotracks"), "substracks", m.get("substracks"));
        });
        api("vod/series/episodes", q -> {
            List<String> t = episodes.getOrDefault(q.get("serie_code") + " " + q.get("season"), List.of());
            return el("episodes", IntStream.range(0, t.size())
                    .mapToObj(i -> el("episode", x("ep_number", String.valueOf(i + 1), "ep_title", t.get(i)))).collect(Collectors.joining()));
        });
        api("vod/series/play", q -> vodPlay("serie", q.get("serie_code"),
                "series/" + q.get("serie_code") + "_s" + q.get("serie_season") + "e" + q.get("serie_episode"), q));
        api("vod/mov/listener", q -> {
            resume.put(q.get("uid") + " " + q.get("movie_code"), q.get("time"));
            return kdata("saved", "yes");
        });
        api("vod/xxx/pin", q -> el("kdata", el("pin", x("pin_result", yn(q.get("pin").equals(user(q.get("user_id")).a.get("pin")))))));
        api("app/search", BackendStub::search);
        api("users/settings", q -> el("kdata", settings(user(q.get("uid")), "default_res", "selected_server", "selected_isp")));
        api("app/settings", q -> {
            User u = user(q.get("user_id"));
            if (q.get("set").equals("yes")) store(u, q);
            return el("kdata", el("result", settings(u, "selected_server", "selected_isp", "default_res")));
        });
        api("app/settings/quality.php", q -> list("qualities", "quality", "quality_value", "quality_name", "240", "240p", "480", "480p", "720", "720p"));
        api("app/settings/servers.php", q -> list("servers", "server", "server_port", "server_public_name",
                "80", "Auto", "86", "Server 86", "87", "Server 87", "88", "Server 88"));
        api("app/settings/isp.php", q -> list("isps", "isp", "isp_id", "isp_name", "1", "Default", "2", "CAT/3BB", "3", "True"));
        api("users/coupon", q -> {
            String a = coupons.remove(q.get("coupon"));
            return kdata("coupon_result", a == null ? "Invalid coupon code" : a);
        });
    }

    public static synchronized void start() {
        if (started) return;
        reset();
        try {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "png", o);
            png = o.toByteArray();
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            for (int port : new int[] {80, 8080}) {
                Map<String, Function<Map<String, String>, String>> table = port == 80 ? PORT80 : PORT8080;
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", ex -> serve(ex, table));
                s.setExecutor(pool);
                pool.submit(s::start).get(); // from a daemon thread, so that the server's dispatcher thread is a daemon too
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    public static synchronized void reset() {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(System.getProperty("backend.data", "stubs/backend-data.xml"))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        users.clear();
        episodes.clear();
        packages.clear();
        resume.clear();
        coupons.clear();
        down.clear();
        KINDS.forEach(k -> catalogue.put(k, new LinkedHashMap<>()));
        appVersion = root.getAttribute("appversion");
        for (Element e : children(root)) {
            Map<String, String> m = attrs(e);
            if (e.getTagName().equals("user")) {
                User u = new User();
                u.a.putAll(m);
                u.favch.addAll(words(m.get("favch")));
                u.favvod.addAll(words(m.get("favvod")));
                children(e).forEach(r -> u.reminders.add(attrs(r)));
                users.put(m.get("id"), u);
                continue;
            }
            List<Element> seasons = children(e);
            for (int i = 0; i < seasons.size(); i++)
                episodes.put(m.get("code") + " " + (i + 1), children(seasons.get(i)).stream().map(Node::getTextContent).toList());
            if (!seasons.isEmpty()) m.put("seasons", String.valueOf(seasons.size()));
            catalogue.get(e.getTagName()).put(m.get("code"), m);
        }
    }

    public static synchronized void grantPackage(String userId, String channelCode) {
        packages.add(userId + " " + channelCode);
    }

    public static synchronized void addCoupon(String code, String answer) {
        coupons.put(code, answer);
    }

    public static synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    /** From now on these paths (e.g. "/kaneda/api/users/settings") answer 404, as a server that fails them; none when empty. */
    public static void fail(String... paths) {
        down.clear();
        down.addAll(List.of(paths));
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static void api(String path, Function<Map<String, String>, String> h) {
        PORT80.put("/kaneda/api/" + path, h);
    }

    private static void serve(HttpExchange ex, Map<String, Function<Map<String, String>, String>> table) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "image/png", key = path.replaceFirst("/(index\\.php)?$", "");
        Function<Map<String, String>, String> h = down.contains(key) ? null : table.get(key);
        byte[] body = png;
        int status = 200;
        if (table != PORT80 || !path.startsWith("/kaneda/web/")) {
            String s;
            synchronized (BackendStub.class) {
                s = h == null ? null : h.apply(query(ex.getRequestURI().getRawQuery()));
            }
            if (s == null) status = 404;
            type = s != null && s.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8";
            body = (s == null ? "Not found" : s).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>() {
            @Override
            public String get(Object k) {
                return getOrDefault(k, "");
            }
        };
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
        return q;
    }

    private static String login(Map<String, String> q) {
        for (User u : users.values()) {
            if (u.a.get("email").equals(q.get("email")) && u.a.get("password").equals(q.get("password"))) {
                u.ukey = q.get("ukey");
                return kdata("user_id", u.a.get("id"));
            }
        }
        return kdata("user_id", "");
    }

    private static String epgnot(Map<String, String> q) {
        Map<String, String> r = user(q.get("user_id")).reminders.poll();
        if (r == null) r = Collections.emptyMap();
        return kdata("epg_time", r.get("epg_time"), "epg_desc", r.get("epg_desc"), "channel_code", r.get("channel_code"),
                "channel_name", item("tv", r.get("channel_code")).get("name"));
    }

    private static String channels(Map<String, String> q) {
        String c = q.get("category_id"), uid = q.get("uid");
        Stream<Map<String, String>> s = c.equals("fav") ? favs(user(uid).favch, "tv") : catalogue.get("tv").values().stream()
                .filter(m -> c.equals("schedule") ? !m.get("cat").equals("99") : c.equals("search") ? named(m, q.get("q")) : m.get("cat").equals(c));
        return el("channels", s.map(m -> el("channel", x("channel_code", m.get("code"), "epg_type", "1", "epg_id", m.get("code"),
                "channel_name", m.get("name"), "epg1", m.get("now"), "epg2", m.get("next"), "have_package", yn(owns(uid, m.get("code"))))))
                .collect(Collectors.joining()));
    }

    private static String play(Map<String, String> q) {
        store(user(q.get("uid")), q);
        boolean ok = owns(q.get("uid"), q.get("c"));
        return kdata("clear_url", ok ? enc("http://stream1.example/live/" + q.get("c") + ".m3u8") : "", "channel_active", yn(ok));
    }

    private static String addFav(Map<String, String> q) {
        Map<String, String> c = catalogue.get("tv").get(q.get("channel_code"));
        if (c == null) return "Unknown channel";
        return c.get("name") + (user(q.get("user_id")).favch.add(c.get("code")) ? " added to your favourites" : " is already in your favourites");
    }

    private static String listing(String kind, String catId, Map<String, String> q) {
        String cat = q.get("cat"), by = SORT.get(cat);
        Collection<Map<String, String>> all = catalogue.get(kind).values();
        Stream<Map<String, String>> s;
        if (cat.equals("fav")) {
            s = favs(user(q.get("user_id")).favvod, kind);
        } else if (cat.equals("cat")) {
            s = all.stream().filter(m -> m.get("cat").equals(catId)).sorted(Comparator.comparing(m -> m.get("code")));
        } else if (by == null) {
            s = Stream.empty();
        } else {
            Comparator<String> order = by.equals("views") || by.equals("rating")
                    ? Comparator.comparingDouble(Double::parseDouble) : Comparator.naturalOrder();
            s = all.stream().sorted(Comparator.comparing((Map<String, String> m) -> m.get(by), order).reversed());
        }
        String codeTag = kind.equals("serie") ? "serie_code" : "movie_code";
        String nameTag = kind.equals("serie") ? "serie_name" : kind.equals("mov") ? "movie_name_en" : "movie_name";
        return el("movies", s.map(m -> el("movie", x(codeTag, m.get("code"), nameTag, m.get("name")))).collect(Collectors.joining()));
    }

    private static String details(String kind, Map<String, String> q) {
        String code = q.get("movie_code");
        Map<String, String> m = item(kind, code);
        return kdata("movie_name", m.get("name"), "movie_desc", m.get("desc"), "qualities", m.get("qualities"),
                "audiotracks", m.get("audiotracks"), "substracks", m.get("substracks"),
                "resume_time", resume.getOrDefault(q.get("user_id") + " " + code, "0"));
    }

    private static String vodPlay(String kind, String code, String file, Map<String, String> q) {
        return kdata("url", item(kind, code).isEmpty() ? ""
                : enc("http://stream1.example/vod/" + file + "_" + q.get("res").replace("p", "") + "p.mp4"));
    }

    private static String search(Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        for (String k : KINDS) {
            for (Map<String, String> m : catalogue.get(k).values()) {
                if (named(m, q.get("q"))) b.append(el("result", x("data_code", m.get("code"), "data_type", k, "data_title", m.get("name"))));
            }
        }
        return el("results", b.toString());
    }

    private static User user(String id) {
        return users.getOrDefault(id, new User());
    }

    private static void store(User u, Map<String, String> q) {
        SETTING.forEach((k, name) -> {
            if (!q.get(k).isEmpty()) u.a.put(name, q.get(k));
        });
    }

    private static String settings(User u, String... names) {
        StringBuilder b = new StringBuilder();
        for (String n : names) b.append(x(n, u.a.get(n)));
        return b.toString();
    }

    private static boolean owns(String uid, String code) {
        return packages.contains(uid + " " + code);
    }

    private static Map<String, String> item(String kind, String code) {
        return catalogue.get(kind).getOrDefault(code, Collections.emptyMap());
    }

    private static Stream<Map<String, String>> favs(Collection<String> codes, String kind) {
        return codes.stream().map(catalogue.get(kind)::get).filter(Objects::nonNull);
    }

    private static boolean named(Map<String, String> m, String part) {
        return m.get("name").toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static String enc(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("kanedaAppStreamK".getBytes(US_ASCII), "AES"),
                    new IvParameterSpec("kanedaAppStreamV".getBytes(US_ASCII)));
            byte[] b = plain.getBytes(UTF_8);
            return HexFormat.of().formatHex(c.doFinal(Arrays.copyOf(b, (b.length + 15) / 16 * 16)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String yn(boolean b) {
        return b ? "yes" : "no";
    }

    private static String el(String tag, String inner) {
        return "<" + tag + ">" + inner + "</" + tag + ">";
    }

    private static String x(String... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            String v = kv[i + 1] == null ? "" : kv[i + 1];
            b.append(el(kv[i], v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")));
        }
        return b.toString();
    }

    private static String kdata(String... kv) {
        return el("kdata", x(kv));
    }

    private static String list(String root, String item, String valueTag, String nameTag, String... v) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.length; i += 2) b.append(el(item, x(valueTag, v[i], nameTag, v[i + 1])));
        return el(root, b.toString());
    }

    private static List<Element> children(Node n) {
        List<Element> l = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) l.add((Element) c);
        }
        return l;
    }

    private static Map<String, String> attrs(Element e) {
        Map<String, String> m = new HashMap<>();
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
        return m;
    }

    private static List<String> words(String s) {
        return Arrays.stream(s.split(" ")).filter(w -> !w.isEmpty()).toList();
    }
}
