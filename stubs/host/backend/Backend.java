// Stand-in for the app's two backend servers, which can't be had here: the salon JSON API
// (index.php/services/<group>/<action>, form POST, error_code "200" = success) and the point-card
// SOAP 1.2 service (client certificate required). One JDK HttpServer on 127.0.0.1:80 and HttpsServer
// on :443 (run by main; start() runs main in a child JVM); paths decide, hosts don't. State starts from
// stubs/seed.json ("_" keys are never sent); POST /__reset sets it back (tests), its form values overriding seed values.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Backend {
    static final String DIR = System.getProperty("backend.stubs", "stubs");
    static final String MAIL = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";
    static final List<String> INTS = java.util.Arrays.asList("gender", "generation", "shop");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();
    static final Random RND = new Random();
    static boolean started;
    static Map<String, Object> db;

    /**
     * Makes sure the server runs: once per JVM, unless something already listens on 127.0.0.1:443, it starts
     * a child JVM running main (Robolectric puts Conscrypt first among the security providers, which breaks
     * the JDK's TLS server inside the tests' JVM). The child ends with this JVM.
     */
    public static synchronized void start() {
        if (started) return;
        started = true;
        try {
            if (listening()) return;
            File log = new File(System.getProperty("java.io.tmpdir"), "backend.log");
            Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dbackend.stubs=" + new File(DIR).getAbsolutePath(), "-cp",
                    Paths.get(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(), Backend.class.getName(), "--child")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
            Runtime.getRuntime().addShutdownHook(new Thread(child::destroy));
            for (int i = 0; !listening(); i++) {
                if (!child.isAlive() || i > 300) throw new IllegalStateException("backend did not start, see " + log);
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Serves 127.0.0.1:80 (http) and :443 (https) in this JVM; with "--child", until stdin closes. */
    public static void main(String[] args) throws Exception {
        reload(new HashMap<String, String>());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "/server.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters p) {
                SSLParameters sp = ssl.getDefaultSSLParameters();
                sp.setWantClientAuth(true);
                p.setSSLParameters(sp);
            }
        });
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", Backend::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("[backend] serving http://127.0.0.1:80 and https://127.0.0.1:443");
        if (args.length == 0) Thread.currentThread().join();
        while (System.in.read() >= 0) ;
        System.exit(0);
    }

    /** Seed again; given values override the seed's (e.g. question_display=1, coupons=[] as JSON; a dotted path reaches into objects and lists: shops.1.reserve_url=). */
    static void reload(Map<String, String> overrides) throws IOException {
        db = m(parse(new String(Files.readAllBytes(Paths.get(DIR, "seed.json")), StandardCharsets.UTF_8)));
        for (Map.Entry<String, String> e : overrides.entrySet()) {
            String[] k = e.getKey().split("\\.");
            Object at = db;
            for (int i = 0; i < k.length - 1 && at != null; i++) at = at instanceof List ? l(at).get(Integer.parseInt(k[i])) : m(at).get(k[i]);
            if (at instanceof Map && m(at).containsKey(k[k.length - 1])) m(at).put(k[k.length - 1], e.getValue().matches("-?\\d+") ? (Object) Long.valueOf(e.getValue())
                    : e.getValue().matches("[\\[{].*") ? parse(e.getValue()) : e.getValue());
        }
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), type = "application/json; charset=UTF-8";
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buf = new byte[8192], out;
            for (int k; (k = x.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, k);
            String body = new String(in.toByteArray(), StandardCharsets.UTF_8);
            int status = 200;
            if (path.matches(".*\\.(png|jpe?g|gif)")) {
                type = "image/png";
                out = png(path);
            } else if (path.startsWith("/satisfa_api/services/")) {
                type = "application/soap+xml; charset=UTF-8";
                String r = null;
                if (!certified(x)) status = 403;
                else synchronized (Backend.class) {
                    r = soap(path, body);
                }
                if (status == 200 && r == null) status = 404;
                out = r == null ? new byte[0] : r.getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> p = form(x.getRequestURI().getRawQuery());
                p.putAll(form(body));
                Object r;
                synchronized (Backend.class) {
                    int i = path.indexOf("/services/");
                    if (path.equals("/__reset")) {
                        reload(p);
                        r = ok(null);
                    } else try {
                        r = i < 0 ? null : api(path.substring(i + 10), p);
                    } catch (NumberFormatException e) {
                        r = err("400", "入力内容に誤りがあります");
                    }
                }
                if (r == null) {
                    status = 404;
                    r = err("404", "Not Found");
                }
                out = json(r).getBytes(StandardCharsets.UTF_8);
            }
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            x.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    static boolean certified(HttpExchange x) {
        try {
            return x instanceof HttpsExchange && ((HttpsExchange) x).getSSLSession().getPeerCertificates().length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    static byte[] png(String path) {
        return PNGS.computeIfAbsent(path, k -> {
            BufferedImage im = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (k.hashCode() & 0x7F7F7F);
            for (int i = 0; i < 64 * 48; i++) im.setRGB(i % 64, i / 64, rgb);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                ImageIO.write(im, "png", b);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return b.toByteArray();
        });
    }

    static Map<String, String> form(String s) throws IOException {
        Map<String, String> r = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            r.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
        return r;
    }

    // ---- the salon JSON API ----

    static Object api(String a, Map<String, String> p) {
        Map<String, Object> me = a.equals("device/question_display_check") ? null : dev(p), vals = me == null ? null : m(me.get("values"));
        List<Object> list;
        switch (a) {
            case "device/question_display_check": {
                Object no = m(db.get("devices")).get(p.getOrDefault("device_id", ""));
                Map<String, Object> r = ok(null);
                r.put("device_exists_flg", no == null ? 0 : 1);
                r.put("question_display_flg", n(db.get("question_display")) == 1 && (no == null || n(m(m(db.get("members")).get(no)).get("registered")) == 0) ? 1 : 0);
                return r;
            }
            case "device/setDevice":
                return ok(o("member_no", me.get("member_no")));
            case "device/setDeviceToken":
                if (str(p.get("device_token")).isEmpty()) return err("400", "トークンがありません");
                me.put("device_token", p.get("device_token"));
                return ok(null);
            case "device/getNotifierMode":
                return ok(notifier(me));
            case "device/setNotifierMode": {
                Map<String, Object> modes = new LinkedHashMap<>(notifier(me));
                for (String k : modes.keySet()) if (p.containsKey(k)) {
                    int v = n(p.get(k));
                    if (v != 1 && v != 2) return err("400", "入力内容に誤りがあります");
                    modes.put(k, v);
                }
                me.put("notifier", modes);
                return ok(modes);
            }
            case "device/getDeviceTranferCode":
                return ok(list(o("transfer_code", transferCode(me), "member_no", me.get("member_no"))));
            case "device/sendMailTransferCode":
                if (!str(p.get("e_mail")).matches(MAIL)) return err("400", "メールアドレスが正しくありません");
                System.out.println("[backend] mail to " + p.get("e_mail") + ": member_no " + me.get("member_no") + ", transfer code " + transferCode(me));
                return ok(o("message", "送信しました"));
            case "device/setTransferDeviceNew": {
                Map<String, Object> old = m(m(db.get("members")).get(p.get("member_no")));
                if (old == null) return err("301", "会員番号が見つかりません");
                if (str(old.get("transfer_code")).isEmpty() || !old.get("transfer_code").equals(p.get("transfer_code"))) return err("302", "引継ぎコードが正しくありません");
                old.remove("transfer_code");
                m(db.get("devices")).values().remove(old.get("member_no"));
                m(db.get("devices")).put(p.getOrDefault("device_id", ""), old.get("member_no"));
                return ok(o("member_no", old.get("member_no")));
            }
            case "member/getMemberInfo": {
                Map<String, Object> f = m(db.get("member_form")), r = new LinkedHashMap<>(f), v = new LinkedHashMap<>();
                for (Object e : l(f.get("fields"))) {
                    String k = str(m(e).get("field"));
                    v.put(k, vals.containsKey(k) ? vals.get(k) : INTS.contains(k) ? "0" : "");
                }
                list = new ArrayList<>();
                for (Object s : l(db.get("shops"))) list.add(o("id", m(s).get("id"), "shop_name", m(s).get("shop_name")));
                r.put("shop_list", list);
                r.put("values", v);
                return ok(r);
            }
            case "member/setMemberInfo": {
                Map<String, Object> v = new LinkedHashMap<>(vals);
                for (Object e : l(m(db.get("member_form")).get("fields"))) {
                    String k = str(m(e).get("field")), s = p.get(k);
                    if (s == null || s.isEmpty() || s.equals("null") || INTS.contains(k) && s.equals("0")) {
                        if (n(m(e).get("essential")) == 1) return err("400", "入力内容に誤りがあります");
                        v.put(k, INTS.contains(k) ? "0" : "");
                    } else if (k.equals("mail") && !s.matches(MAIL) || INTS.contains(k) && !s.matches("\\d+") || k.equals("shop") && find("shops", s) == null
                            || k.equals("birthday") && !s.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                        return err("400", "入力内容に誤りがあります");
                    } else {
                        v.put(k, s);
                    }
                }
                me.put("values", v);
                me.put("registered", 1);
                return ok(null);
            }
            case "member/setShareCode": {
                Map<String, Object> ref = m(m(db.get("members")).get(p.get("share_code")));
                if (ref == null || ref == me) return err("404", "紹介コードが正しくありません");
                if (marks(me).contains("referred")) return err("409", "紹介コードは登録済みです");
                marks(me).add("referred");
                for (Object c : l(db.get("coupons"))) if ("referral".equals(m(c).get("_kind"))) {
                    grant(me, c);
                    grant(ref, c);
                }
                return ok(null);
            }
            case "member/getMemberCard": {
                Map<String, Object> rank = null;
                list = new ArrayList<>();
                for (Object e : l(db.get("ranks"))) {
                    if (n(m(e).get("_min")) <= l(me.get("stamps")).size()) rank = m(e);
                    list.add(o("rank_name", m(e).get("rank_name"), "content", m(e).get("content")));
                }
                String name = (str(vals.get("name1")) + " " + str(vals.get("name2"))).trim();
                if (name.isEmpty()) name = str(vals.get("nick_name"));
                return ok(o("qrcode", "qr/" + me.get("member_no") + ".png", "member_name", name.isEmpty() ? "ゲスト" : name, "rank_name", rank.get("rank_name"),
                        "rank_id", rank.get("rank_id"), "content", rank.get("content"), "rank_content", list));
            }
            case "app/getTopInfo":
                list = news(me);
                return ok(o("app_info", db.get("app_info"), "recommend_item", where(likeable(me, "items", "item"), e -> n(e.get("_recommend")) == 1),
                        "recommend_menu", likeable(me, "recommend_menus", "menu"), "news", list.subList(0, Math.min(3, list.size())), "online_shop", db.get("online_shop")));
            case "image/getListImageNew":
                return ok(db.get("top_images"));
            case "default/notification": {
                int coupons = coupons(me).size();
                return ok(o("total", coupons + where(news(me), e -> n(e.get("is_read")) == 0).size(), "coupon_count", coupons));
            }
            case "coupon/getListCoupon":
                return ok(coupons(me));
            case "coupon/setUseCoupon": {
                list = where(coupons(me), e -> n(e.get("id")) == n(p.get("coupon_id")));
                if (list.isEmpty()) return err("404", "クーポンが見つかりません");
                if (!"beacon_stamp".equals(p.get("coupon_code")) && !str(db.get("coupon_code")).equals(p.get("coupon_code"))) return err("201", "認証コードが正しくありません");
                marks(me).add("use:" + n(p.get("coupon_id")));
                return ok(null);
            }
            case "coupon/getListShareCoupon":
                list = new ArrayList<>();
                for (Object e : where(l(db.get("coupons")), e -> n(e.get("_share")) == 1)) {
                    Map<String, Object> c = new LinkedHashMap<>(m(e));
                    for (String k : new String[]{"share_content", "share_content_line"}) c.put(k, str(c.get(k)).replace("{code}", str(me.get("member_no"))));
                    list.add(c);
                }
                return ok(list);
            case "coupon/getDetailCouponStamp": {
                Map<String, Object> card = m(db.get("stamp_card")), r = new LinkedHashMap<>(card);
                List<Object> stamps = l(me.get("stamps"));
                list = new ArrayList<>();
                for (int k = 1; k <= n(card.get("stamp_num")); k++) {
                    list.add(o("date_set", k <= stamps.size() ? stamps.get(k - 1) : "", "isCoupon", m(card.get("_rewards")).containsKey("" + k) ? 1 : 0));
                }
                r.put("limit_date", stamps.isEmpty() ? "" : LocalDateTime.parse(str(stamps.get(stamps.size() - 1)), TIME).plusDays(n(card.get("_valid_days"))).format(TIME));
                r.put("status", "1");
                r.put("stamp_date_set", list);
                r.put("stamp_devices", db.get("beacons"));
                return ok(r);
            }
            case "coupon/setStamp": {
                Map<String, Object> card = m(db.get("stamp_card"));
                List<Object> stamps = l(me.get("stamps"));
                int amount = n(p.get("amount")), got = 0;
                String code = p.get("coupon_code"), now = LocalDateTime.now().format(TIME);
                if (n(p.get("coupon_id")) != n(card.get("id")) || amount < 1 || stamps.size() + amount > n(card.get("stamp_num"))) return err("204", "スタンプを押せません");
                if ("beacon_stamp".equals(code) ? where(l(db.get("beacons")), b -> str(b.get("uuid")).equalsIgnoreCase(p.get("uuid"))
                        && str(b.get("major")).equals(p.get("major")) && str(b.get("minor")).equals(p.get("minor"))).isEmpty() : !str(card.get("_code")).equals(code)) {
                    return err("beacon_stamp".equals(code) ? "202" : "201", "認証コードが正しくありません");
                }
                for (Object d : stamps) if (str(d).startsWith(now.substring(0, 10))) return err("205", "本日はスタンプを押せません");
                for (int k = 0; k < amount; k++) {
                    stamps.add(now);
                    Object reward = m(card.get("_rewards")).get("" + stamps.size());
                    if (reward != null && grant(me, find("coupons", reward))) got++;
                }
                return ok(o("coupon_count", got));
            }
            case "menu/getListMenu":
                return ok(o("member_shop", n(vals.get("shop")), "menu", byShop(l(db.get("menus")), "menu_data")));
            case "recommendMenu/getList":
                return ok(likeable(me, "recommend_menus", "menu"));
            case "recommendMenu/getDetail":
                return one(likeable(me, "recommend_menus", "menu"), p.get("menu_id"));
            case "recommendMenu/setLiked":
                return like(me, "recommend_menus", "menu", p.get("menu_id"));
            case "shop/getListShop": {
                Map<String, Object> top = find("shops", vals.get("shop"));
                return ok(o("list", db.get("shops"), "top_shop_info", top != null ? top : l(db.get("shops")).get(0)));
            }
            case "shop/getDetailShop":
                return one(l(db.get("shops")), p.get("shop_id"));
            case "shop/getReserveList": {
                Map<String, Object> flags = m(db.get("reserve"));
                list = new ArrayList<>();
                for (Object s : where(l(db.get("shops")), s -> !str(s.get("reserve_url")).isEmpty())) {
                    Map<String, Object> r = o("shop_id", m(s).get("id"), "shop_name", m(s).get("shop_name"), "url", m(s).get("reserve_url"));
                    r.putAll(flags);
                    list.add(r);
                }
                if (list.isEmpty()) list.add(new LinkedHashMap<>(flags));
                return ok(list);
            }
            case "staff/getList":
                return ok(o("member_shop", n(vals.get("shop")), "staff", byShop(staff(me), "staffs")));
            case "staff/getDetail":
                return one(staff(me), p.get("staff_id"));
            case "message/getListMessage": {
                list = news(me);
                int limit = p.containsKey("limit") ? n(p.get("limit")) : 10, from = (Math.max(1, p.containsKey("page") ? n(p.get("page")) : 1) - 1) * limit;
                return ok(new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + limit, list.size()))));
            }
            case "message/read":
                if (find("news", p.get("message_id")) == null) return err("404", "お知らせが見つかりません");
                if (!marks(me).contains("read:" + n(p.get("message_id")))) marks(me).add("read:" + n(p.get("message_id")));
                return ok(null);
            case "message/setLiked":
                return like(me, "news", "news", p.get("message_id"));
            case "hair/getListNew": {
                List<Object> hairs = hairs(me);
                Map<String, Object> r = o("Mens", new ArrayList<>(), "Ladies", new ArrayList<>());
                for (Object c : l(db.get("hair_categories"))) {
                    String g = str(m(c).get("_gender"));
                    List<Object> latest = where(hairs, h -> g.equals(find("hair_categories", h.get("_category")).get("_gender")));
                    l(r.get(g)).add(o("category", c, "hairs", where(hairs, h -> n(h.get("_category")) == n(m(c).get("id"))), "new_style", latest.subList(0, Math.min(6, latest.size()))));
                }
                r.put("favorite", o("category", o("id", 0, "title", "お気に入り", "title_Furigana", "おきにいり", "image", "", "header_image", ""), "hairs", where(hairs, h -> n(h.get("like")) == 1)));
                return ok(r);
            }
            case "hair/getTagList": {
                Map<String, Object> tag = find("hair_tags", p.get("tag_id"));
                if (tag == null) return err("404", "タグが見つかりません");
                return ok(o("category", tag, "hairs", where(hairs(me), h -> l(h.get("_tags")).contains(tag.get("id")))));
            }
            case "hair/getDetail":
                return one(hairs(me), p.get("hair_id"));
            case "hair/setFavorite":
            case "hair/delFavorite":
                return favorite(me, "hairs", "hair", p.get("hair_id"), a.endsWith("setFavorite"));
            case "video/getListVideo":
                return ok(likeable(me, "videos", "video"));
            case "video/setLiked":
                return like(me, "videos", "video", p.get("video_id"));
            case "point/getCompanyCodeEc":
                return ok(o("company_code_ec", db.get("company_code_ec"), "password_forget_url", db.get("password_forget_url")));
            case "point/getDetail": {
                Map<String, Object> r = new LinkedHashMap<>(m(db.get("point_detail")));
                r.putAll(m(db.get("online_shop")));
                return ok(r);
            }
            case "onlineShop/getList": {
                List<Object> items = likeable(me, "items", "item");
                list = new ArrayList<>();
                for (Object c : l(db.get("item_categories"))) {
                    Map<String, Object> r = new LinkedHashMap<>(m(c));
                    r.put("item", where(items, e -> n(e.get("_category")) == n(m(c).get("id"))));
                    list.add(r);
                }
                return ok(o("category", list, "favorite", where(items, e -> n(e.get("like")) == 1)));
            }
            case "onlineShop/getDetail":
                return one(likeable(me, "items", "item"), p.get("item_id"));
            case "onlineShop/setFavorite":
            case "onlineShop/delFavorite":
                return favorite(me, "items", "item", p.get("onlineshop_items_id"), a.endsWith("setFavorite"));
            case "recommendItem/getList":
                return ok(o("item", where(likeable(me, "items", "item"), e -> n(e.get("_recommend")) == 1)));
            default:
                return null;
        }
    }

    /** The device's member; a device seen for the first time gets a new member number. */
    static Map<String, Object> dev(Map<String, String> p) {
        Map<String, Object> devices = m(db.get("devices")), members = m(db.get("members"));
        String id = p.getOrDefault("device_id", "");
        if (!devices.containsKey(id)) {
            String no = String.valueOf(10000001 + members.size());
            members.put(no, o("member_no", no, "registered", 0, "marks", new ArrayList<>(), "stamps", new ArrayList<>(), "values", o()));
            devices.put(id, no);
        }
        return m(members.get(devices.get(id)));
    }

    static Map<String, Object> notifier(Map<String, Object> me) {
        if (!me.containsKey("notifier")) me.put("notifier", new LinkedHashMap<>(m(db.get("notifier"))));
        return m(me.get("notifier"));
    }

    static String transferCode(Map<String, Object> me) {
        if (str(me.get("transfer_code")).isEmpty()) me.put("transfer_code", String.format("%08d", RND.nextInt(100000000)));
        return str(me.get("transfer_code"));
    }

    /** Coupons the member holds now: the general ones, granted ones, birthday ones in the birthday month; used-up ones drop out. */
    static List<Object> coupons(Map<String, Object> me) {
        List<Object> r = new ArrayList<>();
        String birthday = str(m(me.get("values")).get("birthday"));
        for (Object e : l(db.get("coupons"))) {
            Map<String, Object> c = new LinkedHashMap<>(m(e));
            int limit = n(c.get("limit_num")), used = Collections.frequency(marks(me), "use:" + n(c.get("id")));
            if (c.get("_kind") != null && !marks(me).contains("grant:" + n(c.get("id")))) continue;
            if (n(c.get("is_birthday")) == 1 && (!birthday.matches("\\d{4}-\\d{1,2}-.*") || Integer.parseInt(birthday.split("-")[1]) != LocalDate.now().getMonthValue())) continue;
            if (limit > 0 && used >= limit) continue;
            c.put("limit_num", limit > 0 ? limit - used : 0);
            c.put("stamp_devices", db.get("beacons"));
            r.add(c);
        }
        return r;
    }

    static boolean grant(Map<String, Object> me, Object coupon) {
        String k = "grant:" + n(m(coupon).get("id"));
        return !marks(me).contains(k) && marks(me).add(k);
    }

    /** Copies of a seed list with this member's like flag ("like") and, where the seed counts likes, like_count. */
    static List<Object> likeable(Map<String, Object> me, String list, String kind) {
        List<Object> r = new ArrayList<>();
        for (Object e : l(db.get(list))) {
            Map<String, Object> c = new LinkedHashMap<>(m(e));
            String k = kind + ":" + n(c.get("id"));
            c.put("like", marks(me).contains(k) ? 1 : 0);
            if (c.containsKey("_likes")) c.put("like_count", n(c.get("_likes")) + where(new ArrayList<>(m(db.get("members")).values()), x -> l(x.get("marks")).contains(k)).size());
            r.add(c);
        }
        return r;
    }

    static List<Object> news(Map<String, Object> me) {
        List<Object> r = likeable(me, "news", "news");
        for (Object e : r) m(e).put("is_read", marks(me).contains("read:" + n(m(e).get("id"))) ? 1 : 0);
        return r;
    }

    static List<Object> staff(Map<String, Object> me) {
        List<Object> r = new ArrayList<>();
        for (Object e : l(db.get("staff"))) {
            Map<String, Object> s = new LinkedHashMap<>(m(e));
            List<Object> styles = new ArrayList<>();
            for (Object h : where(l(db.get("hairs")), h -> n(h.get("_stylist")) == n(s.get("id")))) styles.add(o("id", m(h).get("id"), "thumbnail", m(h).get("image")));
            s.put("styles", styles);
            r.add(s);
        }
        return r;
    }

    static List<Object> hairs(Map<String, Object> me) {
        List<Object> r = likeable(me, "hairs", "hair");
        for (Object e : r) {
            Map<String, Object> h = m(e), s = find("staff", h.get("_stylist"));
            h.put("stylist", s.get("name1") + " " + s.get("name2"));
            h.put("post", s.get("post"));
            h.put("stylist_image", s.get("image"));
            h.put("stylist_id", s.get("id"));
            h.put("tag", where(l(db.get("hair_tags")), t -> l(h.get("_tags")).contains(t.get("id"))));
        }
        return r;
    }

    static List<Object> byShop(List<Object> entries, String key) {
        List<Object> r = new ArrayList<>();
        for (Object s : l(db.get("shops"))) {
            r.add(o("shop_id", m(s).get("id"), "shop_name", m(s).get("shop_name"), key, where(entries, e -> n(e.get("_shop")) == n(m(s).get("id")))));
        }
        return r;
    }

    static Object one(List<Object> list, String id) {
        List<Object> r = where(list, e -> n(e.get("id")) == n(id));
        return r.isEmpty() ? err("404", "データが見つかりません") : ok(r.get(0));
    }

    static Object like(Map<String, Object> me, String list, String kind, String id) {
        if (find(list, id) == null) return err("404", "データが見つかりません");
        String k = kind + ":" + n(id);
        return ok(o("liked", marks(me).remove(k) ? "0" : marks(me).add(k) ? "1" : ""));
    }

    static Object favorite(Map<String, Object> me, String list, String kind, String id, boolean add) {
        if (find(list, id) == null) return err("404", "データが見つかりません");
        String k = kind + ":" + n(id);
        if (marks(me).contains(k) == add) return err("400", add ? "既にお気に入りに登録されています" : "お気に入りに登録されていません");
        if (add) marks(me).add(k);
        else marks(me).remove(k);
        return ok(null);
    }

    // ---- the point-card SOAP 1.2 service ----

    static String soap(String path, String body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
        String op = path.contains("/Login.") ? "login" : path.contains("/PointSearch.") ? "getPointZndk" : path.contains("/PointHistorySearch.") ? "getPointHistory"
                : path.contains("/MemberRegist.") ? "mergeMemberInfo" : null;
        if (op == null) return null;
        String card = x(d, "cardNb"), company = x(d, op.equals("mergeMemberInfo") ? "nyutenpoCd" : "companyCd"), mail = x(d, "emailAd"), pw = x(d, "password");
        List<Object> pms = l(db.get("point_members"));
        StringBuilder r = new StringBuilder();
        List<Object> found = where(pms, e -> str(e.get("card_nb")).equals(card) && (op.equals("getPointZndk") || str(e.get("company_cd")).equals(company)));
        if (op.equals("login")) found = where(pms, e -> str(e.get("company_cd")).equals(company) && str(e.get("email")).equalsIgnoreCase(mail) && str(e.get("password")).equals(pw));
        Map<String, Object> pm = found.isEmpty() ? null : m(found.get(0));
        if (pm == null || op.equals("mergeMemberInfo") && !"U".equals(x(d, "torokuKoushinKb"))) {
            r.append(op.equals("login") ? el("ax", "errCd", "401") + el("ax", "errMes", "メールアドレスまたはパスワードが正しくありません")
                    : el("ax", "errCd", "404") + el("ax", "errMes", "会員情報が見つかりません"));
        } else if (op.equals("getPointZndk")) {
            int sum = 0;
            for (Object h : l(pm.get("history"))) sum += n(m(h).get("addpointQt"));
            r.append(el("ax", "pointQt", sum)).append(el("ax", "notify", 0)).append(el("ax", "rownum", 1));
        } else if (op.equals("getPointHistory")) {
            int from = n(x(d, "searchPeriodFrom")), to = n(x(d, "searchPeriodTo")), cnt = n(x(d, "dispCnt")), rows = 0;
            List<Object> hs = new ArrayList<>(l(pm.get("history")));
            hs.sort((a, b) -> n(m(a).get("days_ago")) - n(m(b).get("days_ago")));
            for (Object e : hs) {
                Map<String, Object> h = m(e);
                int day = Integer.parseInt(LocalDate.now().minusDays(n(h.get("days_ago"))).format(DateTimeFormatter.BASIC_ISO_DATE));
                if (rows >= cnt || from > 0 && day < from || to > 0 && day > to) continue;
                rows++;
                r.append("<ax:beanList>").append(el("bx", "kaiageDt", day)).append(el("bx", "tenpoNa", h.get("tenpoNa"))).append(el("bx", "reason", h.get("reason")))
                        .append(el("bx", "addpointQt", h.get("addpointQt"))).append(el("bx", "rejiNb", h.get("rejiNb"))).append("</ax:beanList>");
            }
            r.append(el("ax", "notify", 0)).append(el("ax", "rownum", rows));
        } else {
            if (op.equals("mergeMemberInfo")) {
                if (!str(mail).matches(MAIL)) r.append("<ax:errArray>").append(el("ax", "mesCd", "W001")).append(el("ax", "message", "メールアドレスの形式が正しくありません")).append("</ax:errArray>");
                if (str(pw).isEmpty()) r.append("<ax:errArray>").append(el("ax", "mesCd", "W002")).append(el("ax", "message", "パスワードを入力してください")).append("</ax:errArray>");
                if (r.length() > 0) {
                    r.append(el("ax", "errCd", "400")).append(el("ax", "errMes", "入力内容に誤りがあります"));
                } else if (!where(pms, e -> e != pm && str(e.get("company_cd")).equals(company) && str(e.get("email")).equalsIgnoreCase(mail)).isEmpty()) {
                    r.append(el("ax", "errCd", "518")).append(el("ax", "errMes", "このメールアドレスは既に使用されています"));
                } else {
                    pm.put("email", mail);
                    pm.put("password", pw);
                }
            }
            if (r.length() == 0) r.append(el("ax", "cardNb", pm.get("card_nb"))).append(el("ax", "notify", 0)).append(el("ax", "rownum", 1));
        }
        return "<soapenv:Envelope xmlns:soapenv=\"http://www.w3.org/2003/05/soap-envelope\"><soapenv:Body><ns:" + op + "Response xmlns:ns=\"http://action.webapi.hsp\">"
                + "<ns:return xmlns:ax=\"http://inout.webapi.hsp/xsd\" xmlns:bx=\"http://bean.db.webapi.hsp/xsd\">" + str(db.get("_soap_space")) + r + "</ns:return></ns:" + op + "Response></soapenv:Body></soapenv:Envelope>";
    }

    static String x(Document d, String name) {
        NodeList nl = d.getElementsByTagNameNS("http://inout.webapi.hsp/xsd", name);
        return nl.getLength() == 0 ? null : nl.item(0).getTextContent();
    }

    static String el(String ns, String name, Object v) {
        return "<" + ns + ":" + name + ">" + str(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + ns + ":" + name + ">";
    }

    // ---- small helpers: data, JSON reader and writer ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> m(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> l(Object o) {
        return (List<Object>) o;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    static List<Object> marks(Map<String, Object> me) {
        return l(me.get("marks"));
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static int n(Object o) {
        return o == null || str(o).trim().isEmpty() ? 0 : o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(str(o).trim());
    }

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> ok(Object data) {
        return o("error_code", "200", "message", "", "data", data == null ? o() : data);
    }

    static Map<String, Object> err(String code, String message) {
        return o("error_code", code, "message", message, "data", o("message", message));
    }

    static List<Object> where(List<Object> list, Predicate<Map<String, Object>> f) {
        return list.stream().filter(e -> f.test(m(e))).collect(Collectors.toList());
    }

    static Map<String, Object> find(String list, Object id) {
        List<Object> r = where(l(db.get(list)), e -> n(e.get("id")) == n(id));
        return r.isEmpty() ? null : m(r.get(0));
    }

    static Object parse(String s) {
        return value(s, new int[]{0});
    }

    static Object value(String s, int[] p) {
        while (Character.isWhitespace(s.charAt(p[0]))) p[0]++;
        char c = s.charAt(p[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> arr = new ArrayList<>();
            for (p[0]++; ; ) {
                while (Character.isWhitespace(s.charAt(p[0])) || s.charAt(p[0]) == ',') p[0]++;
                if (s.charAt(p[0]) == '}' || s.charAt(p[0]) == ']') {
                    p[0]++;
                    return c == '{' ? map : arr;
                }
                if (c == '[') {
                    arr.add(value(s, p));
                    continue;
                }
                String k = (String) value(s, p);
                while (s.charAt(p[0]) != ':') p[0]++;
                p[0]++;
                map.put(k, value(s, p));
            }
        }
        StringBuilder b = new StringBuilder();
        if (c == '"') {
            for (p[0]++; (c = s.charAt(p[0]++)) != '"'; b.append(c)) {
                if (c != '\\') continue;
                c = s.charAt(p[0]++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16);
                    p[0] += 4;
                } else if ("nrtbf".indexOf(c) >= 0) {
                    c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                }
            }
            return b.toString();
        }
        while (p[0] < s.length() && "+-.0123456789eEtruefalsn".indexOf(s.charAt(p[0])) >= 0) b.append(s.charAt(p[0]++));
        String t = b.toString();
        return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<String, Object> e : m(v).entrySet()) {
                if (!e.getKey().startsWith("_")) b.append(b.length() == 0 ? "" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return "{" + b + "}";
        }
        if (v instanceof List) {
            for (Object e : l(v)) b.append(b.length() == 0 ? "" : ",").append(json(e));
            return "[" + b + "]";
        }
        if (!(v instanceof String)) return String.valueOf(v);
        for (char c : ((String) v).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return "\"" + b + "\"";
    }
}
