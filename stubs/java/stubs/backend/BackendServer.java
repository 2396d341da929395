/*
 * Stand-in for the app's backend server (API host, CDN host and web host in one), which is not
 * available here. JDK HttpServer + Gson, all state in memory. Every endpoint of app/net/api/*.java
 * answers with the envelope {code, msg, data, timestamp} that BaseCallback reads. SMS messages are
 * written to the log instead of being sent. Payment is billing: an order stays unpaid until a
 * test's own call markOrderPaid marks it paid.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request is parsed into a Req and routed by api() while holding this object's lock, the same
 * lock the public calls for runs and tests take, so state changes one step at a time; paths
 * outside api/ get either one of two fixed H5 pages or bytes from cdnFiles, and anything unrouted
 * gets a plain 404.
 */
public class BackendServer {
    /** Same key and algorithm as app.util2.CryptoUtils (AES/ECB/PKCS5, hex). */
    static final String AES_KEY = "YOUR_AES_KEY_16B";
    static final long DAY = 24L * 60 * 60 * 1000;
    static final long CODE_TTL = 10 * 60 * 1000L;
    static final long ACTIVATION_TTL_SECONDS = 600;
    static final BigDecimal REGISTRATION_GIFT = new BigDecimal("5.00");
    /** Internal station states; login replies 0/1/2 and no station once approved. */
    static final int ST_REVIEW = 1, ST_REJECTED = 2, ST_APPROVED = 3;

    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();

    // ---- state (guarded by this) ----
    final List<Brand> brands = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();          // token -> phone
    final List<Sms> smsLog = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    final Map<String, byte[]> cdnFiles = new HashMap<>();
    Long versionCode;
    String versionPath;
    long seq = 1000;

    private final HttpServer http;

    // ---- model ----
    public static class Brand {
        public String key, name, logo, numberRegex;
        transient Integer storeFeePayer, smsFeePayer;
        transient BigDecimal storePrice, smsFee;
    }

    public static class User {
        public String phone, password;
        public Station station;
    }

    public static class Station {
        public String id, name, phone, openingStart, openingEnd, addr, district, street, reason;
        public Double longitude, latitude;
        public int status;
        public boolean gifted;
        public BigDecimal balance = money("0");
        public final Map<String, Entry> entries = new LinkedHashMap<>();
        public final List<Blacklisted> blacklist = new ArrayList<>();
        public long blacklistVer;
        public final List<Invoice> invoices = new ArrayList<>();
        public final List<Pack> packs = new ArrayList<>();
        public String activationCode;
        public long activationExpireAt;
    }

    /** A brand entry of a station: the brand's wallet (the courier's side) and its settings. */
    public static class Entry {
        public String id, brandKey, courierPhone;
        public BigDecimal balance = money("0");
        public Integer helpSign = 0, smsUseCourierPhone = 0, status = 1;
        public Integer storeFeePayer, smsFeePayer;
        public BigDecimal storePrice, smsFee;
    }

    public static class Blacklisted {
        public String phone, name;
        public Integer type;
    }

    public static class Invoice {
        public Integer type, owner, count;
        public BigDecimal amount;
        public Long payAt;
        public String day, brandKey, brandLogo, brandName;
        transient long at;
    }

    /** A parcel. status 0 in stock, 1 out, 2 returned, 3 complaint; smsStatus -1 none, 0 sent, 1 delivered, 2 failed. */
    public static class Pack {
        public String id, no, brandKey, phone, pickupCode, stationId, backReason, lastSmsRecId;
        public String inStatusMsg, outStatusMsg, backStatusMsg, outPackPic, outFacePic;
        public Integer status = 0, smsStatus = 0, smsSendCount = 0, helpSign = 0, doorDelivery = 0;
        public Integer inStatus, outStatus, backStatus, outType;
        public Long inAt, outAt, backAt, updateAt;
    }

    public static class Order {
        public String merOrderId, userPhone, brandKey;
        public Integer type, payer;
        public long amount;
        public boolean paid;
    }

    public static class Feedback {
        public String userPhone, content, phone;
        public Integer type;
        public long at;
    }

    public static class Sms {
        public String phone, purpose, code, text;
        public long at;
        public boolean used;
    }

    static class Reply {
        final int code;
        final String msg;
        final Object data;
        final long timestamp;

        Reply(int code, String msg, Object data, long timestamp) {
            this.code = code;
            this.msg = msg;
            this.data = data;
            this.timestamp = timestamp;
        }
    }

    static class Req {
        String method, path;
        String[] seg;
        Map<String, String> query, form;
        JsonObject json;
        String token;
    }

    // ---- life cycle ----
    private BackendServer(int port) throws IOException {
        seedBrands();
        // Bound to the loopback address only, so no other machine reaches it; with port 0 the
        // system picks a free port, which baseUrl reads back from the bound address.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        // Daemon worker threads, so a server left running never keeps the JVM from exiting.
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("backend stand-in at " + server.baseUrl());
        System.out.println("commands: approve <phone> | reject <phone> <reason> | code <phone> | publish <versionCode> <path> <file>");
        java.util.Scanner in = new java.util.Scanner(System.in, "UTF-8");
        while (in.hasNextLine()) {
            String[] c = in.nextLine().trim().split("\\s+", 4);
            try {
                if (c[0].equals("approve")) server.approveStation(c[1]);
                else if (c[0].equals("reject")) server.rejectStation(c[1], c.length > 2 ? c[2] : "");
                else if (c[0].equals("code")) System.out.println(server.lastSmsCode(c[1]));
                else if (c[0].equals("publish")) server.publishVersion(Long.parseLong(c[1]), c[2], java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(c[3])));
                else if (!c[0].isEmpty()) System.out.println("unknown command");
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
        }
    }

    private void seedBrands() {
        brand("SF", "顺丰速运", "^SF[0-9]{13}$", null, null, null, null);
        brand("YTO", "圆通速递", "^YT[0-9]{13}$", null, null, 1, "0.10");
        brand("ZTO", "中通快递", "^7[0-9]{11}$", 0, "0.50", 0, "0.10");
    }

    private void brand(String key, String name, String regex, Integer storeFeePayer, String storePrice,
                       Integer smsFeePayer, String smsFee) {
        Brand b = new Brand();
        b.key = key;
        b.name = name;
        b.numberRegex = regex;
        b.logo = "brand/" + key.toLowerCase() + ".png";
        b.storeFeePayer = storeFeePayer;
        b.storePrice = storePrice == null ? null : money(storePrice);
        b.smsFeePayer = smsFeePayer;
        b.smsFee = smsFee == null ? null : money(smsFee);
        brands.add(b);
        // Logos are generated solid-colour squares whose colour comes from the key's hash code, so
        // the CDN branch of handle has bytes to serve for each brand.
        cdnFiles.put(b.logo, solidPng(key.hashCode()));
    }

    // ---- calls for runs and tests ----

    /** The last verification code sent to this phone (any purpose), or null. */
    public synchronized String lastSmsCode(String phone) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            Sms s = smsLog.get(i);
            if (s.phone.equals(phone) && s.code != null) return s.code;
        }
        return null;
    }

    /** The text of the last SMS sent to this phone (codes and parcel notices), or null. */
    public synchronized String lastSmsText(String phone) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            if (smsLog.get(i).phone.equals(phone)) return smsLog.get(i).text;
        }
        return null;
    }

    public synchronized void approveStation(String phone) {
        Station s = stationOf(phone);
        s.status = ST_APPROVED;
        s.reason = null;
        // Approval enters the station into every seeded brand at once, copying each brand's fee
        // settings into the new entry; no brand is chosen or applied for here.
        for (Brand b : brands) {
            if (s.entries.containsKey(b.key)) continue;
            Entry e = new Entry();
            e.id = nextId();
            e.brandKey = b.key;
            e.storeFeePayer = b.storeFeePayer;
            e.storePrice = b.storePrice;
            e.smsFeePayer = b.smsFeePayer;
            e.smsFee = b.smsFee;
            s.entries.put(b.key, e);
        }
        if (!s.gifted) {
            s.gifted = true;
            s.balance = s.balance.add(REGISTRATION_GIFT);
            addInvoice(s, 3, 1, REGISTRATION_GIFT, null, false);
        }
        if (s.blacklistVer == 0) s.blacklistVer = System.currentTimeMillis();
    }

    public synchronized void rejectStation(String phone, String reason) {
        Station s = stationOf(phone);
        s.status = ST_REJECTED;
        s.reason = reason;
    }

    /** Publishes a newer app version: first-page reports versionCode and path; the CDN serves the bytes at path. */
    public synchronized void publishVersion(long versionCode, String path, byte[] apk) {
        this.versionCode = versionCode;
        this.versionPath = path;
        cdnFiles.put(stripSlash(path), apk);
    }

    /** Marks an order paid: credits the payer's wallet and adds the recharge invoice. False if unknown or already paid. */
    public synchronized boolean markOrderPaid(String merOrderId) {
        Order o = orders.get(merOrderId);
        if (o == null || o.paid) return false;
        o.paid = true;
        Station s = users.get(o.userPhone).station;
        BigDecimal amount = money(o.amount).movePointLeft(2);
        int invoiceType = o.type == 1 ? 0 : 1;
        if (o.payer == 1) {
            s.balance = s.balance.add(amount);
            addInvoice(s, invoiceType, 1, amount, null, false);
        } else {
            Entry e = s.entries.get(o.brandKey);
            e.balance = e.balance.add(amount);
            addInvoice(s, invoiceType, 0, amount, o.brandKey, false);
        }
        return true;
    }

    /** The merOrderId of the newest payment order, or null. */
    public synchronized String lastOrderId() {
        String last = null;
        for (String id : orders.keySet()) last = id;
        return last;
    }

    /** Changes a pack of the station of this phone under the server's lock (e.g. status 3 complaint, smsStatus, an older inAt). */
    public synchronized void updatePack(String phone, String no, Consumer<Pack> change) {
        Pack p = findPack(stationOf(phone), no);
        if (p == null) throw new IllegalArgumentException("no pack " + no);
        change.accept(p);
        // pictures a pack carries (uploaded by the outbound device): the CDN host serves a photo at each relative path
        for (String pic : new String[] {p.outPackPic, p.outFacePic}) {
            // A picture path a test sets gets a generated PNG the first time, so the app can load
            // it through the CDN branch; links starting with http are left alone.
            if (pic != null && !pic.startsWith("http")) cdnFiles.putIfAbsent(stripSlash(pic), solidPng(pic.hashCode()));
        }
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The station of the user with this phone (live object; read it, change it only through the calls above). */
    public synchronized Station station(String phone) {
        User u = users.get(phone);
        return u == null ? null : u.station;
    }

    private Station stationOf(String phone) {
        User u = users.get(phone);
        if (u == null || u.station == null) throw new IllegalStateException("no station for " + phone);
        return u.station;
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = stripSlash(ex.getRequestURI().getPath());
            r.seg = r.path.split("/");
            r.query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String text = new String(body, StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                r.form = parseForm(text);
            } else if (type != null && type.contains("json") && !text.isEmpty()) {
                r.json = GSON.fromJson(text, JsonObject.class);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;

            if (r.path.startsWith("api/")) {
                Reply reply;
                synchronized (this) {
                    reply = api(r);
                }
                if (reply == null) {
                    System.out.println("[backend] " + r.method + " " + r.path + " -> 404");
                    send(ex, 404, "text/plain", ("no endpoint " + r.method + " " + r.path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                System.out.println("[backend] " + r.method + " " + r.path + " -> " + reply.code + " " + reply.msg);
                Map<String, Object> env = new LinkedHashMap<>();
                env.put("code", reply.code);
                env.put("msg", reply.msg);
                env.put("data", reply.data);
                env.put("timestamp", reply.timestamp);
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
            } else if (r.path.equals("h5/serviceProtocols.html") || r.path.equals("h5/cooperationAgreement.html")) {
                String title = r.path.contains("service") ? "App use statement" : "Business cooperation agreement";
                // Both H5 pages are the same short fixed text with only the title changed.
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                        + "<body><h1>" + title + "</h1><p>Terms of the parcel station service.</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file;
                synchronized (this) {
                    file = cdnFiles.get(r.path);
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, r.path.endsWith(".png") ? "image/png" : "application/octet-stream", file);
                }
            }
        } catch (Exception e) {
            System.out.println("[backend] error: " + e);
            e.printStackTrace(System.out);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- API ----
    private Reply api(Req r) {
        String m = r.method;
        String p = r.path;
        String[] s = r.seg;
        // endpoints without login
        if (m.equals("POST") && p.equals("api/auth/login")) return login(r);
        if (m.equals("POST") && p.equals("api/user/sign-up")) return signUp(r);
        if (m.equals("POST") && p.equals("api/user/reset-pwd")) return resetPassword(r);
        if (m.equals("GET") && s.length == 5 && s[1].equals("user") && s[3].equals("verify-code")) return sendCode(s[2], s[4]);

        // Tokens never expire here: only logout, or a password renewal that drops all of that
        // user's tokens, removes one.
        if (r.token == null || r.token.isEmpty()) return new Reply(2, "请先登录", null, now());
        String phone = tokens.get(r.token);
        if (phone == null) return new Reply(3, "登录已失效", null, now());
        User user = users.get(phone);

        if (m.equals("GET") && p.equals("api/user/verify-code/renew-pwd")) {
            issueCode(phone, "RENEW_PWD");
            return ok("验证码已发送", 60);
        }
        if (m.equals("POST") && s.length == 5 && s[1].equals("user") && s[3].equals("renew-pwd")) return renewPassword(user, s[2], s[4]);
        if (m.equals("POST") && p.equals("api/auth/logout")) {
            tokens.remove(r.token);
            return ok("退出成功", null);
        }
        if (m.equals("GET") && p.equals("api/brand")) return ok("success", brands);
        if (m.equals("GET") && p.equals("api/station")) {
            if (user.station == null) return error("请先完善驿站信息");
            return ok("success", stationJson(user.station));
        }
        if (m.equals("POST") && p.equals("api/station/complete-info")) return completeStation(user, r.json);

        Station st = user.station;
        if (st == null || st.status != ST_APPROVED) return error("驿站未通过审核");

        if (m.equals("PATCH") && p.equals("api/station")) {
            fillStation(st, r.json);
            return ok("修改成功", null);
        }
        if (p.equals("api/station/first-page") && m.equals("GET")) return firstPage(st);
        if (p.equals("api/station/blacklist") && m.equals("GET")) return new Reply(1, "success", st.blacklist, st.blacklistVer);
        if (p.equals("api/station/blacklist") && m.equals("POST")) return addBlacklist(st, r.json);
        if (m.equals("DELETE") && s.length == 4 && p.startsWith("api/station/blacklist/")) return deleteBlacklist(st, s[3]);
        if (p.equals("api/station/activation-code") && m.equals("GET")) return activationCode(st);
        if (p.equals("api/station/feedback") && m.equals("POST")) {
            Feedback f = new Feedback();
            f.userPhone = phone;
            f.content = str(r.json, "content");
            f.phone = str(r.json, "phone");
            f.type = integer(r.json, "type");
            f.at = now();
            feedbacks.add(f);
            System.out.println("[backend] feedback from " + phone + ": " + f.content);
            return ok("提交成功", null);
        }
        if (p.equals("api/brand-entry") && m.equals("GET")) return brandEntries(st);
        if (p.equals("api/brand-entry/detail") && m.equals("GET")) {
            Entry e = st.entries.get(r.query.get("brandKey"));
            return e == null ? error("未入驻该品牌") : ok("success", entryJson(e));
        }
        if (p.equals("api/brand-entry") && m.equals("PATCH")) return editEntry(st, r.json);
        if (p.equals("api/invoice/page") && m.equals("GET")) return invoicePage(st, r.query);
        if (p.equals("api/payment/order") && m.equals("POST")) return createOrder(user, st, r.form);
        if (p.equals("api/payment/order") && m.equals("GET")) {
            Order o = orders.get(r.query.get("merOrderId"));
            if (o == null || !o.userPhone.equals(phone)) return error("订单不存在");
            if (!o.paid) return error("订单未支付");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("merOrderId", o.merOrderId);
            d.put("status", "TRADE_SUCCESS");
            d.put("totalAmount", o.amount);
            return ok("支付成功", d);
        }
        if (s.length >= 2 && s[1].equals("pack")) return packApi(st, r);
        return null;
    }

    // ---- auth ----
    private Reply login(Req r) {
        String account = r.form == null ? null : r.form.get("account");
        User u = account == null ? null : users.get(account);
        String password = r.form == null ? null : decrypt(r.form.get("password"));
        if (u == null || password == null || !password.equals(u.password)) return error("账号或密码错误");
        return ok("登录成功", loginJson(u, issueToken(u)));
    }

    private Reply signUp(Req r) {
        String phone = str(r.json, "phone");
        String password = decrypt(str(r.json, "auth"));
        if (phone == null || password == null || password.isEmpty()) return error("参数错误");
        if (users.containsKey(phone)) return error("该手机号已注册");
        if (!useCode(phone, "SIGN_UP", str(r.json, "code"))) return error("验证码错误");
        User u = new User();
        u.phone = phone;
        u.password = password;
        users.put(phone, u);
        return ok("注册成功", loginJson(u, issueToken(u)));
    }

    private Reply resetPassword(Req r) {
        String phone = str(r.json, "phone");
        String password = decrypt(str(r.json, "auth"));
        User u = phone == null ? null : users.get(phone);
        if (u == null) return error("该手机号未注册");
        if (password == null || password.isEmpty()) return error("参数错误");
        if (!useCode(phone, "RESET_PASSWORD", str(r.json, "code"))) return error("验证码错误");
        u.password = password;
        return ok("重置密码成功", null);
    }

    private Reply renewPassword(User u, String code, String auth) {
        String password = decrypt(auth);
        if (password == null || password.isEmpty()) return error("参数错误");
        if (!useCode(u.phone, "RENEW_PWD", code)) return error("验证码错误");
        u.password = password;
        tokens.values().removeIf(u.phone::equals);
        return ok("修改密码成功", null);
    }

    private Reply sendCode(String encryptedPhone, String type) {
        String plain = decrypt(encryptedPhone);
        if (plain == null) return error("参数错误");
        // A trailing colon and digits after the decrypted phone are cut off and otherwise ignored,
        // so the code is issued and later checked against the bare phone.
        String phone = plain.replaceFirst(":[0-9]+$", "");
        if (type.equals("SIGN_UP")) {
            if (users.containsKey(phone)) return error("该手机号已注册");
        } else if (type.equals("RESET_PASSWORD")) {
            if (!users.containsKey(phone)) return error("该手机号未注册");
        } else {
            return error("参数错误");
        }
        issueCode(phone, type);
        return ok("验证码已发送", 60);
    }

    private void issueCode(String phone, String purpose) {
        Sms sms = new Sms();
        sms.phone = phone;
        sms.purpose = purpose;
        sms.code = String.format("%06d", RANDOM.nextInt(1000000));
        sms.text = "【驿站】您的验证码为" + sms.code + "，10分钟内有效。";
        sms.at = now();
        smsLog.add(sms);
        System.out.println("[backend] SMS to " + phone + " (" + purpose + "): " + sms.text);
    }

    private boolean useCode(String phone, String purpose, String code) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            Sms s = smsLog.get(i);
            if (s.phone.equals(phone) && purpose.equals(s.purpose)) {
                if (s.used || now() - s.at > CODE_TTL || !s.code.equals(code)) return false;
                s.used = true;
                return true;
            }
        }
        return false;
    }

    private String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.phone);
        return token;
    }

    private Map<String, Object> loginJson(User u, String token) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", token);
        if (u.station == null) {
            Map<String, Object> st = new LinkedHashMap<>();
            st.put("status", 0);
            d.put("station", st);
        } else if (u.station.status != ST_APPROVED) {
            d.put("station", stationJson(u.station));
        }
        return d;
    }

    // ---- station ----
    private Reply completeStation(User u, JsonObject json) {
        if (u.station != null && u.station.status == ST_REVIEW) return error("驿站信息审核中");
        if (u.station != null && u.station.status == ST_APPROVED) return error("驿站已审核通过");
        if (str(json, "name") == null || str(json, "phone") == null) return error("参数错误");
        if (u.station == null) {
            u.station = new Station();
            u.station.id = nextId();
        }
        fillStation(u.station, json);
        u.station.status = ST_REVIEW;
        u.station.reason = null;
        return ok("提交成功", null);
    }

    private void fillStation(Station s, JsonObject j) {
        s.name = str(j, "name");
        s.addr = str(j, "addr");
        s.phone = str(j, "phone");
        s.openingStart = str(j, "openingStart");
        s.openingEnd = str(j, "openingEnd");
        s.district = str(j, "district");
        s.street = str(j, "street");
        s.longitude = j.has("longitude") && !j.get("longitude").isJsonNull() ? j.get("longitude").getAsDouble() : null;
        s.latitude = j.has("latitude") && !j.get("latitude").isJsonNull() ? j.get("latitude").getAsDouble() : null;
    }

    private Map<String, Object> stationJson(Station s) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", s.id);
        d.put("name", s.name);
        d.put("phone", s.phone);
        d.put("openingStart", s.openingStart);
        d.put("openingEnd", s.openingEnd);
        d.put("addr", s.addr);
        d.put("district", s.district);
        d.put("street", s.street);
        if (s.longitude != null && s.latitude != null) {
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("x", s.longitude);
            point.put("y", s.latitude);
            d.put("p", point);
        }
        d.put("status", s.status == ST_APPROVED ? 3 : s.status);
        d.put("reason", s.reason);
        return d;
    }

    private Reply firstPage(Station s) {
        String today = day(now());
        int dayIn = 0, dayOut = 0, stock = 0;
        long detention = 0, notifyFail = 0, complaint = 0;
        for (Pack p : s.packs) {
            if (today.equals(day(p.inAt))) dayIn++;
            if (p.outAt != null && today.equals(day(p.outAt))) dayOut++;
            if (p.status == 0) stock++;
            if (p.status == 0 && detainedDays(p) >= 1) detention++;
            if (p.status == 0 && p.smsStatus == 2 && today.equals(day(p.inAt))) notifyFail++;
            if (p.status == 3) complaint++;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("dayOut", dayOut);
        d.put("dayIn", dayIn);
        d.put("stock", stock);
        d.put("detentionCount", detention);
        d.put("notifyFailCount", notifyFail);
        d.put("complaintCount", complaint);
        d.put("dataVer", s.blacklistVer);
        d.put("versionCode", versionCode);
        d.put("path", versionPath);
        d.put("id", s.id);
        d.put("name", s.name);
        return ok("success", d);
    }

    private Reply addBlacklist(Station s, JsonObject j) {
        String phone = str(j, "phone");
        if (phone == null || phone.isEmpty()) return error("请输入手机号码");
        s.blacklist.removeIf(b -> b.phone.equals(phone));
        Blacklisted b = new Blacklisted();
        b.phone = phone;
        b.name = str(j, "name");
        b.type = integer(j, "type");
        s.blacklist.add(b);
        bumpBlacklist(s);
        return ok("添加成功", null);
    }

    private Reply deleteBlacklist(Station s, String phone) {
        if (!s.blacklist.removeIf(b -> b.phone.equals(phone))) return error("特殊客户不存在");
        bumpBlacklist(s);
        return ok("删除成功", null);
    }

    private void bumpBlacklist(Station s) {
        s.blacklistVer = Math.max(now(), s.blacklistVer + 1);
    }

    private Reply activationCode(Station s) {
        if (s.activationCode == null || s.activationExpireAt <= now()) {
            // A new six-digit code is drawn only when none exists or the last has expired, so
            // repeated calls within the lifetime return the same code; expireSeconds rounds up,
            // e.g. 1500 ms left gives 2. The code is not tied to any device.
            s.activationCode = String.format("%06d", RANDOM.nextInt(1000000));
            s.activationExpireAt = now() + ACTIVATION_TTL_SECONDS * 1000;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("activationCode", s.activationCode);
        d.put("expireSeconds", (s.activationExpireAt - now() + 999) / 1000);
        return ok("success", d);
    }

    // ---- brands, wallet, payment ----
    private Reply brandEntries(Station s) {
        List<Object> list = new ArrayList<>();
        for (Brand b : brands) {
            Entry e = s.entries.get(b.key);
            if (e == null) continue;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", e.id);
            entry.put("balance", e.balance);
            entry.put("courierPhone", e.courierPhone);
            entry.put("helpSign", e.helpSign);
            entry.put("smsUseCourierPhone", e.smsUseCourierPhone);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("key", b.key);
            d.put("name", b.name);
            d.put("logo", b.logo);
            d.put("entry", entry);
            list.add(d);
        }
        // msg carries the station wallet balance
        return ok(s.balance.toPlainString(), list);
    }

    private Map<String, Object> entryJson(Entry e) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("brandKey", e.brandKey);
        d.put("balance", e.balance);
        d.put("courierPhone", e.courierPhone);
        d.put("helpSign", e.helpSign);
        d.put("smsUseCourierPhone", e.smsUseCourierPhone);
        d.put("storeFeePayer", e.storeFeePayer);
        d.put("storePrice", e.storePrice);
        d.put("smsFeePayer", e.smsFeePayer);
        d.put("smsFee", e.smsFee);
        d.put("status", e.status);
        return d;
    }

    private Reply editEntry(Station s, JsonObject j) {
        Entry e = s.entries.get(str(j, "brandKey"));
        if (e == null) return error("未入驻该品牌");
        if (j.has("courierPhone")) e.courierPhone = str(j, "courierPhone");
        if (integer(j, "helpSign") != null) e.helpSign = integer(j, "helpSign");
        if (integer(j, "smsUseCourierPhone") != null) e.smsUseCourierPhone = integer(j, "smsUseCourierPhone");
        return ok("修改成功", entryJson(e));
    }

    private Reply invoicePage(Station s, Map<String, String> q) {
        String brandKey = q.getOrDefault("brandKey", "");
        BigDecimal balance;
        if (brandKey.isEmpty()) {
            balance = s.balance;
        } else {
            Entry e = s.entries.get(brandKey);
            if (e == null) return error("未入驻该品牌");
            balance = e.balance;
        }
        List<Invoice> all = new ArrayList<>();
        for (Invoice i : s.invoices) if (brandKey.equals(i.brandKey)) all.add(i);
        all.sort(Comparator.comparingLong((Invoice i) -> i.at).reversed());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("balance", balance);
        d.put("page", page(all, q, "payAt"));
        return ok("success", d);
    }

    private Reply createOrder(User u, Station s, Map<String, String> f) {
        if (f == null) return error("参数错误");
        String brandKey = f.getOrDefault("brandKey", "");
        Integer type = parseInt(f.get("type"));
        Integer payer = parseInt(f.get("payer"));
        Long amount = f.get("amount") == null ? null : Long.valueOf(f.get("amount"));
        if (type == null || (type != 0 && type != 1) || payer == null || (payer != 0 && payer != 1) || amount == null || amount <= 0) {
            return error("参数错误");
        }
        if (payer == 0 && !s.entries.containsKey(brandKey)) return error("未入驻该品牌");
        Order o = new Order();
        o.merOrderId = "PS" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId();
        o.userPhone = u.phone;
        o.brandKey = payer == 0 ? brandKey : "";
        o.type = type;
        o.payer = payer;
        o.amount = amount;
        orders.put(o.merOrderId, o);
        System.out.println("[backend] payment order " + o.merOrderId + " " + amount + " fen, unpaid");

        Map<String, Object> pay = new LinkedHashMap<>();
        if (type == 1) {
            pay.put("qrCode", baseUrl() + "pay/" + o.merOrderId);
        } else {
            // These prepay fields are fixed strings plus a sign that is only the order id's hash
            // code; no payment service issued them, and WeChat would not accept them.
            pay.put("appid", "wx-stand-in");
            pay.put("partnerid", "stand-in");
            pay.put("prepayid", "prepay" + o.merOrderId);
            pay.put("package", "Sign=WXPay");
            pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.put("timestamp", String.valueOf(now() / 1000));
            pay.put("sign", Integer.toHexString(o.merOrderId.hashCode()));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("merOrderId", o.merOrderId);
        d.put("msgType", type == 1 ? "trade.precreate" : "wx.appPreOrder");
        d.put("appPayRequest", pay);
        d.put("errCode", "SUCCESS");
        d.put("merName", s.name);
        d.put("mid", "stand-in-mid");
        d.put("msgSrc", "stand-in");
        d.put("responseTimestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // The reply's sign is the hash code of the map built so far, and tid, mid and msgSrc are
        // fixed, so nothing here can be checked as a gateway signature.
        d.put("sign", Integer.toHexString(d.hashCode()));
        d.put("targetSys", type == 1 ? "Alipay 2.0" : "WXPay");
        d.put("tid", "00000001");
        d.put("totalAmount", amount);
        return ok("下单成功", d);
    }

    /** Adds an invoice; fee invoices (type >= 10) add up per day, type, owner and wallet. */
    private void addInvoice(Station s, int type, int owner, BigDecimal amount, String brandKey, boolean daily) {
        String key = brandKey == null ? "" : brandKey;
        String today = day(now());
        if (daily) {
            for (Invoice i : s.invoices) {
                if (i.type == type && i.owner == owner && key.equals(i.brandKey) && today.equals(i.day)) {
                    i.amount = i.amount.add(amount);
                    i.count++;
                    i.at = now();
                    return;
                }
            }
        }
        Invoice i = new Invoice();
        i.type = type;
        i.owner = owner;
        i.amount = amount;
        i.count = 1;
        i.brandKey = key;
        Brand b = brand(key);
        if (b != null) {
            i.brandName = b.name;
            i.brandLogo = b.logo;
        }
        if (daily) i.day = today;
        else i.payAt = now();
        i.at = now();
        s.invoices.add(i);
    }

    // ---- packs ----
    private Reply packApi(Station st, Req r) {
        String m = r.method;
        String[] s = r.seg;
        if (m.equals("POST") && r.path.equals("api/pack/inbound")) return inbound(st, r.json);
        if (m.equals("GET") && r.path.equals("api/pack/page")) return packPage(st, r.query);
        if (m.equals("GET") && s.length == 4 && s[3].equals("brand")) {
            if (s[2].equals("stock-count")) return countByBrand(st, p -> p.status == 0 && p.inAt >= now() - 60 * DAY);
            String today = day(now());
            if (s[2].equals("in-count")) return countByBrand(st, p -> today.equals(day(p.inAt)));
            if (s[2].equals("out-count")) return countByBrand(st, p -> p.outAt != null && today.equals(day(p.outAt)));
        }
        if (m.equals("PATCH") && r.path.equals("api/pack")) return editPack(st, r.json);
        if (s.length == 4) {
            Pack p = findPack(st, s[2]);
            String action = s[3];
            if (action.equals("out-oss-sign") || action.equals("outbound") || action.equals("back-preview") || action.equals("back")) {
                if (p == null) return error("包裹不存在");
                if (p.status == 1) return error("包裹已出库");
                if (p.status == 2) return error("包裹已退件");
                if (p.status != 0) return error("包裹不在库存中");
            }
            if (m.equals("POST") && action.equals("out-oss-sign")) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("pack", packJson(p, false));
                // No upload parameters are issued, so there is nowhere to send outbound photos;
                // pictures appear only when a test sets them through updatePack.
                d.put("uploadParams", new LinkedHashMap<String, String>());
                return ok("success", d);
            }
            if (m.equals("POST") && action.equals("outbound")) {
                // Outbound reads nothing from the request body: it only marks the pack out with
                // the current time and outType 0, and returns the same customer's other packs
                // still in stock.
                p.status = 1;
                p.outAt = now();
                p.outType = 0;
                List<Object> others = new ArrayList<>();
                for (Pack o : st.packs) if (o.status == 0 && java.util.Objects.equals(o.phone, p.phone)) others.add(packJson(o, false));
                return ok("出库成功", others);
            }
            if (m.equals("GET") && action.equals("back-preview")) return ok("success", packJson(p, false));
            if (m.equals("POST") && action.equals("back")) {
                // Returning reads no reason from the request, so backReason and backStatus stay as
                // they were.
                p.status = 2;
                p.backAt = now();
                return ok("退件成功", null);
            }
        }
        if (m.equals("GET") && s.length == 3) {
            for (Pack p : st.packs) if (p.id.equals(s[2])) return ok("success", packJson(p, true));
            return error("包裹不存在");
        }
        return null;
    }

    private Reply inbound(Station st, JsonObject json) {
        List<Object> fails = new ArrayList<>();
        if (json == null || !json.has("inPacks") || !json.get("inPacks").isJsonArray()) return error("参数错误");
        for (JsonElement el : json.getAsJsonArray("inPacks")) {
            JsonObject in = el.getAsJsonObject();
            String no = str(in, "no");
            String phone = str(in, "phone");
            Brand brand = brand(str(in, "brandKey"));
            Entry entry = brand == null ? null : st.entries.get(brand.key);
            Blacklisted black = null;
            for (Blacklisted b : st.blacklist) if (b.phone.equals(phone)) black = b;
            int fail = -1;
            Pack existing = findPack(st, no);
            if (existing != null && existing.status == 0) fail = 0;
            else if (brand == null || entry == null) fail = 1;
            else if (black != null && black.type != null && black.type == 0) fail = 2;
            else if (entry.status != 1) fail = 3;
            boolean sms = black == null || black.type == null || black.type != 2;
            if (fail < 0) {
                // fees: parcel fee (type 11) and SMS fee (type 10); payer 0 = the brand wallet, 1 = the station wallet
                BigDecimal dueCourier = money("0"), dueStation = money("0");
                // E.g. for the brand seeded with both payers 0, a parcel with SMS owes 0.50 plus
                // 0.10 from that brand's entry wallet, which starts at 0.00, so it fails with type
                // 10 until the wallet is recharged; for the brand seeded with only an SMS fee of
                // 0.10 paid by the station, the 5.00 gift covers fifty parcels.
                if (entry.storeFeePayer != null && entry.storePrice != null) {
                    if (entry.storeFeePayer == 0) dueCourier = dueCourier.add(entry.storePrice);
                    else dueStation = dueStation.add(entry.storePrice);
                }
                if (sms && entry.smsFeePayer != null && entry.smsFee != null) {
                    if (entry.smsFeePayer == 0) dueCourier = dueCourier.add(entry.smsFee);
                    else dueStation = dueStation.add(entry.smsFee);
                }
                if (entry.balance.compareTo(dueCourier) < 0) fail = 10;
                else if (st.balance.compareTo(dueStation) < 0) fail = 11;
                else {
                    if (entry.storeFeePayer != null && entry.storePrice != null) charge(st, entry, entry.storeFeePayer, entry.storePrice, 11);
                    if (sms && entry.smsFeePayer != null && entry.smsFee != null) charge(st, entry, entry.smsFeePayer, entry.smsFee, 10);
                }
            }
            if (fail >= 0) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("no", no);
                f.put("type", fail);
                fails.add(f);
                continue;
            }
            Pack p = new Pack();
            p.id = nextId();
            p.no = no;
            p.brandKey = brand.key;
            p.phone = phone;
            p.pickupCode = str(in, "pickupCode");
            p.stationId = st.id;
            p.inAt = now();
            p.helpSign = entry.helpSign;
            p.doorDelivery = black != null ? 1 : 0;
            p.smsStatus = sms ? 0 : -1;
            // The notice is only appended to smsLog and printed; nothing reports delivery, so
            // smsStatus stays 0 unless a test changes it through updatePack.
            if (sms) {
                String contact = entry.smsUseCourierPhone == 1 && entry.courierPhone != null ? entry.courierPhone : st.phone;
                Sms notice = new Sms();
                notice.phone = phone;
                notice.purpose = "PICKUP";
                notice.text = "【" + st.name + "】您的" + brand.name + "包裹" + no + "已到驿站，取件码" + p.pickupCode + "，电话" + contact;
                notice.at = now();
                smsLog.add(notice);
                p.smsSendCount = 1;
                p.lastSmsRecId = p.id;
                System.out.println("[backend] SMS to " + phone + ": " + notice.text);
            }
            st.packs.add(p);
        }
        return ok("入库完成", fails);
    }

    private void charge(Station st, Entry entry, int payer, BigDecimal amount, int invoiceType) {
        if (payer == 0) {
            entry.balance = entry.balance.subtract(amount);
            addInvoice(st, invoiceType, 0, amount.negate(), entry.brandKey, true);
        } else {
            st.balance = st.balance.subtract(amount);
            addInvoice(st, invoiceType, 1, amount.negate(), null, true);
        }
    }

    private Reply packPage(Station st, Map<String, String> q) {
        List<Pack> list = new ArrayList<>();
        for (Pack p : st.packs) {
            if (!matches(q, "status", p.status)) continue;
            if (!matches(q, "smsStatus", p.smsStatus)) continue;
            if (!matches(q, "doorDelivery", p.doorDelivery)) continue;
            if (!matchesText(q, "brandKey", p.brandKey) || !matchesText(q, "inDay", day(p.inAt))) continue;
            if (!matchesText(q, "outDay", p.outAt == null ? null : day(p.outAt))) continue;
            if ("1".equals(q.get("detention")) && !(p.status == 0 && detainedDays(p) >= 1)) continue;
            String take = q.get("takeCode");
            if (take != null && !take.isEmpty() && (p.pickupCode == null || !p.pickupCode.startsWith(take))) continue;
            String search = q.get("search");
            if (search != null && !search.isEmpty() && !(p.no.contains(search) || String.valueOf(p.phone).contains(search)
                    || (p.pickupCode != null && p.pickupCode.contains(search)))) continue;
            list.add(p);
        }
        list.sort(Comparator.comparingLong((Pack p) -> p.inAt).thenComparingLong(p -> Long.parseLong(p.id)).reversed());
        List<Object> json = new ArrayList<>();
        for (Pack p : list) json.add(packJson(p, false));
        return ok("success", page(json, q, "inAt"));
    }

    private Reply countByBrand(Station st, java.util.function.Predicate<Pack> filter) {
        int total = 0;
        List<Object> list = new ArrayList<>();
        for (Brand b : brands) {
            int count = 0;
            for (Pack p : st.packs) if (p.brandKey.equals(b.key) && filter.test(p)) count++;
            if (count == 0) continue;
            total += count;
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("key", b.key);
            g.put("name", b.name);
            g.put("count", count);
            list.add(g);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total", total);
        d.put("list", list);
        return ok("success", d);
    }

    private Reply editPack(Station st, JsonObject j) {
        Pack p = null;
        for (Pack x : st.packs) if (x.id.equals(str(j, "id"))) p = x;
        if (p == null) return error("包裹不存在");
        if (p.status != 0) return error("包裹不在库存中");
        if (p.updateAt != null) return error("包裹只能修改一次");
        Brand b = brand(str(j, "brandKey"));
        if (b == null) return error("品牌不存在");
        p.brandKey = b.key;
        p.phone = str(j, "phone");
        p.updateAt = now();
        return ok("修改成功", null);
    }

    private Map<String, Object> packJson(Pack p, boolean details) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", p.id);
        d.put("no", p.no);
        d.put("brandKey", p.brandKey);
        d.put("brand", brand(p.brandKey));
        d.put("phone", p.phone);
        d.put("pickupCode", p.pickupCode);
        d.put("status", p.status);
        d.put("inAt", p.inAt);
        d.put("outAt", p.outAt);
        d.put("inStatus", p.inStatus);
        d.put("outStatus", p.outStatus);
        d.put("backStatus", p.backStatus);
        d.put("smsStatus", p.smsStatus);
        d.put("detainedDays", p.status == 0 ? detainedDays(p) : null);
        d.put("helpSign", p.helpSign);
        d.put("doorDelivery", p.doorDelivery);
        if (details) {
            d.put("inDay", day(p.inAt));
            d.put("inStatusMsg", p.inStatusMsg);
            d.put("outDay", p.outAt == null ? null : day(p.outAt));
            d.put("outStatusMsg", p.outStatusMsg);
            d.put("outType", p.outType);
            d.put("backStatusMsg", p.backStatusMsg);
            d.put("backReason", p.backReason);
            d.put("backAt", p.backAt);
            d.put("lastSmsRecId", p.lastSmsRecId);
            d.put("smsSendCount", p.smsSendCount);
            d.put("stationId", p.stationId);
            d.put("outPackPic", p.outPackPic);
            d.put("outFacePic", p.outFacePic);
            d.put("updateAt", p.updateAt);
        }
        return d;
    }

    /** Whole days a pack has been in stock since its inbound day. */
    static int detainedDays(Pack p) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            long in = f.parse(day(p.inAt)).getTime();
            long today = f.parse(day(now())).getTime();
            return (int) Math.round((today - in) / (double) DAY);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest pack with this number at the station. */
    private static Pack findPack(Station st, String no) {
        Pack found = null;
        for (Pack p : st.packs) if (p.no.equals(no)) found = p;
        return found;
    }

    // ---- helpers ----
    /** One page of a token-paged list: the token is the offset of the next page, "" on the last page. */
    private static Map<String, Object> page(List<?> all, Map<String, String> q, String key) {
        int size = q.containsKey("size") ? Integer.parseInt(q.get("size")) : 10;
        String token = q.get("token");
        int from = token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("size", size);
        d.put("token", to < all.size() ? String.valueOf(to) : "");
        d.put("key", key);
        d.put("desc", 1);
        d.put("list", new ArrayList<>(all.subList(Math.min(from, to), to)));
        return d;
    }

    private static boolean matches(Map<String, String> q, String name, Integer value) {
        String v = q.get(name);
        return v == null || v.isEmpty() || (value != null && Integer.parseInt(v) == value);
    }

    private static boolean matchesText(Map<String, String> q, String name, String value) {
        String v = q.get(name);
        return v == null || v.isEmpty() || v.equals(value);
    }

    private Brand brand(String key) {
        for (Brand b : brands) if (b.key.equals(key)) return b;
        return null;
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    static Reply ok(String msg, Object data) {
        return new Reply(1, msg, data, now());
    }

    static Reply error(String msg) {
        return new Reply(0, msg, null, now());
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    static BigDecimal money(String v) {
        return new BigDecimal(v).setScale(2);
    }

    static BigDecimal money(long v) {
        return BigDecimal.valueOf(v);
    }

    static String str(JsonObject j, String name) {
        return j == null || !j.has(name) || j.get(name).isJsonNull() ? null : j.get(name).getAsString();
    }

    static Integer integer(JsonObject j, String name) {
        return j == null || !j.has(name) || j.get(name).isJsonNull() ? null : j.get(name).getAsInt();
    }

    static Integer parseInt(String v) {
        try {
            return v == null ? null : Integer.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String stripSlash(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** Undoes app.util2.CryptoUtils.encrypt: hex -> AES/ECB/PKCS5 -> UTF-8. Null if it does not decrypt. */
    static String decrypt(String hex) {
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) return null;
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Same as app.util2.CryptoUtils.encrypt, for tests that call the API directly. */
    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            StringBuilder sb = new StringBuilder();
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A small solid-colour PNG (brand logos and pack pictures on the CDN host). */
    private static byte[] solidPng(int seed) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (seed & 0xbfbfbf);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
