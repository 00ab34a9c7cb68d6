/*
 * StubServer: a stand-in for the app's HTTP server, for local runs and tests.
 *
 * Everything lives in memory (users, SMS codes, suggestions, uploads, pay orders);
 * fixed content (texts, banners, news, version) and a demo account are read at start
 * from plain files in a data directory. JDK only, no libraries.
 *
 *   java stubs/server/stubserver/StubServer.java [port] [dataDir]
 *   (defaults: port 8089, dataDir stubs/server/data)
 *
 * Tests: StubServer s = StubServer.start(0, "stubs/server/data"); ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Charset UTF8 = StandardCharsets.UTF_8;
    /**
     * Boundaries and CRLF markers are turned into bytes with ISO-8859-1, so each char maps to
     * exactly one byte for the raw body search.
     */
    private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
    private static final String CUSTOMER = "/interface/customer/";
    /**
     * The fields userJson sends, in this order; addUser starts each at "" so every key is present.
     */
    private static final String[] USER_KEYS =
            {"id", "username", "password", "realName", "headImg", "companyName", "userType", "auditStatus", "qrCode"};
    /** Endpoints that check the sign header, with the params whose values are hashed, in order. */
    private static final Map<String, String[]> SIGNED = new HashMap<>();

    static {
        // A login with phone 13800000000 and password abc must carry a sign header equal to
        // md5("13800000000abc"): values are joined with no separator, and a missing param counts
        // as "".
        SIGNED.put("login.jsp", new String[]{"phone", "password"});
        SIGNED.put("reg.jsp", new String[]{"phone", "password", "code"});
        SIGNED.put("resertPassword.jsp", new String[]{"phone", "password", "code"});
        SIGNED.put("modifyPassword.jsp", new String[]{"phone", "password", "code"});
        SIGNED.put("userInfo.jsp", new String[]{"userId"});
        SIGNED.put("suggest.jsp", new String[]{"contact", "content"});
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final File dataDir;
    private final Properties content;
    private final Random random = new SecureRandom();
    /**
     * User ids are handed out from 1 in creation order, so users from users.properties take the
     * lowest ids.
     */
    private final AtomicInteger nextUserId = new AtomicInteger(1);
    /**
     * Together with the current millis, this counter keeps upload names distinct within one
     * millisecond.
     */
    private final AtomicInteger nextUpload = new AtomicInteger(1);

    /**
     * User records keyed by phone; each record is a live map that endpoints change in place.
     */
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    /**
     * One pending SMS code per phone; a new sendCode replaces the old one.
     */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final List<String> suggestions = Collections.synchronizedList(new ArrayList<>());
    /**
     * Version fields served by version.jsp; the constructor seeds them from content.properties and
     * tests may change them through version().
     */
    private final Map<String, String> version = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /**
     * Orders from wxPay, keyed by their generated prepay id.
     */
    private final Map<String, Map<String, String>> payOrders = new ConcurrentHashMap<>();

    private StubServer(int port, String dataDir) throws IOException {
        this.dataDir = new File(dataDir == null ? "stubs/server/data" : dataDir);
        // A missing file gives empty Properties, so texts, banners and news are then empty and the
        // version fields are "".
        this.content = loadProperties(new File(this.dataDir, "content.properties"));
        for (String key : new String[]{"versionNo", "versionName", "updateInfo", "mustUpdate", "appUrl"}) {
            version.put(key, content.getProperty("version." + key, ""));
        }
        loadUsers(loadProperties(new File(this.dataDir, "users.properties")));

        // Daemon handler threads, so they never hold the JVM open by themselves.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.setExecutor(executor);
        // One context for every path; route does its own dispatch.
        http.createContext("/", this::serve);
    }

    // ---------------------------------------------------------------- public API

    public static StubServer start(int port, String dataDir) throws IOException {
        StubServer s = new StubServer(port, dataDir);
        // The constructor only binds; requests are served from here on.
        s.http.start();
        return s;
    }

    public int getPort() {
        // With port 0 the socket binds a free port, and this reports the one actually chosen.
        return http.getAddress().getPort();
    }

    public void stop() {
        // Stops at once without waiting for exchanges in progress, then interrupts the handler
        // threads.
        http.stop(0);
        executor.shutdownNow();
    }

    public String lastCode(String phone) {
        // ConcurrentHashMap throws on a null key, hence the check; this gives the code sendCode
        // stored last, since no SMS is really sent.
        return phone == null ? null : codes.get(phone);
    }

    public Map<String, String> user(String phone) {
        // Returns the live record, so a caller's changes are seen by the endpoints.
        return phone == null ? null : users.get(phone);
    }

    /** Creates a user (or, if the phone is taken, sets the existing user's password) and returns the live record. */
    public synchronized Map<String, String> addUser(String phone, String passwordMd5) {
        // Synchronized so two calls for the same new phone cannot both create a record; register
        // holds the same lock across its check and this call.
        Map<String, String> u = users.get(phone);
        if (u == null) {
            u = new ConcurrentHashMap<>();
            for (String key : USER_KEYS) {
                u.put(key, "");
            }
            u.put("id", String.valueOf(nextUserId.getAndIncrement()));
            u.put("username", phone);
            u.put("auditStatus", "0");
            // carOrder and yearOrder are read by orderMoney and device is set by addPush; none of
            // the three is in USER_KEYS, so userJson never sends them.
            u.put("carOrder", "0");
            u.put("yearOrder", "0");
            u.put("device", "");
            users.put(phone, u);
        }
        // ConcurrentHashMap takes no null values, so a null password is stored as ""; for an
        // existing phone only the password changes.
        u.put("password", passwordMd5 == null ? "" : passwordMd5);
        return u;
    }

    /** A snapshot of the stored suggestion texts, oldest first. */
    public List<String> suggestions() {
        synchronized (suggestions) {
            // A copy, so later suggestions do not change what the caller holds.
            return new ArrayList<>(suggestions);
        }
    }

    public Map<String, String> version() {
        // The live map, not a copy; changes show up in the next version.jsp reply.
        return version;
    }

    public Map<String, byte[]> uploads() {
        return uploads;
    }

    public Map<String, Map<String, String>> payOrders() {
        return payOrders;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            // BigInteger with sign 1 reads the digest as unsigned and %032x restores leading
            // zeros, giving 32 lowercase hex digits, the form signOk compares against.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        // A port argument that is not a number stops startup with NumberFormatException.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String dir = args.length > 1 ? args[1] : "stubs/server/data";
        StubServer s = start(port, dir);
        System.out.println("[stub-server] listening on http://localhost:" + s.getPort() + "/ (data: " + dir + ")");
    }

    // ---------------------------------------------------------------- request handling

    private static final class Request {
        final HttpExchange ex;
        final String path;
        /**
         * Query params are filled first, then body params, which overwrite equal keys.
         */
        final Map<String, String> params = new HashMap<>();
        String fileName;
        /**
         * Only the first file part of a multipart body; null when there was none.
         */
        byte[] fileBytes;

        Request(HttpExchange ex, String path) {
            this.ex = ex;
            this.path = path;
        }

        String p(String name) {
            // Missing params read as "", so handlers test isEmpty instead of null.
            return params.getOrDefault(name, "");
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void serve(HttpExchange ex) {
        Reply reply;
        try {
            // Any exception from parsing or a handler becomes a JSON 500 with code 0 instead of a
            // dropped connection.
            reply = route(parse(ex));
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, 0, "服务器错误", null);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            // With HttpServer, -1 means no response body; a 0-byte body, such as an empty upload,
            // is sent that way.
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            // Closing the exchange ends the response in every case, also after a failed write.
            ex.close();
        }
    }

    private Request parse(HttpExchange ex) throws IOException {
        // The URI as sent ("//interface/..." would otherwise parse as a host); drop any scheme+host.
        String target = ex.getRequestURI().toString().replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", "");
        int hash = target.indexOf('#');
        target = hash < 0 ? target : target.substring(0, hash);
        int q = target.indexOf('?');
        // A leading slash is added and runs of slashes collapse, so
        // "//interface//customer/login.jsp" routes as "/interface/customer/login.jsp".
        Request rq = new Request(ex, ("/" + (q < 0 ? target : target.substring(0, q))).replaceAll("/+", "/"));
        parseForm(q < 0 ? null : target.substring(q + 1), rq.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            // A multipart body fills params and the file; any other non-empty body is read as a
            // urlencoded form in UTF-8, whatever its declared type.
            parseMultipart(body, boundary(type), rq);
        } else if (body.length > 0) {
            parseForm(new String(body, UTF8), rq.params);
        }
        return rq;
    }

    private Reply route(Request rq) throws IOException {
        String path = rq.path;
        if (path.startsWith("/uploads/")) {
            // Decoded, so a request for a name containing %20 matches the stored upload name.
            String name = decode(path.substring("/uploads/".length()));
            return download(name, uploads.get(name));
        }
        if (path.startsWith("/files/")) {
            String name = decode(path.substring("/files/".length()));
            File f = new File(new File(dataDir, "files"), name);
            // Names that are empty, start with a dot or hold a slash or backslash are refused, so
            // only files directly inside files/ are served; anything else is 404.
            boolean safe = !name.isEmpty() && !name.startsWith(".") && !name.contains("/") && !name.contains("\\");
            return download(name, safe && f.isFile() ? Files.readAllBytes(f.toPath()) : null);
        }
        if (path.equals("/component/upload/uploadify")) return upload(rq);
        if (path.equals("/jsp/mn/info/do.jsp")) return ok(contentList("agreement"));
        if (path.equals("/interface/index/index.jsp")) return ok(map("imgs", banners(rq)));
        if (!path.startsWith(CUSTOMER)) return notFound();
        String op = path.substring(CUSTOMER.length());
        // Ops listed in SIGNED are checked before dispatch; the rest, such as sendCode.jsp, need
        // no sign.
        String[] signed = SIGNED.get(op);
        if (signed != null && !signOk(rq, signed)) return fail("签名错误");
        switch (op) {
            case "sendCode.jsp": return sendCode(rq);
            case "reg.jsp": return register(rq);
            case "login.jsp": return login(rq);
            case "userInfo.jsp": return userInfo(rq);
            case "uploadHeadImg.jsp": return uploadHeadImg(rq);
            case "resertPassword.jsp": return setPassword(rq, "密码重置成功");
            case "modifyPassword.jsp": return setPassword(rq, "密码修改成功");
            case "suggest.jsp": return suggest(rq);
            case "getMnOrderMoney.jsp": return orderMoney(rq);
            case "addPush.jsp": return addPush(rq);
            case "version.jsp": return versionInfo(rq);
            // Same handler as /component/upload/uploadify.
            case "upload.jsp": return upload(rq);
            case "wxPay.jsp": return wxPay(rq);
            case "about.jsp": return ok(contentList("about"));
            case "notice.jsp": return ok(contentList("notice"));
            case "agreement.jsp":
                return ok(map("title", text("agreementUse.title"), "content", text("agreementUse.content")));
            case "contact.jsp": return ok(list(map("title", text("contact.tel"), "content", text("contact.content"))));
            case "information.jsp": return ok(news());
            default: return notFound();
        }
    }

    private boolean signOk(Request rq, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(rq.p(name));
        }
        String sign = rq.ex.getRequestHeaders().getFirst("sign");
        // The header is trimmed and compared without case, so upper-case hex is accepted too.
        return sign != null && sign.trim().equalsIgnoreCase(md5(sb.toString()));
    }

    // ---------------------------------------------------------------- endpoints

    private Reply sendCode(Request rq) {
        String phone = rq.p("phone");
        if (phone.isEmpty()) return fail("请输入手机号");
        // nextInt(900000) gives 0 to 899999, so the code always has six digits, 100000 to 999999.
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        // The code only goes to stdout; lastCode gives it to tests.
        System.out.println("[stub-server] code for " + phone + ": " + code);
        return ok(list("验证码已发送"));
    }

    private Reply register(Request rq) {
        // Only registration checks the method here; a GET gets code 0.
        if (!"POST".equals(rq.ex.getRequestMethod())) return fail("请求方式错误");
        String phone = rq.p("phone");
        String code = rq.p("code");
        // The code must equal the one last sent to this phone; an older code fails once a newer
        // one was sent.
        if (!codeOk(phone, code)) return fail("验证码错误");
        // The check and the insert hold the same lock as addUser, so two registrations of one
        // phone cannot both succeed.
        synchronized (this) {
            if (users.containsKey(phone)) return fail("该手机号已注册");
            addUser(phone, rq.p("password"));
        }
        // Removes the code only if it is still the one used, so a code sent meanwhile stays valid.
        codes.remove(phone, code);
        return ok(list("注册成功"));
    }

    private Reply login(Request rq) {
        Map<String, String> u = users.get(rq.p("phone"));
        // The password sent is compared with the stored one without case, so hex digests of either
        // case match; the user object comes wrapped in a one-item list.
        if (u == null || !rq.p("password").equalsIgnoreCase(u.get("password"))) return fail("用户名或密码错误");
        return ok(list(userJson(u)));
    }

    private Reply userInfo(Request rq) {
        // userId is matched as a string against the id field, so "01" does not find user 1.
        Map<String, String> u = userById(rq.p("userId"));
        return u == null ? fail("用户不存在") : ok(userJson(u));
    }

    private Reply uploadHeadImg(Request rq) {
        Map<String, String> u = userById(rq.p("userId"));
        if (u == null) return fail("用户不存在");
        // The URL is stored as given, with no check that it names an upload.
        u.put("headImg", rq.p("imgUrl"));
        return ok(list("修改成功"));
    }

    private Reply setPassword(Request rq, String done) {
        String phone = rq.p("phone");
        String code = rq.p("code");
        if (!codeOk(phone, code)) return fail("验证码错误");
        Map<String, String> u = users.get(phone);
        if (u == null) return fail("用户不存在");
        // Reset and modify share this path and differ only in the message; both need the SMS code,
        // not the old password.
        u.put("password", rq.p("password"));
        codes.remove(phone, code);
        return ok(list(done));
    }

    private Reply suggest(Request rq) {
        String text = rq.p("content");
        // Whitespace-only content is refused, but the text is stored untrimmed.
        if (text.trim().isEmpty()) return fail("内容不能为空");
        suggestions.add(text);
        return ok(list("提交成功，感谢您的反馈"));
    }

    private Reply orderMoney(Request rq) {
        Map<String, String> u = userById(rq.p("userId"));
        if (u == null) return fail("用户不存在");
        // Values come from the record: "0" from addUser unless users.properties sets others.
        return ok(map("carOrder", u.getOrDefault("carOrder", ""), "yearOrder", u.getOrDefault("yearOrder", "")));
    }

    private Reply addPush(Request rq) {
        Map<String, String> u = userById(rq.p("userId"));
        if (u == null) return fail("用户不存在");
        // The push device token replaces any earlier one for this user.
        u.put("device", rq.p("device"));
        return ok(list("绑定成功"));
    }

    private Reply versionInfo(Request rq) {
        // versionNo goes out as a number (0 when blank or not numeric), mustUpdate as a boolean
        // that is true only for "true" in any case, and a relative appUrl is made absolute.
        return ok(map("versionNo", toInt(version.get("versionNo")),
                "versionName", version.getOrDefault("versionName", ""),
                "updateInfo", version.getOrDefault("updateInfo", ""),
                "mustUpdate", Boolean.valueOf(version.getOrDefault("mustUpdate", "").trim()),
                "appUrl", absolute(rq, version.getOrDefault("appUrl", ""))));
    }

    private Reply upload(Request rq) {
        if (rq.fileBytes == null) return fail("没有文件");
        // The extension comes from the originalName param when it has a usable one, else from the
        // uploaded file name; originalName "a.JPG" gives a name like "<millis>-3.JPG".
        String ext = extension(rq.p("originalName"));
        String name = System.currentTimeMillis() + "-" + nextUpload.getAndIncrement()
                + (ext.isEmpty() ? extension(rq.fileName) : ext);
        // Bytes stay in memory until the server stops; each upload gets a new name, so none is
        // overwritten.
        uploads.put(name, rq.fileBytes);
        // relativePath and url name the same /uploads/ entry, the url with scheme and host added.
        return ok(map("relativePath", "/uploads/" + name, "url", absolute(rq, "/uploads/" + name)));
    }

    private Reply wxPay(Request rq) {
        if (rq.p("orderNo").isEmpty()) return fail("订单号不能为空");
        // A prepay id is "wx" plus 24 random hex digits, 26 chars in all.
        StringBuilder id = new StringBuilder("wx");
        for (int i = 0; i < 24; i++) {
            id.append(Character.forDigit(random.nextInt(16), 16));
        }
        Map<String, String> order = new ConcurrentHashMap<>();
        for (String key : new String[]{"body", "orderNo", "price", "notifyUrl"}) {
            order.put(key, rq.p(key));
        }
        // The order fields are kept so tests can check through payOrders what the app sent.
        payOrders.put(id.toString(), order);
        return ok(map("prepayId", id.toString()));
    }

    private Reply download(String name, byte[] bytes) {
        if (bytes == null) return notFound();
        String ext = extension(name).toLowerCase();
        // The type is picked from the lower-cased extension, so .JPG is served as image/jpeg;
        // unknown or missing extensions get application/octet-stream.
        String type = ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg"
                : ext.equals(".png") ? "image/png"
                : ext.equals(".pdf") ? "application/pdf"
                : ext.equals(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        return new Reply(200, type, bytes);
    }

    // ---------------------------------------------------------------- content

    private String text(String key) {
        return content.getProperty(key, "");
    }

    private static List<Object> list(Object item) {
        return Collections.singletonList(item);
    }

    private List<Object> contentList(String key) {
        // The content.properties value under key, wrapped as [{"content": ...}].
        return list(map("content", text(key)));
    }

    private List<Object> banners(Request rq) {
        // The type param is trimmed; type home reads banner.home.1.img, banner.home.1.url,
        // banner.home.2.img and so on, in numeric order.
        String prefix = "banner." + rq.p("type").trim() + ".";
        List<Object> imgs = new ArrayList<>();
        for (String n : indices(content, prefix)) {
            // Image paths starting with / are made absolute for the requesting host; link urls are
            // sent as written.
            imgs.add(map("img", absolute(rq, text(prefix + n + ".img")), "url", text(prefix + n + ".url")));
        }
        return imgs;
    }

    private List<Object> news() {
        List<Object> items = new ArrayList<>();
        // Each news.<n> pair of title and content becomes one item, in numeric order, so news.10
        // follows news.2.
        for (String n : indices(content, "news.")) {
            items.add(map("title", text("news." + n + ".title"), "content", text("news." + n + ".content")));
        }
        return items;
    }

    // ---------------------------------------------------------------- helpers

    private boolean codeOk(String phone, String code) {
        // code is never null here (it comes from Request.p); a phone with no code gives null from
        // the map, so the result is false.
        return code.equals(codes.get(phone));
    }

    private Map<String, String> userById(String id) {
        // A linear scan; the first record whose id string equals id is returned.
        for (Map<String, String> u : users.values()) {
            if (id.equals(u.get("id"))) return u;
        }
        return null;
    }

    private static Map<String, Object> userJson(Map<String, String> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : USER_KEYS) {
            // auditStatus goes out as a number, the others as strings, with "" for any missing
            // key.
            m.put(key, key.equals("auditStatus") ? (Object) toInt(u.get(key)) : u.getOrDefault(key, ""));
        }
        return m;
    }

    private static Integer toInt(String s) {
        try {
            // A null, non-numeric or out-of-range value gives 0.
            return Integer.valueOf(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An ordered map (a JSON object) from alternating keys and values. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Keys and values alternate; a trailing key without a value is dropped.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private String absolute(Request rq, String url) {
        if (!url.startsWith("/")) return url;
        String host = rq.ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "localhost:" + getPort() : host) + url;
    }

    /** ".ext" of a file name (letters and digits only), or "" when it has none. */
    private static String extension(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        // "a.tar.gz" gives ".gz"; "file.", "x.jp g" and a name with no dot give "".
        return !ext.isEmpty() && ext.length() <= 10 && ext.matches("[A-Za-z0-9]+") ? "." + ext : "";
    }

    /** The distinct numeric <n> of keys "<prefix><n>.…", in numeric order. */
    private static List<String> indices(Properties p, String prefix) {
        // Keyed by the int, so "02" and "2" fall into one entry and "10" sorts after "9".
        TreeMap<Integer, String> found = new TreeMap<>();
        for (String key : p.stringPropertyNames()) {
            if (!key.startsWith(prefix)) continue;
            String rest = key.substring(prefix.length());
            String n = rest.indexOf('.') < 0 ? rest : rest.substring(0, rest.indexOf('.'));
            // At most nine digits, so Integer.valueOf cannot overflow.
            if (n.matches("\\d{1,9}")) found.put(Integer.valueOf(n), n);
        }
        return new ArrayList<>(found.values());
    }

    private void loadUsers(Properties p) {
        for (String n : indices(p, "user.")) {
            String prefix = "user." + n + ".";
            String phone = p.getProperty(prefix + "username", "");
            // Entries without a username are skipped.
            if (phone.isEmpty()) continue;
            // A repeated username updates the earlier record instead of adding a second one.
            Map<String, String> u = addUser(phone, p.getProperty(prefix + "password", ""));
            // Copies every other user.<n>.<field> onto the record, so fields like realName or
            // carOrder come from the file; id and username stay as addUser set them.
            for (String key : p.stringPropertyNames()) {
                String field = key.startsWith(prefix) ? key.substring(prefix.length()) : "";
                if (!field.isEmpty() && !field.equals("id") && !field.equals("username")) {
                    u.put(field, p.getProperty(key));
                }
            }
        }
    }

    private static Properties loadProperties(File f) throws IOException {
        Properties p = new Properties();
        if (f.isFile()) {
            // Read as UTF-8, so the files can hold Chinese text directly; Properties.load on a raw
            // stream would read ISO-8859-1.
            try (Reader r = new InputStreamReader(new FileInputStream(f), UTF8)) {
                p.load(r);
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream; the loop also stops on 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            // Also turns + into a space; a malformed % sequence leaves the text undecoded.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        // A pair without = maps to "", pairs with an empty key are dropped, and a repeated key
        // keeps its last value.
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!key.isEmpty()) {
                into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String boundary(String contentType) {
        // Case-insensitive, quoted or bare: "multipart/form-data; boundary=----abc" gives
        // "----abc"; no boundary gives null and parseMultipart then does nothing.
        Matcher m = Pattern.compile("(?i);\\s*boundary=(\"[^\"]*\"|[^;\\s]*)").matcher(contentType);
        return m.find() ? unquote(m.group(1)) : null;
    }

    /** Form fields go to params; the first part with a (non-empty) filename becomes the file. */
    private static void parseMultipart(byte[] body, String boundary, Request rq) {
        if (boundary == null || boundary.isEmpty()) return;
        byte[] delim = ("\r\n--" + boundary).getBytes(LATIN1);
        byte[] headEnd = "\r\n\r\n".getBytes(LATIN1);
        // Parts are separated by CRLF--boundary, but the first delimiter starts the body with no
        // CRLF, so the first search uses the pattern without it.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            // start is just past "--boundary"; "--" right there marks the closing delimiter.
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headersEnd = indexOf(body, headEnd, start);
            // A part with no header end or no following delimiter stops parsing; parts already
            // read are kept.
            int next = headersEnd < 0 ? -1 : indexOf(body, delim, headersEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headersEnd - start, UTF8);
            String name = dispositionParam(headers, "name");
            String fileName = dispositionParam(headers, "filename");
            // Part data runs from after the blank line to just before the CRLF of the next
            // delimiter.
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (fileName != null && !fileName.isEmpty()) {
                if (rq.fileBytes == null) {
                    // Drops any client-side directory, so "C:\pics\a.png" becomes "a.png".
                    rq.fileName = fileName.replaceFirst("^.*[/\\\\]", "");
                    rq.fileBytes = data;
                }
            } else if (fileName == null && name != null) {
                rq.params.put(name, new String(data, UTF8));
            }
            // Skips the CRLF so pos points at "--boundary", the same place the first search found.
            pos = next + 2;
        }
    }

    /** A parameter of the part's Content-Disposition header ("name", "filename"), or null. */
    private static String dispositionParam(String headers, String param) {
        // Case-insensitive with ^ at each header line; the required ; before the parameter keeps
        // name= from matching inside filename=.
        Matcher m = Pattern.compile("(?im)^content-disposition:.*?;\\s*" + param + "=(\"[^\"]*\"|[^;\\s]*)")
                .matcher(headers);
        return m.find() ? unquote(m.group(1)) : null;
    }

    private static String unquote(String s) {
        // Only a value that both starts and ends with a quote loses them.
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON

    private static Reply ok(Object data) {
        // Every reply uses the envelope {"code":..,"msg":..,"data":..}; code 1 means success.
        return json(200, 1, "成功", data);
    }

    private static Reply fail(String msg) {
        // Failures still answer HTTP 200; the client reads code 0 and msg.
        return json(200, 0, msg, null);
    }

    private static Reply notFound() {
        // Unknown paths and missing files give HTTP 404 with the same JSON envelope.
        return json(404, 0, "not found", null);
    }

    private static Reply json(int status, int code, String msg, Object data) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, map("code", code, "msg", msg, "data", data));
        return new Reply(status, "application/json; charset=UTF-8", sb.toString().getBytes(UTF8));
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Boolean || v instanceof Number) {
            // Numbers and booleans are written bare, such as auditStatus 0 or mustUpdate false.
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                // Keys go through String.valueOf, so they are always written as JSON strings.
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object item : (Collection<?>) v) {
                sb.append(sep);
                writeJson(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else {
            // Anything else, such as a String, is written as its toString in quotes.
            writeString(sb, v.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    boolean escape = c < 0x20 || c == '\u2028' || c == '\u2029';
                    sb.append(escape ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        sb.append('"');
    }
}
