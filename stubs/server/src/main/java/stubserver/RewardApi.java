package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

/** Coupons, red packets, balance, points (rules, sign-in, sharing, points mall). */
public class RewardApi {
    static final long DAY = 24L * 3600 * 1000;
    /** Point rules: type, points, times per day, description. */
    static final Object[][] RULES = {{"SIGN_IN", 5, 1, "每日签到"}, {"SHARE_APP", 10, 1, "分享应用"}, {"CREATE_POST", 10, 3, "发布新帖"},
            {"CREATE_COMMENT", 2, 5, "回复帖子"}, {"LIKE", 1, 10, "点赞"}, {"ELITE", 50, 1, "帖子加精"}};

    public static void register(StubServer s) {
        s.on("my/coupons", RewardApi::myCoupons);
        s.on("coupon/*/target", c -> {
            JSONObject cp = c.store.get("coupons", c.argInt(0), "优惠券不存在");
            return obj("targetType", cp.getString("targetType"), "productIds", cp.getString("productIds"),
                    "targetUrl", c.store.base + "web/coupon/" + cp.getIntValue("id"));
        });
        s.on("user/coupon/exchange", c -> {
            JSONObject u = c.login();
            String code = c.need("couponCode", "请输入优惠码");
            JSONObject cp = c.store.find("coupons", "code", code.toUpperCase());
            if (cp == null) throw new StubServer.Fail(1404, "优惠码不存在");
            JSONObject uc = userCouponJson(c.store, give(c.store, u, cp));
            // Redeemed on an order (the order screen sends its amount and products), it is usable only if it fits them.
            if (!c.param("productIds").isEmpty()) {
                List<Integer> ids = new ArrayList<>();
                for (String id : c.param("productIds").split(",")) ids.add(Integer.parseInt(id.trim()));
                uc.put("available", fits(cp, c.paramInt("activityFee", 0), ids));
                if (!uc.getBooleanValue("available")) uc.put("notAvailableTips", "未满足使用条件");
            }
            return obj("userCoupon", uc);
        });
        s.on("user/coupon", RewardApi::receive);
        s.on("promotion/sec/receiveCoupon", RewardApi::receive);
        s.on("my/bonus", c -> {
            JSONArray a = new JSONArray();
            for (Object o : Store.own(c.login(), "bonuses")) {
                JSONObject b = (JSONObject) o;
                a.add(obj("id", b.getIntValue("id"), "status", b.getString("status"), "bonus", obj("name", b.getString("name"),
                        "price", b.getIntValue("price"), "endTime", b.getLongValue("endTime"), "orderLimitPrice", b.getIntValue("orderLimitPrice"))));
            }
            return obj("bonuses", a);
        });
        s.on("my/balance", c -> {
            JSONObject u = c.login();
            JSONArray records = Store.own(u, "balanceRecords");
            JSONArray newestFirst = new JSONArray();
            for (int i = records.size() - 1; i >= 0; i--) newestFirst.add(records.get(i));
            return obj("balance", Json.yuan(u.getIntValue("balance")), "balanceRecords",
                    Json.page(newestFirst, c.paramInt("page", 1), c.paramInt("pageSize", 20)));
        });
        s.on("my/recommendations", c -> {
            JSONObject u = c.login();
            return obj("doneBalance", Json.yuan(shared(u, true)), "waitBalance", Json.yuan(shared(u, false)), "shares", Store.own(u, "shares"));
        });
        // MyProfitFragment puts the domain in front of this path: the user's own page, by its recommend code.
        s.on("my/recommendationsUrl", c -> obj("url", "recommend/page?code=" + recommendCode(c.login())));
        s.on("recommend/page", c -> {
            for (Object o : c.store.list("users")) {
                JSONObject u = (JSONObject) o;
                if (!recommendCode(u).equals(c.param("code"))) continue;
                StringBuilder sb = new StringBuilder("<p>我的推荐码 " + Media.esc(recommendCode(u)) + "</p><p>已到账 ¥" + Json.yuan(shared(u, true))
                        + "</p><p>待到账 ¥" + Json.yuan(shared(u, false)) + "</p>");
                for (Object x : Store.own(u, "shares")) {
                    JSONObject sh = (JSONObject) x;
                    sb.append("<p>").append(Media.esc(sh.getString("statusStr"))).append(" ¥").append(Json.yuan(sh.getIntValue("money"))).append("</p>");
                }
                return Media.page("我的有赏", sb.toString());
            }
            throw new StubServer.Fail(1404, "推荐码不存在");
        });
        s.on("beauty/payPointRules", RewardApi::rules);
        s.on("index/addPayPoint", c -> {
            int n = earn(c.login(), "SIGN_IN");
            if (n == 0) throw new StubServer.Fail(1600, "今天已经签到过了");
            return obj("point", "签到成功，积分+" + n, "points", n);
        });
        s.on("beauty/user/shareApp", c -> obj("points", earn(c.login(), "SHARE_APP")));
        s.on("app/share", c -> obj("shareInfo", Json.shareInfo("美妆商城", "正品美妆，积分当钱花", c.store.img("logo.png"), c.store.base + "web/app")));
        s.on("exchange/products", c -> {
            JSONArray a = new JSONArray();
            for (Object o : c.store.list("exchange")) {
                JSONObject ex = (JSONObject) o;
                JSONObject p = c.store.product(ex.getIntValue("productId"));
                JSONArray pics = new JSONArray();
                for (Object pic : p.getJSONArray("pics")) pics.add(CommunityApi.rel(c.store, (String) pic));
                a.add(obj("id", p.getIntValue("id"), "name", p.getString("name"), "price", ex.getIntValue("payPoints"),
                        "payPoints", ex.getIntValue("payPoints"), "skuId", ex.getIntValue("skuId"), "pictureUrlList", pics));
            }
            int size = c.paramInt("pageSize", 10);
            return obj("domain.product.img", c.store.base + "img", "exchangeProducts", Json.page(a, Math.max(1, c.paramInt("from", 1)), size));
        });
        s.on("exchange/product", c -> {
            JSONObject ex = c.store.find("exchange", "productId", c.paramInt("productId", 0));
            if (ex == null) throw new StubServer.Fail(1404, "该商品不能兑换");
            // The exchange button compares the SKU price (points as cents) with "payPoints", the user's points.
            JSONObject d = ShopApi.detail(c, c.store.product(ex.getIntValue("productId")));
            for (Object sku : d.getJSONObject("product").getJSONArray("skuList")) ((JSONObject) sku).put("price", ex.getIntValue("payPoints"));
            d.put("payPoints", c.user() == null ? 0 : c.user().getIntValue("payPoints"));
            return d;
        });
    }

    /** The user's revenue shares, paid (done) or still to come. */
    static int shared(JSONObject u, boolean done) {
        int n = 0;
        for (Object o : Store.own(u, "shares")) if (((JSONObject) o).getBooleanValue("done") == done) n += ((JSONObject) o).getIntValue("money");
        return n;
    }

    /** The user's recommend code: the one the data gives, or one made from the user's id. */
    static String recommendCode(JSONObject u) {
        return u.getString("recommendCode") != null ? u.getString("recommendCode") : "TD" + u.getIntValue("id");
    }

    /** Adds the points of the rule type if today's count allows; returns the points given (0 if none). */
    public static int earn(JSONObject u, String type) {
        for (Object[] r : RULES) {
            if (!r[0].equals(type)) continue;
            JSONObject counts = today(u);
            int used = counts.getIntValue(type);
            if (used >= (Integer) r[2]) return 0;
            counts.put(type, used + 1);
            u.put("payPoints", u.getIntValue("payPoints") + (Integer) r[1]);
            u.put("gradePoints", u.getIntValue("gradePoints") + (Integer) r[1]);
            return (Integer) r[1];
        }
        return 0;
    }

    static JSONObject today(JSONObject u) {
        JSONObject day = u.getJSONObject("pointDay");
        if (day == null || !Store.today().equals(day.getString("date"))) {
            day = obj("date", Store.today(), "counts", new JSONObject());
            u.put("pointDay", day);
        }
        return day.getJSONObject("counts");
    }

    static Object rules(Ctx c) {
        JSONObject u = c.user();
        JSONArray points = new JSONArray();
        for (int i = 0; i < RULES.length; i++) {
            Object[] r = RULES[i];
            points.add(obj("id", i + 1, "type", r[0], "payPoint", r[1], "num", r[2], "usedNum", u == null ? 0 : today(u).getIntValue((String) r[0]), "desc", r[3]));
        }
        return obj("payPoints", u == null ? 0 : u.getIntValue("payPoints"), "gradePoints", u == null ? 0 : u.getIntValue("gradePoints"), "points", points);
    }

    public static boolean appliesTo(JSONObject coupon, int productId) {
        String ids = coupon.getString("productIds");
        return ids == null || ("," + ids + ",").contains("," + productId + ",");
    }

    /** Whether the coupon fits an order of this amount with these products: its limit reached and a product in its scope. */
    public static boolean fits(JSONObject coupon, int amount, List<Integer> productIds) {
        if (amount < coupon.getIntValue("price")) return false;
        for (int id : productIds) if (appliesTo(coupon, id)) return true;
        return false;
    }

    public static boolean owns(JSONObject u, int couponId) {
        return Store.find(Store.own(u, "userCoupons"), "couponId", couponId) != null;
    }

    /** A coupon as ShoppingcartFragment.fillCouponInfo and MyCouponFragment read it. */
    public static JSONObject couponJson(JSONObject cp) {
        return obj("id", cp.getIntValue("id"), "name", cp.getString("name"), "denomination", cp.getIntValue("denomination"),
                "price", cp.getIntValue("price"), "condition", cp.getString("condition"), "conditionDesc", cp.getString("condition"),
                "subType", cp.getString("subType"), "subTypeDesc", cp.getString("subTypeDesc"), "specification", cp.getString("specification"),
                "limitCount", 1, "startTime", 1700000000000L, "endTime", 4102444800000L);
    }

    /** A user's coupon: its own id, the coupon, status ("UNUSE", "USE"), period and availability. */
    public static JSONObject userCouponJson(Store s, JSONObject uc) {
        JSONObject cp = s.get("coupons", uc.getIntValue("couponId"), "优惠券不存在");
        long start = uc.containsKey("startTime") ? uc.getLongValue("startTime") : System.currentTimeMillis() - DAY;
        return obj("id", uc.getIntValue("id"), "couponId", cp.getIntValue("id"), "status", uc.getString("status"),
                "startTime", start, "endTime", start + 365 * DAY, "coupon", couponJson(cp), "available", true);
    }

    static JSONObject give(Store s, JSONObject u, JSONObject cp) {
        if (owns(u, cp.getIntValue("id"))) throw new StubServer.Fail(1600, "您已经领取过该优惠券");
        JSONObject uc = obj("id", s.nextId(), "couponId", cp.getIntValue("id"), "status", "UNUSE", "startTime", System.currentTimeMillis());
        Store.own(u, "userCoupons").add(uc);
        return uc;
    }

    static Object receive(Ctx c) {
        JSONObject u = c.login();
        JSONObject cp = c.store.get("coupons", c.paramInt("couponId", 0), "优惠券不存在");
        if (!cp.getBooleanValue("receivable")) throw new StubServer.Fail(1600, "该优惠券不能领取");
        give(c.store, u, cp);
        return obj("success", true);
    }

    static Object myCoupons(Ctx c) {
        JSONArray unused = new JSONArray(), used = new JSONArray(), expired = new JSONArray();
        for (Object o : Store.own(c.login(), "userCoupons")) {
            JSONObject uc = userCouponJson(c.store, (JSONObject) o);
            if (uc.getString("status").equals("USE")) used.add(uc);
            else if (uc.getLongValue("endTime") < System.currentTimeMillis()) expired.add(uc);
            else unused.add(uc);
        }
        return obj("userCoupons", unused, "usedUserCoupons", used, "expireUserCoupons", expired);
    }
}
