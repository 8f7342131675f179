/*
 * Stand-in for the zipt chat back ends (the Spika-style chat server at https://chat.example/spika with
 * its Socket.IO namespace /spika, and the messenger API at https://api.messaging.example/api/v1/, with
 * avatars also asked of chat-api.example and mess.chat.example), which cannot be had here. One HTTPS
 * server on 127.0.0.1:443 (netty-socketio, with the REST calls handled in the same netty pipeline) that
 * keeps users, chat tokens, conversations, messages, seen marks and uploaded files in memory for the
 * life of the instance, and relays login, sendMessage, sendTyping and openMessage between the sockets
 * of a room as newMessage, sendTyping and messageUpdated (userRemoved on removal or leave).
 * Users are the phone number digits. Started with a CrmServer, sign-in takes the CRM bearer token and
 * answers the chatToken of that user's CRM "me", and those tokens are accepted too.
 * The build's hosts file (target/tls/hosts) and trust store point the app at it. Tests can act as
 * another user with signIn, rooms, messages, sendMessage, sendTyping and markSeen, and look at
 * attachments and connected sockets.
 */
package com.draronia.zipt.stub;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ChatServer {

    static final String KEY_STORE = "target/tls/server.p12";
    static final String CHAT = "/spika/v1/", MESSENGER = "/api/v1/", NAMESPACE = "/spika";
    static final int PAGE = 50, THUMB = 240;

    private static final ObjectMapper JSON = new ObjectMapper();

    static class User {
        String id, name, avatar, token;
    }

    static class Room {
        String id, name, owner, image, thumb;
        int type;
        long created;
        final Map<String, Long> members = new LinkedHashMap<>();
        final List<ObjectNode> messages = new ArrayList<>();
    }

    static class StoredFile {
        byte[] bytes;
        String name, type;
    }

    /** Thrown by the routes to answer with an error status. */
    static class Reply extends RuntimeException {
        final int status;
        Reply(int status, String message) { super(message); this.status = status; }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> byToken = new HashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, ObjectNode> messages = new HashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    /** The user each logged-in socket speaks for. */
    final Map<UUID, String> sockets = new HashMap<>();
    final CrmServer crm;
    long nextId = 1;

    private SocketIOServer io;
    private SocketIONamespace spika;

    ChatServer(CrmServer crm) {
        this.crm = crm;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Chat stand-in listening on https://127.0.0.1:443 (Ctrl-C stops it)");
    }

    public static ChatServer start() throws Exception {
        return start(null);
    }

    /** With a CrmServer, sign-in checks its bearer tokens and hands out the chatToken of its users. */
    public static ChatServer start(CrmServer crm) throws Exception {
        final ChatServer s = new ChatServer(crm);
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(443);
        config.setKeyStoreFormat("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            config.setKeyStore(new ByteArrayInputStream(readAll(in)));
        }
        config.setKeyStorePassword("changeit");
        // Requests outside /socket.io go on down the pipeline to the REST handler.
        config.setAllowCustomRequests(true);
        config.setMaxHttpContentLength(64 * 1024 * 1024);
        // So a restart soon after stop() can bind the port again.
        config.getSocketConfig().setReuseAddress(true);
        s.io = new SocketIOServer(config);
        s.io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "chatRest", s.new Rest());
            }
        });
        s.spika = s.io.addNamespace(NAMESPACE);
        s.listen();
        s.io.start();
        return s;
    }

    public void stop() {
        io.stop();
    }

    // ---- test hooks: act as another user

    /** Signs a user in as if from another phone (registering it in the CrmServer too); returns its chat token. */
    public synchronized String signIn(String phone, String name) {
        if (crm != null) crm.addUser(phone, name);
        User u = user(digits(phone));
        u.name = name;
        return token(u);
    }

    /** Makes a group conversation as the first user, with the others as members; returns its room id. */
    public synchronized String createRoom(String name, String ownerPhone, String... memberPhones) {
        List<String> ids = new ArrayList<>();
        for (String phone : memberPhones) ids.add(user(digits(phone)).id);
        return newRoom(user(digits(ownerPhone)), name, 2, ids).id;
    }

    /** The room ids the user is a member of, the latest active first. */
    public synchronized List<String> rooms(String phone) {
        List<String> ids = new ArrayList<>();
        for (Room r : roomsOf(user(digits(phone)))) ids.add(r.id);
        return ids;
    }

    /** The texts of a room's messages, oldest first. */
    public synchronized List<String> messages(String roomId) {
        List<String> texts = new ArrayList<>();
        for (ObjectNode m : room(roomId).messages) texts.add(m.path("message").asText());
        return texts;
    }

    /**
     * The uploaded files that a room's messages carry, oldest first, as "type name": a message's
     * file, or the file whose download address a type 6 text holds.
     */
    public synchronized List<String> attachments(String roomId) {
        List<String> found = new ArrayList<>();
        for (ObjectNode m : room(roomId).messages) {
            String id = m.path("file").path("file").path("id").asText("");
            if (id.isEmpty() && m.path("type").asInt() == 6) id = m.path("message").asText("").replaceFirst(".*/file/download/", "");
            StoredFile f = files.get(id);
            if (f != null) found.add(m.path("type").asInt() + " " + f.name);
        }
        return found;
    }

    /** The bytes of the room's picture as last uploaded, or null. */
    public synchronized byte[] roomImage(String roomId) {
        Room r = room(roomId);
        return r.image == null ? null : files.get(r.image).bytes;
    }

    /** Sends a text message into the room as that user; returns the message id. */
    public synchronized String sendMessage(String roomId, String phone, String text) {
        ObjectNode in = JSON.createObjectNode().put("roomID", roomId).put("type", 1).put("message", text)
                .put("localID", UUID.randomUUID().toString().replace("-", ""));
        User u = user(digits(phone));
        return post(member(room(roomId), u), u, in).get("_id").asText();
    }

    /** Whether a socket of that user has logged in to the room. */
    public synchronized boolean connected(String roomId, String phone) {
        String id = digits(phone);
        for (SocketIOClient c : spika.getRoomOperations(roomId).getClients()) if (id.equals(sockets.get(c.getSessionId()))) return true;
        return false;
    }

    /** Tells the room that user started (true) or stopped typing. */
    public synchronized void sendTyping(String roomId, String phone, boolean typing) {
        User u = user(digits(phone));
        member(room(roomId), u);
        typing(u, roomId, typing ? 1 : 0, null);
    }

    /** Marks every message of the room as seen by that user. */
    public synchronized void markSeen(String roomId, String phone) {
        User u = user(digits(phone));
        List<String> ids = new ArrayList<>();
        for (ObjectNode m : member(room(roomId), u).messages) ids.add(m.get("_id").asText());
        seen(u, ids);
    }

    // ---- Socket.IO

    void listen() {
        spika.addEventListener("login", JsonNode.class, new DataListener<JsonNode>() {
            @Override
            public void onData(SocketIOClient client, JsonNode in, AckRequest ack) {
                synchronized (ChatServer.this) {
                    User u = byToken(in.path("token").asText(null));
                    Room r = rooms.get(in.path("roomID").asText());
                    if (u == null || !u.id.equals(in.path("userID").asText()) || r == null || !r.members.containsKey(u.id)) return;
                    profile(u, in);
                    sockets.put(client.getSessionId(), u.id);
                    client.joinRoom(r.id);
                }
            }
        });
        spika.addEventListener("sendMessage", JsonNode.class, new DataListener<JsonNode>() {
            @Override
            public void onData(SocketIOClient client, JsonNode in, AckRequest ack) {
                synchronized (ChatServer.this) {
                    User u = loggedIn(client);
                    Room r = rooms.get(in.path("roomID").asText());
                    if (u != null && r != null && r.members.containsKey(u.id) && client.getAllRooms().contains(r.id)) post(r, u, in);
                }
            }
        });
        spika.addEventListener("sendTyping", JsonNode.class, new DataListener<JsonNode>() {
            @Override
            public void onData(SocketIOClient client, JsonNode in, AckRequest ack) {
                synchronized (ChatServer.this) {
                    User u = loggedIn(client);
                    String roomId = in.path("roomID").asText();
                    if (u != null && client.getAllRooms().contains(roomId)) typing(u, roomId, in.path("type").asInt(), client);
                }
            }
        });
        spika.addEventListener("openMessage", JsonNode.class, new DataListener<JsonNode>() {
            @Override
            public void onData(SocketIOClient client, JsonNode in, AckRequest ack) {
                synchronized (ChatServer.this) {
                    User u = loggedIn(client);
                    if (u == null) return;
                    List<String> ids = new ArrayList<>();
                    for (JsonNode id : in.path("messageIDs")) ids.add(id.asText());
                    seen(u, ids);
                }
            }
        });
        spika.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                synchronized (ChatServer.this) {
                    sockets.remove(client.getSessionId());
                }
            }
        });
    }

    User loggedIn(SocketIOClient client) {
        String id = sockets.get(client.getSessionId());
        return id == null ? null : users.get(id);
    }

    void typing(User u, String roomId, int type, SocketIOClient from) {
        ObjectNode o = JSON.createObjectNode().put("userID", u.id).put("roomID", roomId);
        o.set("user", userChat(u));
        o.put("type", type);
        if (from == null) spika.getRoomOperations(roomId).sendEvent("sendTyping", o);
        else spika.getRoomOperations(roomId).sendEvent("sendTyping", from, o);
    }

    /** Adds u to the seenBy of others' messages and sends each room its updated messages. */
    void seen(User u, List<String> ids) {
        Map<String, ArrayNode> updated = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        for (String id : ids) {
            ObjectNode m = messages.get(id);
            if (m == null || m.get("userID").asText().equals(u.id) || seenBy(m, u)) continue;
            Room r = rooms.get(m.get("roomID").asText());
            if (r == null || !r.members.containsKey(u.id)) continue;
            ObjectNode by = ((ArrayNode) m.get("seenBy")).addObject().put("at", now);
            by.set("user", userChat(u));
            updated.computeIfAbsent(r.id, k -> JSON.createArrayNode()).add(m);
        }
        for (Map.Entry<String, ArrayNode> e : updated.entrySet()) spika.getRoomOperations(e.getKey()).sendEvent("messageUpdated", e.getValue());
    }

    static boolean seenBy(ObjectNode m, User u) {
        for (JsonNode by : m.path("seenBy")) if (by.path("user").path("userID").asText().equals(u.id)) return true;
        return false;
    }

    /** Stores a message from u in the room and sends it to the room's sockets. */
    ObjectNode post(Room r, User u, JsonNode in) {
        ObjectNode m = JSON.createObjectNode().put("_id", String.format("%024x", nextId++)).put("userID", u.id).put("roomID", r.id);
        m.set("user", userChat(u));
        m.put("type", in.path("type").asInt(1)).put("message", in.path("message").asText(""))
                .put("created", System.currentTimeMillis()).put("localID", in.path("localID").asText(""));
        for (String k : new String[] {"file", "location", "data"}) if (in.hasNonNull(k)) m.set(k, in.get(k));
        m.putArray("seenBy");
        r.messages.add(m);
        messages.put(m.get("_id").asText(), m);
        spika.getRoomOperations(r.id).sendEvent("newMessage", m);
        return m;
    }

    /** Takes members out of a group and tells its sockets, whose removed users then leave the room. */
    void remove(Room r, List<String> ids) {
        ArrayNode gone = JSON.createArrayNode();
        for (String id : ids) if (r.members.remove(id) != null) gone.add(id);
        if (gone.size() == 0) return;
        ObjectNode removed = JSON.createObjectNode();
        removed.set("users", gone);
        spika.getRoomOperations(r.id).sendEvent("userRemoved", removed);
        for (SocketIOClient c : spika.getRoomOperations(r.id).getClients()) {
            if (ids.contains(sockets.get(c.getSessionId()))) c.leaveRoom(r.id);
        }
    }

    // ---- REST

    /** Answers the REST calls that reach the end of netty-socketio's pipeline. */
    class Rest extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            HttpResponseStatus status = HttpResponseStatus.OK;
            byte[] out;
            String type = "application/json; charset=utf-8";
            try {
                String path = new QueryStringDecoder(req.uri()).path();
                int file = path.indexOf("v1/file/");
                if (file >= 0 && req.method().name().equals("GET")) {
                    String rest = path.substring(file + 8);
                    StoredFile f;
                    synchronized (ChatServer.this) {
                        f = rest.startsWith("download/") || rest.startsWith("avatar/") ? files.get(rest.substring(rest.indexOf('/') + 1)) : null;
                    }
                    if (f == null) throw new Reply(404, "No such file");
                    out = f.bytes;
                    type = f.type;
                } else {
                    Object reply;
                    synchronized (ChatServer.this) { reply = route(req, path); }
                    out = JSON.writeValueAsBytes(reply);
                }
            } catch (Reply r) {
                status = HttpResponseStatus.valueOf(r.status);
                out = error(r.status, r.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                status = HttpResponseStatus.INTERNAL_SERVER_ERROR;
                out = error(500, e.toString());
            }
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(out));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
            HttpUtil.setContentLength(res, out.length);
            boolean keepAlive = HttpUtil.isKeepAlive(req);
            HttpUtil.setKeepAlive(res, keepAlive);
            ChannelFuture f = ctx.writeAndFlush(res);
            if (!keepAlive) f.addListener(ChannelFutureListener.CLOSE);
        }
    }

    Object route(FullHttpRequest req, String path) throws IOException {
        boolean chat = path.startsWith(CHAT);
        if (!chat && !path.startsWith(MESSENGER)) throw new Reply(404, "Not found: " + path);
        List<String> s = new ArrayList<>(Arrays.asList(path.substring(chat ? CHAT.length() : MESSENGER.length()).split("/")));
        while (s.remove("")) { }
        String m = req.method().name(), a = s.isEmpty() ? "" : s.get(0), b = s.size() > 1 ? s.get(1) : "", c = s.size() > 2 ? s.get(2) : null;
        Map<String, String> fields = new HashMap<>();
        StoredFile upload = null;
        JsonNode in = JSON.createObjectNode();
        String contentType = req.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
        if (contentType.startsWith("multipart/")) {
            HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
            try {
                for (InterfaceHttpData d : decoder.getBodyHttpDatas()) {
                    if (d instanceof FileUpload) {
                        FileUpload fu = (FileUpload) d;
                        upload = new StoredFile();
                        upload.bytes = fu.get();
                        upload.name = fu.getFilename();
                        upload.type = fu.getContentType() == null ? "application/octet-stream" : fu.getContentType();
                    } else if (d instanceof Attribute) {
                        fields.put(d.getName(), ((Attribute) d).getValue());
                    }
                }
            } finally {
                decoder.destroy();
            }
        } else if (req.content().isReadable()) {
            in = JSON.readTree(req.content().toString(StandardCharsets.UTF_8));
        }

        if (!chat && path.endsWith("user/signin")) return signInRoute(req, in);
        String token = req.headers().get("TOKEN", req.headers().get("Access-Token"));
        User u = byToken(token);
        if (u == null) throw new Reply(401, "Unknown token");

        if (chat) {
            if (a.equals("user") && b.equals("login") && m.equals("POST")) {
                if (!u.id.equals(in.path("userID").asText(u.id))) throw new Reply(403, "Not your user id");
                profile(u, in);
                Room r = rooms.get(in.path("roomID").asText());
                ObjectNode result = JSON.createObjectNode().put("token", r != null && r.members.containsKey(u.id) ? token : "");
                result.set("user", userChat(u));
                return JSON.createObjectNode().put("success", 1).set("result", result);
            }
            if (a.equals("message") && b.equals("list") && c != null) {
                List<ObjectNode> all = member(room(c), u).messages;
                int end = all.size();
                if (s.size() > 3 && !s.get(3).equals("0")) end = indexOf(all, s.get(3));
                ArrayNode result = JSON.createArrayNode();
                for (int i = Math.max(0, end - PAGE); i < end; i++) result.add(all.get(i));
                return JSON.createObjectNode().put("success", 1).set("result", result);
            }
            if (a.equals("file") && b.equals("upload") && m.equals("POST")) {
                if (upload == null) throw new Reply(400, "No file part");
                ObjectNode result = JSON.createObjectNode();
                String id = store(upload);
                result.putObject("file").put("id", id).put("name", upload.name).put("size", upload.bytes.length).put("mimeType", upload.type);
                StoredFile thumb = thumb(upload);
                result.putObject("thumb").put("id", thumb == upload ? id : store(thumb)).put("name", upload.name).put("size", thumb.bytes.length)
                        .put("mimeType", thumb.type);
                return JSON.createObjectNode().put("success", 1).set("result", result);
            }
            throw new Reply(404, "Not found: " + m + " " + path);
        }

        if (a.equals("conversation")) {
            switch (b) {
                case "list":
                    ArrayNode list = JSON.createArrayNode();
                    for (Room r : roomsOf(u)) list.add(conversation(r, u));
                    ObjectNode data = JSON.createObjectNode().put("ok", true);
                    data.set("conversations", list);
                    return envelope(data);
                case "detail":
                    return conversationEnvelope(member(room(c), u), u);
                case "new":
                    List<String> ids = ids(in.path("users"));
                    int type = in.path("type").asInt(1);
                    ids.remove(u.id);
                    if (ids.isEmpty()) throw new Reply(400, "No users");
                    if (type == 1) {
                        if (ids.size() != 1) throw new Reply(400, "A one-to-one conversation takes one user");
                        for (Room r : rooms.values()) {
                            if (r.type == 1 && r.members.size() == 2 && r.members.containsKey(u.id) && r.members.containsKey(ids.get(0))) {
                                return conversationEnvelope(r, u);
                            }
                        }
                    }
                    return conversationEnvelope(newRoom(u, in.path("name").asText(""), type == 1 ? 1 : 2, ids), u);
                case "add":
                    Room r = member(room(c), u);
                    List<String> added = ids(in.path("users"));
                    if (r.type == 1) {
                        // A one-to-one conversation grows into a new group of its members and the new ones.
                        List<String> all = new ArrayList<>(r.members.keySet());
                        for (String id : added) if (!all.contains(id)) all.add(id);
                        all.remove(u.id);
                        return conversationEnvelope(newRoom(u, "", 2, all), u);
                    }
                    for (String id : added) if (!r.members.containsKey(id)) r.members.put(user(id).id, System.currentTimeMillis());
                    return conversationEnvelope(r, u);
                case "update":
                    Room room = member(room(c), u);
                    if (fields.containsKey("name")) room.name = fields.get("name");
                    if (upload != null) {
                        room.image = store(upload);
                        StoredFile thumb = thumb(upload);
                        room.thumb = thumb == upload ? room.image : store(thumb);
                    }
                    return envelope(JSON.createObjectNode().put("ok", true));
                case "leave":
                    remove(member(room(c), u), new ArrayList<>(Arrays.asList(u.id)));
                    return envelope(JSON.createObjectNode().put("ok", true));
                case "remove":
                    Room group = member(room(c), u);
                    if (group.type != 2) throw new Reply(400, "Members can be removed from groups only");
                    remove(group, ids(in.path("users")));
                    return envelope(JSON.createObjectNode().put("ok", true));
                default:
            }
        }
        if (a.equals("message") && b.equals("send") && m.equals("POST")) {
            if (!u.id.equals(in.path("userID").asText(u.id))) throw new Reply(403, "Not your user id");
            post(member(room(in.path("roomID").asText()), u), u, in);
            return envelope(JSON.createObjectNode().put("ok", true));
        }
        if (a.equals("message") && b.equals("latest") && c != null) {
            List<ObjectNode> all = member(room(c), u).messages;
            String last = s.size() > 3 ? s.get(3) : "";
            int from = indexOf(all, last);
            from = from < all.size() ? from + 1 : Math.max(0, all.size() - PAGE);
            ObjectNode data = JSON.createObjectNode().put("ok", true);
            ArrayNode list = data.putArray("messages");
            for (int i = from; i < all.size(); i++) list.add(all.get(i));
            // The client walks its messages back to this one when it updates their seen marks.
            data.put("lastDeletedMessageId", last);
            return envelope(data);
        }
        throw new Reply(404, "Not found: " + m + " " + path);
    }

    /** user/signin: the chat token of the number; with a CrmServer only for the bearer of that number. */
    Object signInRoute(FullHttpRequest req, JsonNode in) {
        String number = digits(in.path("telNumber").asText(""));
        if (number.isEmpty()) throw new Reply(400, "No telNumber");
        if (crm != null) {
            String bearer = req.headers().get(HttpHeaderNames.AUTHORIZATION, "").replaceFirst("^Bearer ", "");
            synchronized (crm) {
                CrmServer.User c = crm.byToken.get(bearer);
                if (c == null || !digits(c.phone).equals(number)) throw new Reply(401, "Unauthorized");
            }
        }
        User u = user(number);
        if (in.hasNonNull("name")) u.name = in.get("name").asText();
        return JSON.createObjectNode().put("success", 1).set("data", JSON.createObjectNode().put("token", token(u)));
    }

    User user(String id) {
        User u = users.get(id);
        if (u == null) {
            u = new User();
            u.id = id;
            u.name = id;
            if (crm != null) {
                synchronized (crm) {
                    CrmServer.User c = crm.byPhone.get(id);
                    if (c != null) u.name = c.me.path("name").asText(id);
                }
            }
            users.put(id, u);
        }
        return u;
    }

    /** The user's chat token: its CRM chatToken when it has one there, else one made here. */
    String token(User u) {
        if (u.token == null) {
            if (crm != null) {
                synchronized (crm) {
                    CrmServer.User c = crm.byPhone.get(u.id);
                    if (c != null) u.token = c.me.path("chatToken").asText(null);
                }
            }
            if (u.token == null) u.token = UUID.randomUUID().toString();
            byToken.put(u.token, u);
        }
        return u.token;
    }

    User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        User u = byToken.get(token);
        if (u == null && crm != null) {
            String id = null;
            synchronized (crm) {
                for (Map.Entry<String, CrmServer.User> e : crm.byPhone.entrySet()) {
                    if (token.equals(e.getValue().me.path("chatToken").asText())) id = e.getKey();
                }
            }
            if (id != null) {
                u = user(id);
                u.token = token;
                byToken.put(token, u);
            }
        }
        return u;
    }

    static void profile(User u, JsonNode in) {
        if (!in.path("name").asText("").isEmpty()) u.name = in.get("name").asText();
        if (!in.path("avatarURL").asText("").isEmpty()) u.avatar = in.get("avatarURL").asText();
    }

    Room room(String id) {
        Room r = rooms.get(id);
        if (r == null) throw new Reply(404, "No such conversation");
        return r;
    }

    static Room member(Room r, User u) {
        if (!r.members.containsKey(u.id)) throw new Reply(403, "Not a member of this conversation");
        return r;
    }

    Room newRoom(User owner, String name, int type, List<String> others) {
        Room r = new Room();
        r.id = String.format("%024x", nextId++);
        r.name = name;
        r.owner = owner.id;
        r.type = type;
        r.created = System.currentTimeMillis();
        r.members.put(owner.id, r.created);
        for (String id : others) r.members.put(user(id).id, r.created);
        rooms.put(r.id, r);
        return r;
    }

    /** The user's rooms, the one with the latest message (or creation) first. */
    List<Room> roomsOf(User u) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) if (r.members.containsKey(u.id)) list.add(r);
        list.sort((x, y) -> Long.compare(active(y), active(x)));
        return list;
    }

    static long active(Room r) {
        return r.messages.isEmpty() ? r.created : r.messages.get(r.messages.size() - 1).get("created").asLong();
    }

    ObjectNode conversation(Room r, User u) {
        ObjectNode o = JSON.createObjectNode().put("__v", 0).put("owner", r.owner).put("name", r.name).put("_id", r.id);
        if (r.thumb != null) o.putObject("avatar").put("image", r.image).put("thumb", r.thumb);
        if (!r.messages.isEmpty()) o.set("lastMessage", r.messages.get(r.messages.size() - 1));
        ArrayNode members = o.putArray("users");
        for (String id : r.members.keySet()) {
            User m = users.get(id);
            ObjectNode mo = members.addObject().put("_id", m.id).put("displayName", m.name).put("telNumber", m.id).put("username", m.id);
            mo.putObject("additionalInfo").put("avatar", m.avatar).put("name", m.name);
        }
        int unread = 0;
        for (ObjectNode msg : r.messages) if (!msg.get("userID").asText().equals(u.id) && !seenBy(msg, u)) unread++;
        o.put("addAt", r.members.get(u.id)).put("unreadCount", unread).put("type", r.type).put("created", r.created);
        return o;
    }

    ObjectNode conversationEnvelope(Room r, User u) {
        ObjectNode data = JSON.createObjectNode().put("ok", true);
        data.set("conversation", conversation(r, u));
        return envelope(data);
    }

    static ObjectNode userChat(User u) {
        return JSON.createObjectNode().put("userID", u.id).put("name", u.name);
    }

    static int indexOf(List<ObjectNode> all, String id) {
        for (int i = 0; i < all.size(); i++) if (all.get(i).get("_id").asText().equals(id)) return i;
        return all.size();
    }

    static List<String> ids(JsonNode users) {
        List<String> ids = new ArrayList<>();
        for (JsonNode n : users) {
            String id = digits(n.asText());
            if (!id.isEmpty() && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    String store(StoredFile f) {
        String id = String.format("%024x", nextId++);
        files.put(id, f);
        return id;
    }

    /** A JPEG at most THUMB pixels wide or high for a picture; other files are their own thumb. */
    static StoredFile thumb(StoredFile f) throws IOException {
        BufferedImage img = f.type.startsWith("image/") ? ImageIO.read(new ByteArrayInputStream(f.bytes)) : null;
        if (img == null) return f;
        double scale = Math.min(1.0, (double) THUMB / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        StoredFile t = new StoredFile();
        t.bytes = out.toByteArray();
        t.name = "thumb_" + f.name;
        t.type = "image/jpeg";
        return t;
    }

    static ObjectNode envelope(JsonNode data) {
        ObjectNode o = JSON.createObjectNode().put("success", 1);
        o.set("data", data);
        return o;
    }

    static byte[] error(int code, String message) {
        ObjectNode o = JSON.createObjectNode().put("success", 0);
        o.putObject("error").put("code", code).put("message", message).put("retry", false);
        try {
            return JSON.writeValueAsBytes(o);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
