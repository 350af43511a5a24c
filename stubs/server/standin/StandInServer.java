package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * STAND-IN for every outside server the app talks to, run on 127.0.0.1. The app reaches it as an
 * HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=its port), and it answers by host + path:
 * <ul>
 * <li>cms.example:8080 /cms/App001Action.action .. App013: the account and coin server. Accounts,
 * passwords (the md5 the app sends), balances and orders are kept in memory, start empty, and a
 * new account's balance is 0. Replies are JSON with rspcode (1 = OK) and rspmsg plus the fields
 * ResponseParser reads.</li>
 * <li>stats.example /appman/app/reportStat/addPageAccStatHist: the statistics endpoint.</li>
 * <li>appconfig.example /yinsi/value_app.txt: the remote value file.</li>
 * <li>policy.example /privacy.html, /privacy_children.html, /user_agreement.html.</li>
 * <li>203.0.113.1:8080, 203.0.113.4:8080, 203.0.113.2:8080 (AppConfig.serverUrl and the
 * alternates of AppUtils.switchServer), the content server: /demo_xxyw/...: lesson audio (a
 * silent MP3), /sample_xxyw/anim_normal/&lt;word&gt;.gif (a 1x1 dark blue GIF).</li>
 * <li>203.0.113.10:8080 /upload/*.apk (AppListAdapter): a placeholder APK (a small zip).</li>
 * </ul>
 * GET with a Range header resumes (206 + Content-Range). Nothing here leaves the machine.
 * Run by itself: main([port]); from tests: {@link #start()} ... {@link #stop()}.
 */
public class StandInServer {

    /** The key AppUtils.decryptHex decrypts payinfo with (AppUtils.zeroPadding). */
    static final byte[] ORDER_KEY = "000000000000000000000000".getBytes();

    /** The largest per-unit size in the code's size tables (ToneLessonView, lesson 6 unit 6). */
    static final int LARGEST_UNIT_SIZE = 6022314;

    /** Price tiers of App008: yuan and rate (coins = yuan x rate x 50). */
    static final int[] TIER_PRICES = {6, 30, 50, 100};
    static final double[] TIER_RATES = {1.0, 1.1, 1.2, 1.25};

    /** The app's versionCode: App012 reports it as the newest version, unless standin.newestVersion is set. */
    static final int NEWEST_VERSION = 15;

    private static byte[] mp3;
    private static byte[] gif;
    private static byte[] apk;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> balances = new HashMap<>();
    /** out_trade_no -> {user, yuan, credited(0/1)} */
    private final Map<String, Object[]> orders = new HashMap<>();
    private int orderSeq;

    private HttpServer server;
    private ExecutorService executor;

    /**
     * Starts a fresh server (no accounts) on a free port of 127.0.0.1 and points Java's
     * http.proxyHost / http.proxyPort at it.
     */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops it. The proxy properties stay, so later requests are refused rather than sent out. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The server-side coin balance of a user, or null if there is no such account. */
    public synchronized Integer getBalance(String user) {
        return balances.get(user);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StandInServer listening on 127.0.0.1:" + s.getPort()
                + " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null
                    ? uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "")
                    : ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "";
            }
            if (host.endsWith(":80")) {
                host = host.substring(0, host.length() - 3);
            }
            String path = uri.getPath();

            if (host.equals("cms.example:8080") && path.startsWith("/cms/App") && path.endsWith("Action.action")) {
                Map<String, String> p = params(ex);
                sendJson(ex, cms(path.substring("/cms/".length(), path.length() - "Action.action".length()), p));
            } else if (host.equals("stats.example") && path.equals("/appman/app/reportStat/addPageAccStatHist")) {
                params(ex);
                sendJson(ex, json("rspcode", 1, "rspmsg", "成功"));
            } else if (host.equals("appconfig.example") && path.equals("/yinsi/value_app.txt")) {
                send(ex, 200, "text/plain; charset=utf-8", "release".getBytes("UTF-8"));
            } else if (host.equals("policy.example") && policyTitle(path) != null) {
                String title = policyTitle(path);
                String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                        + title + "</h3><p>本应用尊重并保护用户的个人信息。此页面为本机测试用的占位文本。</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
            } else if (isContentHost(host) && path.startsWith("/demo_xxyw/") && !Boolean.getBoolean("standin.noAudio")) {
                sendRanged(ex, "audio/mpeg", mp3());
            } else if (isContentHost(host) && path.startsWith("/sample_xxyw/anim_normal/") && path.endsWith(".gif")) {
                sendRanged(ex, "image/gif", gif());
            } else if (host.equals("203.0.113.10:8080") && path.startsWith("/upload/") && path.endsWith(".apk")) {
                sendRanged(ex, "application/vnd.android.package-archive", apk());
            } else {
                send(ex, 404, "text/plain", ("no stand-in for " + host + path).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private static boolean isContentHost(String host) {
        return host.equals("203.0.113.1:8080") || host.equals("203.0.113.4:8080") || host.equals("203.0.113.2:8080");
    }

    private static String policyTitle(String path) {
        switch (path) {
            case "/privacy.html": return "隐私政策";
            case "/privacy_children.html": return "儿童隐私政策";
            case "/user_agreement.html": return "用户协议";
            default: return null;
        }
    }

    // ---- account and coin server ----

    private synchronized String cms(String api, Map<String, String> p) throws Exception {
        String uid = p.getOrDefault("UID", "");
        switch (api) {
            case "App001": { // register
                String pwd = p.getOrDefault("UPWD", "");
                if (uid.isEmpty() || pwd.isEmpty()) {
                    return fail("用户名或密码不能为空");
                }
                if (passwords.containsKey(uid)) {
                    return fail("该用户名已被注册");
                }
                passwords.put(uid, pwd);
                balances.put(uid, 0);
                return json("rspcode", 1, "rspmsg", "注册成功");
            }
            case "App002": { // login
                if (!passwords.containsKey(uid)) {
                    return fail("用户名不存在");
                }
                if (!passwords.get(uid).equalsIgnoreCase(p.getOrDefault("UPWD", ""))) {
                    return fail("密码错误");
                }
                return json("rspcode", 1, "rspmsg", "登录成功", "UID", uid, "UIntegarl", balances.get(uid));
            }
            case "App004": { // change password
                if (!passwords.containsKey(uid)) {
                    return fail("用户名不存在");
                }
                if (!passwords.get(uid).equalsIgnoreCase(p.getOrDefault("UPWD1", ""))) {
                    return fail("原密码错误");
                }
                String pwd2 = p.getOrDefault("UPWD2", "");
                if (pwd2.isEmpty()) {
                    return fail("新密码不能为空");
                }
                passwords.put(uid, pwd2);
                return json("rspcode", 1, "rspmsg", "修改成功");
            }
            case "App005": { // confirm a recharge: credits an order this server created, once
                Object[] order = orders.get(p.getOrDefault("UpayNo", ""));
                if (!passwords.containsKey(uid)) {
                    return json("rspcode", 0, "rspmsg", "用户名不存在", "TIntegarl", 0);
                }
                if (order == null || !uid.equals(order[0]) || !String.valueOf(order[1]).equals(p.get("UAmt"))) {
                    return json("rspcode", 0, "rspmsg", "订单不存在", "TIntegarl", balances.get(uid));
                }
                if ((Integer) order[2] != 0) {
                    return json("rspcode", 0, "rspmsg", "订单已处理", "TIntegarl", balances.get(uid));
                }
                int coins = Integer.parseInt(p.getOrDefault("UIntegarl", "0"));
                order[2] = 1;
                balances.put(uid, balances.get(uid) + coins);
                return json("rspcode", 1, "rspmsg", "充值成功", "TIntegarl", balances.get(uid));
            }
            case "App006": { // spend coins, only from a balance that covers them
                if (!passwords.containsKey(uid)) {
                    return json("rspcode", 0, "rspmsg", "用户名不存在", "TIntegarl", 0);
                }
                int cost = Integer.parseInt(p.getOrDefault("UIntegarl", "0"));
                int balance = balances.get(uid);
                if (cost < 0 || cost > balance) {
                    return json("rspcode", 0, "rspmsg", "学币不足", "TIntegarl", balance);
                }
                balances.put(uid, balance - cost);
                return json("rspcode", 1, "rspmsg", "成功", "TIntegarl", balance - cost);
            }
            case "App007": { // Alipay order: payinfo = hex(DESede(orderInfo))
                Integer yuan = orderAmount(uid, p);
                if (yuan == null) {
                    return json("rspcode", 0, "rspmsg", passwords.containsKey(uid) ? "充值金额不正确" : "请先登录",
                            "payinfo", "", "out_trade_no", "");
                }
                String tradeNo = newOrder(uid, yuan);
                // This order string has no sign parameter, unlike an Alipay app-pay order string,
                // which carries one.
                String orderInfo = "app_id=YOUR_ALIPAY_APP_ID&biz_content={\"out_trade_no\":\"" + tradeNo
                        + "\",\"total_amount\":\"" + yuan + ".00\",\"subject\":\"学币\",\"product_code\":\"QUICK_MSECURITY_PAY\"}"
                        + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0";
                return json("rspcode", 1, "rspmsg", "成功", "payinfo", encryptHex(orderInfo), "out_trade_no", tradeNo);
            }
            case "App008": { // price tiers
                StringBuilder list = new StringBuilder("[");
                for (int i = 0; i < TIER_PRICES.length; i++) {
                    list.append(i == 0 ? "" : ",").append("{\"price\":").append(TIER_PRICES[i])
                            .append(",\"sale\":").append(TIER_RATES[i]).append('}');
                }
                list.append(']');
                return "{\"rspcode\":1,\"rspmsg\":\"成功\",\"list\":" + list
                        + ",\"alipay\":1,\"cardpay\":0,\"wechatpay\":1,\"liyupay\":0}";
            }
            case "App009": // balance (HomeGroup)
                if (!passwords.containsKey(uid)) {
                    return json("rspcode", 0, "rspmsg", "用户名不存在", "UIntegarl", 0);
                }
                return json("rspcode", 1, "rspmsg", "成功", "UIntegarl", balances.get(uid));
            case "App010": { // WeChat prepay
                Integer yuan = orderAmount(uid, p);
                if (yuan == null) {
                    return json("retcode", -1, "rspcode", 0, "rspmsg",
                            passwords.containsKey(uid) ? "充值金额不正确" : "请先登录", "out_trade_no", "");
                }
                String tradeNo = newOrder(uid, yuan);
                // partnerid and sign are fixed text here, while WeChat Pay's app payment expects a
                // sign computed over the other payment fields.
                return json("rspcode", 1, "rspmsg", "成功", "partnerid", "1900000109", "prepayid", "wx" + tradeNo,
                        "noncestr", Long.toHexString(tradeNo.hashCode() & 0xffffffffL),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package1", "Sign=WXPay",
                        "sign", "STANDIN", "out_trade_no", tradeNo);
            }
            case "App012": { // update check: the newest version, this one unless standin.newestVersion names another
                int newest = Integer.getInteger("standin.newestVersion", NEWEST_VERSION);
                String note = newest > Integer.parseInt(p.getOrDefault("CodeNum", "0")) ? "新版本" : "已是最新版本";
                return json("rspcode", 1, "rspmsg", note, "description", note,
                        "download_url", "http://203.0.113.10:8080/upload/demo_xxyw.apk", "number", newest);
            }
            case "App013": // account balance
                if (!passwords.containsKey(uid)) {
                    return json("rspcode", 0, "rspmsg", "用户名不存在", "TIntegarl", 0);
                }
                return json("rspcode", 1, "rspmsg", "成功", "TIntegarl", balances.get(uid));
            default:
                return fail("未知接口");
        }
    }

    /** The order's yuan if the user exists and UAmt is one of the tiers, else null. */
    private Integer orderAmount(String uid, Map<String, String> p) {
        if (!passwords.containsKey(uid)) {
            return null;
        }
        for (int price : TIER_PRICES) {
            if (String.valueOf(price).equals(p.get("UAmt"))) {
                return price;
            }
        }
        return null;
    }

    private String newOrder(String uid, int yuan) {
        String tradeNo = String.format("%d%04d", System.currentTimeMillis(), ++orderSeq);
        orders.put(tradeNo, new Object[]{uid, yuan, 0});
        return tradeNo;
    }

    static String encryptHex(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(ORDER_KEY)));
        StringBuilder sb = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static String fail(String msg) {
        return json("rspcode", 0, "rspmsg", msg);
    }

    /** A flat JSON object from name, value pairs (numbers stay numbers). */
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":");
            Object v = kv[i + 1];
            if (v instanceof Number) {
                sb.append(v);
            } else {
                sb.append('"').append(String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return sb.append('}').toString();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), "UTF-8");
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
            p.put(k, v);
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // ---- replies ----

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /**
     * Whole file, or with "Range: bytes=a-[b]" the slice as 206. A start at or past the end (the
     * file is already complete) gets 206 with no body, Content-Length 0: the app's resume code
     * (UnitBookActivity/ApkDownloader.resumeDownload) reads a length of 0 as "already complete".
     * With standin.ignoreRange set, always the whole file as 200.
     */
    private static void sendRanged(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.trim().startsWith("bytes=") || Boolean.getBoolean("standin.ignoreRange")) {
            send(ex, 200, type, data);
            return;
        }
        String spec = range.trim().substring("bytes=".length());
        int dash = spec.indexOf('-');
        // A suffix range (bytes=-n) has no start, so this throws and handle answers 500, while
        // HTTP servers send the last n bytes.
        long start = Long.parseLong(spec.substring(0, dash).trim());
        String endText = spec.substring(dash + 1).trim();
        long end = endText.isEmpty() ? data.length - 1 : Math.min(Long.parseLong(endText), data.length - 1);
        // HTTP answers an unsatisfiable range with 416, but this sends 206, and that includes a
        // start past the end.
        if (start >= data.length || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            ex.sendResponseHeaders(206, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        int len = (int) (end - start + 1);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(206, head ? -1 : len);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(data, (int) start, len);
            out.close();
        }
    }

    // ---- placeholder content, made in code ----

    /**
     * Silent MP3: MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono frames of 417 bytes whose side
     * info and main data are all zero (no audio data: silence), repeated until the file is at
     * least LARGEST_UNIT_SIZE bytes.
     */
    static synchronized byte[] mp3() {
        if (mp3 == null) {
            int frameSize = 417;
            int frames = LARGEST_UNIT_SIZE / frameSize + 1;
            byte[] data = new byte[frames * frameSize];
            for (int i = 0; i < frames; i++) {
                data[i * frameSize] = (byte) 0xFF;
                data[i * frameSize + 1] = (byte) 0xFB;
                data[i * frameSize + 2] = (byte) 0x90;
                data[i * frameSize + 3] = (byte) 0xC0;
            }
            mp3 = data;
        }
        return mp3;
    }

    /** A 1x1 GIF89a (one dark blue pixel). */
    static synchronized byte[] gif() {
        if (gif == null) {
            int[] bytes = {
                'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0,
                0x1E, 0x3A, 0x8A, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0,
                0x02, 0x02, 0x44, 0x01, 0x00,
                0x3B};
            gif = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                gif[i] = (byte) bytes[i];
            }
        }
        return gif;
    }

    /**
     * Placeholder APK: a small zip holding one uncompressed 1 KB text entry (not installable),
     * over the 500 bytes below which ApkDownloader counts a download as failed.
     */
    static synchronized byte[] apk() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bos);
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("assets/placeholder.txt"));
            StringBuilder text = new StringBuilder();
            while (text.length() < 1024) {
                text.append("placeholder apk from the stand-in server\n");
            }
            zip.write(text.toString().getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
            apk = bos.toByteArray();
        }
        return apk;
    }
}
