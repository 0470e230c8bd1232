/*
 * Stand-in for the app's backend (the REST API of api/Service.java, the chapter download of
 * DownloadManager and the media files), which cannot be had. A small in-memory server on the JDK's
 * com.sun.net.httpserver and Gson; each start loads a fresh copy of seed/seed.json.
 */
package com.sytaren.ikomiks.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    static class User {
        int id;
        String username, password, first_name, last_name, email, birthday;
        boolean verified;
        Set<Integer> subs = new LinkedHashSet<>(), read = new LinkedHashSet<>(), downloaded = new LinkedHashSet<>();
    }

    static class Genre { int id; String name, image; }

    static class Price { double price; String identifier; }

    static class Chapter {
        int id;
        String title;
        List<String> pages = new ArrayList<>();
        transient int firstPageId;
    }

    static class Comic {
        int id, author;
        String title, description, image, datetime_published, classification;
        boolean featured;
        Price price;
        List<Integer> genres = new ArrayList<>();
        Map<Integer, Integer> ratings = new LinkedHashMap<>();
        List<Chapter> chapters = new ArrayList<>();
    }

    static class Device { int id, user; String token; }

    static class Seed {
        List<User> users;
        Map<Integer, Integer> authors;
        List<Map<String, Object>> receipts;
        List<Genre> genres;
        List<Comic> comics;
    }

    /** Thrown by handlers to answer with a status other than 200. */
    static class Reply extends RuntimeException {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private static final Set<String> COMMON_PASSWORDS = new LinkedHashSet<>(Arrays.asList("password", "password1",
            "12345678", "123456789", "1234567890", "qwerty123", "qwertyuiop", "iloveyou", "abc12345", "11111111",
            "letmein1", "welcome1", "passw0rd", "sunshine", "princess", "football", "baseball", "trustno1"));

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Seed db;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private int pageIds, deviceIds, pageSize = 10;
    private final Map<String, long[]> upsets = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    private StubServer() {
        db = gson.fromJson(new String(resource("seed.json"), StandardCharsets.UTF_8), Seed.class);
        for (Comic c : db.comics) for (Chapter ch : c.chapters) numberPages(ch);
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        start(port);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/");
    }

    /** Test hook: the device ids registered for that user. */
    public synchronized Set<String> deviceIds(String username) {
        User u = userNamed(username);
        return devices.entrySet().stream().filter(e -> u != null && e.getValue().user == u.id)
                .map(Map.Entry::getKey).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Test hook: publishes a new chapter (with the pages of the comic's first chapter); returns its id. */
    public synchronized int addChapter(int comicId, String title) {
        Comic c = comic(comicId);
        Chapter ch = new Chapter();
        ch.id = db.comics.stream().flatMap(o -> o.chapters.stream()).mapToInt(o -> o.id).max().orElse(0) + 1;
        ch.title = title;
        if (!c.chapters.isEmpty()) ch.pages.addAll(c.chapters.get(0).pages);
        numberPages(ch);
        c.chapters.add(ch);
        return ch.id;
    }

    /** Test hook: lists are served that many to a page when the app asks no limit. */
    public synchronized void pageSize(int size) {
        pageSize = size;
    }

    /** Test hook: the next request whose path and query hold that text is answered 500. */
    public synchronized void failNext(String text) {
        upsets.put(text, new long[]{500, 0});
    }

    /** Test hook: the next request whose path and query hold that text is answered that much later; the server answers no other request meanwhile. */
    public synchronized void delayNext(String text, long millis) {
        upsets.put(text, new long[]{200, millis});
    }

    private void numberPages(Chapter ch) {
        ch.firstPageId = pageIds + 1;
        pageIds += ch.pages.size();
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            for (String text : new ArrayList<>(upsets.keySet())) {
                if (!x.getRequestURI().toString().contains(text)) continue;
                long[] upset = upsets.remove(text);
                Thread.sleep(upset[1]);
                if (upset[0] != 200) throw new Reply((int) upset[0], detail("Server error."));
            }
            if (path.startsWith("/media/")) {
                byte[] b = path.contains("..") ? null : resource("media/" + path.substring(7));
                if (b == null) throw new Reply(404, detail("Not found."));
                send(x, 200, "image/png", b);
                return;
            }
            String p = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            List<Integer> ids = new ArrayList<>();
            for (String seg : p.split("/")) if (seg.matches("\\d{1,9}")) ids.add(Integer.parseInt(seg));
            String key = x.getRequestMethod() + " " + p.replaceAll("/\\d{1,9}(?=/|$)", "/#");
            if (key.startsWith("DELETE /users/devices/")) key = "DELETE /users/devices/*";
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            Map<String, String> f = "POST".equals(x.getRequestMethod())
                    ? form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : q;
            Object body;
            if (key.equals("POST /login")) body = login(f);
            else if (key.equals("POST /register")) body = register(f);
            else body = route(key, ids, q, f, x, auth(x));
            if (body instanceof byte[]) send(x, 200, "application/zip", (byte[]) body);
            else send(x, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (Reply r) {
            send(x, r.code, "application/json", gson.toJson(r.body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | InterruptedException e) {
            send(x, 500, "application/json", gson.toJson(detail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String key, List<Integer> ids, Map<String, String> q, Map<String, String> f, HttpExchange x, User u) {
        switch (key) {
            case "GET /check-session":
                return m("token", token(x));
            case "POST /logout":
                tokens.remove(token(x));
                return m("message", "Logged out.");
            case "POST /change-password":
                return changePassword(u, f);
            case "GET /comics/search":
                return page(x, q, search(u, q).stream().map(c -> result(c, u, x)).collect(Collectors.toList()));
            case "GET /comics/subscriptions":
                return page(x, q, db.comics.stream().filter(c -> u.subs.contains(c.id))
                        .map(c -> result(c, u, x)).collect(Collectors.toList()));
            case "GET /comics/updates":
                return page(x, q, db.comics.stream().filter(c -> u.subs.contains(c.id) && unread(c, u) > 0)
                        .map(c -> result(c, u, x)).collect(Collectors.toList()));
            case "GET /comics/genres":
                return db.genres.stream().map(g -> genre(g, x)).collect(Collectors.toList());
            case "GET /comics/chapters":
                Comic c = comic(number(q.get("comic_id"), 0));
                return page(x, q, c.chapters.stream().map(ch -> chapter(c, ch, u, x)).collect(Collectors.toList()));
            case "GET /comics/chapters/pages":
                return pages(u, q, x);
            case "GET /comics/detail/#":
                return result(comic(ids.get(0)), u, x);
            case "POST /comics/#/subscribe":
                return subscribe(u, comic(ids.get(0)));
            case "POST /comics/#/ratings":
                return rate(u, comic(ids.get(0)), f.get("score"));
            case "GET /comics/#/chapters/#/download":
                return download(u, comic(ids.get(0)), ids.get(1));
            case "POST /vending/#/purchase":
                return purchase(u, comic(ids.get(0)), f);
            case "POST /users/devices":
                return registerDevice(u, f);
            case "DELETE /users/devices/*":
                String id = x.getRequestURI().getPath().replaceAll("^/users/devices/|/$", "");
                Device d = devices.get(id);
                if (d == null || d.user != u.id) throw new Reply(404, detail("Not found."));
                devices.remove(id);
                return m("message", "Device deleted.");
            default:
                throw new Reply(404, detail("Not found."));
        }
    }

    // ---- accounts ----

    private Object login(Map<String, String> f) {
        User u = userNamed(f.get("username"));
        if (u == null || !u.password.equals(f.get("password")))
            throw new Reply(400, m("non_field_errors", list("Unable to log in with provided credentials.")));
        if (!u.verified) throw new Reply(400, m("message", "E-mail is not verified."));
        tokens.values().removeIf(id -> id == u.id);
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return m("token", t, "user", user(u));
    }

    private Object register(Map<String, String> f) {
        Map<String, List<String>> e = new LinkedHashMap<>();
        String name = f.getOrDefault("username", "").trim(), email = f.getOrDefault("email", "").trim();
        String p1 = f.getOrDefault("password1", ""), p2 = f.getOrDefault("password2", "");
        if (name.isEmpty()) refuse(e, "username", "This field may not be blank.");
        else if (db.users.stream().anyMatch(o -> o.username.equalsIgnoreCase(name)))
            refuse(e, "username", "A user with that username already exists.");
        if (email.isEmpty()) refuse(e, "email", "This field may not be blank.");
        else if (db.users.stream().anyMatch(o -> o.email.equalsIgnoreCase(email)))
            refuse(e, "email", "A user is already registered with this e-mail address.");
        if (p1.isEmpty()) refuse(e, "password2", "This field may not be blank.");
        else if (COMMON_PASSWORDS.contains(p1.toLowerCase())) refuse(e, "password2", "This password is too common.");
        if (!p1.equals(p2)) refuse(e, "password2", "The two password fields didn't match.");
        if (!e.isEmpty()) throw new Reply(400, e);
        User u = new User();
        u.id = db.users.stream().mapToInt(o -> o.id).max().orElse(0) + 1;
        u.username = name;
        u.password = p1;
        u.first_name = f.getOrDefault("first_name", "");
        u.last_name = f.getOrDefault("last_name", "");
        u.email = email;
        u.birthday = f.get("birthday");
        u.verified = true;
        db.users.add(u);
        throw new Reply(201, m("user", user(u)));
    }

    private Object changePassword(User u, Map<String, String> f) {
        Map<String, List<String>> e = new LinkedHashMap<>();
        String p1 = f.getOrDefault("new_password1", "");
        if (!u.password.equals(f.get("old_password"))) refuse(e, "old_password", "Wrong password.");
        if (!p1.equals(f.get("new_password2")))
            refuse(e, "new_password2", "The two password fields didn't match.");
        else if (p1.isEmpty()) refuse(e, "new_password2", "This field may not be blank.");
        if (!e.isEmpty()) throw new Reply(400, e);
        u.password = p1;
        return m("message", "Password changed.");
    }

    private Object registerDevice(User u, Map<String, String> f) {
        String id = f.get("device_id");
        if (id == null || id.isEmpty()) throw new Reply(400, m("device_id", list("This field may not be blank.")));
        Device d = devices.get(id);
        if (d == null) {
            d = new Device();
            d.id = ++deviceIds;
            devices.put(id, d);
        }
        d.user = u.id;
        d.token = f.get("token");
        return m("id", d.id, "token", d.token, "device_id", id, "reader", m("id", u.id, "user", user(u), "birthday", u.birthday));
    }

    private User auth(HttpExchange x) {
        Integer id = tokens.get(token(x));
        if (id == null) throw new Reply(401, detail("Invalid token."));
        return db.users.stream().filter(o -> o.id == id).findFirst().get();
    }

    private static String token(HttpExchange x) {
        String h = x.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Token ") ? h.substring(6).trim() : "";
    }

    private User userNamed(String name) {
        return db.users.stream().filter(o -> o.username.equals(name)).findFirst().orElse(null);
    }

    // ---- comics ----

    private List<Comic> search(User u, Map<String, String> q) {
        String text = q.getOrDefault("search", "").toLowerCase(), genre = q.getOrDefault("genre_type", "");
        List<Comic> list = db.comics.stream().filter(c -> text.isEmpty() || c.title.toLowerCase().contains(text)
                || c.description.toLowerCase().contains(text)).collect(Collectors.toList());
        Comparator<Comic> popular = Comparator.comparingInt(c -> -subscribers(c));
        Comparator<Comic> latest = Comparator.comparing((Comic c) -> c.datetime_published).reversed();
        switch (q.getOrDefault("category", "")) {
            case "featured": list.removeIf(c -> !c.featured); break;
            case "my_komiks": list.removeIf(c -> !u.subs.contains(c.id)); break;
            case "new_releases": list.sort(latest); break;
            case "most_popular": list.sort(popular); break;
            case "genre":
                if (!genre.isEmpty()) list.removeIf(c -> c.genres.stream().noneMatch(g -> genreName(g).equalsIgnoreCase(genre)));
                break;
            default:
        }
        switch (q.getOrDefault("sort", "")) {
            case "rating": list.sort(Comparator.comparingDouble(c -> -rating(c))); break;
            case "subscription": list.sort(popular); break;
            case "latest_release_date": list.sort(latest); break;
            default:
        }
        return list;
    }

    private Object pages(User u, Map<String, String> q, HttpExchange x) {
        int chapterId = number(q.get("chapter_id"), 0);
        Comic c = db.comics.stream().filter(o -> o.chapters.stream().anyMatch(ch -> ch.id == chapterId)).findFirst()
                .orElseThrow(() -> new Reply(404, detail("Not found.")));
        Chapter ch = chapter(c, chapterId);
        checkAccess(u, c);
        u.read.add(ch.id);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < ch.pages.size(); i++)
            list.add(m("id", ch.firstPageId + i, "chapter", ch.id, "image", media(x, ch.pages.get(i)), "order", i + 1));
        return page(x, q, list);
    }

    private Object download(User u, Comic c, int chapterId) {
        Chapter ch = chapter(c, chapterId);
        checkAccess(u, c);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < ch.pages.size(); i++) {
                String file = ch.pages.get(i);
                zip.putNextEntry(new ZipEntry(String.format("%03d%s", i + 1, file.substring(file.lastIndexOf('.')))));
                zip.write(resource("media/" + file));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        u.downloaded.add(ch.id);
        return out.toByteArray();
    }

    private Object subscribe(User u, Comic c) {
        if (c.price != null) throw new Reply(400, detail("This comic must be bought."));
        u.subs.add(c.id);
        return m("message", "Subscribed.");
    }

    private Object purchase(User u, Comic c, Map<String, String> f) {
        if (c.price == null) throw new Reply(400, detail("This comic is free: subscribe to it."));
        String product;
        int state;
        String order;
        try {
            JsonObject d = new JsonParser().parse(f.get("data")).getAsJsonObject().getAsJsonObject("data");
            product = d.get("productId").getAsString();
            state = d.get("purchaseState").getAsInt();
            order = d.has("orderId") ? d.get("orderId").getAsString() : null;
        } catch (RuntimeException e) {
            throw new Reply(400, detail("Invalid purchase data."));
        }
        if (!c.price.identifier.equals(product) || state != 0)
            throw new Reply(400, detail("The receipt is not a completed purchase of this comic."));
        db.receipts.add(m("user", u.id, "comic", c.id, "platform", f.get("platform"), "price", f.get("price"), "order_id", order));
        u.subs.add(c.id);
        return m("message", "Purchase recorded.");
    }

    private Object rate(User u, Comic c, String score) {
        int s = number(score, 0);
        if (s < 1 || s > 5) throw new Reply(400, m("score", list("Ensure this value is between 1 and 5.")));
        c.ratings.put(u.id, s);
        return m("message", "Rating saved.");
    }

    private void checkAccess(User u, Comic c) {
        if (!u.subs.contains(c.id))
            throw new Reply(403, detail(c.price == null ? "Subscribe to this comic to read it." : "Buy this comic to read it."));
    }

    private Comic comic(int id) {
        return db.comics.stream().filter(c -> c.id == id).findFirst().orElseThrow(() -> new Reply(404, detail("Not found.")));
    }

    private static Chapter chapter(Comic c, int id) {
        return c.chapters.stream().filter(ch -> ch.id == id).findFirst().orElseThrow(() -> new Reply(404, detail("Not found.")));
    }

    private int subscribers(Comic c) {
        return (int) db.users.stream().filter(o -> o.subs.contains(c.id)).count();
    }

    private static double rating(Comic c) {
        return Math.round(c.ratings.values().stream().mapToInt(i -> i).average().orElse(0) * 10) / 10.0;
    }

    private static int unread(Comic c, User u) {
        return (int) c.chapters.stream().filter(ch -> !u.read.contains(ch.id)).count();
    }

    private String genreName(int id) {
        return db.genres.stream().filter(g -> g.id == id).map(g -> g.name).findFirst().orElse("");
    }

    // ---- JSON shapes ----

    private static Map<String, Object> user(User u) {
        return m("id", u.id, "username", u.username, "first_name", u.first_name, "last_name", u.last_name, "email", u.email);
    }

    private static Map<String, Object> genre(Genre g, HttpExchange x) {
        return m("id", g.id, "name", g.name, "image", media(x, g.image));
    }

    private Map<String, Object> result(Comic c, User u, HttpExchange x) {
        User author = db.users.stream().filter(o -> o.id == db.authors.get(c.author)).findFirst().get();
        return m("id", c.id, "title", c.title, "description", c.description, "image", media(x, c.image),
                "thumbnail_image", media(x, c.image), "author", m("id", c.author, "user", user(author)),
                "average_rating", rating(c), "has_subscribed", u.subs.contains(c.id), "has_rated", c.ratings.containsKey(u.id),
                "price", c.price, "genres", db.genres.stream().filter(g -> c.genres.contains(g.id)).map(g -> genre(g, x)).collect(Collectors.toList()),
                "datetime_published", c.datetime_published, "classification", c.classification == null ? null : m("name", c.classification),
                "update_count", u.subs.contains(c.id) ? unread(c, u) : 0);
    }

    private static Map<String, Object> chapter(Comic c, Chapter ch, User u, HttpExchange x) {
        int order = c.chapters.indexOf(ch) + 1;
        return m("id", ch.id, "title", ch.title, "cover_image", media(x, ch.pages.isEmpty() ? c.image : ch.pages.get(0)),
                "comic", c.id, "order", order, "datetime_published", Instant.parse(c.datetime_published).plus(7L * (order - 1), ChronoUnit.DAYS).toString(),
                "has_downloaded", u.downloaded.contains(ch.id), "status", "published", "is_new", !u.read.contains(ch.id));
    }

    /** One page of a list: query params page (1-based) and limit (default pageSize, 10 unless a test sets it). */
    private Map<String, Object> page(HttpExchange x, Map<String, String> q, List<?> all) {
        int limit = Math.max(1, number(q.get("limit"), pageSize)), page = Math.max(1, number(q.get("page"), 1));
        int from = Math.min((page - 1) * limit, all.size()), to = Math.min(from + limit, all.size());
        return m("count", all.size(), "total_pages", (all.size() + limit - 1) / limit,
                "next", to < all.size() ? link(x, q, page + 1) : null, "previous", page > 1 ? link(x, q, page - 1) : null,
                "results", all.subList(from, to));
    }

    private static String link(HttpExchange x, Map<String, String> q, int page) {
        Map<String, String> p = new LinkedHashMap<>(q);
        p.put("page", String.valueOf(page));
        return host(x) + x.getRequestURI().getPath() + "?" + p.entrySet().stream()
                .map(e -> enc(e.getKey()) + "=" + enc(e.getValue())).collect(Collectors.joining("&"));
    }

    private static String media(HttpExchange x, String file) {
        return host(x) + "/media/" + file;
    }

    private static String host(HttpExchange x) {
        String h = x.getRequestHeaders().getFirst("Host");
        return "http://" + (h != null ? h : "127.0.0.1:" + x.getLocalAddress().getPort());
    }

    // ---- helpers ----

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> detail(String message) {
        return m("detail", message);
    }

    private static List<String> list(String s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    private static void refuse(Map<String, List<String>> errors, String field, String message) {
        errors.computeIfAbsent(field, k -> new ArrayList<>()).add(message);
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Decodes an x-www-form-urlencoded string (a body or a query); empty values are dropped. */
    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = dec(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : dec(pair.substring(i + 1));
            if (!k.isEmpty() && !v.isEmpty()) map.put(k, v);
        }
        return map;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A file under seed/: from the classpath (test resources), else from stubs/server/seed. */
    private static byte[] resource(String name) {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("seed/" + name)) {
            if (in != null) return in.readAllBytes();
            Path file = Path.of("stubs/server/seed", name);
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
