package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import javax.imageio.ImageIO;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend, which is not rebuilt: the form-POST API (field API names the call, data is a
 * JSON string; answers {"error","message","data"}) and the chat WebSocket, on OkHttp's MockWebServer. Content
 * comes from data.json beside this file; what requests change (users, codes, tokens, orders, balances,
 * addresses, uploads, chat messages) is kept in memory. Calls inferred from the view models that make them:
 * magic/sendsms {mobile}; mall/order/preinfo and mall/order/create {product_id, stock_id,
 * number, addr_id, pei_type, coupon_id, hongbao_id, group_id, share_id, note}; client/payment/order {order_id,
 * code: money|alipay|wxpay|friend, use_money} (link: the order page to show next); mall/order/pintuan {order_id};
 * mall/order/cut {log_id} (a bargain order's share card); mall/product/detail {product_id} (plus share_link, and the
 * caller's userinfo);
 * client/waimai/shop/detail {shop_id, keyword: filters its goods}; client/waimai/search {keyword}; client/live/items
 * {page}; client/live/follow {page} (the rooms the user follows);
 * client/member/addr/items, addr/create {contact, mobile, addr, house, lat, lng}, addr/area {addr: a place's
 * title} (its buildings {a_id, title, house: [{h_id, title}]}); client/member/msg/items;
 * client/member/tixian {passwd, money}; mall/shop/detail {shop_id} (the shop page: the shop and its modules);
 * mall/shop/coupons {shop_id}; client/waimai/order/create {shop_id, products: [{product_id, spec_id, number}], pei_type: 1
 * delivery (addr_id) | 2 self-pickup (ziti_id: one of the shop's ziti points), pei_time}; client/order/detail {order_id}
 * (plus can_cancel); client/order/cancel {order_id, reason}; client/payment/order's hongbao_num (the red packets a paid
 * takeaway order got from its shop's order_hongbao).
 * client/index/index answers {modules: [{module, ...fields}], list: {product, waimai, mall, barrage}}; client/address/search
 * {keyword} lists the places an address can be picked from.
 */
public class StubServer extends Dispatcher {
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RND = new Random();
    private static final int PAGE = 10;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<JsonObject>> chats = new HashMap<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private JsonObject db;
    private String host;
    private int seq = 6000;
    private volatile boolean down;

    public static StubServer start(int port) {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        StubServer s = new StubServer();
        s.server.setDispatcher(s);
        try {
            s.server.start(InetAddress.getByName("127.0.0.1"), port);
            s.host = "http://127.0.0.1:" + s.server.getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.reset();
        return s;
    }

    /** Starts again from the data file: the stored users, orders, chats and files go. */
    public synchronized void reset() {
        InputStream in = StubServer.class.getResourceAsStream("data.json");
        try (InputStream i = in != null ? in : new FileInputStream("stubs/server/stubserver/data.json")) {
            db = JsonParser.parseString(new String(i.readAllBytes(), UTF_8).replace("{host}", host)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        tokens.clear();
        files.clear();
        chats.clear();
        JsonObject t = db.getAsJsonObject("new_user");
        all("users").forEach(u -> t.keySet().forEach(k -> { if (!u.has(k)) u.add(k, t.get(k).deepCopy()); }));
    }

    /** The address the app posts to (any path), also the base of the web links it answers. */
    public String url() { return host + "/"; }

    public String wsUrl() { return "ws://127.0.0.1:" + server.getPort() + "/websocket"; }

    /** Also called by MockWebServer once it has stopped. */
    @Override
    public void shutdown() {
        if (down) return;
        down = true;
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last login code issued to this phone, or null. */
    public static String lastCode(String phone) { return CODES.get(phone); }

    /** How many chat sockets are open. */
    public int openChats() { return sockets.size(); }

    /** Tells every open chat socket that the account logged in elsewhere (error 105). */
    public void forceLogout() {
        for (WebSocket ws : sockets) ws.send("{\"error\":\"105\",\"message\":\"其他账号登录\"}");
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest r) {
        String path = r.getPath();
        if ("GET".equals(r.getMethod())) {
            if (path.startsWith("/websocket")) return new MockResponse().withWebSocketUpgrade(new Chat(r.getHeader("TOKEN")));
            byte[] b = path.startsWith("/img/") ? png(path) : path.startsWith("/upload/") ? files.get(path.substring(8)) : null;
            if (b == null) return new MockResponse().setResponseCode(404);
            String type = URLConnection.guessContentTypeFromName(path);
            return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type).setBody(new Buffer().write(b));
        }
        Map<String, String> f = new HashMap<>();
        Map<String, byte[]> up = new LinkedHashMap<>();
        String ct = String.valueOf(r.getHeader("Content-Type"));
        byte[] body = r.getBody().readByteArray();
        if (ct.startsWith("multipart/")) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + ct.substring(ct.indexOf("boundary=") + 9)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (h < 0 || !name.find() || name.start() > h) continue;
                byte[] v = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
                boolean isFile = file.find();
                if (isFile) up.put(name.group(1), v);
                f.put(name.group(1), isFile ? file.group(1) : new String(v, UTF_8));
            }
        } else {
            for (String kv : new String(body, UTF_8).split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) f.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
        }
        JsonObject q;
        try {
            q = JsonParser.parseString(f.getOrDefault("data", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            q = new JsonObject();
        }
        try {
            return json(obj("error", "0", "message", "success", "data", handle(f.getOrDefault("API", ""), q, f, up)));
        } catch (Err e) {
            return json(obj("error", e.code, "message", e.getMessage()));
        }
    }

    private JsonElement handle(String api, JsonObject q, Map<String, String> f, Map<String, byte[]> up) {
        JsonObject u = user(f.get("TOKEN"));
        switch (api) {
            case "magic/sendsms": {
                String m = s(q, "mobile");
                if (!m.matches("\\d{11}")) throw new Err("201", "手机号格式不正确");
                CODES.put(m, String.format("%06d", RND.nextInt(1000000)));
                System.out.println("login code for " + m + ": " + CODES.get(m));
                return new JsonObject();
            }
            case "client/passport/login": {
                String m = s(q, "mobile");
                JsonObject x = find("users", "mobile", m);
                if (q.has("passwd")) {
                    if (x == null || s(x, "passwd").isEmpty() || !s(x, "passwd").equals(s(q, "passwd"))) throw new Err("201", "手机号或密码错误");
                    return session(x);
                }
                code(m, q);
                return session(x != null ? x : newUser(m));
            }
            case "client/passport/loginverify":
                throw new Err("201", "本机号码认证不可用");
            case "client/passport/wxlogin": {
                JsonObject x = find("users", "wx_openid", s(q, "wx_openid"));
                return x != null ? session(x) : obj("wxtype", "wxbind");
            }
            case "client/passport/wxbind": {
                String m = s(q, "mobile");
                code(m, q);
                if (s(q, "wx_openid").isEmpty()) throw new Err("201", "微信授权信息缺失");
                JsonObject x = find("users", "mobile", m);
                if (x == null) {
                    x = newUser(m);
                    if (!s(q, "wx_nickname").isEmpty()) x.addProperty("nickname", s(q, "wx_nickname"));
                    if (!s(q, "wx_headimgurl").isEmpty()) x.addProperty("face", s(q, "wx_headimgurl"));
                }
                x.addProperty("wx_openid", s(q, "wx_openid"));
                return session(x);
            }
            case "client/passport/forgot": {
                code(s(q, "mobile"), q);
                need(find("users", "mobile", s(q, "mobile")), "该手机号未注册").addProperty("passwd", password(q));
                return new JsonObject();
            }
            case "client/member/passwd":
                code(s(login(u), "mobile"), q);
                u.addProperty("passwd", password(q));
                return new JsonObject();
            case "client/member/updatemobile": {
                String m = s(q, "new_mobile");
                login(u);
                if (find("users", "mobile", m) != null) throw new Err("201", "该手机号已被绑定");
                code(m, q);
                u.addProperty("mobile", m);
                return new JsonObject();
            }
            case "client/member/info": {
                JsonObject d = login(u).deepCopy();
                d.remove("passwd");
                d.addProperty("hongbao_count", String.valueOf(mine("hongbao", u).filter(x -> !"1".equals(s(x, "used"))).count()));
                d.addProperty("coupon_count", String.valueOf(mine("coupons", u).filter(x -> !"1".equals(s(x, "used"))).count()));
                d.addProperty("msg_new_count", String.valueOf(mine("messages", u).filter(x -> "0".equals(s(x, "is_read"))).count()));
                return d;
            }
            case "client/member/tixian": {
                String pw = s(login(u), "passwd");
                if (pw.isEmpty() || !pw.equals(s(q, "passwd"))) throw new Err("201", "提现密码错误");
                BigDecimal m = dec(s(q, "money")), left = d(login(u), "money").subtract(m);
                if (!"1".equals(s(u, "allow_tixian")) || m.signum() <= 0 || left.signum() < 0) throw new Err("201", "提现金额不正确");
                u.addProperty("money", money(left));
                return obj("money", s(u, "money"));
            }
            case "client/member/msg/items": {
                JsonObject r = page(mine("messages", login(u)).sorted(by("dateline", true)), q);
                mine("messages", u).forEach(x -> x.addProperty("is_read", "1"));
                return r;
            }
            case "client/member/addr/items":
                return page(mine("addresses", login(u)), q);
            case "client/member/addr/create": {
                login(u);
                if (s(q, "contact").isEmpty() || s(q, "addr").isEmpty() || !s(q, "mobile").matches("\\d{11}")) throw new Err("201", "请填写完整的收货信息");
                JsonObject a = q.deepCopy();
                a.addProperty("addr_id", String.valueOf(++seq));
                a.addProperty("uid", s(u, "uid"));
                db.getAsJsonArray("addresses").add(a);
                return obj("addr_id", s(a, "addr_id"));
            }
            case "client/member/addr/area":
                return page(all("areas").filter(x -> s(x, "place").equals(s(q, "addr"))), q);
            case "client/index/index": {
                JsonArray mods = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("modules")) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    String type = s(m, "module");
                    if (type.equals("qiang") || type.equals("cut") || type.equals("pintuan")) {
                        m.add("items", list(goods(new JsonObject(), type.equals("qiang") ? "1" : type.equals("cut") ? "2" : "3"), 4));
                    } else if (type.equals("tuijian")) {
                        m.add("items", list(goods(new JsonObject(), null), 4));
                    } else if (type.equals("waimai_product") || type.equals("waimai_discount")) {
                        JsonArray a = new JsonArray();
                        all("waimai_shops").forEach(sh -> sh.getAsJsonArray("goods").forEach(g -> {
                            if (type.equals("waimai_discount") && !"1".equals(s(g.getAsJsonObject(), "is_discount"))) return;
                            JsonObject c = g.getAsJsonObject().deepCopy(), shop = sh.deepCopy();
                            shop.remove("goods");
                            c.addProperty("shop_id", s(sh, "shop_id"));
                            c.add("shop", shop);
                            a.add(c);
                        }));
                        m.add("items", a);
                    } else if (type.equals("waimai_shop")) {
                        m.add("items", list(near("waimai_shops", q, f).sorted(by("juli", false)), 4));
                    } else if (type.equals("lifelist") || type.equals("lifetuijian")) {
                        m.add("items", list(eq(all("life"), m, "lifefrom", "from").sorted(by("dateline", true)), PAGE));
                    }
                    mods.add(m);
                }
                JsonObject product = page(goods(q, null), q), mall = page(near("mall_shops", q, f), q);
                product.add("cate_items", cates());
                mall.add("cate_items", cates());
                return obj("modules", mods, "list", obj("product", product, "waimai", page(near("waimai_shops", q, f), q),
                        "mall", mall, "barrage", obj("items", barrage())));
            }
            case "client/address/search":
                return page(words(all("places"), s(q, "keyword"), x -> s(x, "title") + " " + s(x, "addr")), q);
            case "client/index/getBarrage":
                return obj("items", barrage());
            case "mall/product/index":
            case "mall/product/search":
            case "mall/shop/product_items":
                return page(goods(q, null), q);
            case "mall/huodong/qiang/index":
                return page(goods(q, "1"), q);
            case "mall/huodong/cut/items":
                return page(goods(q, "2"), q);
            case "mall/huodong/pintuan/index":
                return page(goods(q, "3"), q);
            case "mall/shop/detail": {
                String id = s(q, "shop_id");
                JsonObject r = need(find("mall_shops", "shop_id", id), "商家不存在").deepCopy(), sq = obj("shop_id", id);
                module(r, "coupon", "优惠券", id, list(all("shop_coupons").filter(x -> id.equals(s(x, "shop_id"))), 3));
                module(r, "comment", "评价", id, list(all("comments").filter(x -> id.equals(s(x, "shop_id"))), 3));
                module(r, "qiang", "限时抢购", id, list(goods(sq, "1"), 4));
                module(r, "cut", "砍价", id, list(goods(sq, "2"), 4));
                module(r, "pintuan", "拼团", id, list(goods(sq, "3"), 4));
                module(r, "recommend", "店铺推荐", id, list(goods(sq, null), 6));
                return r;
            }
            case "mall/shop/coupons":
                return obj("items", list(all("shop_coupons").filter(x -> s(q, "shop_id").equals(s(x, "shop_id"))), 100));
            case "mall/product/detail": {
                JsonObject p = need(find("products", "product_id", s(q, "product_id")), "商品不存在").deepCopy();
                p.addProperty("share_link", host + "/web/product?product_id=" + s(p, "product_id"));
                if (u != null) p.add("userinfo", obj("face", s(u, "face"), "nickname", s(u, "nickname")));
                return p;
            }
            case "mall/shop/items": {
                Stream<JsonObject> st = extra(eq(near("mall_shops", q, f), q, "mall_cate_id", "cate_id"), q, "page", "lng", "lat", "mall_cate_id", "groupby");
                String g = s(q, "groupby");
                JsonObject r = page(g.equals("views") || g.equals("score") ? st.sorted(by(g, true)) : g.equals("juli") ? st.sorted(by("juli", false)) : st, q);
                r.add("cate_items", cates());
                return r;
            }
            case "client/waimai/shop/shoplist": {
                String[] ap = s(q, "average_price").split("-");
                BigDecimal min = dec(ap[0]), max = ap.length > 1 ? dec(ap[1]) : null;
                Stream<JsonObject> st = extra(eq(near("waimai_shops", q, f), q, "cate_id", "cate_id"), q, "index", "lng", "lat", "cate_id", "average_price", "page", "order")
                        .filter(x -> d(x, "avg_price").compareTo(min) >= 0 && (max == null || d(x, "avg_price").compareTo(max) <= 0));
                switch (s(q, "order")) {
                    case "juli": return page(st.sorted(by("juli", false)), q);
                    case "score": return page(st.sorted(by("score", true)), q);
                    case "sales": return page(st.sorted(by("sales", true)), q);
                    case "ptime": return page(st.sorted(by("pei_time", false)), q);
                    case "price": return page(st.sorted(by("min_amount", false)), q);
                    default: return page(st, q);
                }
            }
            case "client/waimai/search":
                return page(words(near("waimai_shops", q, f), s(q, "keyword"), x -> {
                    StringBuilder b = new StringBuilder(s(x, "title"));
                    x.getAsJsonArray("goods").forEach(g -> b.append(' ').append(s(g.getAsJsonObject(), "title")));
                    return b.toString();
                }), q);
            case "client/waimai/shop/detail": {
                JsonObject x = need(find("waimai_shops", "shop_id", s(q, "shop_id")), "商家不存在").deepCopy();
                x.add("goods", list(words(StreamSupport.stream(x.getAsJsonArray("goods").spliterator(), false).map(JsonElement::getAsJsonObject),
                        s(q, "keyword"), g -> s(g, "title")), 100));
                x.addProperty("share_url", host + "/web/waimai/shop/" + s(x, "shop_id"));
                return x;
            }
            case "client/live/items":
                return page(all("live"), q);
            case "client/live/follow":
                login(u);
                return page(all("live").filter(x -> mine("live_follows", u).anyMatch(l -> s(l, "live_id").equals(s(x, "live_id")))), q);
            case "life/life/items": {
                Stream<JsonObject> st = eq(eq(eq(all("life"), q, "from", "from"), q, "cat_id", "cat_id"), q, "cate_id", "cate_id");
                String status = s(q, "status");
                if (!status.isEmpty() && !status.equals("0")) st = st.filter(x -> status.equals(s(x, "status")));
                return page(st.sorted(by("dateline", true)), q);
            }
            case "life/cate/items":
                return obj("items", list(eq(all("life_cates"), q, "from", "from"), 100));
            case "client/customer/problem/items": {
                JsonArray a = new JsonArray();
                all("problems").forEach(p -> {
                    JsonObject c = p.deepCopy();
                    c.remove("items");
                    a.add(c);
                });
                return obj("items", a);
            }
            case "client/customer/problem/detail":
                return need(find("problems", "cate_id", s(q, "cate_id")), "问题分类不存在");
            case "client/order/index":
                return page(eq(eq(mine("orders", login(u)), q, "from", "from"), q, "huodong_type", "huodong_type").sorted(by("dateline", true)), q);
            case "client/order/detail": {
                JsonObject o = order(login(u), q).deepCopy();
                o.addProperty("can_cancel", "0".equals(s(o, "order_status")) ? "1" : "0");
                return o;
            }
            case "client/order/cancel": {
                JsonObject o = order(login(u), q);
                if (!"0".equals(s(o, "order_status"))) throw new Err("201", "订单不能取消");
                if (s(q, "reason").isEmpty()) throw new Err("201", "请选择取消原因");
                u.addProperty("money", money(d(u, "money").add(d(o, "money"))));
                o.addProperty("order_status", "-1");
                o.addProperty("msg", "已取消");
                o.addProperty("reason", s(q, "reason"));
                return new JsonObject();
            }
            case "client/waimai/order/create": {
                login(u);
                JsonObject shop = need(find("waimai_shops", "shop_id", s(q, "shop_id")), "商家不存在"), place;
                JsonArray items = new JsonArray(), lines = q.has("products") ? q.getAsJsonArray("products") : new JsonArray();
                Map<String, Integer> counts = new HashMap<>();
                BigDecimal all = BigDecimal.ZERO;
                for (JsonElement e : lines) {
                    JsonObject l = e.getAsJsonObject(), g = pick(shop.getAsJsonArray("goods"), "product_id", s(l, "product_id")), spec = null;
                    if (g == null) throw new Err("201", "商品不存在");
                    JsonArray specs = g.has("specs") ? g.getAsJsonArray("specs") : new JsonArray();
                    if (!s(l, "spec_id").isEmpty() && (spec = pick(specs, "spec_id", s(l, "spec_id"))) == null) throw new Err("201", "规格不存在");
                    int n = Math.max(1, (int) d(l, "number").longValue());
                    if (counts.merge(s(g, "product_id"), n, Integer::sum) > d(g, "sale_sku").intValue()) throw new Err("201", "库存不足");
                    BigDecimal price = d(spec != null ? spec : g, "price");
                    all = all.add(price.multiply(BigDecimal.valueOf(n)));
                    items.add(obj("title", s(g, "title") + (spec == null ? "" : "(" + s(spec, "spec_name") + ")"), "number", n, "price", money(price)));
                }
                if (items.size() == 0) throw new Err("201", "购物车是空的");
                boolean ziti = "2".equals(s(q, "pei_type"));
                if (ziti) {
                    if (!"1".equals(s(shop, "is_ziti"))) throw new Err("201", "本店不支持自提");
                    place = need(shop.has("ziti") ? pick(shop.getAsJsonArray("ziti"), "addr_id", s(q, "ziti_id")) : null, "请选择自提点");
                } else {
                    place = need(mine("addresses", u).filter(x -> s(x, "addr_id").equals(s(q, "addr_id"))).findFirst().orElse(null), "请选择收货地址");
                    if (all.compareTo(d(shop, "min_amount")) < 0) throw new Err("201", "未达到起送金额");
                    all = all.add(d(shop, "freight"));
                }
                StringBuilder title = new StringBuilder();
                items.forEach(e -> title.append(' ').append(s(e.getAsJsonObject(), "title")).append(" x").append(s(e.getAsJsonObject(), "number")));
                String id = String.valueOf(++seq);
                db.getAsJsonArray("orders").add(obj("order_id", id, "uid", s(u, "uid"), "from", "waimai", "shop_id", s(shop, "shop_id"),
                        "shop_title", s(shop, "title"), "shop_logo", s(shop, "logo"), "product_title", title.toString().trim(), "items", items,
                        "amount", money(all), "money", "0.00", "dateline", now(), "pay_status", "0", "order_status", "0", "msg", "待付款",
                        "huodong_type", "0", "pei_type", ziti ? "2" : "1", "addr", place, "pei_time", s(q, "pei_time")));
                return obj("order_id", id, "amount", money(all));
            }
            case "mall/order/preinfo":
                return bill(login(u), q);
            case "mall/order/create": {
                JsonObject b = bill(login(u), q), p = b.getAsJsonObject("product"), a = b.getAsJsonObject("addr"), shop = b.getAsJsonObject("shop");
                if (!"2".equals(s(b, "pei_type")) && "0".equals(s(a, "addr_id"))) throw new Err("201", "请选择收货地址");
                for (String k : new String[]{"coupon", "hongbao"}) {
                    JsonObject x = find(k.equals("coupon") ? "coupons" : "hongbao", k + "_id", s(b, k + "_id"));
                    if (x != null) x.addProperty("used", "1");
                }
                String id = String.valueOf(++seq);
                db.getAsJsonArray("orders").add(obj("order_id", id, "uid", s(u, "uid"), "from", "mall", "shop_id", s(shop, "shop_id"),
                        "shop_title", s(shop, "title"), "shop_logo", s(shop, "logo"), "product_id", s(p, "product_id"),
                        "product_title", (s(p, "title") + " " + s(p, "stock_name")).trim() + " x" + s(p, "number"), "number", s(p, "number"),
                        "amount", s(b, "total"), "money", "0.00", "dateline", now(), "pay_status", "0", "msg", "待付款",
                        "huodong_type", s(p, "huodong_type"), "group_id", s(q, "group_id"), "share_id", s(q, "share_id"),
                        "note", s(q, "note"), "addr_id", s(a, "addr_id")));
                return obj("order_id", id, "amount", s(b, "total"), "member_money", s(u, "money"), "link", host + "/web/order?order_id=" + id);
            }
            case "client/payment/order": {
                JsonObject o = order(login(u), q);
                if ("1".equals(s(o, "pay_status"))) throw new Err("201", "订单已支付");
                String code = s(q, "code");
                BigDecimal amount = d(o, "amount"), bal = d(u, "money");
                JsonObject r = obj("order_id", s(o, "order_id"), "payCode", code, "amount", money(amount), "pay_status", "0",
                        "link", host + "/web/order?order_id=" + s(o, "order_id"));
                if (code.equals("money")) {
                    if (bal.compareTo(amount) < 0) throw new Err("201", "余额不足");
                    u.addProperty("money", money(bal.subtract(amount)));
                    o.addProperty("money", money(amount));
                    o.addProperty("amount", "0.00");
                    o.addProperty("pay_status", "1");
                    o.addProperty("msg", "已支付");
                    r.addProperty("pay_status", "1");
                    JsonObject shop = "waimai".equals(s(o, "from")) ? find("waimai_shops", "shop_id", s(o, "shop_id")) : null;
                    JsonArray hb = shop != null && shop.has("order_hongbao") ? shop.getAsJsonArray("order_hongbao") : new JsonArray();
                    for (JsonElement e : hb) {
                        JsonObject h = e.getAsJsonObject().deepCopy();
                        h.addProperty("hongbao_id", String.valueOf(++seq));
                        h.addProperty("uid", s(u, "uid"));
                        db.getAsJsonArray("hongbao").add(h);
                    }
                    r.addProperty("hongbao_num", String.valueOf(hb.size()));
                } else if (code.equals("friend")) {
                    r.addProperty("friendpay_link", host + "/web/friendpay?order_id=" + s(o, "order_id"));
                } else if (code.equals("alipay") || code.equals("wxpay")) {
                    if ("1".equals(s(q, "use_money"))) r.addProperty("amount", money(amount.subtract(bal.min(amount))));
                } else {
                    throw new Err("201", "不支持的支付方式");
                }
                return r;
            }
            case "mall/order/pintuan": {
                JsonObject o = order(login(u), q), p = find("products", "product_id", s(o, "product_id"));
                if (p == null || !"3".equals(s(p, "huodong_type"))) throw new Err("201", "不是拼团订单");
                String link = host + "/web/pintuan?order_id=" + s(o, "order_id");
                return obj("items", obj("photo", s(p, "photo"), "title", s(p, "title"), "shop_title", s(p, "shop_title"),
                        "huodong_price", s(p, "huodong_price"), "price", s(p, "price"), "max_price", s(p, "max_price"), "share_link", link,
                        "status", s(o, "pay_status"), "diff", "1", "end_time", s(p, "end_time"),
                        "userinfo", obj("face", s(u, "face"), "nickname", s(u, "nickname")),
                        "share_info", obj("title", s(p, "title"), "description", "快来和我一起拼团", "url", link, "logo", s(p, "photo"))));
            }
            case "mall/order/cut": {
                JsonObject o = need(mine("orders", login(u)).filter(x -> s(x, "order_id").equals(s(q, "log_id"))).findFirst().orElse(null), "订单不存在"),
                        p = find("products", "product_id", s(o, "product_id"));
                if (p == null || !"2".equals(s(p, "huodong_type"))) throw new Err("201", "不是砍价订单");
                String link = host + "/web/cut?log_id=" + s(o, "order_id");
                return obj("photo", s(p, "photo"), "title", s(p, "title"), "price", s(p, "price"),
                        "userinfo", obj("face", s(u, "face"), "nickname", s(u, "nickname"), "cut_price", money(d(p, "price").subtract(d(p, "huodong_price")))),
                        "share_info", obj("title", s(p, "title"), "description", "快来帮我砍一刀", "url", link, "logo", s(p, "photo")));
            }
            case "magic/uploadPhoto":
            case "magic/upload_voice":
            case "client/waimai/msg/sendimgmsg": {
                if (up.isEmpty()) throw new Err("201", "没有上传文件");
                String key = up.keySet().iterator().next(), name = (++seq) + "_" + f.get(key).replaceAll("[^\\w.-]", "");
                files.put(name, up.get(key));
                return obj("photo", host + "/upload/" + name, "url", host + "/upload/" + name);
            }
            default: {
                JsonElement x = db.getAsJsonObject("static").get(api);
                if (x == null) throw new Err("404", "未知接口 " + api);
                return x;
            }
        }
    }

    private JsonObject bill(JsonObject u, JsonObject q) {
        JsonObject p = need(find("products", "product_id", s(q, "product_id")), "商品不存在"), st = null;
        for (JsonElement e : p.getAsJsonArray("stocks")) if (s(e.getAsJsonObject(), "stock_id").equals(s(q, "stock_id"))) st = e.getAsJsonObject();
        int n = Math.max(1, (int) d(q, "number").longValue()), pei = (int) d(q, "pei_type").longValue();
        if (d(p, "limit").signum() > 0) n = Math.min(n, d(p, "limit").intValue());
        if (n > d(st != null ? st : p, "stock").intValue()) throw new Err("201", "库存不足");
        if (pei < 1) pei = "2".equals(s(p, "pei_type")) ? 2 : 1;
        BigDecimal price = st != null ? d(st, "price") : d(p, "0".equals(s(p, "huodong_type")) ? "price" : "huodong_price");
        BigDecimal all = price.multiply(BigDecimal.valueOf(n)), freight = pei == 2 ? BigDecimal.ZERO : d(p, "freight");
        JsonArray cs = usable("coupons", u, all), hs = usable("hongbao", u, all);
        JsonObject c = pick(cs, "coupon_id", s(q, "coupon_id")), h = pick(hs, "hongbao_id", s(q, "hongbao_id"));
        JsonObject a = mine("addresses", u).filter(x -> s(x, "addr_id").equals(s(q, "addr_id"))).findFirst()
                .orElse(mine("addresses", u).findFirst().orElse(obj("addr_id", "0")));
        JsonObject shop = find("mall_shops", "shop_id", s(p, "shop_id"));
        return obj("product", obj("product_id", s(p, "product_id"), "pei_type", s(p, "pei_type"), "huodong_type", s(p, "huodong_type"),
                        "all_product_price", money(all), "number", n, "photo", s(p, "photo"), "title", s(p, "title"),
                        "stock_name", s(st, "stock_name"), "price", money(price)),
                "pei_type", pei, "freight", money(freight), "coupon_id", c == null ? "0" : s(c, "coupon_id"), "coupon", money(d(c, "amount")),
                "coupon_items", cs, "hongbao_id", h == null ? "0" : s(h, "hongbao_id"), "hongbao", money(d(h, "amount")), "hongbao_items", hs,
                "total", money(all.add(freight).subtract(d(c, "amount")).subtract(d(h, "amount")).max(BigDecimal.ZERO)),
                "shop", obj("shop_id", s(shop, "shop_id"), "logo", s(shop, "logo"), "title", s(shop, "title"), "addr", s(shop, "addr")), "addr", a);
    }

    private Stream<JsonObject> goods(JsonObject q, String huodong) {
        Stream<JsonObject> st = all("products").filter(p -> huodong == null || huodong.equals(s(p, "huodong_type")));
        st = eq(eq(eq(eq(st, q, "cate_id", "cate_id"), q, "type", "type"), q, "need_yuyue", "need_yuyue"), q, "shop_id", "shop_id");
        st = words(st, s(q, "title") + " " + s(q, "keyword"), p -> s(p, "title") + " " + s(p, "shop_title"));
        switch (s(q, "order")) {
            case "price": return st.sorted(by(huodong == null ? "price" : "huodong_price", false));
            case "score": return st.sorted(by("score", true));
            case "sales": return st.sorted(by("sales", true));
            case "new": return st.sorted(by("dateline", true));
            case "freight": return st.filter(p -> d(p, "freight").signum() == 0);
            case "ticket": return st.filter(p -> "2".equals(s(p, "type")));
            case "material": return st.filter(p -> "1".equals(s(p, "type")));
            default: return st;
        }
    }

    /** Copies of the shops with their distance from the request's location (metres). */
    private Stream<JsonObject> near(String key, JsonObject q, Map<String, String> f) {
        double lat = dec(q.has("lat") ? s(q, "lat") : f.get("LAT")).doubleValue(), lng = dec(q.has("lng") ? s(q, "lng") : f.get("LNG")).doubleValue();
        return all(key).map(x -> {
            JsonObject c = x.deepCopy();
            double la = d(x, "lat").doubleValue(), m = 6371000 * Math.hypot(Math.toRadians(la - lat),
                    Math.toRadians(d(x, "lng").doubleValue() - lng) * Math.cos(Math.toRadians((la + lat) / 2)));
            c.addProperty("juli", String.valueOf(Math.round(m)));
            c.addProperty("juli_label", m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000));
            return c;
        });
    }

    private JsonArray barrage() {
        JsonArray a = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        all("orders").sorted(by("dateline", true)).limit(PAGE).forEach(o -> {
            JsonObject u = find("users", "uid", s(o, "uid"));
            String n = s(u, "nickname");
            long t = Math.max(60, now - d(o, "dateline").longValue());
            a.add(obj("photo", s(u, "face"), "title", (n.isEmpty() ? "用户" : n.charAt(0) + "**") + " 购买了 " + s(o, "product_title"),
                    "format_time", t < 3600 ? t / 60 + "分钟前" : t < 86400 ? t / 3600 + "小时前" : t / 86400 + "天前"));
        });
        return a;
    }

    private String chat(JsonObject m, String headerToken) {
        JsonObject u = user(m.has("token") ? s(m, "token") : headerToken), p = m.has("param") ? m.getAsJsonObject("param") : new JsonObject();
        if (u == null) return "{\"error\":\"101\",\"message\":\"用户未登录\"}";
        List<JsonObject> h = chats.computeIfAbsent(s(u, "uid"), k -> new ArrayList<>());
        switch (s(m, "controller") + "/" + s(m, "action")) {
            case "ClientMessage/initCustomer": {
                JsonObject g = null;
                for (JsonElement e : db.getAsJsonObject("static").getAsJsonObject("client/customer/customer/group").getAsJsonArray("items"))
                    if (s(e.getAsJsonObject(), "cate_id").equals(s(p, "cate_id"))) g = e.getAsJsonObject();
                if (g == null) return "{\"error\":\"201\",\"message\":\"客服分组不存在\"}";
                if (h.isEmpty()) h.add(message("1", "1", obj("text", "您好，" + s(g, "title") + "为您服务，请问有什么可以帮您？"), host + "/img/kefu.png"));
                return frame("1", obj("customer_id", "kf" + s(g, "cate_id"), "cate_id", s(g, "cate_id")));
            }
            case "ClientMessage/getMessageHistory": {
                int end = h.size();
                for (int k = 0; k < h.size(); k++) if (s(h.get(k), "message_id").equals(s(p, "last_message_id"))) end = k;
                JsonArray a = new JsonArray();
                h.subList(Math.max(0, end - PAGE), end).forEach(a::add);
                return frame("2", a);
            }
            case "ClientMessage/sendMessage": {
                String type = s(p, "type"), c = s(p, "content");
                JsonObject content;
                if (type.equals("1")) content = obj("text", c);
                else if (type.equals("2") || type.equals("4")) content = obj("src", c);
                else if (type.equals("3")) {
                    JsonObject o = order(u, obj("order_id", c));
                    content = obj("order_id", c, "shop_logo", s(o, "shop_logo"), "shop_title", s(o, "shop_title"), "order_status_label", s(o, "msg"),
                            "order_time_label", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(d(o, "dateline").longValue() * 1000)),
                            "product_title", s(o, "product_title"));
                } else return "{\"error\":\"201\",\"message\":\"消息类型不正确\"}";
                JsonObject e = message("0", type, content, s(u, "face"));
                h.add(e);
                JsonArray a = new JsonArray();
                a.add(e);
                return frame("3", a);
            }
            case "Ping/Index":
                return "{\"error\":\"0\",\"message\":\"pong\"}";
            default:
                return "{\"error\":\"404\",\"message\":\"未知消息\"}";
        }
    }

    private class Chat extends WebSocketListener {
        private final String token;

        Chat(String token) { this.token = token; }

        @Override public void onOpen(WebSocket ws, Response response) { sockets.add(ws); }

        @Override public void onMessage(WebSocket ws, String text) {
            synchronized (StubServer.this) {
                String answer;
                try {
                    answer = chat(JsonParser.parseString(text).getAsJsonObject(), token);
                } catch (Err e) {
                    answer = GSON.toJson(obj("error", e.code, "message", e.getMessage()));
                } catch (RuntimeException e) {
                    answer = "{\"error\":\"400\",\"message\":\"消息格式不正确\"}";
                }
                ws.send(answer);
            }
        }

        @Override public void onClosing(WebSocket ws, int code, String reason) {
            sockets.remove(ws);
            ws.close(1000, null);
        }

        @Override public void onFailure(WebSocket ws, Throwable t, Response response) { sockets.remove(ws); }
    }

    private JsonObject message(String sendType, String type, JsonObject content, String face) {
        return obj("message_id", ++seq, "send_type", sendType, "type", type, "user", obj("face", face), "content", content, "dateline", now());
    }

    private static String frame(String type, JsonElement items) {
        return GSON.toJson(obj("error", "0", "message", "", "data", obj("message_type", type, "items", items)));
    }

    private JsonObject session(JsonObject x) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, s(x, "uid"));
        JsonObject d = x.deepCopy();
        d.remove("passwd");
        d.addProperty("token", t);
        d.addProperty("wxtype", "wxlogin");
        return d;
    }

    private JsonObject newUser(String mobile) {
        JsonObject x = db.getAsJsonObject("new_user").deepCopy();
        x.addProperty("uid", String.valueOf(++seq));
        x.addProperty("mobile", mobile);
        x.addProperty("nickname", "用户" + mobile.substring(mobile.length() - 4));
        db.getAsJsonArray("users").add(x);
        return x;
    }

    private JsonObject user(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : find("users", "uid", uid);
    }

    private static JsonObject login(JsonObject u) {
        if (u == null) throw new Err("101", "请先登录");
        return u;
    }

    private static void code(String mobile, JsonObject q) {
        if (mobile.isEmpty() || !s(q, "sms_code").equals(CODES.get(mobile))) throw new Err("201", "验证码错误");
    }

    private static String password(JsonObject q) {
        if (s(q, "new_passwd").length() < 6) throw new Err("201", "密码至少6位");
        return s(q, "new_passwd");
    }

    private JsonObject order(JsonObject u, JsonObject q) {
        return need(mine("orders", u).filter(x -> s(x, "order_id").equals(s(q, "order_id"))).findFirst().orElse(null), "订单不存在");
    }

    private JsonArray usable(String key, JsonObject u, BigDecimal amount) {
        JsonArray a = new JsonArray();
        mine(key, u).filter(x -> !"1".equals(s(x, "used")) && d(x, "min_amount").compareTo(amount) <= 0).forEach(a::add);
        return a;
    }

    private static JsonObject pick(JsonArray a, String field, String id) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), field).equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonArray cates() {
        return db.getAsJsonObject("static").getAsJsonObject("mall/cate/items").getAsJsonArray("items");
    }

    private Stream<JsonObject> all(String key) {
        return StreamSupport.stream(db.getAsJsonArray(key).spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private Stream<JsonObject> mine(String key, JsonObject u) {
        return all(key).filter(x -> s(x, "uid").equals(s(u, "uid")));
    }

    private JsonObject find(String key, String field, String value) {
        return value.isEmpty() ? null : all(key).filter(x -> value.equals(s(x, field))).findFirst().orElse(null);
    }

    private static JsonObject need(JsonObject x, String message) {
        if (x == null) throw new Err("201", message);
        return x;
    }

    /** A shop-page module {title, shop_id, items}, left out when it has no items. */
    private static void module(JsonObject r, String key, String title, String shopId, JsonArray items) {
        if (items.size() > 0) r.add(key, obj("title", title, "shop_id", shopId, "items", items));
    }

    private static JsonObject page(Stream<JsonObject> st, JsonObject q) {
        long p = Math.max(1, d(q, "page").longValue());
        return obj("items", list(st.skip((p - 1) * PAGE), PAGE));
    }

    private static JsonArray list(Stream<JsonObject> st, int n) {
        JsonArray a = new JsonArray();
        st.limit(n).forEach(x -> a.add(x.deepCopy()));
        return a;
    }

    private static Stream<JsonObject> eq(Stream<JsonObject> st, JsonObject q, String key, String field) {
        String v = s(q, key);
        return v.isEmpty() ? st : st.filter(x -> v.equals(s(x, field)));
    }

    /** Every other non-empty field of the request filters on the item's field of that name (quick filters). */
    private static Stream<JsonObject> extra(Stream<JsonObject> st, JsonObject q, String... known) {
        for (String k : q.keySet()) {
            String v = s(q, k);
            if (!v.isEmpty() && !Arrays.asList(known).contains(k)) st = st.filter(x -> !x.has(k) || v.equals(s(x, k)));
        }
        return st;
    }

    private static Stream<JsonObject> words(Stream<JsonObject> st, String text, Function<JsonObject, String> of) {
        for (String w : text.trim().split("\\s+")) if (!w.isEmpty()) st = st.filter(x -> of.apply(x).contains(w));
        return st;
    }

    private static Comparator<JsonObject> by(String field, boolean desc) {
        Comparator<JsonObject> c = Comparator.comparing(x -> d(x, field));
        return desc ? c.reversed() : c;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static BigDecimal d(JsonObject o, String k) { return dec(s(o, k)); }

    private static BigDecimal dec(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2)
            o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : new JsonPrimitive(String.valueOf(kv[k + 1])));
        return o;
    }

    private static MockResponse json(JsonObject o) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(o));
    }

    /** A small one-colour PNG, its colour taken from the name. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, name.hashCode() | 0x404040);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static class Err extends RuntimeException {
        final String code;

        Err(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
