/*
 * StubServer: a stand-in for the office's REST server, for running and testing the app.
 *
 * It loads every *.json file of its seed folder into one in-memory state and computes every reply from
 * that state and the request; submissions change the state. Each module registers its handlers in a
 * class of its own (StartApi, RegistrationApi, ...). Run: main() (port from -Dstubserver.port, default
 * 8080; seed folder from -Dstubserver.seed, default stubs/server/seed); tests: StubServer.start(0).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubServer {

    /** A request handler; it returns a JSONObject (sent as JSON) or a Raw (sent as it is). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Bytes with a content type, e.g. an image or an HTML page. */
    public static class Raw {
        public final int status;
        public final String type;
        public final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by handlers (and Req.required) to reply {IsSuccess:false, Message}. */
    public static class Failure extends RuntimeException {
        public Failure(String message) {
            super(message);
        }
    }

    /** One request: its path, query parameters and url-encoded form parameters. */
    public static class Req {
        final HttpExchange ex;
        final String path;
        final String query;
        final Map<String, String> params = new LinkedHashMap<String, String>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.path = ex.getRequestURI().getRawPath();
            String q = ex.getRequestURI().getRawQuery();
            this.query = q == null ? "" : q;
            parse(this.query);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && type != null
                    && type.toLowerCase().contains("x-www-form-urlencoded")) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            }
        }

        private void parse(String s) {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.put(name, value);
            }
        }

        /** The path as asked, e.g. /Api/OrgAppUser/Login. */
        public String path() {
            return path;
        }

        /** The raw query string without "?" ("" when none). */
        public String query() {
            return query;
        }

        /** A query or form parameter, null when absent. */
        public String param(String name) {
            return params.get(name);
        }

        /** A parameter, or def when absent or empty. */
        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() ? def : v.trim();
        }

        /** An int parameter, or def when absent or not a number. */
        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name, "" + def));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A parameter that must be present and not empty; otherwise the reply is 缺少参数 name. */
        public String required(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Failure("缺少参数 " + name);
            }
            return v.trim();
        }

        /** http://host:port of this server as the client asked it (Host header). */
        public String baseUrl() {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            }
            return "http://" + host;
        }

        /** The full URL of a path of this server, e.g. url("/Files/I1001.jpg"). */
        public String url(String path) {
            return baseUrl() + path;
        }
    }

    public static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final File seedDir;
    private final Map<String, Handler> gets = new HashMap<String, Handler>();
    private final Map<String, Handler> posts = new HashMap<String, Handler>();
    private final Map<String, Handler> getPrefixes = new HashMap<String, Handler>();
    private final Map<String, byte[]> imageBytes = new HashMap<String, byte[]>();
    private JSONObject state = new JSONObject(true);
    private int nextId = 1000;
    boolean log;

    private StubServer(int port, File seedDir) throws IOException {
        this.seedDir = seedDir;
        loadSeed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        registerImages();
        StartApi.register(this);
        RegistrationApi.register(this);
        AppealApi.register(this);
        VoteInfoApi.register(this);
        LegalApi.register(this);
        LawyerOnlineApi.register(this);
        WorkGuideApi.register(this);
        PlanRecordApi.register(this);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the seed folder of -Dstubserver.seed. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, new File(System.getProperty("stubserver.seed", "stubs/server/seed")));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(System.getProperty("stubserver.port", "8080")));
        s.log = true;
        System.out.println("StubServer: http://127.0.0.1:" + s.port() + " (seed " + s.seedDir.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    /** Registers a GET handler; a path ending in "*" matches every path that starts with the rest (the longest such wins). */
    public void get(String path, Handler h) {
        if (path.endsWith("*")) {
            getPrefixes.put(path.substring(0, path.length() - 1).toLowerCase(), h);
        } else {
            gets.put(path.toLowerCase(), h);
        }
    }

    public void post(String path, Handler h) {
        posts.put(path.toLowerCase(), h);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Object result;
        try {
            Req r = new Req(ex);
            if (log) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            String key = r.path.toLowerCase();
            Handler h = "POST".equalsIgnoreCase(ex.getRequestMethod()) ? posts.get(key) : gets.get(key);
            if (h == null && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
                String longest = "";
                for (Map.Entry<String, Handler> e : getPrefixes.entrySet()) {
                    if (key.startsWith(e.getKey()) && e.getKey().length() > longest.length()) {
                        longest = e.getKey();
                        h = e.getValue();
                    }
                }
            }
            if (h == null) {
                JSONObject o = fail("接口不存在: " + r.path);
                result = new Raw(404, "application/json; charset=utf-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                result = h.handle(r);
            }
        } catch (Failure f) {
            result = fail(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject o = fail("服务器错误: " + e);
            result = new Raw(500, "application/json; charset=utf-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = result instanceof Raw ? (Raw) result
                : new Raw(200, "application/json; charset=utf-8", JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(raw.body);
        out.close();
    }

    // ------------------------------------------------------------------ replies

    /** {IsSuccess:true, Message:"成功"}; put the reply's own fields into it. */
    public static JSONObject ok() {
        return ok("成功");
    }

    public static JSONObject ok(String message) {
        JSONObject o = new JSONObject(true);
        o.put("IsSuccess", true);
        o.put("Message", message);
        return o;
    }

    public static JSONObject fail(String message) {
        JSONObject o = new JSONObject(true);
        o.put("IsSuccess", false);
        o.put("Message", message);
        return o;
    }

    /** ok() with TotalCount = rows.size() and listKey = the rows of that page (1-based, 10 a page). */
    public static JSONObject page(List<JSONObject> rows, int page, String listKey) {
        JSONObject o = ok();
        o.put("TotalCount", rows.size());
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        o.put(listKey, new JSONArray(new ArrayList<Object>(
                rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size())))));
        return o;
    }

    /** An HTML page with a title and a table (head row, then rows). */
    public static Raw htmlTable(String title, String[] head, List<String[]> rows) {
        StringBuilder b = new StringBuilder();
        b.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"6\" style=\"border-collapse:collapse\"><tr>");
        for (String h : head) {
            b.append("<th>").append(esc(h)).append("</th>");
        }
        b.append("</tr>");
        for (String[] row : rows) {
            b.append("<tr>");
            for (String c : row) {
                b.append("<td>").append(esc(c)).append("</td>");
            }
            b.append("</tr>");
        }
        b.append("</table>");
        return htmlPage(title, b.toString());
    }

    /** An HTML page with a title and paragraphs of text (an article). */
    public static Raw htmlText(String title, String... paragraphs) {
        StringBuilder b = new StringBuilder();
        for (String p : paragraphs) {
            b.append("<p>").append(esc(p)).append("</p>");
        }
        return htmlPage(title, b.toString());
    }

    private static Raw htmlPage(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ state

    private void loadSeed() throws IOException {
        File[] files = seedDir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("seed folder not found: " + seedDir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File f : files) {
            JSONObject part = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
            for (Map.Entry<String, Object> e : part.entrySet()) {
                Object old = state.get(e.getKey());
                if (old instanceof JSONArray && e.getValue() instanceof JSONArray) {
                    ((JSONArray) old).addAll((JSONArray) e.getValue());
                } else {
                    state.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /** Goes back to the seed data, as at start. */
    public synchronized void reset() {
        state = new JSONObject(true);
        imageBytes.clear();
        try {
            loadSeed();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The whole state (tests may change it). */
    public JSONObject state() {
        return state;
    }

    /** The seed folder (for files served as they are). */
    public File seedDir() {
        return seedDir;
    }

    /** The rows under a state key; an empty list is created when the key is missing. */
    public List<JSONObject> list(String key) {
        JSONArray a = state.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            state.put(key, a);
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < a.size(); i++) {
            rows.add(a.getJSONObject(i));
        }
        return rows;
    }

    /** Adds a row under a state key. */
    public void add(String key, JSONObject row) {
        list(key);
        state.getJSONArray(key).add(row);
    }

    /** Removes a row from a state key. */
    public void remove(String key, JSONObject row) {
        list(key);
        state.getJSONArray(key).remove(row);
    }

    /** The row with this ID under the key, or null. */
    public JSONObject find(String key, String id) {
        for (JSONObject row : list(key)) {
            if (id.equals(row.getString("ID"))) {
                return row;
            }
        }
        return null;
    }

    /** The row with this ID under the key; otherwise the reply is {IsSuccess:false, Message:what + "不存在"}. */
    public JSONObject row(String key, String id, String what) {
        JSONObject row = find(key, id);
        if (row == null) {
            throw new Failure(what + "不存在");
        }
        return row;
    }

    /** The row with this ID under any state key holding rows, or null. */
    public JSONObject findAnywhere(String id) {
        for (Map.Entry<String, Object> e : state.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                for (Object o : (JSONArray) e.getValue()) {
                    if (o instanceof JSONObject && id.equals(((JSONObject) o).getString("ID"))) {
                        return (JSONObject) o;
                    }
                }
            }
        }
        return null;
    }

    /** A new ID (prefix + number) used by no row yet. */
    public String newId(String prefix) {
        String id;
        do {
            id = prefix + (++nextId);
        } while (findAnywhere(id) != null);
        return id;
    }

    /** The user row (state "users") with this ID, or a failure 用户不存在. */
    public JSONObject user(String id) {
        return row("users", id, "用户");
    }

    /** The department row (state "departments") with this ID, or a failure 部门不存在. */
    public JSONObject dept(String id) {
        return row("departments", id, "部门");
    }

    /** IDs of the department and of all departments under it. */
    public Set<String> deptAndBelow(String deptID) {
        Set<String> ids = new LinkedHashSet<String>();
        ids.add(dept(deptID).getString("ID"));
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JSONObject d : list("departments")) {
                if (ids.contains(d.getString("ParentID")) && ids.add(d.getString("ID"))) {
                    grew = true;
                }
            }
        }
        return ids;
    }

    /** deptAndBelow of the chosen department, or of the user's own when none is chosen (""). */
    public Set<String> area(String deptID, String userID) {
        if (deptID == null || deptID.trim().isEmpty()) {
            return deptAndBelow(user(userID).getString("DeptID"));
        }
        return deptAndBelow(deptID.trim());
    }

    /** True when the keyword is empty or one of the fields contains it. */
    public static boolean matches(JSONObject row, String keyword, String... fields) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        for (String f : fields) {
            String v = row.getString(f);
            if (v != null && v.contains(keyword.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the date (e.g. "2024-03-05 10:20:00") lies within begin..end, both inclusive, each
     * "yyyy-M-d" as the app sends it (an empty or missing bound is open).
     */
    public static boolean inRange(String date, String begin, String end) {
        int d = dayOf(date);
        int b = dayOf(begin);
        int e = dayOf(end);
        return d != 0 && (b == 0 || d >= b) && (e == 0 || d <= e);
    }

    /** yyyyMMdd as a number, 0 when the text is no date. */
    static int dayOf(String s) {
        if (s == null) {
            return 0;
        }
        String[] p = s.trim().split("[ T]")[0].split("[-/]");
        try {
            return p.length < 3 ? 0 : Integer.parseInt(p[0]) * 10000 + Integer.parseInt(p[1]) * 100 + Integer.parseInt(p[2]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The time now as "yyyy-MM-dd HH:mm:ss", for new rows. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ------------------------------------------------------------------ images

    private void registerImages() {
        post("/Api/System/UploadImages", r -> {
            String dataKey = r.required("dataKey");
            String images = r.required("images");
            if (findAnywhere(dataKey) == null) {
                throw new Failure("数据不存在");
            }
            String base64;
            try {
                base64 = JSON.parseObject(images).getString("Image");
            } catch (RuntimeException e) {
                throw new Failure("图片格式错误");
            }
            if (base64 == null || base64.isEmpty()) {
                throw new Failure("缺少参数 Image");
            }
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(base64);
            } catch (IllegalArgumentException e) {
                throw new Failure("图片格式错误");
            }
            String id = addImage(dataKey, bytes, r.param("attachName", ""), r.param("attachType", ""));
            JSONObject o = ok("上传成功");
            o.put("ReturnData", id);
            return o;
        });
        get("/Api/System/DeletedImages", r -> {
            JSONObject img = row("images", r.required("id"), "图片");
            remove("images", img);
            imageBytes.remove(img.getString("ID"));
            return ok("删除成功");
        });
        get("/Files/*", r -> {
            String name = r.path().substring(r.path().lastIndexOf('/') + 1);
            String id = name.endsWith(".jpg") ? name.substring(0, name.length() - 4) : name;
            JSONObject img = find("images", id);
            byte[] bytes = img == null ? null : imageBytes(img);
            if (bytes == null) {
                return new Raw(404, "text/plain; charset=utf-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
            }
            return new Raw(200, "image/jpeg", bytes);
        });
    }

    /**
     * Stores an image under dataKey (state "images") and returns its ID; it is served at /Files/<ID>.jpg.
     * Seeded rows {ID, DataKey, File} are served from the seed file images/<File>.
     */
    public String addImage(String dataKey, byte[] jpeg, String attachName, String attachType) {
        String id = newId("I");
        JSONObject img = new JSONObject(true);
        img.put("ID", id);
        img.put("Url", "/Files/" + id + ".jpg");
        img.put("DataKey", dataKey);
        img.put("AttachName", attachName);
        img.put("AttachType", attachType);
        img.put("CreateTime", now());
        add("images", img);
        imageBytes.put(id, jpeg);
        return id;
    }

    /**
     * The images stored under dataKey, oldest first, each a new {ID, Url} with the full URL; copy
     * them into the field names the app's bean reads (e.g. {"ID", "Image"}).
     */
    public List<JSONObject> imagesOf(Req r, String dataKey) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject img : list("images")) {
            if (dataKey.equals(img.getString("DataKey"))) {
                JSONObject o = new JSONObject(true);
                o.put("ID", img.getString("ID"));
                o.put("Url", r.url("/Files/" + img.getString("ID") + ".jpg"));
                out.add(o);
            }
        }
        return out;
    }

    /** The bytes of an image row: uploaded ones, or for seeded rows the seed file named by "File". */
    private byte[] imageBytes(JSONObject img) throws IOException {
        byte[] b = imageBytes.get(img.getString("ID"));
        if (b == null) {
            File f = new File(seedDir, "images/" + img.getString("File"));
            if (img.getString("File") != null && f.isFile()) {
                b = Files.readAllBytes(f.toPath());
            }
        }
        return b;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        StringBuilder b = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
                continue;
            }
            if (bytes.size() > 0) {
                b.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                bytes.reset();
            }
            b.append(c == '+' ? ' ' : c);
        }
        b.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return b.toString();
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }
}
