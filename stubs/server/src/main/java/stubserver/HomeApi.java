package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Json.arr;
import static stubserver.Json.banner;
import static stubserver.Json.obj;

/** Start-up, home, discover, and the notification, feedback, questionnaire and share paths of the "my" tab. */
public class HomeApi {
    static final long DAY = 24L * 3600 * 1000;
    static final String[][] NOTIFY_GROUPS = {{"system", "系统通知"}, {"reply", "回复我的"}, {"praise", "赞和关注"}, {"product", "商品消息"}};

    public static void register(StubServer s) {
        s.on("index/version", c -> obj("indexVersion", c.store.config().getString("indexVersion")));
        s.on("locationInfo", c -> obj("location", obj("country", c.store.config().getString("country"), "province", "广东省", "city", "深圳市")));
        s.on("time", c -> obj("time", System.currentTimeMillis()));
        s.on("launchParams", c -> {
            JSONObject b = c.store.db.getJSONObject("home").getJSONObject("launchBanner").clone();
            b.put("showStartTime", System.currentTimeMillis() - DAY);
            b.put("showEndTime", System.currentTimeMillis() + 30 * DAY);
            return obj("launchParams", obj("launchBanner", b, "countDownDuration", c.store.config().getIntValue("countDownDuration"), "androidOtherApp", ""));
        });
        s.on("index/exchangerate", c -> obj("rateListVo", arr(obj("rate", "1.0", "toCurrency", "CNY", "moneySmbol", "¥"),
                obj("rate", "0.14", "toCurrency", "USD", "moneySmbol", "$"))));
        s.on("getAndroidAppVersion", c -> obj("version", obj("version", c.store.config().getString("versionName"),
                "versionCode", c.store.config().getIntValue("versionCode"), "forceUpdate", false, "versionCodeNeedForceUpdate", -1,
                "downloadUrl", c.store.base + "web/app.apk", "versionDetails", c.store.config().getString("versionDetails") == null ? "当前已是最新版本" : c.store.config().getString("versionDetails"))));
        s.on("index", HomeApi::index);
        s.on("index/promotion", c -> {
            List<JSONObject> all = new ArrayList<>();
            for (Object o : c.store.list("products")) {
                JSONObject card = ShopApi.promoCard(c.store, (JSONObject) o);
                card.put("productPic", rel(c.store, card.getString("productPic")));
                all.add(card);
            }
            return obj("rate", 1.0, "domain.product.img", c.store.base + "img", "other", false,
                    "products", Json.page(all, c.paramInt("page", 0) + 1, 6));
        });
        s.on("discover/index", c -> obj("dataList", c.store.db.getJSONObject("home").getJSONArray("discover")));
        s.on("popups", c -> {
            JSONObject d = obj("domain.product.img", c.store.base + "img");
            JSONObject pop = c.store.db.getJSONObject("home").getJSONObject("popupBanner");
            if (pop != null) {
                JSONObject b = pop.clone();
                b.put("imgURL", rel(c.store, b.getString("imgURL")));
                b.put("showStartTime", System.currentTimeMillis() + b.getLongValue("startDays") * DAY);
                b.put("showEndTime", System.currentTimeMillis() + b.getLongValue("endDays") * DAY);
                d.put("popupBanner", b);
            }
            JSONArray items = new JSONArray();
            JSONObject u = c.user();
            for (Object o : c.store.list("orders")) {
                JSONObject order = (JSONObject) o;
                if (u == null || order.getIntValue("userId") != u.getIntValue("id")) continue;
                for (JSONObject it : OrderApi.uncommented(order)) {
                    items.add(obj("itemId", it.getIntValue("id"), "productId", it.getIntValue("productId"),
                            "productName", it.getString("productName"), "productImg", it.getString("productImgUrl")));
                }
            }
            d.put("unCommentItems", items);
            return d;
        });
        s.on("surveyPopup", c -> {
            if (c.login().getBooleanValue("questionnaireDone")) throw new StubServer.Fail(1404, "没有问卷");
            return obj("surveyPopup", obj("systemType", "survey", "imgURL", c.store.img("survey_popup.png"), "link", ""));
        });
        s.on("beauty/user/questionnaire/submit", c -> {
            JSONObject u = c.login();
            JSONArray answers = JSON.parseArray(c.need("answers", "请完成问卷"));
            if (answers.isEmpty()) throw new StubServer.Fail(1600, "请完成问卷");
            u.put("questionnaireDone", true);
            u.put("questionnaireAnswers", answers);
            return obj("success", true);
        });
        s.on("feedback", c -> {
            c.need("feedbackContent", "请填写反馈内容");
            c.store.list("feedbacks").add(obj("userId", c.user() == null ? 0 : c.userId(), "type", c.param("feedbackType"),
                    "content", c.param("feedbackContent"), "contact", c.param("contact"), "time", System.currentTimeMillis()));
            return null;
        });
        s.on("share/tips", c -> obj("userKey", c.user() == null ? "" : "u" + c.userId()));
        s.on("openShare", c -> obj("shareInfo", Json.shareInfo("美妆商城", "正品美妆", c.store.img("logo.png"), c.store.base + "web/share")));
        s.on("shareCallback", c -> obj("success", true));
        s.on("notify/unreadCount", c -> {
            int n = 0;
            if (c.user() != null) for (JSONObject x : notifications(c.store, c.user())) if (!x.getBooleanValue("isRead")) n++;
            return obj("unreadCount", n, "count", n);
        });
        s.on("notify/list", HomeApi::notifyList);
        s.on("notify/index", c -> {
            List<JSONObject> all = notifications(c.store, c.login());
            // The centre's own rows are the user's notices; product notices stay in their group's list.
            List<JSONObject> own = new ArrayList<>(all);
            own.removeIf(n -> "product".equals(n.getString("groupType")));
            return obj("groups", groups(c.store, all), "notifies", Json.page(own, 1, 20));
        });
        s.on("notify/delete", c -> {
            JSONObject u = c.login();
            boolean mine = false;
            for (JSONObject x : notifications(c.store, u)) mine |= x.getIntValue("id") == c.paramInt("id", -1);
            if (!mine) throw new StubServer.Fail(1404, "消息不存在");
            Store.own(u, "deletedNotifies").add(c.paramInt("id", -1));
            return null;
        });
        s.on("my/account/notifyConfig", c -> {
            JSONObject u = c.login();
            List<JSONArray> groups = new ArrayList<>();
            JSONArray cur = null;
            String name = null;
            for (Object o : c.store.list("notifyOptions")) {
                JSONObject opt = ((JSONObject) o).clone();
                JSONObject cfg = u.getJSONObject("notifyConfig");
                opt.put("open", cfg == null || !cfg.containsKey(opt.getString("optionName")) ? "1" : cfg.getString(opt.getString("optionName")));
                if (!opt.getString("optionGroupName").equals(name)) {
                    groups.add(cur = new JSONArray());
                    name = opt.getString("optionGroupName");
                }
                cur.add(opt);
            }
            return obj("result", groups);
        });
        s.on("my/account/notifyConfig/update", c -> {
            JSONObject u = c.login();
            String name = c.need("optionName", "缺少设置项");
            if (c.store.find("notifyOptions", "optionName", name) == null) throw new StubServer.Fail(1404, "设置项不存在");
            JSONObject cfg = u.getJSONObject("notifyConfig");
            if (cfg == null) u.put("notifyConfig", cfg = new JSONObject());
            cfg.put(name, c.param("open").equals("0") ? "0" : "1");
            return null;
        });
    }

    /** Test hook: sets config entries (e.g. indexVersion, versionCode), as the operators of the server would. */
    static Object config(Store s, java.util.Map<String, String> params) {
        s.config().putAll(params);
        return s.config();
    }

    /** index/v2 (the v1 home) and index/v3 (the uniform home, "dataList" paged by pageNo) in one answer. */
    static Object index(Ctx c) {
        Store s = c.store;
        JSONObject h = s.db.getJSONObject("home");
        long now = System.currentTimeMillis();
        JSONObject d = obj("domain.product.img", s.base + "img", "domain.upload.img", s.base + "img");
        d.put("bannersV2", rel(s, withSize(h.getJSONArray("bannersV2"))));
        d.put("topMenus", h.getJSONArray("topMenus"));
        d.put("beautyIcon", s.img("icon_beauty.png"));
        d.put("beautyIconText", "美丽圈");
        d.put("signIcon", s.img("icon_sign.png"));
        d.put("signIconText", "签到");
        d.put("trialIcon", s.img("icon_trial.png"));
        d.put("trialIconText", "试用");
        d.put("liveShowIcon", s.img("icon_live.png"));
        d.put("liveShowIconText", "专柜直播");
        d.put("recommendIcon", banner(s.img("icon_recommend.png"), "recommend", "", "有赏"));
        d.put("newUserBanner", banner("newuser.png", "myCoupon", "", "新人专享"));
        d.put("gridMenus", withSize(h.getJSONArray("gridMenus")));
        d.put("hotActivities", rel(s, withSize(h.getJSONArray("hotActivities"))));
        JSONArray freeTax = new JSONArray();
        for (Object o : s.list("products")) {
            JSONObject p = (JSONObject) o;
            if (p.getBooleanValue("freeTax")) freeTax.add(obj("pic", ShopApi.pic(p), "productName", p.getString("name"), "productId", p.getIntValue("id"),
                    "actPrice", Json.yuan(ShopApi.minPrice(p)), "rawPrice", Json.yuan(ShopApi.minMarket(p))));
        }
        d.put("freeTaxProducts", freeTax);
        d.put("moreFreeTaxBanner", banner("more_freetax.png", "searchProduct", "products?cid=217", "更多免税好物"));
        JSONArray lives = new JSONArray();
        for (Object o : s.list("liveShows")) {
            JSONObject l = (JSONObject) o;
            JSONArray prods = new JSONArray();
            for (Object id : l.getJSONArray("productIds")) {
                JSONObject p = s.product((Integer) id);
                prods.add(obj("productId", p.getIntValue("id"), "produceName", p.getString("name"), "firstPicture", rel(s, ShopApi.pic(p)),
                        "sellPrice", Json.currency(s, ShopApi.minPrice(p), "售价")));
            }
            JSONObject b = l.getJSONObject("business").clone();
            b.put("headPicUrl", "/" + rel(s, b.getString("headPicUrl")));
            lives.add(obj("id", l.getIntValue("id"), "follow", false, "business", b, "liveShowProducts", prods));
        }
        d.put("liveShowsSection", obj("title", "专柜直播", "liveShows", lives));
        JSONArray videos = new JSONArray(), shows = new JSONArray();
        for (Object o : s.list("posts")) {
            JSONObject p = (JSONObject) o;
            JSONArray imgs = new JSONArray();
            for (Object i : p.getJSONArray("imgs")) imgs.add(obj("src", rel(s, (String) i)));
            JSONObject u = s.user(p.getIntValue("userId"));
            JSONObject feed = obj("detail", p.getString("title"), "content", p.getString("content"), "userNick", u.getString("nickname"),
                    "userHead", rel(s, u.getString("headPicUrl")), "imgs", imgs);
            JSONObject item = obj("hostId", p.getIntValue("id"), "browse", p.getIntValue("browse"), "like", p.getIntValue("like"), "feed", feed);
            (p.getString("showType").equals("VIDEO") ? videos : shows).add(item);
        }
        d.put("videosSection", obj("title", "美妆视频", "videos", videos));
        d.put("showOrdersSection", obj("title", "晒单分享", "showOrders", shows));
        JSONArray groups = new JSONArray();
        for (Object o : h.getJSONArray("brandGroups")) {
            JSONObject g = (JSONObject) o;
            JSONObject b = s.find("brands", "id", g.getIntValue("brandId"));
            JSONArray prods = new JSONArray();
            for (Object id : g.getJSONArray("productIds")) {
                JSONObject p = s.product((Integer) id);
                prods.add(obj("productId", p.getIntValue("id"), "productName", p.getString("name"), "cover", rel(s, ShopApi.pic(p)),
                        "sellPrice", Json.priceV2(ShopApi.minPrice(p), "售价"), "price", Json.priceV2(ShopApi.minMarket(p), "专柜价")));
            }
            groups.add(obj("brandGroupId", g.getIntValue("brandGroupId"), "brandPicUrl", rel(s, b.getString("logo")),
                    "picUrl", "brandgroup" + g.getIntValue("brandGroupId") + ".png", "shortName", g.getString("shortName"),
                    "discount", g.getString("discount"), "startTime", now - DAY, "endTime", now + 2 * DAY, "brandGroupProducts", prods));
        }
        d.put("brandGroupsSection", obj("title", "品牌特卖", "brandGroups", groups, "tomorrowBrandGroups", arr()));
        List<JSONObject> list = new ArrayList<>();
        for (Object o : h.getJSONArray("bannersV2")) {
            JSONObject b = ((JSONObject) o).clone();
            if (b.getString("systemType").equals("product")) {
                b.putAll(obj("name", Json.yuan(ShopApi.minPrice(s.product(b.getIntValue("link")))), "subTitle", b.getString("name"), "imgType", "big"));
            }
            list.add(b);
        }
        for (Object o : s.list("products")) {
            JSONObject p = (JSONObject) o;
            list.add(obj("systemType", "product", "imgURL", ShopApi.pic(p), "link", p.getString("id"), "name", Json.yuan(ShopApi.minPrice(p)),
                    "subTitle", p.getString("name"), "imgType", "square", "footNote", "已售" + p.getIntValue("sell") + "件"));
        }
        d.put("dataList", Json.page(list, c.paramInt("pageNo", 1), 8));
        return d;
    }

    /** An image of this server by its name, for fields the app joins to its image domain: ".../img/p1.png" gives "p1.png". */
    static String rel(Store s, String url) {
        return url != null && url.startsWith(s.base + "img/") ? url.substring(s.base.length() + 4) : url;
    }

    static JSONArray rel(Store s, JSONArray banners) {
        for (Object o : banners) ((JSONObject) o).put("imgURL", rel(s, ((JSONObject) o).getString("imgURL")));
        return banners;
    }

    static JSONArray withSize(JSONArray banners) {
        JSONArray a = new JSONArray();
        for (Object o : banners) {
            JSONObject b = ((JSONObject) o).clone();
            b.put("h", 300);
            b.put("w", 750);
            a.add(b);
        }
        return a;
    }

    /** The user's notifications (own and broadcast, not deleted), newest first, as NotifyItem fields. */
    static List<JSONObject> notifications(Store s, JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = s.list("notifications");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject n = all.getJSONObject(i);
            int to = n.getIntValue("userId");
            if ((to != 0 && to != u.getIntValue("id")) || Store.own(u, "deletedNotifies").contains(n.getIntValue("id"))) continue;
            JSONObject from = n.containsKey("replyUserId") ? s.user(n.getIntValue("replyUserId")) : null;
            out.add(obj("id", n.getIntValue("id"), "groupType", n.getString("groupType"), "notifyType", n.getString("notifyType"),
                    "title", n.getString("title"), "content", n.getString("content"), "createTime", n.getLongValue("createTime"),
                    "time", Store.time(n.getLongValue("createTime")), "timeTemplate", Store.time(n.getLongValue("createTime")),
                    "postId", n.getIntValue("postId"), "commentId", n.getIntValue("commentId"),
                    "postType", n.getString("postType") == null ? "" : n.getString("postType"), "replyUserId", n.getIntValue("replyUserId"),
                    "replyUserName", from == null ? "" : from.getString("nickname"), "replyUserHeadurl", from == null ? "" : from.getString("headPicUrl"),
                    "type", n.containsKey("jumpType") ? n.getString("jumpType") : n.getIntValue("postId") > 0 ? "post"
                            : "SYSTEM".equals(n.getString("notifyType")) ? "notify_detail" : "",
                    "param", n.containsKey("jumpParam") ? n.getString("jumpParam") : n.getIntValue("postId") > 0 ? n.getString("postId") : "",
                    "replyImgs", arr(), "replyProducts", arr(), "isRead", n.getBooleanValue("read") || Store.own(u, "readNotifies").contains(n.getIntValue("id"))));
        }
        return out;
    }

    static JSONArray groups(Store s, List<JSONObject> all) {
        JSONArray groups = new JSONArray();
        for (String[] g : NOTIFY_GROUPS) {
            JSONObject latest = null;
            int unread = 0;
            for (JSONObject n : all) {
                if (!n.getString("groupType").equals(g[0])) continue;
                if (latest == null) latest = n;
                if (!n.getBooleanValue("isRead")) unread++;
            }
            groups.add(obj("groupType", g[0], "type", g[0], "groupTypeName", g[1], "icon", s.img("notify_" + g[0] + ".png"),
                    "content", latest == null ? "暂无消息" : latest.getString("content"), "unread", unread > 0, "unreadCount", unread));
        }
        return groups;
    }

    /** notify/list: one group's messages, which become read; without groupType, the groups. */
    static Object notifyList(Ctx c) {
        JSONObject u = c.login();
        List<JSONObject> all = notifications(c.store, u);
        String type = c.param("groupType");
        if (type.isEmpty()) return obj("groups", groups(c.store, all));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject n : all) {
            if (!n.getString("groupType").equals(type)) continue;
            hits.add(n);
            if (!Store.own(u, "readNotifies").contains(n.getIntValue("id"))) Store.own(u, "readNotifies").add(n.getIntValue("id"));
        }
        int page = c.paramInt("pageNo", 1), size = c.paramInt("pageSize", 20);
        return obj("notifies", Json.page(hits, page, size), "hasNext", Json.hasNext(hits, page, size));
    }
}
