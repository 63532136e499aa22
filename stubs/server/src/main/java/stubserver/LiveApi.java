package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

/** Video replies, live-show listings and sellers, the live product header, follows, questions. */
public class LiveApi {
    public static void register(StubServer s) throws Exception {
        CommunityApi.load(s.store);
        s.on("video/comment/second/add", c -> {
            JSONObject me = c.login();
            CommunityApi.newComment(c, me, CommunityApi.post(c.store, c.paramInt("postId", 0)), c.param("content"), c.paramInt("notifyUserId", 0));
            RewardApi.earn(me, "CREATE_COMMENT");
            return null;
        });
        s.on("liveshow/index", c -> {
            int cat = c.paramInt("categoryId", 0);
            JSONObject lc = c.store.find("liveCategories", "id", cat);
            List<JSONObject[]> rows = rows(c.store, null, lc == null ? null : lc.getJSONArray("cids"));
            JSONObject o = listing(c, rows);
            JSONArray cats = new JSONArray();
            for (Object x : c.store.list("liveCategories")) cats.add(obj("id", ((JSONObject) x).getIntValue("id"), "name", ((JSONObject) x).getString("name")));
            o.putAll(obj("bannersV2", c.store.list("liveBanners"), "categories", cats));
            return o;
        });
        s.on("liveshow/pageProductList/*", c -> {
            JSONObject l = show(c.store, c.argInt(0));
            JSONObject b = l.getJSONObject("business");
            JSONObject o = listing(c, rows(c.store, l, null));
            o.putAll(obj("liveShowProductNum", l.getJSONArray("productIds").size(), "hasFollow", following(c.user(), l),
                    "business", obj("id", b.getIntValue("id"), "shoppe", b.getString("shoppe"), "follow", fans(l), "country", b.getString("country"),
                            "headPicUrl", CommunityApi.rel(c.store, b.getString("headPicUrl")), "businessFlagUrl", b.getString("businessFlagUrl"),
                            "address", b.getString("address"))));
            return o;
        });
        s.on("liveshow/product/business/*", c -> {
            JSONObject p = c.store.product(c.argInt(0)), l = showOf(c.store, p.getIntValue("id")), b = l.getJSONObject("business"), me = c.user();
            long now = System.currentTimeMillis();
            return obj("browse", l.getIntValue("browse"), "follow", fans(l), "isFollow", following(me, l), "onlineStatus",
                    now >= l.getLongValue("startTime") && now <= l.getLongValue("endTime"), "isCollect", me != null && Store.own(me, "favourites").contains(p.getIntValue("id")),
                    "business", obj("id", b.getIntValue("id"), "shoppe", b.getString("shoppe"), "headPicUrl", b.getString("headPicUrl")));
        });
        s.on("liveshow/product/*", c -> {
            JSONObject p = c.store.product(c.argInt(0));
            JSONObject b = showOf(c.store, p.getIntValue("id")).getJSONObject("business");
            StringBuilder sb = new StringBuilder("<p>" + Media.esc(b.getString("shoppe")) + " 直播中</p><p>" + Media.esc(p.getString("desc")) + "</p>");
            for (Object pic : p.getJSONArray("pics")) sb.append("<img style=\"width:100%\" src=\"").append(pic).append("\">");
            return Media.page(p.getString("name"), sb.toString());
        });
        s.on("liveshow/follow", c -> follow(c, true));
        s.on("liveshow/follow/cancel", c -> follow(c, false));
        s.on("my/ask", c -> {
            JSONObject me = c.login();
            JSONObject p = c.store.product(c.paramInt("productId", 0));
            String q = c.param("askContent").isEmpty() ? c.param("content") : c.param("askContent");
            if (q.isEmpty()) throw new StubServer.Fail(1600, "请输入问题");
            c.store.list("asks").add(obj("id", c.store.nextId(), "userId", me.getIntValue("id"), "productId", p.getIntValue("id"), "content", q,
                    "answer", "", "createTime", System.currentTimeMillis(), "answerTime", 0L));
            return obj("success", true);
        });
        s.on("my/asks", LiveApi::myAsks);
        // Page 0 is the start of the history page; the questions, newest first, come from page 1 on; an empty page ends it.
        s.on("liveshow/product/consultation/*/*", c -> {
            StringBuilder sb = new StringBuilder();
            List<JSONObject> all = asks(c.store, c.argInt(0), 0);
            Collections.reverse(all);
            if (c.argInt(1) == 0) sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>历史咨询</h3>");
            for (Object o : c.argInt(1) == 0 ? arr() : Json.page(all, c.argInt(1), 10)) {
                JSONObject a = (JSONObject) o;
                sb.append("<p><b>").append(Media.esc(c.store.user(a.getIntValue("userId")).getString("nickname"))).append("：</b>")
                        .append(Media.esc(a.getString("content"))).append("</p>");
                if (!a.getString("answer").isEmpty()) sb.append("<p><b>答：</b>").append(Media.esc(a.getString("answer"))).append("</p>");
            }
            return new StubServer.Raw("text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    static JSONObject show(Store s, int businessId) {
        for (Object o : s.list("liveShows")) if (((JSONObject) o).getJSONObject("business").getIntValue("id") == businessId) return (JSONObject) o;
        throw new StubServer.Fail(1404, "商家不存在");
    }

    static JSONObject showOf(Store s, int productId) {
        for (Object o : s.list("liveShows")) if (((JSONObject) o).getJSONArray("productIds").contains(productId)) return (JSONObject) o;
        throw new StubServer.Fail(1404, "直播商品不存在");
    }

    static int fans(JSONObject l) {
        return l.getIntValue("follow") + Store.own(l, "followers").size();
    }

    static boolean following(JSONObject me, JSONObject l) {
        return me != null && Store.own(l, "followers").contains(me.getIntValue("id"));
    }

    static Object follow(Ctx c, boolean add) {
        int me = c.login().getIntValue("id");
        JSONObject l = show(c.store, c.paramInt("businessId", 0));
        JSONArray f = Store.own(l, "followers");
        if (add && !f.contains(me)) f.add(me);
        if (!add) f.remove((Object) me);
        return obj("follow", fans(l), "hasFollow", add);
    }

    /** (live show, product) pairs of one show or of all shows, optionally only products in the given categories. */
    static List<JSONObject[]> rows(Store s, JSONObject only, JSONArray cids) {
        List<JSONObject[]> out = new ArrayList<>();
        for (Object o : s.list("liveShows")) {
            JSONObject l = (JSONObject) o;
            if (only != null && l != only) continue;
            for (Object id : l.getJSONArray("productIds")) {
                JSONObject p = s.product((Integer) id);
                boolean in = cids == null;
                for (int i = 0; cids != null && i < cids.size(); i++) in |= ShopApi.inCategory(s, p, cids.getIntValue(i));
                if (in) out.add(new JSONObject[]{l, p});
            }
        }
        return out;
    }

    static List<JSONObject> asks(Store s, int productId, int userId) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("asks")) {
            JSONObject a = (JSONObject) o;
            if ((productId == 0 || a.getIntValue("productId") == productId) && (userId == 0 || a.getIntValue("userId") == userId)) out.add(a);
        }
        return out;
    }

    static JSONObject listing(Ctx c, List<JSONObject[]> rows) {
        Store s = c.store;
        JSONObject me = c.user();
        int pg = Math.max(1, c.paramInt("pageNo", 1)), size = c.paramInt("pageSize", 10);
        JSONArray list = new JSONArray();
        for (Object r : Json.page(rows, pg, size)) {
            JSONObject l = ((JSONObject[]) r)[0], p = ((JSONObject[]) r)[1], b = l.getJSONObject("business");
            JSONObject brand = ShopApi.brand(s, p), sku = p.getJSONArray("skus").getJSONObject(0);
            JSONArray imgs = new JSONArray(), props = new JSONArray(), consult = new JSONArray();
            for (Object pic : p.getJSONArray("pics")) imgs.add(CommunityApi.rel(s, (String) pic));
            for (String pv : sku.getString("pv").split(",")) {
                String[] kv = pv.split(":");
                JSONObject prop = s.db.getJSONObject("props").getJSONObject(kv[0]);
                props.add(obj("propertyName", prop.getString("name"), "valueName", prop.getJSONObject("values").getString(kv[1])));
            }
            List<JSONObject> asks = asks(s, p.getIntValue("id"), 0);
            for (JSONObject a : asks) {
                consult.add(obj("askContent", a.getString("content"), "askUserName", s.user(a.getIntValue("userId")).getString("nickname"),
                        "answerContent", a.getString("answer"), "answer", !a.getString("answer").isEmpty()));
            }
            JSONObject country = s.find("countries", "name", b.getString("country"));
            list.add(obj("productId", p.getIntValue("id"), "createTime", l.getLongValue("startTime"), "endTime", l.getLongValue("endTime"),
                    "business", b.getString("shoppe"), "businessId", b.getIntValue("id"),
                    "liveShowBusiness", obj("headPicUrl", "/" + CommunityApi.rel(s, b.getString("headPicUrl"))),
                    "shareKey", "live" + b.getIntValue("id") + "-" + p.getIntValue("id"), "shareProductUrl", s.base + "web/product/" + p.getIntValue("id"),
                    "categoryName", categoryName(s, p), "brand", obj("name", brand.getString("name")),
                    "brandCountry", obj("countryPicUrl", country == null ? "flag.png" : CommunityApi.rel(s, country.getString("flag")),
                            "countryName", b.getString("country")),
                    "name", p.getString("name"), "hasFollow", following(me, l), "collected", me != null && Store.own(me, "favourites").contains(p.getIntValue("id")),
                    "storageNums", ShopApi.stock(p), "countConsultation", asks.size(), "skuPropertyValues", props, "imgs", imgs,
                    "comparePrice", Json.currency(s, sku.getIntValue("marketPrice"), "专柜价"), "sellPrice", Json.currency(s, sku.getIntValue("price"), "直播价"),
                    "consultationList", consult));
        }
        return obj("imgPath", s.base + "img", "headImgPath", s.base + "img", "isHasNext", Json.hasNext(rows, pg, size), "productList", list);
    }

    static String categoryName(Store s, JSONObject p) {
        for (Object o : s.list("categories")) {
            JSONObject sub = Store.find(((JSONObject) o).getJSONArray("children"), "id", p.getIntValue("cid"));
            if (sub != null) return sub.getString("name");
        }
        return "";
    }

    /** my/asks: the user's questions grouped by product, newest product first. */
    static Object myAsks(Ctx c) {
        JSONObject me = c.login();
        Map<Integer, JSONObject> byProduct = new LinkedHashMap<>();
        List<JSONObject> mine = asks(c.store, 0, me.getIntValue("id"));
        for (int i = mine.size() - 1; i >= 0; i--) {
            JSONObject a = mine.get(i);
            JSONObject item = byProduct.get(a.getIntValue("productId"));
            if (item == null) {
                JSONObject p = c.store.product(a.getIntValue("productId"));
                boolean live = false;
                for (Object l : c.store.list("liveShows")) live |= ((JSONObject) l).getJSONArray("productIds").contains(p.getIntValue("id"));
                item = obj("productId", p.getIntValue("id"), "productImgUrl", CommunityApi.rel(c.store, ShopApi.pic(p)), "productName", p.getString("name"),
                        "consultationType", live ? "LIVESHOW" : "PRODUCT", "liveShow", live, "price", ShopApi.minPrice(p), "contentList", arr());
                byProduct.put(p.getIntValue("id"), item);
            }
            item.getJSONArray("contentList").add(obj("askContent", a.getString("content"), "answerContent", a.getString("answer"),
                    "askTime", a.getLongValue("createTime"), "answerTime", a.getLongValue("answerTime")));
        }
        List<JSONObject> all = new ArrayList<>(byProduct.values());
        JSONArray page = Json.page(all, Math.max(1, c.paramInt("page", 1)), c.paramInt("pageSize", 20));
        return obj("totalCount", all.size(), "domain.product.img", c.store.base + "img", "domain.upload.img", c.store.base + "img",
                "headPicUrl", CommunityApi.head(c.store, me), "consultations", page);
    }
}
