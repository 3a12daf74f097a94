/*
 * Stands in for the four servers the app calls and that can't be had here: its backend (app and
 * common API), the IM server (HTTP /hermes, /group, /storage and its WebSocket), the pay server
 * (auth, pay, wallet, order) and the stats/update server. One local server on 127.0.0.1, HTTP and
 * WebSocket on one port (NanoHTTPD does the protocol work). The app points at it when the system
 * property "standin.url" holds url().
 *
 * HTTP: each path is answered from <dataDir>/<path>.json (or a file put(path, json) set), else the
 * file <dataDir>/<path> itself (downloads, uploaded files), else the success envelope its caller's
 * model expects, with empty data. Uploaded files are kept in <dataDir>/uploads/ and their URL is
 * in the default answer. Paying paths answer unpaid unless setPaid(true).
 * WebSocket: the IM frames session_record, heart_beat, message_send_req (the message is kept, the
 * receiver gets message_new) and message_pull_req (the kept messages for that user).
 * Each request is logged (requests(), lastRequest(suffix)) and printed, one line each.
 *
 * Alone: java -cp ... standin.StandInServer [port] [dataDir]
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class StandInServer {

    /** Pay server paths (pay envelope {rid,code,msg,ts,data}). */
    private static final String PAY_PATHS = "^/(auth|pay|wallet|order|system)/.*";
    /** Pay paths that take the money: unpaid unless setPaid(true). */
    private static final Set<String> PAYING = new HashSet<>(Arrays.asList(
            "/pay/keyPay", "/pay/fastPay", "/pay/bankPay", "/pay/thirdPay"));
    /** Common API paths whose models read {code (1 = success), message, result}. */
    private static final Set<String> RESULT_PATHS = new HashSet<>(Arrays.asList(
            "/lbs/geoInfo", "/subject/getAllData", "/area/list", "/storage/upload"));
    /** Paths whose model's data is a list (TelephoneResult, WalletTeacherListModel). */
    private static final Set<String> LIST_DATA = new HashSet<>(Arrays.asList(
            "/app/recommend/getMobileList.do", "/wallet/orgTeachers"));
    /** Paths whose model's data is a string (SendVerifySmsModel). */
    private static final Set<String> STRING_DATA = new HashSet<>(Arrays.asList("/auth/sendMobileVerify"));

    /** One logged request: an HTTP request, or a WebSocket frame (method "WS", path its message_type). */
    public static class Request {
        public final String method;
        public final String path;
        /**
         * For HTTP, the last value of each non-file parameter plus postData for a non-form body;
         * for a frame, user_number and user_role, then the decoded pairs of its param.
         */
        public final Map<String, String> params;
        /**
         * Base names of the uploaded files, including ones with no stored copy; always empty for
         * frames.
         */
        public final List<String> files;

        Request(String method, String path, Map<String, String> params, List<String> files) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.files = files;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + (files.isEmpty() ? "" : " files=" + files);
        }
    }

    private final File dataDir;
    private final Server server;
    /**
     * Keyed by normalized path; a paying path still answers unpaid while paid is false, even if an
     * answer is set here.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Starts at 1, so an uploadId of 0 in serveHttp means nothing was stored; uploads and messages
     * share it, so message ids can skip numbers.
     */
    private final AtomicLong ids = new AtomicLong(1);
    /**
     * Kept for the server's whole life; pull reads it, keep appends.
     */
    private final List<JsonObject> messages = new ArrayList<>();
    /**
     * A user key may hold several sockets; sockets that never sent a frame are not in it.
     */
    private final Map<String, Set<Link>> links = new HashMap<>();
    private volatile boolean paid;

    private StandInServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.server = new Server(port);
    }

    /** Starts on a free port of 127.0.0.1, answering from dataDir. */
    public static StandInServer start(File dataDir) throws IOException {
        // Port 0 lets the system choose a free port; url() reports the one actually bound.
        return start(dataDir, 0);
    }

    public static StandInServer start(File dataDir, int port) throws IOException {
        StandInServer s = new StandInServer(dataDir, port);
        // No socket read timeout and daemon threads, so the server alone does not keep the JVM
        // running.
        s.server.start(0, true);
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getListeningPort();
    }

    public void stop() {
        server.stop();
    }

    /** Sets the answer for a path, ahead of the data folder. */
    public void put(String path, String json) {
        // Normalizing here makes "app//x" and "/app/x" the same key as the request path.
        answers.put(normalize(path), json);
    }

    /** Drops the answer set for a path, so the data folder answers it again. */
    public void remove(String path) {
        answers.remove(normalize(path));
    }

    public List<Request> requests() {
        // A read-only view of the live log, so requests that arrive later appear in it.
        return Collections.unmodifiableList(requests);
    }

    /** The last request whose path ends with pathSuffix, or null. */
    public Request lastRequest(String pathSuffix) {
        // Newest first; a frame's path is its message_type, so lastRequest("message_send_req")
        // finds frames too.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith(pathSuffix)) return requests.get(i);
        }
        return null;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("standin").toFile();
        StandInServer s = start(dir, port);
        System.out.println("standin: " + s.url() + " answering from " + dir.getAbsolutePath());
        // Blocks forever, keeping the JVM up for the daemon server threads.
        Thread.currentThread().join();
    }

    private static String normalize(String path) {
        // Trims, then collapses runs of slashes and adds a leading one: " app//user/info " becomes
        // "/app/user/info".
        String p = path.trim().replaceAll("/{2,}", "/");
        return p.startsWith("/") ? p : "/" + p;
    }

    private void log(Request r) {
        // Copy-on-write, because HTTP and socket threads log at the same time.
        requests.add(r);
        System.out.println("standin: " + r);
    }

    // ---- HTTP ----

    private NanoHTTPD.Response serveHttp(NanoHTTPD.IHTTPSession session) throws Exception {
        // parseBody maps each file field to its temp file and puts a non-form POST body under
        // "postData".
        Map<String, String> tmpFiles = new HashMap<>();
        if (session.getMethod() == NanoHTTPD.Method.POST || session.getMethod() == NanoHTTPD.Method.PUT) {
            session.parseBody(tmpFiles);
        }
        String path = normalize(session.getUri());
        Map<String, String> params = new LinkedHashMap<>();
        List<String> fileNames = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        long uploadId = 0;
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            List<String> values = e.getValue();
            if (!tmpFiles.containsKey(e.getKey())) {
                // A repeated parameter keeps its last value; a key with no values gets "".
                params.put(e.getKey(), values.isEmpty() ? "" : values.get(values.size() - 1));
                continue;
            }
            // a file field: its values are the uploaded file names, the files are under key, key2, key3...
            for (int i = 0; i < values.size(); i++) {
                // With two files in field "file" the temp files are under "file" and "file2".
                String tmp = tmpFiles.get(i == 0 ? e.getKey() : e.getKey() + (i + 1));
                // Only the base name of the client's file name is kept; a null name becomes "".
                String name = new File(values.get(i) == null ? "" : values.get(i)).getName();
                fileNames.add(name);
                if (tmp != null) {
                    long id = ids.getAndIncrement();
                    // The answer reports the id of the first stored file.
                    uploadId = uploadId == 0 ? id : uploadId;
                    // The id prefix keeps same-named uploads apart; id 7 and "a.jpg" give
                    // uploads/7-a.jpg, which the plain-file branch later serves at url() +
                    // "/uploads/7-a.jpg".
                    String stored = "uploads/" + id + "-" + name;
                    File target = new File(dataDir, stored);
                    target.getParentFile().mkdirs();
                    Files.copy(new File(tmp).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    urls.add(url() + "/" + stored);
                }
            }
        }
        // A form field named postData wins over the raw body.
        if (tmpFiles.containsKey("postData") && !params.containsKey("postData")) {
            params.put("postData", tmpFiles.get("postData")); // a body that is no form
        }
        log(new Request(session.getMethod().name(), path, params, fileNames));

        // Order of sources: unpaid paying path, then put() answer, then <path>.json, then the
        // plain file, then the default answer.
        String json = answers.get(path);
        // "/app/user/info" reads dataDir/app/user/info.json.
        File file = new File(dataDir, path.substring(1) + ".json");
        File plain = new File(dataDir, path.substring(1));
        if (PAYING.contains(path) && !paid) {
            // Code 1 with an empty data object tells the caller nothing was paid.
            json = payEnvelope(1, "未支付", new JsonObject());
        } else if (json == null && file.isFile()) {
            json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } else if (json == null && plain.isFile()) {
            // The MIME type is guessed from the file's extension.
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                    NanoHTTPD.getMimeTypeForFile(plain.getName()), new FileInputStream(plain), plain.length());
        } else if (json == null) {
            json = defaultAnswer(path, urls, uploadId);
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", json);
    }

    /** The success envelope with empty data that the path's model expects; an upload's data holds its URL. */
    private static String defaultAnswer(String path, List<String> urls, long id) {
        // Data is the upload object if any file was stored, else an array for LIST_DATA, else ""
        // for STRING_DATA, else an empty object.
        JsonElement data = new JsonObject();
        if (!urls.isEmpty()) {
            data.getAsJsonObject().addProperty("id", id);
            data.getAsJsonObject().addProperty("storageId", id);
            data.getAsJsonObject().addProperty("url", urls.get(0));
        } else if (LIST_DATA.contains(path)) {
            data = new JsonArray();
        } else if (STRING_DATA.contains(path)) {
            data = new JsonPrimitive("");
        }
        // The pay envelope covers LIST_DATA and STRING_DATA paths too: /wallet/orgTeachers gets
        // {rid,code:0,msg,ts,data:[]}.
        if (path.matches(PAY_PATHS)) {
            return payEnvelope(0, "", data);
        }
        JsonObject o = new JsonObject();
        // With a stored file, /storage/upload answers
        // {code:1,message:"",result:{id,storageId,url}}.
        if (RESULT_PATHS.contains(path)) {
            o.addProperty("code", 1);
            o.addProperty("message", "");
            o.add("result", data);
            return o.toString();
        }
        // Uploads to paths of no other group also carry status 200.
        if (!urls.isEmpty()) {
            o.addProperty("status", 200);
        }
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        o.add("data", data);
        return o.toString();
    }

    private static String payEnvelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        // A new random rid for every answer; ts is in seconds.
        o.addProperty("rid", UUID.randomUUID().toString());
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("ts", System.currentTimeMillis() / 1000);
        o.add("data", data);
        return o.toString();
    }

    // ---- WebSocket: the IM frames ----

    private void onFrame(Link link, String text) throws IOException {
        // A frame that is not a JSON object throws here; onMessage prints it and it gets no reply
        // and no log entry.
        JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
        String type = string(frame, "message_type");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user_number", string(frame, "user_number"));
        params.put("user_role", string(frame, "user_role"));
        // param is a URL-encoded query: "a=1&b" gives a="1" and b=""; its pairs can overwrite
        // user_number and user_role.
        String param = string(frame, "param");
        if (param != null && !param.isEmpty()) {
            for (String pair : param.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        log(new Request("WS", type, params, Collections.<String>emptyList()));
        // For example "12:2"; a frame without both fields gives "null:null".
        String user = params.get("user_number") + ":" + params.get("user_role");
        synchronized (links) {
            // A socket is bound to the first user it speaks as; later frames naming another user
            // do not move it.
            if (link.user == null) {
                link.user = user;
                Set<Link> set = links.get(user);
                if (set == null) links.put(user, set = new HashSet<>());
                set.add(link);
            }
        }
        String sign = string(frame, "sign");
        // Replies echo sign and carry the envelope as a JSON string in "response"; heart_beat and
        // any other type are only logged and get no reply.
        if ("session_record".equals(type)) {
            link.reply("session_record_res", sign, envelope(new JsonObject()));
        } else if ("message_send_req".equals(type)) {
            // sender, receiver, their roles, chat_t and msg_t must be numeric; otherwise the parse
            // throws, nothing is kept and no reply is sent.
            JsonObject m = keep(params);
            // The acknowledgement is the kept message with its id and create_at but without body.
            JsonObject res = m.deepCopy();
            res.remove("body");
            link.reply("message_send_res", sign, envelope(res));
            // Sent after the acknowledgement, so the sender gets message_send_res first.
            notifyReceivers(m, user);
        } else if ("message_pull_req".equals(type)) {
            link.reply("message_pull_res", sign, envelope(pull(params)));
        }
    }

    private JsonObject keep(Map<String, String> p) {
        JsonObject m = new JsonObject();
        m.addProperty("msg_id", ids.getAndIncrement());
        m.addProperty("sender", Long.parseLong(p.get("sender")));
        m.addProperty("sender_r", Integer.parseInt(p.get("sender_r")));
        m.addProperty("receiver", Long.parseLong(p.get("receiver")));
        m.addProperty("receiver_r", Integer.parseInt(p.get("receiver_r")));
        m.addProperty("chat_t", Integer.parseInt(p.get("chat_t")));
        m.addProperty("msg_t", Integer.parseInt(p.get("msg_t")));
        m.addProperty("ext", p.get("ext"));
        m.addProperty("body", p.get("body"));
        // Seconds, like the pay envelope's ts.
        m.addProperty("create_at", System.currentTimeMillis() / 1000);
        m.addProperty("sign", p.get("sign"));
        m.addProperty("played", 0);
        synchronized (messages) {
            messages.add(m);
        }
        return m;
    }

    /** message_new to the connected receiver; for a group message to every other connected user. */
    private void notifyReceivers(JsonObject m, String sender) {
        // Targets are collected under the lock and sent to outside it, so a slow send does not
        // block other frames.
        List<Link> to = new ArrayList<>();
        synchronized (links) {
            // chat_t 0 reaches only the receiver's own key; any other chat_t reaches every
            // connected key but the sender's, whatever the group.
            if (m.get("chat_t").getAsInt() == 0) {
                Set<Link> set = links.get(m.get("receiver").getAsLong() + ":" + m.get("receiver_r").getAsInt());
                if (set != null) to.addAll(set);
            } else {
                for (Map.Entry<String, Set<Link>> e : links.entrySet()) {
                    if (!e.getKey().equals(sender)) to.addAll(e.getValue());
                }
            }
        }
        for (Link l : to) {
            try {
                // No sign or response; a failed send is printed and the other targets still get
                // theirs.
                l.reply("message_new", null, null);
            } catch (IOException e) {
                System.out.println("standin: message_new not sent: " + e);
            }
        }
    }

    /** The kept messages of this user after its last ids: its own chats, and the groups it names. */
    private JsonObject pull(Map<String, String> p) {
        long number = Long.parseLong(p.get("user_number"));
        int role = Integer.parseInt(p.get("user_role"));
        // Parsed as a double, so "15.0" and "15" both work.
        double last = p.containsKey("user_last_msg_id") ? Double.parseDouble(p.get("user_last_msg_id")) : 0;
        Map<Long, Long> groups = new HashMap<>();
        if (p.get("groups_last_msg_id") != null) {
            // A JSON array of {group_id, last_msg_id} objects.
            for (JsonElement g : new JsonParser().parse(p.get("groups_last_msg_id")).getAsJsonArray()) {
                groups.put(g.getAsJsonObject().get("group_id").getAsLong(), g.getAsJsonObject().get("last_msg_id").getAsLong());
            }
        }
        Set<Long> exclude = new HashSet<>();
        // A missing key yields the text "null", which excludes nothing; "3,4,x" excludes 3 and 4.
        for (String id : String.valueOf(p.get("exclude_msg_ids")).split(",")) {
            if (id.matches("\\d+")) exclude.add(Long.parseLong(id));
        }
        JsonArray msgs = new JsonArray();
        // fid starts at last and rises to the highest returned id: last 5 with messages 7 and 9
        // returned gives 9; nothing returned keeps 5.
        long fid = (long) last;
        synchronized (messages) {
            for (JsonObject m : messages) {
                long id = m.get("msg_id").getAsLong();
                long receiver = m.get("receiver").getAsLong();
                boolean mine;
                // A one-to-one message is returned to its receiver or its sender, matching both
                // number and role; for a group message receiver is the group id.
                if (m.get("chat_t").getAsInt() == 0) {
                    mine = id > last && (receiver == number && m.get("receiver_r").getAsInt() == role
                            || m.get("sender").getAsLong() == number && m.get("sender_r").getAsInt() == role);
                } else {
                    // Group messages come only for groups named in groups_last_msg_id, and only
                    // after that group's last id.
                    mine = groups.containsKey(receiver) && id > groups.get(receiver);
                }
                // Excluded ids are skipped and do not raise fid.
                if (mine && !exclude.contains(id)) {
                    msgs.add(m);
                    fid = Math.max(fid, id);
                }
            }
        }
        JsonObject data = new JsonObject();
        // groups, unread_number and users are always empty and ops always [0].
        data.add("groups", new JsonArray());
        data.add("unread_number", new JsonArray());
        JsonObject info = new JsonObject();
        info.addProperty("fid", fid);
        data.add("info", info);
        data.add("msgs", msgs);
        JsonArray ops = new JsonArray();
        ops.add(0);
        data.add("ops", ops);
        data.add("users", new JsonArray());
        return data;
    }

    private static String envelope(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        o.add("data", data);
        return o.toString();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key or JSON null gives null; a number gives its text, 12 giving "12".
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    private class Link extends NanoWSD.WebSocket {
        /**
         * Set on the first frame, under the links lock; null until then.
         */
        String user;

        Link(NanoHTTPD.IHTTPSession handshake) {
            super(handshake);
        }

        void reply(String type, String sign, String response) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("message_type", type);
            // A null sign or response leaves the key out.
            if (sign != null) o.addProperty("sign", sign);
            if (response != null) o.addProperty("response", response);
            send(o.toString());
        }

        @Override
        protected void onOpen() {
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            // A socket that never sent a frame looks up the null key and finds nothing; emptied
            // sets stay in the map.
            synchronized (links) {
                Set<Link> set = links.get(user);
                if (set != null) set.remove(this);
            }
        }

        @Override
        protected void onMessage(NanoWSD.WebSocketFrame frame) {
            try {
                // Any failure in the frame is printed and the socket stays open.
                onFrame(this, frame.getTextPayload());
            } catch (Exception e) {
                System.out.println("standin: bad frame " + frame.getTextPayload() + ": " + e);
            }
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame frame) {
        }

        @Override
        protected void onException(IOException e) {
        }
    }

    private class Server extends NanoWSD {
        Server(int port) {
            // Listens on the loopback address only.
            super("127.0.0.1", port);
        }

        @Override
        protected NanoWSD.WebSocket openWebSocket(NanoHTTPD.IHTTPSession handshake) {
            return new Link(handshake);
        }

        @Override
        protected NanoHTTPD.Response serveHttp(NanoHTTPD.IHTTPSession session) {
            try {
                // Any exception becomes a 500 whose body is the exception's text, and is printed.
                return StandInServer.this.serveHttp(session);
            } catch (Exception e) {
                System.out.println("standin: " + session.getUri() + " failed: " + e);
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
            }
        }
    }
}
