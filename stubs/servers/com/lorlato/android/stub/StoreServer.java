/*
 * Stand-in for the sticker store back end of the lorlato SDK (https://api.vendor.example/v1/android/,
 * images on imagehost-one.example), which cannot be had here. A small HTTPS server on 127.0.0.1:443
 * that keeps stores, users, wallets, sticker groups, categories, events and purchases in memory for
 * the life of the JVM, seeded from store-seed.json next to this file, and serves placeholder PNGs for
 * the sticker images.
 * The build's hosts file (target/tls/hosts) and trust store point the SDK at it; setMaintenance(true)
 * makes it answer 503, the SDK's maintenance mode.
 */
package com.lorlato.android.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer implements HttpHandler {

    static final String SEED = "stubs/servers/com/lorlato/android/stub/store-seed.json";
    static final String KEY_STORE = "target/tls/server.p12";
    static final String API = "/v1/android/stores/";
    static final String IMAGES = "https://imagehost-one.example/stickers/t/";

    private static final ObjectMapper JSON = new ObjectMapper();

    /** Like a back end's database the state outlives a start/stop, as the SDK's singletons and saved token do. */
    private static final Map<String, Store> stores = new HashMap<>();
    private HttpsServer server;
    private ExecutorService threads;
    private volatile boolean maintenance;
    private boolean created;

    static class Store {
        ObjectNode info;
        String apiKey;
        int startBalance;
        final Map<String, ObjectNode> groups = new LinkedHashMap<>();
        final Map<String, ObjectNode> contents = new LinkedHashMap<>();
        final Map<String, ObjectNode> groupOf = new HashMap<>();
        final Map<String, User> users = new LinkedHashMap<>();
        final Map<String, User> byToken = new HashMap<>();
    }

    static class User {
        String id, device;
        int balance;
        final ObjectNode meta = JSON.createObjectNode();
        final Set<String> contents = new HashSet<>(), groups = new HashSet<>(), favorites = new HashSet<>();
    }

    /** Thrown by the routes to answer with an error status and {"message": ...}. */
    static class Reply extends RuntimeException {
        final int status;
        Reply(int status, String message) { super(message); this.status = status; }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Sticker store stand-in listening on https://127.0.0.1:443 (Ctrl-C stops it)");
    }

    public static StoreServer start() throws Exception {
        StoreServer s = new StoreServer();
        synchronized (stores) {
            if (stores.isEmpty()) load(JSON.readTree(new File(SEED)));
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.server.createContext("/", s);
        s.threads = Executors.newCachedThreadPool();
        s.server.setExecutor(s.threads);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        threads.shutdown();
    }

    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    static void load(JsonNode seed) {
        for (JsonNode sn : seed.get("stores")) {
            Store st = new Store();
            st.info = (ObjectNode) sn;
            st.apiKey = sn.get("api_key").asText();
            st.startBalance = sn.path("start_balance").asInt();
            for (JsonNode g : sn.get("content_groups")) {
                st.groups.put(g.get("content_group_id").asText(), (ObjectNode) g);
                for (JsonNode c : g.get("contents")) {
                    st.contents.put(c.get("content_id").asText(), (ObjectNode) c);
                    st.groupOf.put(c.get("content_id").asText(), (ObjectNode) g);
                }
            }
            stores.put(sn.get("id").asText(), st);
        }
        for (JsonNode un : seed.path("users")) {
            Store st = stores.get(un.get("store_id").asText());
            User u = new User();
            u.id = un.get("store_user_id").asText();
            u.device = un.get("device_identifier").asText();
            u.balance = un.get("balance").asInt();
            for (JsonNode g : un.path("content_groups")) u.groups.add(g.asText());
            st.users.put(u.id, u);
            st.byToken.put(un.get("user_access_token").asText(), u);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".png")) {
                sendPng(ex, path);
                return;
            }
            if (maintenance) throw new Reply(503, "The store is under maintenance, please come back later");
            if (!path.startsWith(API)) throw new Reply(404, "Not found");
            synchronized (stores) {
                created = false;
                body = route(ex, path.substring(API.length()));
                if (created) status = 201;
            }
        } catch (Reply r) {
            status = r.status;
            body = JSON.createObjectNode().put("message", r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 400;
            body = JSON.createObjectNode().put("message", "Bad request: " + e);
        }
        byte[] b = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** Answers one API call; the path is what follows "stores/". Returns the JSON body; sets created for a 201. */
    Object route(HttpExchange ex, String path) throws IOException {
        List<String> s = new ArrayList<>(Arrays.asList(path.split("/")));
        Store st = stores.get(s.get(0));
        Map<String, String> h = new HashMap<>();
        for (String k : new String[] {"App-Id", "Api-Key", "User-Access-Token"}) h.put(k, ex.getRequestHeaders().getFirst(k));
        if (st == null || !s.get(0).equals(h.get("App-Id")) || !st.apiKey.equals(h.get("Api-Key"))) {
            throw new Reply(401, "Unknown store or wrong App-Id / Api-Key");
        }
        s.remove(0);
        String m = ex.getRequestMethod(), a = s.isEmpty() ? "" : s.get(0), b = s.size() > 1 ? s.get(1) : "";
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JsonNode in = JSON.readTree(ex.getRequestBody());
        if (in == null) in = JSON.createObjectNode();
        int n = s.size();

        if (n == 0) {
            ObjectNode o = JSON.createObjectNode();
            for (String k : new String[] {"name", "description", "created_at", "updated_at", "currency"}) o.set(k, st.info.get(k));
            return o;
        }
        if (a.equals("store_users") && n == 1 && m.equals("POST")) {
            String device = in.path("account_meta").path("device_identifier").asText(null);
            if (device == null) throw new Reply(400, "account_meta.device_identifier is missing");
            User u = null;
            for (User x : st.users.values()) if (device.equals(x.device)) u = x;
            if (u == null) {
                u = new User();
                u.id = String.valueOf(st.users.size() + 1);
                u.device = device;
                u.balance = st.startBalance;
                st.users.put(u.id, u);
            }
            String token = UUID.randomUUID().toString();
            st.byToken.put(token, u);
            created = true;
            return userJson(u).put("user_access_token", token);
        }
        if (a.equals("events") && n == 2) {
            ArrayNode events = JSON.createArrayNode();
            for (JsonNode e : st.info.get("events")) {
                if (e.get("size").asText().equals(b) && (!q.containsKey("scope") || q.get("scope").equals(e.get("scope").asText()))) {
                    events.addObject().put("image", e.get("image").asText()).put("url", e.get("url").asText());
                }
            }
            ObjectNode o = JSON.createObjectNode().put("scope", q.containsKey("scope") ? q.get("scope") : "all");
            o.set("events", events);
            return o;
        }
        if (a.equals("categories")) {
            List<JsonNode> tags = new ArrayList<>();
            for (JsonNode t : st.info.get("categories")) tags.add(tagJson(t));
            if (n == 1) return page(tags, "1", String.valueOf(tags.size()));
            for (JsonNode t : tags) {
                if (t.get("tag_id").asText().equals(b)) {
                    List<JsonNode> found = new ArrayList<>();
                    for (ObjectNode c : st.contents.values()) {
                        for (JsonNode ct : st.groupOf.get(c.get("content_id").asText()).get("categories")) {
                            if (ct.asText().equals(b)) found.add(contentJson(st, c));
                        }
                    }
                    ObjectNode o = page(found, q.get("page"), q.get("per_page"));
                    o.set("category", t);
                    return o;
                }
            }
            throw new Reply(404, "No such category");
        }
        if (a.equals("search")) {
            Set<String> words = new HashSet<>();
            for (String w : q.getOrDefault("query", "").toLowerCase().split(",")) if (!w.trim().isEmpty()) words.add(w.trim());
            List<JsonNode> cs = new ArrayList<>(), gs = new ArrayList<>();
            for (ObjectNode c : st.contents.values()) if (matches(c, words)) cs.add(contentJson(st, c));
            for (ObjectNode g : st.groups.values()) {
                boolean hit = matches(g, words);
                for (JsonNode c : g.get("contents")) hit |= matches(c, words);
                if (hit) gs.add(groupJson(g, st));
            }
            if (b.equals("content_groups")) return page(gs, q.get("page"), q.get("per_page"));
            ObjectNode o = JSON.createObjectNode();
            o.set("contents", page(cs, q.get("page"), q.get("per_page")));
            o.set("content_groups", page(gs, q.get("page"), q.get("per_page")));
            return o;
        }
        boolean isGroup = a.equals("content_groups");
        if ((isGroup || a.equals("contents")) && Arrays.asList("newest", "most_purchased", "featured", "popular").contains(b)
                && (n == 2 || n == 3 && (s.get(2).equals("free") || s.get(2).equals("paid")))) {
            return page(listing(st, isGroup, b, n == 3 ? s.get(2) : null), q.get("page"), q.get("per_page"));
        }
        if (a.equals("contents") && n >= 2) {
            ObjectNode c = st.contents.get(b);
            if (c == null) throw new Reply(404, "No such sticker");
            if (n == 2 && m.equals("GET")) return contentJson(st, c);
            User u = user(st, h);
            String act = s.get(2);
            if (act.equals("purchase")) {
                if (owns(st, u, b)) throw new Reply(409, "This sticker is already in your candy box");
                debit(u, c.get("price").asInt());
                u.contents.add(b);
                c.put("sold", c.path("sold").asInt() + 1);
                return purchased(u, "Purchase successful");
            }
            if (act.equals("download")) {
                if (c.get("price").asInt() > 0 && !owns(st, u, b)) throw new Reply(403, "This sticker has not been purchased");
                return contentJson(st, c);
            }
            if (act.equals("usage")) {
                c.put("uses", c.path("uses").asInt() + 1);
                return JSON.createObjectNode().put("message", "Usage recorded");
            }
            if (act.equals("favorite")) {
                u.favorites.add(b);
                return JSON.createObjectNode().put("message", "Marked as favorite");
            }
        }
        if (isGroup && n >= 2) {
            ObjectNode g = st.groups.get(b);
            if (g == null) throw new Reply(404, "No such sticker pack");
            if (n == 2 && m.equals("GET")) return groupJson(g, st);
            User u = user(st, h);
            String act = s.get(2);
            if (act.equals("purchase") && n == 4 && s.get(3).equals("pico_currency")) {
                if (!g.get("purchase_option").asText().equals("pico_currency")) throw new Reply(400, "This pack is not sold for coins");
                if (u.groups.contains(b)) throw new Reply(409, "This pack is already in your candy box");
                debit(u, g.get("price").asInt());
                u.groups.add(b);
                g.put("sold", g.path("sold").asInt() + 1);
                return purchased(u, "Purchase successful");
            }
            if (act.equals("purchase") && n == 4) {
                // Play receipts can't be verified here, so no billing purchase is ever taken as paid.
                ObjectNode o = JSON.createObjectNode().put("valid_transaction", false);
                o.set("store_user", userJson(u));
                return o;
            }
            if (act.equals("gift")) {
                debit(u, g.get("price").asInt());
                g.put("sold", g.path("sold").asInt() + 1);
                ObjectNode o = purchased(u, "Gift purchased");
                o.put("gift_url", "https://api.vendor.example/gifts/" + UUID.randomUUID().toString().substring(0, 8));
                return o;
            }
            if (act.equals("download")) {
                if (g.get("price").asInt() > 0 && !u.groups.contains(b)) throw new Reply(403, "This pack has not been purchased");
                return groupJson(g, st);
            }
            if (act.equals("contents") && n == 5) {
                ObjectNode c = st.contents.get(s.get(3));
                if (c == null) throw new Reply(404, "No such sticker");
                c.put("uses", c.path("uses").asInt() + 1);
                return JSON.createObjectNode().put("message", "Usage recorded");
            }
        }
        if (a.equals("store_users") && b.equals("me")) {
            User u = user(st, h);
            if (m.equals("PATCH")) u.meta.setAll((ObjectNode) in.get("account_meta"));
            return userJson(u);
        }
        if (a.equals("store_users") && b.equals("push_token")) {
            user(st, h).meta.put("push_token", in.get("push_token").asText());
            return JSON.createObjectNode().put("message", "Push token saved");
        }
        if (a.equals("currencies") && n == 3) {
            ObjectNode o = JSON.createObjectNode().put("valid_transaction", false);
            o.set("store_user", userJson(user(st, h)));
            return o;
        }
        throw new Reply(404, "Not found");
    }

    List<JsonNode> listing(Store st, boolean groups, final String list, String filter) {
        List<ObjectNode> items = new ArrayList<>(groups ? st.groups.values() : st.contents.values());
        List<ObjectNode> keep = new ArrayList<>();
        final Map<ObjectNode, ObjectNode> group = new HashMap<>();
        for (ObjectNode i : items) {
            ObjectNode g = groups ? i : st.groupOf.get(i.get("content_id").asText());
            group.put(i, g);
            int price = i.get("price").asInt();
            if ("free".equals(filter) && price > 0 || "paid".equals(filter) && price == 0) continue;
            if (list.equals("featured") && !g.path("featured").asBoolean()) continue;
            keep.add(i);
        }
        Collections.sort(keep, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode x, ObjectNode y) {
                if (list.equals("newest")) return group.get(y).get("created_at").asText().compareTo(group.get(x).get("created_at").asText());
                if (list.equals("most_purchased")) return y.path("sold").asInt() - x.path("sold").asInt();
                if (list.equals("popular")) return uses(y) - uses(x);
                return 0;
            }
        });
        List<JsonNode> out = new ArrayList<>();
        for (ObjectNode i : keep) out.add(groups ? groupJson(i, st) : contentJson(st, i));
        return out;
    }

    static int uses(JsonNode item) {
        if (!item.has("contents")) return item.path("uses").asInt();
        int n = 0;
        for (JsonNode c : item.get("contents")) n += c.path("uses").asInt();
        return n;
    }

    static boolean matches(JsonNode item, Set<String> words) {
        for (String w : words) {
            if (item.get("name").asText().toLowerCase().contains(w)) return true;
            for (JsonNode t : item.path("tags")) if (t.asText().equalsIgnoreCase(w)) return true;
        }
        return false;
    }

    static ObjectNode page(List<JsonNode> all, String pageStr, String perPageStr) {
        int page = pageStr == null ? 1 : Math.max(1, Integer.parseInt(pageStr));
        int perPage = perPageStr == null ? 20 : Math.max(1, Integer.parseInt(perPageStr));
        ObjectNode o = JSON.createObjectNode().put("page", page).put("per_page", perPage).put("total_count", all.size());
        ArrayNode results = o.putArray("results");
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) results.add(all.get(i));
        return o;
    }

    static ObjectNode tagJson(JsonNode t) {
        return JSON.createObjectNode().put("tag_id", t.get("tag_id").asInt()).put("id", t.get("tag_id").asInt()).put("name", t.get("name").asText());
    }

    static ObjectNode contentJson(Store st, JsonNode c) {
        String id = c.get("content_id").asText(), url = IMAGES + id + "/";
        ObjectNode o = JSON.createObjectNode().put("content_id", id).put("name", c.get("name").asText())
                .put("small_image", url + "small.png").put("medium_image", url + "medium.png").put("large_image", url + "large.png")
                .put("content_url", url + "medium.png").put("file_type", "image/png").put("price", c.get("price").asInt());
        o.set("tags", c.get("tags"));
        o.putObject("brand").put("name", st.groupOf.get(id).get("brand").asText());
        return o;
    }

    static ObjectNode groupJson(JsonNode g, Store st) {
        ObjectNode o = JSON.createObjectNode();
        for (String k : new String[] {"content_group_id", "name", "desc", "purchase_option", "price", "vendor_id"}) {
            if (g.has(k)) o.set(k, g.get(k));
        }
        ArrayNode cs = o.putArray("contents");
        for (JsonNode c : g.get("contents")) cs.add(contentJson(st, c));
        return o;
    }

    static ObjectNode userJson(User u) {
        ObjectNode o = JSON.createObjectNode().put("store_user_id", u.id);
        o.putObject("wallet").put("balance", u.balance);
        o.set("account_meta", u.meta.deepCopy());
        return o;
    }

    static ObjectNode purchased(User u, String message) {
        ObjectNode o = JSON.createObjectNode().put("message", message);
        o.set("store_user", userJson(u));
        return o;
    }

    static User user(Store st, Map<String, String> h) {
        User u = st.byToken.get(h.get("User-Access-Token"));
        if (u == null) throw new Reply(401, "Unknown user access token");
        return u;
    }

    static boolean owns(Store st, User u, String contentId) {
        return u.contents.contains(contentId) || u.groups.contains(st.groupOf.get(contentId).get("content_group_id").asText());
    }

    static void debit(User u, int price) {
        if (u.balance < price) throw new Reply(402, "Not enough coins: the price is " + price + ", your balance " + u.balance);
        u.balance -= price;
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** A round sticker-like placeholder in a colour taken from the path, 32/64/128 px by size name. */
    static void sendPng(HttpExchange ex, String path) throws IOException {
        int size = path.endsWith("small.png") ? 32 : path.endsWith("large.png") ? 128 : 64, rgb = path.hashCode() | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int dx = 2 * x + 1 - size, dy = 2 * y + 1 - size;
                boolean in = dx * dx + dy * dy <= size * size;
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
                raw.write(in ? 255 : 0);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 6, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        byte[] b = png.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
