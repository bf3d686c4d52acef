// Stands in for the app's backend: every API path the app calls (hosts /auth, /baseapi, /ptapi,
// /msgapi, /adcapi, /opeapi, /mongoapi), the uploads and the file host, answered from in-memory state
// seeded from stubs/server/seed.json. The chat socket (wss) is ChatSocket, on the HTTP port + 1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class StubServer {
    public static final File DIR = new File(System.getProperty("basedir", System.getProperty("user.dir")), "stubs/server");
    private static StubServer instance;

    /** The whole state (seed plus every change); tests may read it, e.g. find("patients", "id", "p1"). */
    public final JsonObject db;
    public final String base;
    final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer http;
    private final ChatSocket chat;
    private final Random random = new Random();
    private int seq;

    /** Starts the server once; sets "kk.server" to its base URL. */
    public static synchronized StubServer start() {
        try {
            if (instance == null) instance = new StubServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("kk.server", instance.base);
        return instance;
    }

    /** Stops it; the next start() begins again from the seed. */
    public static synchronized void stop() {
        if (instance == null) return;
        instance.http.stop(0);
        try { instance.chat.stop(1000); } catch (InterruptedException ignored) { }
        instance = null;
    }

    private StubServer() throws Exception {
        int port;
        while (true) {
            try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(a.getLocalPort() + 1)) {
                port = a.getLocalPort();
                break;
            } catch (IOException busy) { /* P+1 taken: try another */ }
        }
        base = "http://127.0.0.1:" + port;
        String seed = new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8);
        db = JsonParser.parseString(seed.replace("{base}", base)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> f : db.remove("files").getAsJsonObject().entrySet())
            files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
        for (String t : new String[]{"codes", "loginCodes", "sessions", "binds"}) db.add(t, new JsonObject());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        chat = new ChatSocket(this, port + 1);
    }

    // ---- API for tests ----

    /** Last SMS code issued for a phone, or null. */
    public synchronized String code(String phone) {
        return s(db.getAsJsonObject("codes"), phone);
    }

    /** The first row of a table (accounts, patients, messages, images, ...) whose field equals value. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement e : db.getAsJsonArray(table))
            if (value.equals(s(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        return null;
    }

    /** Sends a raw frame to the open socket of an IM user; false when none is open. */
    public boolean push(String userName, String frame) {
        return chat.push(userName, frame);
    }

    /** Stores a chat message (MessageBean JSON) and relays it, as sendChatMsg does; tests use it to let a patient write. */
    public synchronized void deliver(JsonObject msg) {
        if ("remove".equals(s(msg, "msg_type"))) {
            JsonObject old = find("messages", "msg_id", s(msg, "msg_id"));
            if (old == null) throw new Err(404, "消息不存在");
            old.addProperty("msg_type", "remove");
            JsonObject frame = new JsonObject();
            frame.addProperty("type", "remove");
            frame.addProperty("msgId", s(msg, "msg_id"));
            chat.push(s(msg, "receiver_id"), frame.toString());
            return;
        }
        if (s(msg, "sender_id") == null || s(msg, "receiver_id") == null) throw new Err(400, "参数错误");
        msg = msg.deepCopy();
        msg.remove("_id");
        msg.remove("token");
        msg.remove("loadingProgress");
        msg.addProperty("status", 4);
        db.getAsJsonArray("messages").add(msg);
        JsonObject frame = new JsonObject();
        JsonObject pt = find("patients", "username", s(msg, "sender_id"));
        if (pt == null) pt = find("patients", "username", s(msg, "receiver_id"));
        frame.addProperty("type", "message");
        frame.add("patientId", pt == null ? null : pt.get("id"));
        frame.add("data", msg);
        chat.push(s(msg, "receiver_id"), frame.toString());
        JsonObject sender = find("accounts", "username", s(msg, "sender_id"));
        if (sender != null) for (JsonElement a : db.getAsJsonArray("accounts"))   // teammates reload the chat
            if (s(sender, "team").equals(s(a.getAsJsonObject(), "team")) && a != sender)
                chat.push(s(a.getAsJsonObject(), "username"), "{\"type\":\"refresh\"}");
    }

    // ---- HTTP ----

    static final class Err extends RuntimeException {
        final int code;
        Err(int code, String message) { super(message); this.code = code; }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        byte[] body = read(ex.getRequestBody());
        if (path.startsWith("/files/")) {
            byte[] f;
            synchronized (this) { f = files.get(path.substring(7)); }
            ex.sendResponseHeaders(f == null ? 404 : 200, f == null ? -1 : f.length);
            if (f != null) ex.getResponseBody().write(f);
            ex.close();
            return;
        }
        JsonObject out = new JsonObject();
        int status = 200;
        try {
            JsonElement data;
            synchronized (this) {
                data = path.startsWith("/baseapi/file/upload") ? upload(ex, body) : route(ex, path, parse(ex, body));
            }
            out.addProperty("code", 200);
            out.addProperty("message", "成功");
            out.add("data", data);
        } catch (Err e) {
            out.addProperty("code", e.code);
            out.addProperty("message", e.getMessage());
            status = e.code >= 400 ? e.code : 200; // 业务错误用 HTTP 状态报告，postJson/postForm 据此走错误回调
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out.addProperty("code", 500);
            out.addProperty("message", "服务器异常");
        }
        byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private JsonElement route(HttpExchange ex, String path, JsonObject in) {
        JsonObject me = me(ex);
        switch (path) {
            case "/opeapi/appVersion/findAppVersion": return db.get("version");
            case "/auth/gettokenagain": {
                JsonObject a = find("accounts", "token", String.valueOf(s(in, "drh5t")));
                if (a == null) throw new Err(401, "登录已失效，请重新登录");
                return login(ex, a);
            }
            case "/auth/login": {
                JsonObject a = account(s(in, "username"));
                if (a == null || !s(a, "password").equals(s(in, "password"))) throw new Err(401, "手机号或密码错误");
                return login(ex, a);
            }
            case "/auth/codeLogin": {
                JsonElement id = db.getAsJsonObject("loginCodes").remove(String.valueOf(s(in, "code")));
                if (id == null) throw new Err(401, "登录码无效");
                return login(ex, find("accounts", "id", id.getAsString()));
            }
            case "/baseapi/doctor/getCode": case "/baseapi/restpw/getsms": case "/ptapi/patient/AuthCode/getAuthenticationCode": {
                String tel = need(in, "tel");
                db.getAsJsonObject("codes").addProperty(tel, String.valueOf(100000 + random.nextInt(900000)));
                return null;
            }
            case "/baseapi/doctor/codecheck": checkCode(need(in, "tel"), s(in, "code")); return null;
            case "/baseapi/v2/register/drReg": {
                String tel = need(in, "tel");
                checkCode(tel, s(in, "code"));
                db.getAsJsonObject("codes").remove(tel);
                return loginCode(accountOrNew(tel));
            }
            case "/baseapi/restpw/restbysms": {
                String tel = need(in, "username");
                checkCode(tel, s(in, "checkcode"));
                JsonObject a = account(tel);
                if (a == null) throw new Err(404, "账号不存在");
                String pw = need(in, "password");
                if (!pw.equals(s(in, "configPassword"))) throw new Err(400, "两次密码不一致");
                db.getAsJsonObject("codes").remove(tel);
                a.addProperty("password", pw);
                chat.push(s(a, "username"), "{\"type\":\"offline\",\"code\":112}");
                return null;
            }
            case "/baseapi/doctor/v1/alipay/findRequestUrlParam":
                return str("apiname=com.alipay.account.auth&app_id=stub&pid=stub&target_id=" + (++seq));
            case "/baseapi/doctor/v1/alipay/alipayLogin": return third("alipay", in);
            case "/baseapi/doctor/v1/wx/wxLogin": return third("wx", in);
            case "/baseapi/doctor/v1/alipay/alipayRegister": {
                String tel = need(in, "phone");
                checkCode(tel, s(in, "code"));
                db.getAsJsonObject("codes").remove(tel);
                JsonObject a = accountOrNew(tel);
                db.getAsJsonObject("binds").addProperty(need(in, "type") + ":" + need(in, "userId"), s(a, "id"));
                JsonObject r = new JsonObject();
                r.add("code", loginCode(a));
                return r;
            }
            case "/msgapi/messenger/userBindToDevice": me.addProperty("deviceId", need(in, "deviceId")); return null;
            case "/baseapi/doctor/querydrinfo": return me.get("doctor");
            case "/baseapi/doctor/queryexaminfo": return me.get("cert");
            case "/auth/userinfo": { JsonObject r = new JsonObject(); r.add("funcs", me.get("funcs")); return r; }
            case "/baseapi/payment/queryaccount":
                if (!me.has("income")) throw new Err(404, "账户不存在");
                return me.get("income");
            case "/baseapi/payment/orderstatistic": return me.get("orders");
            case "/opeapi/customerService/feedback/queryMyFeedBackUnred": return me.get("feedbackUnread");
            case "/baseapi/doctor/v1/findInviteUrl": return str(base + "/invite?drId=" + s(me, "team") + "&isRelation=" + s(in, "isRelation"));
            case "/msgapi/messenger/findNoticeMessageByDrId": return db.get("notices");
            case "/baseapi/doctor/querypatapply": return db.get("patApply");
            case "/baseapi/v2/substitute/findSubstituteApply": return rows("substitutes", "status", s(in, "status"));
            case "/opeapi/broadcast/medium/drAppPullArtilceSource": {
                JsonArray top = new JsonArray(), list = new JsonArray();
                int size = in.has("pageS") ? in.get("pageS").getAsInt() : 10, from = (in.has("pageN") ? in.get("pageN").getAsInt() - 1 : 0) * size;
                for (JsonElement e : db.getAsJsonArray("articles")) (e.getAsJsonObject().has("top") ? top : list).add(e);
                JsonArray page = new JsonArray();
                for (int i = from; i < Math.min(list.size(), from + size); i++) page.add(list.get(i));
                JsonObject r = new JsonObject(), l = new JsonObject();
                l.add("list", page);
                r.add("articleResourceListTop", top);
                if (list.size() > 0) r.add("articleResourceList", l);   // 没有普通文章时不带这一项
                return r;
            }
            case "/baseapi/untreated/drWorkAndPatNoDetailMsgStatistics": {
                int n = db.getAsJsonArray("patApply").size();
                for (JsonElement e : db.getAsJsonArray("notices")) n += e.getAsJsonObject().get("noRead").getAsInt();
                return new Gson().toJsonTree(n);
            }
            case "/baseapi/v3/doctor/concernPatient": case "/baseapi/v3/doctor/removeConcernPatient":
                patient(me, s(in, "patientId")).addProperty("concern", path.endsWith("/concernPatient"));
                return null;
            case "/ptapi/patient/getMyPatients": {
                JsonObject r = new JsonObject();
                r.add("list", rows("patients", "drId", s(me, "team")));
                return r;
            }
            case "/baseapi/user/findParentAccountAndAide": {
                JsonObject dr = in.has("drId") ? find("accounts", "id", s(in, "drId")) : me;
                patient(dr == null ? me : dr, s(in, "patientId"));
                JsonArray r = new JsonArray();
                for (JsonElement e : rows("accounts", "team", s(dr == null ? me : dr, "team"))) {
                    JsonObject a = e.getAsJsonObject(), o = new JsonObject();
                    o.addProperty("type", a.getAsJsonObject("doctor").get("aide").getAsBoolean() ? 1 : 0);
                    o.add("id", a.get("id"));
                    o.add("drPhoto", a.getAsJsonObject("doctor").get("drPhoto"));
                    o.add("userName", a.get("username"));
                    r.add(o);
                }
                return r;
            }
            case "/ptapi/patient/findPatientAndDisease": return patient(me, s(in, "patientId"));
            case "/baseapi/payment/checkpaied":
                if (!patient(me, s(in, "patientId")).get("paid").getAsBoolean()) throw new Err(202, "该患者服务已到期");
                return null;
            case "/mongoapi/chatRecord/getChatMessage": {
                List<JsonObject> all = chatOf(need(in, "receiver_id"));
                int skip = in.has("skip") ? in.get("skip").getAsInt() : 0, size = in.has("page_size") ? in.get("page_size").getAsInt() : 15;
                JsonArray r = new JsonArray();
                for (int i = Math.max(0, all.size() - skip - size); i < all.size() - skip; i++) r.add(all.get(i));
                return r;
            }
            case "/mongoapi/chatRecord/findMessageByMsgId": {
                JsonArray r = new JsonArray();
                boolean after = false;
                for (JsonObject m : chatOf(need(in, "receiver_id"))) {
                    if (after) r.add(m);
                    after |= m.get("msg_id").getAsString().equals(s(in, "msg_id"));
                }
                return r;
            }
            case "/mongoapi/v2/chatRecord/sendChatMsg": deliver(in); return null;
            case "/baseapi/doctor/QuickReply/createQuickReply": {
                JsonObject q = new JsonObject();
                q.addProperty("id", "q" + s(me, "id") + "-" + (++seq));
                q.addProperty("replyValue", need(in, "value"));
                me.getAsJsonArray("quickReplies").add(q);
                return q;
            }
            case "/baseapi/doctor/QuickReply/deleteQuickReply":
                if (!removeWhere(me.getAsJsonArray("quickReplies"), "id", s(in, "id"))) throw new Err(404, "快捷用语不存在");
                return null;
            case "/adcapi/advice/backg/getFileTypeAndNum": {
                JsonArray r = new JsonArray();
                for (JsonElement e : rows("folders", "relaId", need(in, "relaId"))) {
                    JsonObject d = e.getAsJsonObject().deepCopy();
                    d.addProperty("num", rows("images", "fileTypeId", s(d, "id")).size());
                    r.add(d);
                }
                return r;
            }
            case "/adcapi/advice/v1/collectChatPictures": {
                folder(s(in, "fileTypeId"));
                JsonObject m = new JsonObject();
                m.addProperty("id", "m" + (++seq));
                for (String k : new String[]{"relaId", "fileTypeId", "photoUrl", "imgAbbUrl"}) m.addProperty(k, need(in, k));
                db.getAsJsonArray("images").add(m);
                return null;
            }
            case "/adcapi/advice/backg/reportToFileType": {
                JsonObject m = find("images", "id", need(in, "id"));
                if (m == null) throw new Err(404, "图片不存在");
                m.add("fileTypeId", folder(s(in, "fileTypeId")).get("id"));
                return null;
            }
            case "/adcapi/advice/client/drDeleteMedia": {
                JsonArray ids = in.getAsJsonArray("drInspectReportPos");
                if (ids == null || ids.size() == 0) throw new Err(400, "参数错误");
                for (JsonElement e : ids)
                    if (!removeWhere(db.getAsJsonArray("images"), "id", s(e.getAsJsonObject(), "id"))) throw new Err(404, "图片不存在");
                return null;
            }
            case "/adcapi/advice/backg/getDosageList": return db.get("dosage");
            case "/adcapi/advice/backg/getTempAdviceByParam": return sheet("tempAdvice", "tempList", need(in, "relaId"));
            case "/adcapi/advice/backg/getLongAdviceByParam": return sheet("longAdvice", "longList", need(in, "relaId"));
            default: throw new Err(404, "接口不存在");
        }
    }

    /** /baseapi/file/upload and /baseapi/file/uploadOctetStream?fileName= → {imageUrl, imgAbbUrl};
     *  /baseapi/file/uploadImages → [{imageUrl, imgAbbUrl}]. Multipart parts with a filename, or a raw body. */
    private JsonElement upload(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonArray r = new JsonArray();
        if (type.contains("boundary=")) {
            String text = new String(body, StandardCharsets.ISO_8859_1), mark = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : text.split(java.util.regex.Pattern.quote(mark))) {
                int head = part.indexOf("\r\n\r\n"), fn = part.indexOf("filename=\"");
                if (head < 0 || fn < 0 || fn > head) continue;
                String name = part.substring(fn + 10, part.indexOf('"', fn + 10));
                r.add(store(name, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1)));
            }
        } else if (body.length > 0) {
            String q = ex.getRequestURI().getQuery();
            r.add(store(q != null && q.startsWith("fileName=") ? q.substring(9) : "file", body));
        }
        if (r.size() == 0) throw new Err(400, "上传文件为空");
        return ex.getRequestURI().getPath().endsWith("Images") ? r : r.get(0);
    }

    private JsonObject store(String name, byte[] data) {
        String key = (++seq) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, data);
        JsonObject f = new JsonObject();
        f.addProperty("imageUrl", base + "/files/" + key);
        f.addProperty("imgAbbUrl", base + "/files/" + key);
        return f;
    }

    // ---- helpers ----

    private JsonObject me(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) for (String c : cookie.split(";\\s*"))
            if (c.startsWith("KKSESSION=")) {
                String id = s(db.getAsJsonObject("sessions"), c.substring(10));
                if (id != null) return find("accounts", "id", id);
            }
        return db.getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    private JsonElement login(HttpExchange ex, JsonObject a) {
        String sid = Long.toHexString(random.nextLong());
        db.getAsJsonObject("sessions").addProperty(sid, s(a, "id"));
        ex.getResponseHeaders().add("Set-Cookie", "KKSESSION=" + sid + "; Path=/");
        JsonObject m = new JsonObject();
        for (String k : new String[]{"id", "username", "token", "name"}) m.add(k, a.get(k));
        return m;
    }

    private JsonElement third(String type, JsonObject in) {
        String userId = type + "-" + need(in, "auth_code");
        String id = s(db.getAsJsonObject("binds"), type + ":" + userId);
        JsonObject r = new JsonObject();
        r.addProperty("status", id == null ? 305 : 200);
        r.addProperty("type", type);
        r.addProperty("userId", userId);
        if (id != null) r.add("code", loginCode(find("accounts", "id", id)));
        return r;
    }

    private JsonElement loginCode(JsonObject a) {
        String code = Long.toHexString(random.nextLong());
        db.getAsJsonObject("loginCodes").addProperty(code, s(a, "id"));
        return str(code);
    }

    private void checkCode(String tel, String code) {
        if (code == null || !code.equals(code(tel))) throw new Err(400, "验证码过期或错误");
    }

    private JsonObject account(String phoneOrName) {
        JsonObject a = find("accounts", "phone", String.valueOf(phoneOrName));
        return a != null ? a : find("accounts", "username", String.valueOf(phoneOrName));
    }

    /** The account of a phone; a new doctor (own team, uncertified) when there is none. */
    private JsonObject accountOrNew(String tel) {
        JsonObject a = account(tel);
        if (a != null) return a;
        a = db.getAsJsonArray("accounts").get(0).getAsJsonObject().deepCopy();
        String id;
        do id = "d" + (++seq); while (find("accounts", "id", id) != null);   // never an id the seed has
        for (String k : new String[]{"id", "team"}) a.addProperty(k, id);
        a.addProperty("username", "dr" + tel);
        a.addProperty("name", tel);
        a.addProperty("phone", tel);
        a.addProperty("password", Long.toHexString(random.nextLong()));
        a.addProperty("token", "tk-" + id);
        a.add("quickReplies", new JsonArray());
        JsonObject d = new JsonObject(), c = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("username", "dr" + tel);
        d.addProperty("aide", false);
        d.addProperty("drPhone", tel);
        d.addProperty("createtime", System.currentTimeMillis());
        c.addProperty("checked", 0);
        a.add("doctor", d);
        a.add("cert", c);
        db.getAsJsonArray("accounts").add(a);
        return a;
    }

    private JsonObject patient(JsonObject me, String id) {
        JsonObject p = find("patients", "id", String.valueOf(id));
        if (p == null || !s(p, "drId").equals(s(me, "team"))) throw new Err(404, "患者不存在");
        return p;
    }

    /** The patient's advice sheet; a patient without advice yet has an empty one (no number, empty list). */
    private JsonObject sheet(String table, String list, String relaId) {
        JsonObject r = find(table, "relaId", relaId);
        if (r != null) return r;
        r = new JsonObject();
        r.addProperty("relaId", relaId);
        r.addProperty("total", 0);
        r.add(list, new JsonArray());
        return r;
    }

    private JsonObject folder(String id) {
        JsonObject f = find("folders", "id", String.valueOf(id));
        if (f == null) throw new Err(404, "文件夹不存在");
        return f;
    }

    /** Messages to or from one IM user (the patient), oldest first. */
    private List<JsonObject> chatOf(String user) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (user.equals(s(m, "sender_id")) || user.equals(s(m, "receiver_id"))) r.add(m);
        }
        r.sort((a, b) -> Long.compare(a.get("send_timestamp").getAsLong(), b.get("send_timestamp").getAsLong()));
        return r;
    }

    private JsonArray rows(String table, String field, String value) {
        JsonArray r = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(table))
            if (value == null || value.equals(s(e.getAsJsonObject(), field))) r.add(e);
        return r;
    }

    private static boolean removeWhere(JsonArray a, String field, String value) {
        for (int i = 0; i < a.size(); i++)
            if (String.valueOf(value).equals(s(a.get(i).getAsJsonObject(), field))) { a.remove(i); return true; }
        return false;
    }

    private static JsonElement str(String s) {
        return new Gson().toJsonTree(s);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(JsonObject in, String k) {
        String v = s(in, k);
        if (v == null || v.isEmpty()) throw new Err(400, "参数错误：" + k);
        return v;
    }

    private static JsonObject parse(HttpExchange ex, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonObject in = new JsonObject();
        if (text.startsWith("{")) return JsonParser.parseString(text).getAsJsonObject();
        String q = ex.getRequestURI().getRawQuery();
        for (String src : new String[]{text, q == null ? "" : q})
            for (String kv : src.split("&"))
                if (kv.contains("=")) in.addProperty(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
        return in;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
