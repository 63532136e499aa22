package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

/** Catalogue, search, categories, product detail, comments, favourites. */
public class ShopApi {
    public static void register(StubServer s) {
        s.on("products", ShopApi::search);
        s.on("category", c -> categories(c.store));
        s.on("search/suggest", ShopApi::suggest);
        s.on("product/*", c -> detail(c, c.store.product(c.argInt(0))));
        s.on("product/sku/*", c -> obj("imgPath", c.store.base + "img", "product", detail(c, c.store.product(c.argInt(0)))));
        s.on("product/*/information", c -> information(c.store.product(c.argInt(0))));
        s.on("product/*/information/json", c -> obj("content", new String(information(c.store.product(c.argInt(0))).body, "UTF-8")));
        s.on("product/customerService", c -> Media.page("客服与售后", "<p>正品保证，七天无理由退货。客服电话 400-000-0000。</p>"));
        s.on("product/association", c -> obj("domain.product.img", c.store.base + "img",
                "recommendProducts", others(c.store, c.paramInt("productId", 0), 4)));
        s.on("product/*/commentStatistics", c -> commentStats(c.store, c.argInt(0)));
        s.on("product/*/comments", ShopApi::comments);
        s.on("comment/like", c -> {
            JSONObject u = c.login(), cm = c.store.get("productComments", c.paramInt("commentId", 0), "评论不存在");
            JSONArray likes = Store.own(cm, "likedBy");
            likes.remove((Object) u.getIntValue("id"));
            if (c.param("likeStatus").equals("1")) likes.add(u.getIntValue("id"));
            return obj("like", likes.contains(u.getIntValue("id")), "agreeNumber", likes.size());
        });
        s.on("promotion/productDiscountWithRate", c -> {
            JSONObject p = c.store.product(c.paramInt("productId", 0));
            return obj("minPrice", minPrice(p), "maxPrice", maxPrice(p), "isDiscount", 0);
        });
        s.on("promotion/skuDiscountWithRate", c -> {
            JSONArray items = JSON.parseArray(c.need("items", "缺少商品"));
            JSONObject sku = c.store.sku(items.getJSONObject(0).getIntValue("skuId"))[1];
            return obj("activityFee", sku.getIntValue("price"));
        });
        s.on("product/collect", c -> {
            JSONArray fav = Store.own(c.login(), "favourites");
            int id = c.store.product(c.paramInt("productId", 0)).getIntValue("id");
            if (!fav.contains(id)) fav.add(id);
            return obj("collected", true);
        });
        s.on("my/account/unCollect", c -> {
            Store.own(c.login(), "favourites").remove((Object) c.paramInt("productId", 0));
            return obj("collected", false);
        });
        s.on("listUserFavouriteProductIds", c -> obj("productIds", c.user() == null ? arr() : Store.own(c.user(), "favourites")));
        s.on("brand/share", c -> obj("shareInfo", Json.shareInfo(c.param("brandName"), "正品特卖", c.store.img("brand.png"),
                c.store.base + "web/brand")));
        s.on("product/shareUrl", c -> obj("shareUrl", c.store.base + "web/product/" + c.param("productId"), "domain.product.img", c.store.base + "img",
                "productUrl", CommunityApi.rel(c.store, pic(c.store.product(c.paramInt("productId", 0))))));
        s.on("liveshow/product/consultation/*", c -> Media.page("商品问答", "<p>暂无问答</p>"));
        s.on("brand/group/*", ShopApi::brandGroup);
        s.on("subscribeNotify/check", c -> {
            JSONObject u = c.login();
            return obj("phone", u.getString("mobile"), "areaCode", u.getString("areaCode") == null ? "86" : u.getString("areaCode"), "phoneBound", !u.getString("mobile").isEmpty(),
                    "subscribe", Store.own(u, "subscriptions").contains(c.paramInt("subjectId", 0)));
        });
        s.on("subscribeNotify/checkcode", c -> {
            c.login();
            c.store.sendCode(c.need("mobile", "请输入手机号"));
            return obj("sent", true);
        });
        s.on("subscribeNotify/groupByProduct", c -> {
            JSONObject u = c.login();
            String mobile = c.need("mobile", "请输入手机号");
            if (!mobile.equals(u.getString("mobile")) || !c.param("checkCode").isEmpty()) c.store.useCode(mobile, c.param("checkCode"));
            int id = c.store.product(c.paramInt("subjectId", 0)).getIntValue("id");
            if (!Store.own(u, "subscriptions").contains(id)) Store.own(u, "subscriptions").add(id);
            return obj("subscribe", true);
        });
    }

    /** brand/group/v2/{id}: the brand sale page, one product block named after the sale. */
    static Object brandGroup(Ctx c) {
        Store s = c.store;
        JSONObject g = Store.find(s.db.getJSONObject("home").getJSONArray("brandGroups"), "brandGroupId", c.argInt(0));
        if (g == null) throw new StubServer.Fail(1404, "活动不存在");
        long now = System.currentTimeMillis();
        JSONArray rows = new JSONArray();
        for (Object id : g.getJSONArray("productIds")) {
            JSONObject p = s.product((Integer) id);
            int price = minPrice(p), market = minMarket(p);
            rows.add(obj("type", 0, "productId", p.getIntValue("id"), "productName", p.getString("name"), "newPictureUrl", CommunityApi.rel(s, pic(p)),
                    "price", market, "activityPrice", price, "vmeiPrice", price, "discountDesc", g.getString("discount"),
                    "startTime", now - 24L * 3600 * 1000, "endTime", now + 48L * 3600 * 1000, "buyNum", p.getIntValue("sell"), "postage", price >= 19900,
                    "isDesignPic", false, "sellCurrency", Json.currency(s, price, "售价"), "compareCurrency", Json.currency(s, market, "专柜价")));
        }
        JSONObject brand = s.find("brands", "id", g.getIntValue("brandId"));
        String link = s.base + "web/brandgroup/" + g.getIntValue("brandGroupId");
        JSONObject map = obj("brandPicUrl", "brandgroup" + g.getIntValue("brandGroupId") + ".png", "startTime", now - 24L * 3600 * 1000,
                "endTime", now + 48L * 3600 * 1000, "brandGroupMap", obj(g.getString("shortName"), rows));
        return obj("domain.product.img", s.base + "img", "rate", 1.0, "shareUrl", link, "shareContent", g.getString("shortName") + " " + g.getString("discount"),
                "shareInfo", Json.shareInfo(g.getString("shortName"), brand.getString("name") + g.getString("discount"), brand.getString("logo"), link), "map", map);
    }

    static int stock(JSONObject p) {
        int n = 0;
        for (Object k : p.getJSONArray("skus")) n += ((JSONObject) k).getIntValue("stock");
        return n;
    }

    static int minPrice(JSONObject p) {
        int m = Integer.MAX_VALUE;
        for (Object k : p.getJSONArray("skus")) m = Math.min(m, ((JSONObject) k).getIntValue("price"));
        return m;
    }

    static int maxPrice(JSONObject p) {
        int m = 0;
        for (Object k : p.getJSONArray("skus")) m = Math.max(m, ((JSONObject) k).getIntValue("price"));
        return m;
    }

    static int minMarket(JSONObject p) {
        int m = Integer.MAX_VALUE;
        for (Object k : p.getJSONArray("skus")) m = Math.min(m, ((JSONObject) k).getIntValue("marketPrice"));
        return m;
    }

    /** The pictures as paths under the image domain, which the app puts before them. */
    static JSONArray rels(Store s, JSONArray pics) {
        JSONArray a = new JSONArray();
        for (Object pic : pics) a.add(CommunityApi.rel(s, (String) pic));
        return a;
    }

    static String pic(JSONObject p) {
        return p.getJSONArray("pics").getString(0);
    }

    static JSONObject brand(Store s, JSONObject p) {
        return s.find("brands", "id", p.getIntValue("brandId"));
    }

    /** "1:11,2:21" gives "30ml 正红色". */
    static String skuDesc(Store s, JSONObject sku) {
        StringBuilder sb = new StringBuilder();
        for (String pv : sku.getString("pv").split(",")) {
            String[] kv = pv.split(":");
            if (sb.length() > 0) sb.append(' ');
            sb.append(s.db.getJSONObject("props").getJSONObject(kv[0]).getJSONObject("values").getString(kv[1]));
        }
        return sb.toString();
    }

    /** A product card with the fields of the product lists, recommendations and guess-you-like blocks. */
    public static JSONObject card(Store s, JSONObject p) {
        int price = minPrice(p), market = minMarket(p);
        return obj("id", p.getIntValue("id"), "productId", p.getIntValue("id"), "name", p.getString("name"),
                "pictureUrlList", rels(s, p.getJSONArray("pics")), "price", price, "marketPrice", market, "vmeiPrice", price,
                "sell", p.getIntValue("sell"), "storageNumber", stock(p), "brandName", brand(s, p).getString("name"),
                "sellCurrency", Json.currency(s, price, "售价"), "compareCurrency", Json.currency(s, market, "专柜价"),
                "activityStartTimeMillis", 0L, "activityEndTimeMillis", 0L, "activityTypeTag", "", "hotSellTag",
                p.getIntValue("sell") > 1000 ? "热卖" : "", "activityEndTime", "", "liveShow", false);
    }

    /** A product as index/promotion lists it. */
    public static JSONObject promoCard(Store s, JSONObject p) {
        int price = minPrice(p), market = minMarket(p);
        return obj("productId", String.valueOf(p.getIntValue("id")), "productName", p.getString("name"), "productPic", pic(p),
                "activityPrice", price, "vmeiPrice", price, "marketPrice", market, "sellCount", p.getIntValue("sell"),
                "storageNumber", stock(p), "existCategoryGroupActivity", false, "sellCurrency", Json.currency(s, price, "售价"),
                "compareCurrency", Json.currency(s, market, "专柜价"), "discount", Math.round(price * 100.0 / market) / 10.0,
                "discountDesc", "");
    }

    static JSONArray others(Store s, int exceptId, int max) {
        JSONArray a = new JSONArray();
        for (Object o : s.list("products")) {
            JSONObject p = (JSONObject) o;
            if (p.getIntValue("id") != exceptId && a.size() < max) a.add(card(s, p));
        }
        return a;
    }

    static boolean matches(Store s, JSONObject p, String keyword) {
        String k = keyword.toLowerCase();
        JSONObject b = brand(s, p);
        if (p.getString("name").toLowerCase().contains(k) || b.getString("name").contains(k)
                || b.getString("enName").toLowerCase().contains(k)) return true;
        for (Object t : p.getJSONArray("tags")) if (k.contains(t.toString().toLowerCase())) return true;
        for (Object c : s.list("categories")) {
            JSONObject cat = (JSONObject) c;
            for (Object sub : cat.getJSONArray("children")) {
                JSONObject sc = (JSONObject) sub;
                if (sc.getIntValue("id") == p.getIntValue("cid") && (sc.getString("name").contains(k) || cat.getString("name").contains(k))) return true;
            }
        }
        return false;
    }

    static boolean inCategory(Store s, JSONObject p, int cid) {
        if (p.getIntValue("cid") == cid) return true;
        JSONObject cat = s.find("categories", "id", cid);
        return cat != null && Store.find(cat.getJSONArray("children"), "id", p.getIntValue("cid")) != null;
    }

    /** products?keyword=&cid=&pv=brand:1,effect:2&sort=sell|time|price&order=asc|desc&page= */
    static Object search(Ctx c) {
        Store s = c.store;
        List<JSONObject> hits = new ArrayList<>();
        for (Object o : s.list("products")) {
            JSONObject p = (JSONObject) o;
            // A coupon's product list (productIds) carries the app's last search text as keyword; the ids decide.
            if (!c.param("productIds").isEmpty() && !("," + c.param("productIds") + ",").contains("," + p.getIntValue("id") + ",")) continue;
            if (c.param("productIds").isEmpty() && !c.param("keyword").isEmpty() && !matches(s, p, c.param("keyword"))) continue;
            if (!c.param("cid").isEmpty() && !inCategory(s, p, c.paramInt("cid", 0))) continue;
            boolean ok = true;
            for (String pv : c.param("pv").split("[,;]")) {
                String[] kv = pv.split(":");
                if (kv.length == 2 && kv[0].equals("brand")) ok &= p.getString("brandId").equals(kv[1]);
                if (kv.length == 2 && kv[0].equals("effect")) ok &= p.getString("effect").equals(kv[1]);
            }
            if (ok) hits.add(p);
        }
        String sort = c.param("sort");
        Comparator<JSONObject> cmp = null;
        if (sort.equals("sell")) cmp = Comparator.comparingInt(p -> p.getIntValue("sell"));
        if (sort.equals("time")) cmp = Comparator.comparingInt(p -> p.getIntValue("id"));
        if (sort.equals("price")) cmp = Comparator.comparingInt(ShopApi::minPrice);
        if (cmp != null) hits.sort(c.param("order").equals("asc") ? cmp : cmp.reversed());
        int page = c.paramInt("page", 1);
        JSONArray cards = new JSONArray();
        for (Object p : Json.page(hits, page, 10)) cards.add(card(s, (JSONObject) p));
        JSONArray brands = new JSONArray(), effects = new JSONArray();
        for (JSONObject p : hits) {
            JSONObject b = brand(s, p), e = s.find("efficacies", "id", p.getIntValue("effect"));
            JSONObject bi = obj("name", b.getString("name"), "pv", "brand:" + b.getIntValue("id"));
            JSONObject ei = obj("name", e.getString("name"), "pv", "effect:" + e.getIntValue("id"));
            if (!brands.contains(bi)) brands.add(bi);
            if (!effects.contains(ei)) effects.add(ei);
        }
        return obj("domain.product.img", s.base + "img", "rate", "1.0", "total", hits.size(), "hasNext", Json.hasNext(hits, page, 10),
                "products", cards, "propertylist", arr(obj("name", "Brand", "data", brands), obj("name", "Efficacy", "data", effects)),
                "shareInfo", Json.shareInfo(c.param("keyword"), "正品特卖", s.img("brand.png"), s.base + "web/app"));
    }

    /** One entry as ChooseFilterProductFragment.parseBrand reads it; "content" is JSON text. */
    static JSONObject menuEntry(int id, String name, String img, String link, JSONArray children) {
        JSONObject content = obj("img", arr(obj("src", img, "isDefault", true)), "link", link);
        JSONObject o = obj("id", id, "name", name, "description", name, "menuId", id, "content", content.toJSONString(), "img", img);
        if (children != null) o.put("subChildren", children);
        return o;
    }

    static Object categories(Store s) {
        JSONArray brands = new JSONArray(), cats = new JSONArray(), effects = new JSONArray();
        // Brands come in groups: the hot brands (with logos), then one group per initial.
        // Each link ends with the brand's plain name as keyword (BrandsFragment.gotoProductList takes all after "keyword=" as the name it shows).
        java.util.TreeMap<String, JSONArray> initials = new java.util.TreeMap<>();
        JSONArray hot = new JSONArray();
        for (Object o : s.list("brands")) {
            JSONObject b = (JSONObject) o;
            hot.add(menuEntry(b.getIntValue("id"), b.getString("name"), b.getString("logo"), "products?pv=brand:" + b.getIntValue("id") + "&keyword=" + b.getString("name"), null));
            initials.computeIfAbsent(b.getString("enName").substring(0, 1).toUpperCase(), k -> new JSONArray())
                    .add(menuEntry(b.getIntValue("id"), b.getString("name"), "", "products?pv=brand:" + b.getIntValue("id") + "&keyword=" + b.getString("name"), null));
        }
        brands.add(menuEntry(0, "热门品牌", "", "", hot));
        for (java.util.Map.Entry<String, JSONArray> e : initials.entrySet()) brands.add(menuEntry(0, e.getKey(), "", "", e.getValue()));
        for (Object o : s.list("categories")) {
            JSONObject cat = (JSONObject) o;
            JSONArray subs = new JSONArray();
            for (Object so : cat.getJSONArray("children")) {
                JSONObject sc = (JSONObject) so;
                subs.add(menuEntry(sc.getIntValue("id"), sc.getString("name"), s.img("cat" + sc.getIntValue("id") + ".png"), "products?cid=" + sc.getIntValue("id"), null));
            }
            cats.add(menuEntry(cat.getIntValue("id"), cat.getString("name"), s.img("cat" + cat.getIntValue("id") + ".png"), "products?cid=" + cat.getIntValue("id"), subs));
        }
        for (Object o : s.list("efficacies")) {
            JSONObject e = (JSONObject) o;
            effects.add(menuEntry(e.getIntValue("id"), e.getString("name"), s.img("effect" + e.getIntValue("id") + ".png"), "products?pv=effect:" + e.getIntValue("id"), null));
        }
        return obj("brands", brands, "categories", cats, "efficacyList", effects);
    }

    /** The category page (the app's GlobalInfo.getCategoryUrl): each category and its sub-categories, opening their products through the page bridge. */
    static StubServer.Raw navPage(Store s) {
        StringBuilder sb = new StringBuilder();
        for (Object o : s.list("categories")) {
            JSONObject cat = (JSONObject) o;
            sb.append("<h4>").append(navLink(cat)).append("</h4><p>");
            for (Object so : cat.getJSONArray("children")) sb.append(navLink((JSONObject) so)).append(" ");
            sb.append("</p>");
        }
        return Media.page("分类", sb.toString());
    }

    static String navLink(JSONObject cat) {
        return "<a href=\"#\" onclick=\"WebViewJavascriptBridge.send({callType:'searchProduct',params:{cid:'" + cat.getIntValue("id") + "'}})\">"
                + Media.esc(cat.getString("name")) + "</a>";
    }

    static Object suggest(Ctx c) {
        String k = c.param("keyword");
        JSONArray a = new JSONArray();
        for (Object o : c.store.list("products")) {
            JSONObject p = (JSONObject) o;
            if (!k.isEmpty() && matches(c.store, p, k) && a.size() < 8) a.add(p.getString("name"));
        }
        for (Object o : c.store.list("brands")) {
            JSONObject b = (JSONObject) o;
            if (!k.isEmpty() && (b.getString("name").contains(k) || b.getString("enName").toLowerCase().contains(k.toLowerCase()))) a.add(b.getString("name"));
        }
        return obj("suggests", a);
    }

    static JSONObject skuJson(Store s, JSONObject sku) {
        return obj("id", sku.getIntValue("id"), "storageNums", sku.getIntValue("stock"), "tradeMaxNums", sku.getIntValue("max"),
                "price", sku.getIntValue("price"), "marketPrice", sku.getIntValue("marketPrice"), "skuDesc", skuDesc(s, sku), "pv", sku.getString("pv"));
    }

    /**
     * Product detail (product/v3/{id}, product/sku/{id}): "product" with skuList, "PVS", "pvSkuJson",
     * "defaultSku", price maps per sku id, pictures, coupons, comments and collected state.
     */
    public static JSONObject detail(Ctx c, JSONObject p) {
        Store s = c.store;
        JSONArray skus = new JSONArray();
        JSONObject pvs = new JSONObject(true), pvSku = new JSONObject(true), priceMap = new JSONObject(true);
        JSONObject primary = new JSONObject(true), compare = new JSONObject(true);
        JSONObject dflt = null;
        for (Object o : p.getJSONArray("skus")) {
            JSONObject sku = (JSONObject) o;
            JSONObject sj = skuJson(s, sku);
            skus.add(sj);
            if (dflt == null && sku.getIntValue("stock") > 0) dflt = sj;
            String id = sku.getString("id");
            pvSku.put(sku.getString("pv"), id);
            for (String pv : sku.getString("pv").split(",")) {
                String[] kv = pv.split(":");
                JSONObject prop = s.db.getJSONObject("props").getJSONObject(kv[0]);
                JSONArray values = pvs.getJSONArray(kv[0]);
                if (values == null) pvs.put(kv[0], values = new JSONArray());
                if (Store.find(values, "id", kv[1]) == null) {
                    String img = kv[0].equals("2") ? "sku" + kv[1] + ".png" : "";
                    values.add(obj("propertyname", prop.getString("name"), "name", prop.getJSONObject("values").getString(kv[1]),
                            "id", Long.parseLong(kv[1]), "bigPicture", img, "picture", img));
                }
            }
            int price = sku.getIntValue("price"), market = sku.getIntValue("marketPrice");
            JSONObject prices = obj("sellPrice", Json.priceV2(price, "售价"), "activityPrice", Json.priceV2(price, "活动价"),
                    "shoppePrice", Json.priceV2(market, "专柜价"), "shoppePriceTo", Json.priceV2(market, "专柜价"),
                    "discount", String.valueOf(Math.round(price * 100.0 / market) / 10.0), "shippingFreeTag", "满199包邮", "shipTips", "现货，24小时内发货");
            priceMap.put(id, prices);
            priceMap.put(sku.getString("pv"), prices);
            primary.put(id, Json.currency(s, price, "售价"));
            compare.put(id, Json.currency(s, market, "专柜价"));
        }
        if (dflt == null) dflt = skus.getJSONObject(0);
        JSONObject b = brand(s, p);
        JSONObject u = c.user();
        int min = minPrice(p), max = maxPrice(p);
        JSONObject product = obj("id", p.getIntValue("id"), "productId", p.getIntValue("id"), "name", p.getString("name"),
                "brandId", b.getIntValue("id"), "brand", b.getString("name"), "brandName", b.getString("name"), "brandLogo", b.getString("logo"),
                "sellCount", p.getIntValue("sell"), "discount", String.valueOf(Math.round(min * 100.0 / minMarket(p)) / 10.0),
                "minPrice", min, "maxPrice", max, "minPriceYuan", Json.yuan(min), "maxPriceYuan", Json.yuan(max),
                "marketPrice", minMarket(p), "description", p.getString("desc"), "tags", p.getJSONArray("tags"),
                "pictureUrlList", p.getJSONArray("pics"), "storageNums", stock(p), "liveShow", false, "skuList", skus, "videoUrl", p.getString("videoUrl"));
        JSONArray pictures = new JSONArray();
        for (Object pic : p.getJSONArray("pics")) pictures.add(obj("pictureUrl", CommunityApi.rel(s, (String) pic)));
        JSONArray coupons = new JSONArray();
        for (Object o : s.list("coupons")) {
            JSONObject cp = (JSONObject) o;
            if (!cp.getBooleanValue("receivable") || !RewardApi.appliesTo(cp, p.getIntValue("id"))) continue;
            JSONObject item = RewardApi.couponJson(cp);
            item.put("received", u != null && RewardApi.owns(u, cp.getIntValue("id")));
            item.put("isReceive", item.getBooleanValue("received"));
            coupons.add(item);
        }
        JSONObject stats = commentStats(s, p.getIntValue("id"));
        JSONArray lives = new JSONArray();
        for (Object o : s.list("liveShows")) {
            if (((JSONObject) o).getJSONArray("productIds").contains(p.getIntValue("id"))) {
                lives.add(obj("productId", p.getIntValue("id"), "name", p.getString("name"), "img", pic(p), "liveShowId", ((JSONObject) o).getIntValue("id")));
            }
        }
        boolean collected = u != null && Store.own(u, "favourites").contains(p.getIntValue("id"));
        JSONArray collectors = ShowOrderApi.collectors(s, p.getIntValue("id"));
        int total = stats.getIntValue("total");
        String link = s.base + "web/product/" + p.getIntValue("id");
        JSONObject g = p.getJSONObject("group"), group = null;
        if (g != null) {
            long start = System.currentTimeMillis() + g.getLongValue("startsInHours") * 3600000L;
            group = obj("startTime", start, "endTime", start + g.getLongValue("hours") * 3600000L, "minPrice", g.getIntValue("price"),
                    "maxPrice", g.getIntValue("price"), "priceName", "团购价", "hasSubscribed", u != null && Store.own(u, "subscriptions").contains(p.getIntValue("id")));
        }
        // The shop's promises and promotions hold for every product.
        product.put("serviceDeclares", s.db.getJSONObject("serviceDeclares"));
        product.put("promotions", s.db.getJSONArray("promotions"));
        return obj("domain.product.img", s.base + "img", "domain.upload.img", s.base + "img", "imgPath", s.base + "img",
                "product", product, "PVS", pvs, "pvSkuJson", pvSku, "defaultSku", dflt, "productPictures", pictures,
                "skuPriceMap", priceMap, "primarySkuCurrency", primary, "compareSkuCurrency", compare,
                "salesPerMonth", p.getIntValue("sell") / 12, "productCommentNum", stats.getIntValue("total"), "commentStatistics", stats,
                "comments", Json.page(commentList(s, p.getIntValue("id"), "", u == null ? null : u.getInteger("id")), 1, 3), "coupons", coupons,
                "goodCommentRate", total == 0 ? 100.0 : Math.round((stats.getIntValue("likeNums") + stats.getIntValue("goodNums")) * 1000.0 / total) / 10.0,
                "isCollect", collected, "isCollected", collected, "groupDiscount", group, "relateLiveShowProducts", lives,
                "recommendProducts", others(s, p.getIntValue("id"), 4), "shareUrl", link,
                "shareInfo", Json.shareInfo(p.getString("name"), p.getString("desc"), pic(p), link),
                "collectors", ShowOrderApi.userList(c, collectors), "collectorNum", collectors.size());
    }

    static StubServer.Raw information(JSONObject p) {
        StringBuilder sb = new StringBuilder("<p>" + Media.esc(p.getString("desc")) + "</p>");
        for (Object pic : p.getJSONArray("pics")) sb.append("<img style=\"width:100%\" src=\"").append(pic).append("\">");
        return Media.page(p.getString("name"), sb.toString());
    }

    static List<JSONObject> commentList(Store s, int productId, String level) {
        return commentList(s, productId, level, null);
    }

    /** The product's comments of the level ("" for all), with me's likes (me may be null). */
    static List<JSONObject> commentList(Store s, int productId, String level, Integer me) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("productComments")) {
            JSONObject cm = (JSONObject) o;
            if (cm.getIntValue("productId") != productId) continue;
            String lv = cm.getString("level").equals("like") ? "perfect" : cm.getString("level");
            if (!level.isEmpty() && !level.equals(lv)) continue;
            JSONObject u = s.user(cm.getIntValue("userId"));
            JSONArray imgs = new JSONArray();
            for (Object i : cm.getJSONArray("imgs")) imgs.add(obj("src", CommunityApi.rel(s, (String) i), "imgWidth", 200, "imgHeight", 200, "content", ""));
            out.add(obj("commentId", cm.getIntValue("id"), "id", cm.getIntValue("id"), "userId", cm.getIntValue("userId"),
                    "commentContent", cm.getString("content"), "content", cm.getString("content"),
                    "commentTime", Store.time(cm.getLongValue("createTime")), "createTime", cm.getLongValue("createTime"),
                    "userImage", u.getString("headPicUrl"), "userNick", u.getString("nickname"), "likeLevel", lv,
                    "userHead", CommunityApi.rel(s, u.getString("headPicUrl")), "commentImgs", cm.getJSONArray("imgs"), "imgs", imgs, "productImg", imgs,
                    "hasLike", me != null && Store.own(cm, "likedBy").contains(me), "agreeNumber", String.valueOf(Store.own(cm, "likedBy").size()),
                    "userHeadList", ShowOrderApi.heads(s, Store.own(cm, "likedBy")), "praiseNum", 0, "replyNum", 0, "browse", 0));
        }
        return out;
    }

    static JSONObject commentStats(Store s, int productId) {
        int like = commentList(s, productId, "perfect").size(), good = commentList(s, productId, "good").size();
        int unlike = commentList(s, productId, "unlike").size(), withImg = 0;
        for (JSONObject cm : commentList(s, productId, "")) if (!cm.getJSONArray("commentImgs").isEmpty()) withImg++;
        return obj("total", like + good + unlike, "likeNums", like, "goodNums", good, "unlikeNums", unlike,
                "totalImgComment", withImg, "likeNumsWithImg", withImg, "goodNumsWithImg", 0, "unlikeNumsWithImg", 0);
    }

    static Object comments(Ctx c) {
        Store s = c.store;
        JSONObject p = s.product(c.argInt(0));
        List<JSONObject> all = commentList(s, p.getIntValue("id"), c.param("commentLevel"), c.user() == null ? null : c.userId());
        JSONObject o = commentStats(s, p.getIntValue("id"));
        o.put("domain.upload.img", s.base + "img");
        o.put("comments", Json.page(all, c.paramInt("page", 1), c.paramInt("pageSize", 10)));
        o.put("hasNext", Json.hasNext(all, c.paramInt("page", 1), c.paramInt("pageSize", 10)));
        o.put("product", obj("img", pic(p), "name", p.getString("name"), "productId", p.getIntValue("id"),
                "shareContent", p.getString("desc"), "tags", p.getJSONArray("tags")));
        o.put("shareInfo", Json.shareInfo(p.getString("name"), p.getString("desc"), pic(p), s.base + "web/product/" + p.getIntValue("id")));
        return o;
    }
}
