/*
 * Stand-in for the zipt app's own back end (the CRM API at Tools.getBaseUrl(), with the ambassadors'
 * endpoints), which cannot be had here. A small HTTP server on 127.0.0.1 that keeps users, tokens,
 * contacts, uploads, ambassadors, news, questions, answers, comments, likes and follows in memory for
 * the life of the JVM, seeded from crm-seed.json next to this file. Sign-in accepts the number typed;
 * top-up payments answer unpaid. Runs and tests point the app at it through the base-URL setting
 * that Tools.getBaseUrl() reads (see baseUrl()).
 */
package com.draronia.zipt.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CrmServer implements HttpHandler {

    static final String SEED = "stubs/servers/com/draronia/zipt/stub/crm-seed.json";
    static final String APP_KEY = "YOUR_CRM_APP_KEY", APP_SECRET = "YOUR_CRM_APP_SECRET";

    private static final ObjectMapper JSON = new ObjectMapper();

    static class User {
        long id;
        String phone, token, refresh;
        final ObjectNode me = JSON.createObjectNode();
        final Set<String> following = new LinkedHashSet<>();
    }

    /** Thrown by the routes to answer with an error status. */
    static class Reply extends RuntimeException {
        final int status;
        Reply(int status, String message) { super(message); this.status = status; }
    }

    final Map<String, User> byPhone = new LinkedHashMap<>();
    final Map<String, User> byToken = new HashMap<>();
    final Map<String, User> byRefresh = new HashMap<>();
    final Map<String, ObjectNode> ambassadors = new LinkedHashMap<>();
    final Map<String, ObjectNode> news = new LinkedHashMap<>();
    final Map<String, ObjectNode> questions = new LinkedHashMap<>();
    final Map<String, List<ObjectNode>> comments = new HashMap<>();
    final Map<String, ArrayNode> uploads = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Set<String> likes = new HashSet<>();
    final Set<String> videos = new HashSet<>();
    final Map<String, Integer> likeCounts = new HashMap<>();
    final List<String> smsSent = new ArrayList<>();
    JsonNode seed;
    String version = "0";
    long nextId = 100;

    private HttpServer server;
    private ExecutorService threads;

    public static void main(String[] args) throws Exception {
        CrmServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Zipt back-end stand-in listening on " + s.baseUrl() + " (Ctrl-C stops it)");
    }

    public static CrmServer start(int port) throws Exception {
        CrmServer s = new CrmServer();
        s.seed = JSON.readTree(new File(SEED));
        for (JsonNode a : s.seed.get("ambassadors")) {
            ObjectNode amb = ((ObjectNode) a).deepCopy();
            amb.put("followers", 0);
            s.ambassadors.put(a.get("id").asText(), amb);
        }
        for (JsonNode n : s.seed.get("news")) s.addNews((ObjectNode) n.deepCopy());
        for (JsonNode q : s.seed.get("questions")) {
            ObjectNode question = s.question(q.get("ambassadorId").asText(), q.get("question").asText(), "", q.get("asker").asText(), q.get("createdOn").asLong());
            question.put("id", q.get("id").asText());
            ObjectNode answer = question.putObject("answer");
            answer.put("id", q.get("id").asText() + "a").put("answer", q.get("answer").asText()).put("createdOn", q.get("createdOn").asLong() + 3600000)
                    .put("likeCount", "0").put("liked", false).put("uploadId", "");
            answer.putArray("images");
            answer.putArray("viewsCounter");
            s.questions.put(q.get("id").asText(), question);
        }
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s);
        s.threads = Executors.newCachedThreadPool();
        s.server.setExecutor(s.threads);
        s.server.start();
        return s;
    }

    /** The value for the app's base-URL setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        threads.shutdown();
    }

    /** The version that api/mobileversion/android offers; "0" offers none. */
    public synchronized void setVersion(String version) {
        this.version = version;
    }

    public synchronized boolean isUser(String phone) {
        return byPhone.containsKey(digits(phone));
    }

    /** Signs the number's user in, making it a user if new, and returns a fresh access token. */
    public synchronized String token(String phone) {
        User u = user(phone);
        u.token = UUID.randomUUID().toString();
        byToken.put(u.token, u);
        return u.token;
    }

    /** Ends the number's access token, as it does when it expires. */
    public synchronized void expire(String phone) {
        byToken.remove(user(phone).token);
    }

    /** The number's refresh token, which oauth/token hands out with each access token. */
    synchronized String refreshToken(String phone) {
        User u = user(phone);
        if (u.refresh == null) {
            u.refresh = UUID.randomUUID().toString();
            byRefresh.put(u.refresh, u);
        }
        return u.refresh;
    }

    /** Registers a user as if it had signed up on another phone. */
    public synchronized void addUser(String phone, String name) {
        user(phone).me.put("name", name);
    }

    public synchronized List<String> smsSent() {
        return new ArrayList<>(smsSent);
    }

    /** Makes the number's user follow an ambassador, as if done on another phone. */
    public synchronized void follow(String phone, String ambassadorId) {
        if (user(phone).following.add(ambassadorId)) ambassador(ambassadorId).put("followers", ambassador(ambassadorId).get("followers").asInt() + 1);
    }

    public synchronized List<String> following(String phone) {
        return new ArrayList<>(user(phone).following);
    }

    /** The ambassador posts a news item; returns its id. */
    public synchronized String postNews(String ambassadorId, String caption, long createdOn) {
        ambassador(ambassadorId);
        String id = String.valueOf(nextId++);
        addNews((ObjectNode) JSON.createObjectNode().put("id", id).put("ambassadorId", ambassadorId).put("caption", caption).put("instagramType", "image").put("createdOn", createdOn));
        return id;
    }

    /** A news item that links to the article at url; returns its id. */
    public synchronized String postNews(String ambassadorId, String caption, long createdOn, String url) {
        String id = postNews(ambassadorId, caption, createdOn);
        news.get(id).put("url", url);
        return id;
    }

    /** The questions asked of an ambassador, newest first, as the app reads them. */
    public synchronized List<JsonNode> questionsTo(String ambassadorId) {
        List<JsonNode> list = new ArrayList<>();
        for (ObjectNode q : questions.values()) if (q.get("ambassador").get("id").asText().equals(ambassadorId)) list.add(q.deepCopy());
        list.sort((x, y) -> Long.compare(y.get("createdOn").asLong(), x.get("createdOn").asLong()));
        return list;
    }

    public synchronized List<String> comments(String newsId) {
        List<String> list = new ArrayList<>();
        for (ObjectNode c : comments.getOrDefault(newsId, new ArrayList<ObjectNode>())) list.add(c.get("user").get("name").asText() + ": " + c.get("comment").asText());
        return list;
    }

    /** Likes of a news item ("news:ID"), question ("question:ID") or answer ("answer:ID"). */
    public synchronized int likes(String key) {
        return count(key);
    }

    /** The bytes of an uploaded file, by the link the server gave it. */
    public synchronized byte[] file(String link) {
        return files.get(link.substring(link.lastIndexOf('/') + 1));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/")) {
                synchronized (this) { out = files.get(path.substring(6)); }
                if (out == null) throw new Reply(404, "No such file");
                type = "application/octet-stream";
            } else {
                byte[] body = readAll(ex.getRequestBody());
                Object reply;
                synchronized (this) { reply = route(ex, path, body); }
                out = JSON.writeValueAsBytes(reply);
            }
        } catch (Reply r) {
            status = r.status;
            out = JSON.writeValueAsBytes(JSON.createObjectNode().put("success", false).put("message", r.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = JSON.writeValueAsBytes(JSON.createObjectNode().put("success", false).put("message", e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    Object route(HttpExchange ex, String path, byte[] body) throws IOException {
        String m = ex.getRequestMethod();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (path.equals("oauth/token")) {
            String basic = "Basic " + java.util.Base64.getEncoder().encodeToString((APP_KEY + ":" + APP_SECRET).getBytes(StandardCharsets.UTF_8));
            if (!basic.equals(auth)) throw new Reply(401, "Wrong app key");
            Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
            String phone = f.get("username");
            // A refresh token from an earlier sign-in logs its user in again
            if ("refresh_token".equals(f.get("grant_type"))) {
                User u = byRefresh.get(f.get("refresh_token"));
                if (u == null) throw new Reply(401, "Unknown refresh token");
                phone = u.phone;
            } else {
                if (phone == null || phone.replaceAll("[^0-9]", "").isEmpty()) throw new Reply(400, "No number");
                // A verified number (Account Kit or Digits) signs up or in
                boolean verified = f.get("access_token") != null || f.get("X-Verify-Credentials-Authorization") != null;
                if (!verified) throw new Reply(401, "Not verified");
            }
            ObjectNode d = JSON.createObjectNode();
            // The token is advertised as lasting 3600 seconds, but nothing here ends it when that
            // time passes; an access token stops working only when expire() removes it.
            d.put("access_token", token(phone)).put("token_type", "bearer").put("refresh_token", refreshToken(phone)).put("expires_in", 3600);
            return envelope(d);
        }
        if (path.equals("api/mobileversion/android")) {
            ObjectNode d = JSON.createObjectNode();
            d.put("updateTitle", "Update").put("updateText", "A new version is out").put("continueButton", "Later").put("upgradeButton", "Update")
                    .put("forced", 0).put("version", version).put("buildVersion", version);
            return envelope(d);
        }
        User u = auth == null ? null : byToken.get(auth.replaceFirst("^Bearer ", ""));
        if (u == null) throw new Reply(401, "Unauthorized");
        List<String> s = new ArrayList<>(Arrays.asList(path.split("/")));
        while (s.remove("")) { }
        Map<String, String> f = isMultipart(ex) ? new HashMap<String, String>() : form(new String(body, StandardCharsets.UTF_8));

        if (path.equals("api/me")) {
            if (m.equals("PUT")) {
                for (String k : new String[] {"name", "email", "push_token", "voip_push_token", "dateOfBirth", "nationality", "gender"}) {
                    if (f.containsKey(k)) u.me.put(k.equals("push_token") ? "pushToken" : k, f.get(k));
                }
            }
            return envelope(me(u));
        }
        if (path.equals("api/me/contacts")) {
            ArrayNode data = JSON.createArrayNode();
            for (JsonNode n : JSON.readTree(f.getOrDefault("contacts", "[]"))) {
                User c = byPhone.get(digits(n.asText()));
                if (c != null && c != u) {
                    ObjectNode o = data.addObject().put("phoneNumber", n.asText());
                    o.putObject("images").put("original", c.me.path("images").path("original").asText(""));
                }
            }
            return envelope(data);
        }
        if (path.equals("me/upload-image")) {
            String name = saveFile(ex, body);
            u.me.putObject("images").put("original", baseUrl() + "files/" + name);
            return envelope(me(u));
        }
        if (s.get(0).equals("api") && s.size() >= 2) {
            String a = s.get(1), b = s.size() > 2 ? s.get(2) : null, c = s.size() > 3 ? s.get(3) : null;
            switch (a) {
                case "bundles":
                    return envelope(seed.get("bundles"));
                case "rates":
                    if (b == null) return envelope(seed.get("rates"));
                    return envelope(rateFor(b));
                case "topups":
                    return JSON.createObjectNode().set("data", seed.get("topUps"));
                case "payments":
                    throw new Reply(402, "Payment not made");
                case "sms":
                    if (f.get("phoneNumber") == null || f.get("message") == null) throw new Reply(400, "phoneNumber and message are needed");
                    double balance = Double.parseDouble(u.me.get("balance").asText()), cost = rateFor(f.get("phoneNumber")).get("rpi").asDouble();
                    if (balance < cost) throw new Reply(402, "Balance too low");
                    u.me.put("balance", String.format(java.util.Locale.US, "%.2f", balance - cost));
                    // No text message is sent from here: the number and message are only added to
                    // smsSent, which tests read through smsSent().
                    smsSent.add(f.get("phoneNumber") + ": " + f.get("message"));
                    return envelope(me(u));
                case "uploads":
                    if ("setViewsForVideo".equals(b)) return seen(c, f.get("link"));
                    String id = b != null ? b : String.valueOf(nextId++);
                    ArrayNode list = uploads.computeIfAbsent(id, k -> JSON.createArrayNode());
                    ObjectNode counter = list.addObject();
                    counter.put("link", baseUrl() + "files/" + saveFile(ex, body)).put("counter", 0);
                    // the uploader names the kind in its "type" field; photos are shown as images, videos with a view count
                    String text = new String(body, StandardCharsets.ISO_8859_1);
                    int type = text.indexOf("name=\"type\"");
                    if (type >= 0 && text.startsWith("video\r\n", text.indexOf("\r\n\r\n", type) + 4)) videos.add(counter.get("link").asText());
                    return envelope(JSON.createObjectNode().put("id", Long.parseLong(id)));
                case "me":
                    if ("follow".equals(b) || "unfollow".equals(b)) {
                        ObjectNode amb = ambassador(c);
                        boolean follow = b.equals("follow");
                        if (follow ? u.following.add(c) : u.following.remove(c)) amb.put("followers", amb.get("followers").asInt() + (follow ? 1 : -1));
                        return envelope(me(u));
                    }
                    if ("ambassadors".equals(b) && "notifications".equals(c) && s.size() == 5) {
                        u.me.put("ambassadorsNotifications", s.get(4).equals("on") ? "1" : "0");
                        return envelope(me(u));
                    }
                    break;
                case "ambassadornews":
                    if (b == null) break;
                    if (b.equals("me")) return envelope(newsOf(u.following, u));
                    if ("like".equals(c)) return envelope(decorate(like(u, "news:" + b, news(b)), u, "news:" + b));
                    ObjectNode r = envelope(newsOf(new HashSet<>(Arrays.asList(b)), u));
                    ObjectNode one = news.get(b);
                    r.put("liked", one != null && likes.contains(u.id + "news:" + b) ? 1 : 0).put("likeCount", one == null ? 0 : count("news:" + b));
                    return r;
                case "ambassadors":
                    return ambassadorsRoute(u, s.subList(2, s.size()), q, f);
                default:
            }
        }
        throw new Reply(404, "Not found: " + m + " " + path);
    }

    Object ambassadorsRoute(User u, List<String> s, Map<String, String> q, Map<String, String> f) {
        if (s.isEmpty()) {
            ArrayNode list = JSON.createArrayNode();
            String search = q.getOrDefault("search", "").toLowerCase(), tags = q.get("tags");
            for (ObjectNode a : ambassadors.values()) {
                boolean hit = tags != null ? overlaps(a.get("tags").asText(), tags)
                        : a.get("name").asText().toLowerCase().contains(search) || a.get("tags").asText().contains(search);
                if (hit) list.add(decorate(a, u));
            }
            return envelope(list);
        }
        String id = s.get(0);
        boolean me = id.equals("me");
        if (s.size() == 1) {
            if (me) {
                ArrayNode list = JSON.createArrayNode();
                for (String a : u.following) list.add(decorate(ambassador(a), u));
                return envelope(list);
            }
            return envelope(decorate(ambassador(id), u));
        }
        Set<String> of = me ? u.following : new HashSet<>(Arrays.asList(id));
        switch (s.get(1)) {
            case "mergedQuestions":
                // {questionId}/like, or {answerId}/answers/like
                if (s.size() >= 4 && s.get(s.size() - 1).equals("like")) {
                    boolean answer = s.get(3).equals("answers");
                    ObjectNode target = answer ? null : questions.get(s.get(2));
                    for (ObjectNode question : questions.values()) {
                        if (answer && question.get("answer").path("id").asText().equals(s.get(2))) target = (ObjectNode) question.get("answer");
                    }
                    if (target == null) throw new Reply(404, "No such question or answer");
                    String key = (answer ? "answer:" : "question:") + target.get("id").asText();
                    like(u, key, target);
                    return envelope(JSON.createObjectNode().put("liked", likes.contains(u.id + key)).put("likeCount", String.valueOf(count(key))).put("id", target.get("id").asText()));
                }
                ArrayNode list = page(questionsOf(of, u), q);
                return q.containsKey("limit") ? list : envelope(list);
            case "newsQuestions":
                List<ObjectNode> all = new ArrayList<>();
                for (JsonNode n : newsOf(of, u)) all.add((ObjectNode) n);
                for (JsonNode n : questionsOf(of, u)) all.add((ObjectNode) n);
                all.sort((x, y) -> Long.compare(y.get("createdOn").asLong(), x.get("createdOn").asLong()));
                ArrayNode merged = JSON.createArrayNode();
                merged.addAll(all);
                return page(merged, q);
            case "questions":
                String text = f.get("question");
                if (text == null || text.trim().isEmpty()) throw new Reply(400, "Empty question");
                ambassador(id);
                ObjectNode question = question(id, text, f.getOrDefault("uploadId", ""), u.me.path("name").asText(u.phone), System.currentTimeMillis());
                question.put("userId", u.id);
                questions.put(question.get("id").asText(), question);
                ObjectNode d = JSON.createObjectNode().put("id", question.get("id").asInt()).put("userId", u.id).put("ambassadorId", Integer.parseInt(id))
                        .put("question", text).put("uploadId", f.getOrDefault("uploadId", "")).put("createdOn", question.get("createdOn").asLong())
                        .put("type", "question").put("active", 1);
                return envelope(d);
            case "comments":
                List<ObjectNode> list2 = comments.computeIfAbsent(id, k -> new ArrayList<>());
                if (f.containsKey("comment")) {
                    if (!news.containsKey(id)) throw new Reply(404, "No such news");
                    ObjectNode c = JSON.createObjectNode().put("comment", f.get("comment")).put("createdOn", System.currentTimeMillis());
                    c.putObject("user").put("name", u.me.path("name").asText(u.phone)).putObject("images").put("original", "");
                    list2.add(c);
                    return ok();
                }
                ArrayNode arr = JSON.createArrayNode();
                arr.addAll(list2);
                return arr;
            default:
                throw new Reply(404, "Not found");
        }
    }

    User user(String phone) {
        String key = digits(phone);
        User u = byPhone.get(key);
        if (u == null) {
            u = new User();
            u.id = nextId++;
            u.phone = phone;
            u.me.put("id", String.valueOf(u.id)).put("phoneNumber", phone).put("balance", seed.get("startBalance").asText()).put("createdOn", String.valueOf(System.currentTimeMillis()))
                    .put("chatToken", UUID.randomUUID().toString()).put("ambassadorsNotifications", "1").put("isAutoTop", "0");
            byPhone.put(key, u);
        }
        return u;
    }

    ObjectNode me(User u) {
        ObjectNode me = u.me.deepCopy();
        ArrayNode a = me.putArray("ambassadors");
        for (String id : u.following) a.add(id);
        return me;
    }

    ObjectNode ambassador(String id) {
        ObjectNode a = ambassadors.get(id);
        if (a == null) throw new Reply(404, "No such ambassador");
        return a;
    }

    ObjectNode decorate(ObjectNode a, User u) {
        ObjectNode c = a.deepCopy();
        c.put("isFollowing", u.following.contains(a.get("id").asText()));
        return c;
    }

    ObjectNode decorate(ObjectNode item, User u, String key) {
        ObjectNode c = item.deepCopy();
        c.put("liked", likes.contains(u.id + key)).put("likeCount", count(key));
        return c;
    }

    void addNews(ObjectNode n) {
        n.put("type", "ambassadornews").put("likeCount", 0).put("liked", false);
        n.set("ambassador", ambassadors.get(n.get("ambassadorId").asText()));
        n.putObject("images").putObject("standard_resolution").put("url", "");
        news.put(n.get("id").asText(), n);
    }

    ObjectNode news(String id) {
        ObjectNode n = news.get(id);
        if (n == null) throw new Reply(404, "No such news");
        return n;
    }

    ObjectNode question(String ambassadorId, String text, String uploadId, String asker, long created) {
        ObjectNode q = JSON.createObjectNode();
        q.put("id", String.valueOf(nextId++)).put("type", "ambassadormergedquestion").put("question", text).put("uploadId", uploadId)
                .put("likeCount", "0").put("liked", false).put("active", 1).put("createdOn", created);
        q.putNull("answer");
        q.set("ambassador", ambassador(ambassadorId));
        q.putObject("user").put("name", asker).putObject("images").put("original", "");
        ArrayNode images = q.putArray("images"), views = q.putArray("viewsCounter");
        if (uploads.containsKey(uploadId)) {
            for (JsonNode v : uploads.get(uploadId)) {
                if (videos.contains(v.get("link").asText())) views.add(v);
                else images.add(v.get("link").asText());
            }
        }
        return q;
    }

    /** Questions to those ambassadors: the answered ones, and the user's own. */
    ArrayNode questionsOf(Set<String> of, User u) {
        ArrayNode list = JSON.createArrayNode();
        List<ObjectNode> all = new ArrayList<>(questions.values());
        all.sort((x, y) -> Long.compare(y.get("createdOn").asLong(), x.get("createdOn").asLong()));
        for (ObjectNode q : all) {
            boolean mine = q.path("userId").asLong(-1) == u.id;
            if (of.contains(q.get("ambassador").get("id").asText()) && (mine || !q.get("answer").isNull())) {
                ObjectNode c = decorate(q, u, "question:" + q.get("id").asText());
                c.put("likeCount", String.valueOf(count("question:" + q.get("id").asText())));
                if (!q.get("answer").isNull()) {
                    String key = "answer:" + q.get("answer").get("id").asText();
                    ((ObjectNode) c.get("answer")).put("liked", likes.contains(u.id + key)).put("likeCount", String.valueOf(count(key)));
                }
                list.add(c);
            }
        }
        return list;
    }

    ArrayNode newsOf(Set<String> of, User u) {
        ArrayNode list = JSON.createArrayNode();
        List<ObjectNode> all = new ArrayList<>(news.values());
        all.sort((x, y) -> Long.compare(y.get("createdOn").asLong(), x.get("createdOn").asLong()));
        for (ObjectNode n : all) {
            if (of.contains(n.get("ambassadorId").asText())) list.add(decorate(n, u, "news:" + n.get("id").asText()));
        }
        return list;
    }

    ObjectNode like(User u, String key, ObjectNode item) {
        if (!likes.remove(u.id + key)) likes.add(u.id + key);
        likeCounts.put(key, count(key) + (likes.contains(u.id + key) ? 1 : -1));
        return item;
    }

    int count(String key) {
        return likeCounts.getOrDefault(key, 0);
    }

    ObjectNode seen(String uploadId, String link) {
        ArrayNode list = uploads.get(uploadId);
        if (list == null) throw new Reply(404, "No such upload");
        ObjectNode d = JSON.createObjectNode().put("id", Long.parseLong(uploadId)).put("userId", "").put("type", "upload").put("createdOn", 0L).put("active", 1L);
        ArrayNode views = d.putArray("viewsCounter");
        for (JsonNode v : list) {
            if (v.get("link").asText().equals(link)) {
                ((ObjectNode) v).put("counter", v.get("counter").asInt() + 1);
                views.add(v);
            }
        }
        return envelope(d);
    }

    JsonNode rateFor(String number) {
        String d = digits(number);
        JsonNode best = null;
        for (JsonNode r : seed.get("rates")) {
            String code = r.get("code").asText();
            if (d.startsWith(code) && (best == null || code.length() > best.get("code").asText().length())) best = r;
        }
        if (best == null) throw new Reply(404, "No rate for " + number);
        return best;
    }

    static ArrayNode page(ArrayNode all, Map<String, String> q) {
        if (!q.containsKey("limit")) return all;
        int limit = Integer.parseInt(q.get("limit")), offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        ArrayNode out = JSON.createArrayNode();
        for (int i = offset; i < all.size() && i < offset + limit; i++) out.add(all.get(i));
        return out;
    }

    static boolean overlaps(String have, String want) {
        for (String t : want.split(",")) if (Arrays.asList(have.split(",")).contains(t.trim())) return true;
        return false;
    }

    static ObjectNode ok() {
        return JSON.createObjectNode().put("success", true);
    }

    static ObjectNode envelope(JsonNode data) {
        ObjectNode o = ok();
        o.set("data", data);
        return o;
    }

    static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    static boolean isMultipart(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("Content-Type");
        return t != null && t.startsWith("multipart/");
    }

    /** Keeps the file part of a multipart body and returns its name under files/. */
    String saveFile(HttpExchange ex, byte[] body) {
        String t = ex.getRequestHeaders().getFirst("Content-Type");
        if (t == null || !t.contains("boundary=")) throw new Reply(400, "A multipart body is needed");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=");
        int start = text.indexOf("\r\n\r\n", Math.max(part, 0)) + 4;
        int end = text.indexOf("\r\n--" + t.substring(t.indexOf("boundary=") + 9).replace("\"", ""), start);
        if (start < 4 || end < 0) throw new Reply(400, "No file part");
        String name = UUID.randomUUID().toString();
        files.put(name, Arrays.copyOfRange(body, start, end));
        return name;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        try {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
