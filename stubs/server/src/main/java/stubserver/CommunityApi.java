package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

/** Beauty-group feeds, posts, comments, likes, collects, albums, tags, follows, search, publishing. */
public class CommunityApi {
    public static void register(StubServer s) throws Exception {
        load(s.store);
        s.on("beauty/index/commendV3", c -> feed(c, posts(c.store, p -> !p.getString("showType").equals("VIDEO")), "commend", "beautyBanners"));
        s.on("beauty/index/courseV2", c -> feed(c, posts(c.store, p -> p.getString("showType").equals("VIDEO")), "commend", "courseBanners"));
        s.on("beauty/index/followV3", c -> {
            JSONArray f = Store.own(c.login(), "follows");
            return feed(c, posts(c.store, p -> f.contains(p.getIntValue("userId"))), "follow", null);
        });
        s.on("beauty/searchV3", CommunityApi::tagFeed);
        s.on("beauty/post/topProducts", c -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : posts(c.store, p -> hasTag(c.store, p, c.param("tags"), 0))) {
                for (Object id : p.getJSONArray("productIds")) {
                    JSONObject pr = c.store.product((Integer) id);
                    if (Store.find(a, "productId", id) == null) a.add(obj("productId", id, "name", pr.getString("name"),
                            "price", Json.yuan(ShopApi.minPrice(pr)), "defaultMainPic", rel(c.store, ShopApi.pic(pr))));
                }
            }
            return obj("domain.product.img", c.store.base + "img", "products", a);
        });
        s.on("tag/collect/add", c -> tagCollect(c, true));
        s.on("tag/collect/cancel", c -> tagCollect(c, false));
        s.on("beauty/post/*", c -> detail(c, post(c.store, c.argInt(0)), true));
        s.on("beauty/comments/*", CommunityApi::comments);
        s.on("beauty/comments/jump/*", c -> {
            List<JSONObject> all = commentsOf(c.store, c.argInt(0), false, "ASC");
            // startRow is the floor the user asked for (floor 1 is the first comment); pageNo goes on from it.
            int size = c.paramInt("pageSize", 20), from = c.paramInt("startRow", 1) - 1 + (c.paramInt("pageNo", 1) - 1) * size;
            JSONArray a = new JSONArray();
            for (int i = from; i < all.size() && i < from + size; i++) a.add(commentJson(c, all.get(i)));
            return obj("comments", a, "hasNext", all.size() > from + size, "totalCount", all.size());
        });
        s.on("beauty/comment/add", CommunityApi::addComment);
        s.on("beauty/post/like", CommunityApi::like);
        s.on("beauty/post/comment/like", CommunityApi::likeComment);
        s.on("showme/comment/like", CommunityApi::likeComment);
        s.on("beauty/post/collect/add", c -> collect(c, true));
        s.on("beauty/post/collect/cancel", c -> collect(c, false));
        s.on("beauty/post/shareV2/*", c -> obj("shareInfo", shareInfo(c.store, post(c.store, c.argInt(0)))));
        s.on("beauty/post/vote/optionSelect", CommunityApi::vote);
        s.on("beauty/listReportType", c -> obj("types", c.store.list("reportTypes")));
        s.on("beauty/postReport", c -> {
            JSONObject u = c.login();
            JSONObject p = post(c.store, c.paramInt("postId", 0));
            for (Object o : c.store.list("reports")) {
                JSONObject r = (JSONObject) o;
                if (r.getIntValue("postId") == p.getIntValue("id") && r.getIntValue("userId") == u.getIntValue("id")) throw new StubServer.Fail(1600, "您已经举报过该帖子");
            }
            c.store.list("reports").add(obj("id", c.store.nextId(), "postId", p.getIntValue("id"), "userId", u.getIntValue("id"),
                    "reportTypeId", c.paramInt("reportTypeId", 0), "createTime", System.currentTimeMillis()));
            return null;
        });
        s.on("beauty/user/follow/add", c -> follow(c, c.param("userId"), true));
        s.on("beauty/user/follow/addSome", c -> follow(c, c.param("userIds"), true));
        s.on("beauty/user/follow/cancel", c -> follow(c, c.param("userId"), false));
        s.on("beauty/recommendUsers", c -> {
            JSONObject me = c.user(), at = me == null ? c.store.db : me;
            JSONArray all = c.store.list("users"), a = new JSONArray();
            // A batch of six she doesn't follow, each ask going on from where the last answer ended, wrapping round.
            for (int i = 0, from = at.getIntValue("recommendFrom"); i < all.size() && a.size() < 6; i++) {
                JSONObject u = all.getJSONObject((from + i) % all.size());
                if (me != null && (u == me || follows(me, u.getIntValue("id")))) continue;
                a.add(obj("id", u.getIntValue("id"), "nickName", u.getString("nickname"), "headPicUrl", head(c.store, u), "gradeDesc", grade(u)));
                at.put("recommendFrom", (from + i + 1) % all.size());
            }
            return obj("domain.upload.img", c.store.base + "img", "followNum", me == null ? 0 : Store.own(me, "follows").size(), "users", a);
        });
        s.on("beauty/user/index", c -> {
            JSONObject u = target(c, "userId");
            int id = u.getIntValue("id");
            return obj("domain.upload.img", c.store.base + "img", "user", obj("id", id, "nickname", u.getString("nickname"), "headPicUrl", head(c.store, u)),
                    "userGradeName", grade(u), "followCount", Store.own(u, "follows").size(), "followedCount", fans(c.store, id),
                    "isFollow", follows(c.user(), id), "postPublishCount", posts(c.store, p -> p.getIntValue("userId") == id).size(),
                    "postPartakeCount", partaken(c.store, id, false).size(), "postCollectCount", posts(c.store, p -> p.getJSONArray("collectedBy").contains(id)).size(),
                    "videoPartakeCount", partaken(c.store, id, true).size());
        });
        s.on("beauty/member/posts", c -> {
            int id = target(c, "targetUserId").getIntValue("id");
            // The profile's post cells show each post's first picture, its full address, as "cover".
            return page(c, posts(c.store, p -> p.getIntValue("userId") == id), "posts", p -> {
                JSONObject o = feedCard(c, p, "follow");
                o.put("cover", p.getJSONArray("imgs").isEmpty() ? "" : p.getJSONArray("imgs").getString(0));
                return o;
            });
        });
        s.on("beauty/member/albums", c -> {
            int id = target(c, "targetUserId").getIntValue("id");
            return page(c, albums(c.store, a -> a.getIntValue("userId") == id), "albums", a -> albumListJson(c.store, a));
        });
        s.on("beauty/user/follow", c -> users(c, Store.own(target(c, "userId"), "follows"), null));
        s.on("beauty/user/followed", c -> users(c, null, target(c, "userId").getInteger("id")));
        s.on("beauty/user/post/publish", c -> citeList(c, posts(c.store, p -> p.getIntValue("userId") == target(c, "userId").getIntValue("id"))));
        s.on("beauty/user/post/collect", c -> citeList(c, posts(c.store, p -> p.getJSONArray("collectedBy").contains(target(c, "userId").getIntValue("id")))));
        s.on("beauty/user/post/partake", c -> citeList(c, partaken(c.store, target(c, "userId").getIntValue("id"), false)));
        s.on("beauty/user/video/collect", c -> citeList(c, posts(c.store, p -> isVideo(p) && p.getJSONArray("collectedBy").contains(target(c, "userId").getIntValue("id")))));
        s.on("beauty/user/video/partake", c -> citeList(c, partaken(c.store, target(c, "userId").getIntValue("id"), true)));
        s.on("beauty/search", CommunityApi::search);
        s.on("beauty/search/user", c -> {
            String k = c.param("keyword").toLowerCase();
            List<JSONObject> hits = new ArrayList<>();
            for (Object o : c.store.list("users")) if (((JSONObject) o).getString("nickname").toLowerCase().contains(k)) hits.add((JSONObject) o);
            JSONArray a = new JSONArray();
            int pg = c.paramInt("pageNo", 1), size = c.paramInt("pageSize", 20);
            for (Object o : Json.page(hits, pg, size)) a.add(friend(c, (JSONObject) o, "nickName", "headIconUrl"));
            return obj("domain.upload.img", c.store.base + "img", "isHasNext", Json.hasNext(hits, pg, size), "post", obj("products", a));
        });
        s.on("beauty/search/suggestion", c -> obj("suggestions", c.store.list("searchSuggestions")));
        s.on("album/add", c -> {
            JSONObject a = obj("id", c.store.nextId(), "userId", c.login().getIntValue("id"), "name", c.need("name", "请输入收藏单名称"),
                    "desc", c.param("desc"), "collectedBy", arr(), "items", arr());
            c.store.list("albums").add(a);
            return obj("album", albumJson(c, a));
        });
        s.on("album/update", c -> {
            JSONObject a = myAlbum(c, c.paramInt("id", 0));
            a.put("name", c.need("name", "请输入收藏单名称"));
            a.put("desc", c.param("desc"));
            return obj("album", albumJson(c, a));
        });
        s.on("album/delete", c -> {
            c.store.list("albums").remove(myAlbum(c, c.paramInt("id", 0)));
            return null;
        });
        s.on("userAlbums", c -> {
            int id = c.login().getIntValue("id");
            JSONArray a = new JSONArray();
            for (JSONObject al : albums(c.store, x -> x.getIntValue("userId") == id)) a.add(albumListJson(c.store, al));
            return obj("albums", a);
        });
        s.on("my/followAlbums", c -> {
            int id = c.login().getIntValue("id");
            return page(c, albums(c.store, a -> a.getJSONArray("collectedBy").contains(id)), "albums", a -> albumListJson(c.store, a));
        });
        s.on("album/items", CommunityApi::albumItems);
        s.on("album/collect/add", c -> albumCollect(c, true));
        s.on("album/collect/cancel", c -> albumCollect(c, false));
        s.on("my/followTags", c -> followTags(c, t -> !"brand".equals(t.getString("tagCategory"))));
        s.on("my/followBrandTags", c -> followTags(c, t -> "brand".equals(t.getString("tagCategory"))));
        s.on("beauty/category/userChoice", c -> obj("categories", c.store.list("postCategories")));
        s.on("beauty/user/product/buyed", c -> {
            List<JSONObject> ps = new ArrayList<>();
            for (int id : ShowOrderApi.boughtProductIds(c.store, target(c, "userId"))) ps.add(c.store.product(id));
            return productPage(c, ps);
        });
        s.on("beauty/createPost/init", CommunityApi::publishInit);
        s.on("tag/brands", c -> {
            JSONObject groups = new JSONObject(true);
            for (JSONObject t : tags(c.store, t -> "brand".equals(t.getString("tagCategory")))) {
                String letter = t.getString("letter");
                if (!groups.containsKey(letter)) groups.put(letter, new JSONArray());
                groups.getJSONArray(letter).add(tagJson(t));
            }
            return obj("brands", groups);
        });
        s.on("tag/search", c -> {
            String k = c.param("keyword");
            int pid = c.paramInt("propertyId", 0);
            JSONArray a = new JSONArray();
            for (JSONObject t : tags(c.store, t -> t.getIntValue("propertyId") == pid && t.getString("name").contains(k))) a.add(tagJson(t));
            if (!k.isEmpty() && a.isEmpty()) {
                a.add(tagJson(newTag(c.store, k, pid)));
            }
            return obj("tags", a);
        });
        // Shaped as Qiniu's SDK reads a token: access key, signature, URL-safe Base64 of the policy.
        s.on("qiniu/token", c -> obj("token", "local:" + c.login().getIntValue("id") + "-" + c.store.nextId() + ":"
                + java.util.Base64.getUrlEncoder().encodeToString(obj("scope", "tordevan-video", "deadline", 2000000000)
                .toJSONString().getBytes(StandardCharsets.UTF_8))));
        s.on("beauty/post", CommunityApi::publish);
        s.on("beauty/post/edit", CommunityApi::edit);
    }

    // ---- data ----

    /** Merges data-community.json into the store once, then fills the fields every post needs. */
    static synchronized void load(Store s) throws Exception {
        if (s.db.getBooleanValue("_communityLoaded")) return;
        String text = new String(Files.readAllBytes(s.dataFile.resolveSibling("data-community.json")), StandardCharsets.UTF_8);
        merge(s.db, JSON.parseObject(text.replace("${base}", s.base), Feature.OrderedField));
        for (Object o : s.list("posts")) norm(s, (JSONObject) o);
        for (Object o : s.list("postComments")) def((JSONObject) o, "likedBy", arr(), "like", 0, "pictures", arr(), "productIds", arr());
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000, hour = 3600 * 1000;
        for (Object o : s.list("trials")) {
            JSONObject t = (JSONObject) o;
            def(t, "startTime", now + t.getLongValue("startDays") * day, "endTime", now + t.getLongValue("endDays") * day);
        }
        for (Object o : s.list("liveShows")) {
            JSONObject l = (JSONObject) o;
            def(l, "startTime", now + l.getLongValue("startHours") * hour, "endTime", now + l.getLongValue("endHours") * hour, "followers", arr());
        }
        s.db.put("_communityLoaded", true);
    }

    /** Objects merge key by key; lists of objects with ids merge element by id; anything else is replaced. */
    static void merge(JSONObject into, JSONObject from) {
        for (String k : from.keySet()) {
            Object a = into.get(k), b = from.get(k);
            if (a instanceof JSONObject && b instanceof JSONObject) {
                merge((JSONObject) a, (JSONObject) b);
            } else if (a instanceof JSONArray && b instanceof JSONArray && !((JSONArray) b).isEmpty()
                    && ((JSONArray) b).get(0) instanceof JSONObject && ((JSONArray) b).getJSONObject(0).containsKey("id")) {
                for (Object o : (JSONArray) b) {
                    JSONObject x = Store.find((JSONArray) a, "id", ((JSONObject) o).get("id"));
                    if (x == null) ((JSONArray) a).add(o);
                    else merge(x, (JSONObject) o);
                }
            } else {
                into.put(k, b);
            }
        }
    }

    static void def(JSONObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) if (!o.containsKey((String) kv[i])) o.put((String) kv[i], kv[i + 1]);
    }

    /** Fills the fields a post needs: app show types, pictures and videos from imgs/video, tag ids from names. */
    static JSONObject norm(Store s, JSONObject p) {
        String st = p.getString("showType");
        if ("SHOWORDER".equals(st)) p.put("realBuy", true);
        if (!"VIDEO".equals(st) && !"SHORT_VIDEO".equals(st)) p.put("showType", "MIX");
        def(p, "postType", "NORMAL", "title", "", "content", "", "categoryId", 1, "realBuy", false, "likedBy", arr(),
                "collectNum", 0, "collectedBy", arr(), "browse", 0, "createTime", System.currentTimeMillis(), "productIds", arr(),
                "votes", arr(), "notifyUsers", arr(), "postSubs", arr());
        p.put("like", p.getJSONArray("likedBy").size());
        if (!p.containsKey("pictures")) {
            JSONArray pics = new JSONArray();
            JSONArray imgs = p.getJSONArray("imgs");
            for (int i = 0; imgs != null && i < imgs.size(); i++) {
                pics.add(obj("pictureUrl", rel(s, imgs.getString(i)), "width", 200, "height", 200, "location", i, "description", "", "tagGroups", arr()));
            }
            p.put("pictures", pics);
        }
        if (!p.containsKey("imgs")) {
            JSONArray imgs = new JSONArray();
            for (Object pic : p.getJSONArray("pictures")) imgs.add(s.img(((JSONObject) pic).getString("pictureUrl")));
            p.put("imgs", imgs);
        }
        if (!p.containsKey("videos")) {
            JSONArray v = new JSONArray();
            if (p.getString("video") != null) v.add(videoJson(s, p, rel(s, p.getString("video"))));
            p.put("videos", v);
        }
        if (!p.containsKey("tagIds")) {
            JSONArray ids = new JSONArray();
            JSONArray names = p.getJSONArray("tags");
            for (int i = 0; names != null && i < names.size(); i++) {
                JSONObject t = s.find("tags", "name", names.getString(i));
                ids.add((t == null ? newTag(s, names.getString(i), 40) : t).getIntValue("id"));
            }
            p.put("tagIds", labels(p, ids));
        }
        return p;
    }

    /** Adds the tags of the post's picture labels to its tag ids; returns the ids. */
    static JSONArray labels(JSONObject p, JSONArray tagIds) {
        for (Object pic : p.getJSONArray("pictures")) {
            for (Object g : ((JSONObject) pic).getJSONArray("tagGroups")) {
                for (Object t : (JSONArray) g) if (!tagIds.contains(((JSONObject) t).getIntValue("tagId"))) tagIds.add(((JSONObject) t).getIntValue("tagId"));
            }
        }
        return tagIds;
    }

    static JSONObject videoJson(Store s, JSONObject p, String key) {
        JSONArray pics = p.getJSONArray("pictures");
        String cover = pics == null || pics.isEmpty() ? "" : pics.getJSONObject(0).getString("pictureUrl");
        return obj("videoId", p.getIntValue("id"), "location", 0, "title", p.getString("title"), "description", "", "pictureUrl", cover,
                "videoType", "QINIU", "playKey", key, "sourcePostId", p.getIntValue("id"), "video", obj("videoUrl", key, "key", key));
    }

    static JSONObject newTag(Store s, String name, int pid) {
        JSONObject t = obj("id", s.nextId(), "name", name, "tagCategory", pid == 10 ? "brand" : pid == 20 ? "effect" : pid == 30 ? "activity" : "topic",
                "propertyId", pid, "valueId", 0, "pic", s.img("tag.png"), "letter", "#");
        t.put("valueId", t.getIntValue("id"));
        s.list("tags").add(t);
        return t;
    }

    /** The part of a URL after the server's img/ or web/ folder; other text is returned as it is. */
    static String rel(Store s, String url) {
        if (url == null) return "";
        for (String d : new String[]{s.base + "img/", s.base + "web/"}) if (url.startsWith(d)) return url.substring(d.length());
        return url;
    }

    static JSONObject post(Store s, int id) {
        JSONObject p = s.find("posts", "id", id);
        if (p == null) throw new StubServer.Fail(1404, "帖子不存在或已删除");
        return p;
    }

    /** Posts matching the filter, newest first. */
    static List<JSONObject> posts(Store s, Predicate<JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("posts")) if (f.test((JSONObject) o)) out.add((JSONObject) o);
        out.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("createTime")).reversed());
        return out;
    }

    static List<JSONObject> albums(Store s, Predicate<JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("albums")) if (f.test((JSONObject) o)) out.add((JSONObject) o);
        return out;
    }

    static List<JSONObject> tags(Store s, Predicate<JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("tags")) if (f.test((JSONObject) o)) out.add((JSONObject) o);
        return out;
    }

    static boolean isVideo(JSONObject p) {
        return p.getString("showType").equals("VIDEO");
    }

    /** Posts the user commented on (video posts only, or all other posts). */
    static List<JSONObject> partaken(Store s, int userId, boolean video) {
        List<Integer> ids = new ArrayList<>();
        for (Object o : s.list("postComments")) {
            JSONObject cm = (JSONObject) o;
            if (cm.getIntValue("userId") == userId) ids.add(cm.getIntValue("postId"));
        }
        return posts(s, p -> ids.contains(p.getIntValue("id")) && isVideo(p) == video);
    }

    static List<JSONObject> commentsOf(Store s, int postId, boolean hostOnly, String order) {
        int host = post(s, postId).getIntValue("userId");
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("postComments")) {
            JSONObject cm = (JSONObject) o;
            if (cm.getIntValue("postId") == postId && (!hostOnly || cm.getIntValue("userId") == host)) out.add(cm);
        }
        Comparator<JSONObject> cmp = Comparator.comparingLong(cm -> cm.getLongValue("createTime"));
        out.sort("DESC".equals(order) ? cmp.reversed() : cmp);
        return out;
    }

    static boolean hasTag(Store s, JSONObject p, String name, int id) {
        for (Object t : p.getJSONArray("tagIds")) {
            JSONObject tag = s.find("tags", "id", t);
            if (tag != null && (tag.getIntValue("id") == id || tag.getString("name").equals(name))) return true;
        }
        return false;
    }

    // ---- users ----

    /** The user named by the parameter, or the logged-in user when it is absent. */
    static JSONObject target(Ctx c, String param) {
        if (c.paramInt(param, -1) <= 0) return c.login();
        JSONObject u = c.store.user(c.paramInt(param, 0));
        if (u == null) throw new StubServer.Fail(1404, "用户不存在");
        return u;
    }

    static String head(Store s, JSONObject u) {
        return rel(s, u.getString("headPicUrl"));
    }

    static String grade(JSONObject u) {
        int g = u.getIntValue("gradePoints");
        return g >= 500 ? "美妆达人" : g >= 100 ? "美妆新星" : "美妆新人";
    }

    static boolean follows(JSONObject me, int userId) {
        return me != null && Store.own(me, "follows").contains(userId);
    }

    static int fans(Store s, int userId) {
        int n = 0;
        for (Object o : s.list("users")) if (follows((JSONObject) o, userId)) n++;
        return n;
    }

    static JSONObject friend(Ctx c, JSONObject u, String nickKey, String headKey) {
        int id = u.getIntValue("id");
        return obj("userId", id, nickKey, u.getString("nickname"), headKey, head(c.store, u), "follow", follows(c.user(), id),
                "followNum", Store.own(u, "follows").size(), "followedNum", fans(c.store, id));
    }

    static Object users(Ctx c, JSONArray ids, Integer fansOf) {
        JSONArray a = new JSONArray();
        for (Object o : c.store.list("users")) {
            JSONObject u = (JSONObject) o;
            if (ids != null ? ids.contains(u.getIntValue("id")) : follows(u, fansOf)) a.add(friend(c, u, "nickname", "userHeadUrl"));
        }
        return obj("isHasNext", false, "domain.upload.img", c.store.base + "img", "users", a);
    }

    static Object follow(Ctx c, String ids, boolean add) {
        JSONObject me = c.login();
        JSONArray f = Store.own(me, "follows");
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            int uid = Integer.parseInt(id.trim());
            if (c.store.user(uid) == null) throw new StubServer.Fail(1404, "用户不存在");
            if (uid == me.getIntValue("id")) throw new StubServer.Fail(1600, "不能关注自己");
            if (add && !f.contains(uid)) f.add(uid);
            if (!add) f.remove((Object) uid);
        }
        return obj("follow", add, "followNum", f.size());
    }

    // ---- JSON shapes ----

    static boolean liked(JSONObject me, JSONObject o) {
        return me != null && o.getJSONArray("likedBy").contains(me.getIntValue("id"));
    }

    static boolean collected(JSONObject me, JSONObject p) {
        return me != null && p.getJSONArray("collectedBy").contains(me.getIntValue("id"));
    }

    static JSONArray tagsJson(Store s, JSONObject p) {
        JSONArray a = new JSONArray();
        for (Object id : p.getJSONArray("tagIds")) {
            JSONObject t = s.find("tags", "id", id);
            if (t != null) a.add(obj("id", t.getIntValue("id"), "name", t.getString("name"), "tagCategory", t.getString("tagCategory")));
        }
        return a;
    }

    static JSONObject tagJson(JSONObject t) {
        return obj("id", t.getIntValue("id"), "name", t.getString("name"), "propertyId", t.getIntValue("propertyId"),
                "valueId", t.getIntValue("valueId"), "propertyValue", t.getIntValue("valueId"));
    }

    /** A post as the feeds, tag lists, album items and the course list read it. */
    static JSONObject feedCard(Ctx c, JSONObject p, String type) {
        Store s = c.store;
        JSONObject me = c.user(), u = s.user(p.getIntValue("userId"));
        int id = p.getIntValue("id");
        JSONArray tags = tagsJson(s, p), products = new JSONArray(), floors = new JSONArray();
        for (int i = 0; i < p.getJSONArray("productIds").size(); i++) {
            JSONObject pr = s.product(p.getJSONArray("productIds").getIntValue(i));
            products.add(obj("productId", pr.getIntValue("id"), "cover", rel(s, ShopApi.pic(pr)), "name", pr.getString("name"),
                    "price", Json.yuan(ShopApi.minPrice(pr)), "brandName", obj("name", ShopApi.brand(s, pr).getString("name")), "displayTimeInVideo", 5 * (i + 1)));
        }
        List<JSONObject> cms = commentsOf(s, id, false, "DESC");
        for (JSONObject cm : cms.subList(0, Math.min(2, cms.size()))) floors.add(obj("name", s.user(cm.getIntValue("userId")).getString("nickname"), "content", cm.getString("content")));
        JSONObject o = obj("id", id, "postId", id, "userId", u.getIntValue("id"), "showType", p.getString("showType"), "postType", p.getString("postType"),
                "title", p.getString("title"), "postTitle", p.getString("title"), "content", p.getString("content"), "nickname", u.getString("nickname"),
                "headPicUrl", head(s, u), "userTitle", grade(u), "followUser", follows(me, u.getIntValue("id")), "publishTime", Store.time(p.getLongValue("createTime")),
                "click", liked(me, p), "like", p.getIntValue("like"), "collect", collected(me, p), "collectNum", p.getIntValue("collectNum"),
                "comment", cms.size(), "pictures", p.getJSONArray("pictures"), "videos", p.getJSONArray("videos"), "products", products, "tags", tags, "floors", floors);
        if (type.equals("follow")) {
            o.putAll(obj("type", "follow", "typeName", u.getString("nickname"), "typeId", u.getIntValue("id"), "typeTitle", "来自你关注的 " + u.getString("nickname"), "watch", true));
        } else if (!tags.isEmpty()) {
            JSONObject t = tags.getJSONObject(0);
            o.putAll(obj("type", "brand".equals(t.getString("tagCategory")) ? "brand" : "tag", "typeName", t.getString("name"), "typeId", t.getIntValue("id"),
                    "typeTitle", "来自标签 #" + t.getString("name"), "watch", me != null && Store.own(me, "followTags").contains(t.getIntValue("id"))));
        } else {
            o.putAll(obj("type", "commend", "typeName", "精选", "typeId", 0, "typeTitle", "精选推荐", "watch", false));
        }
        return o;
    }

    /** A post as the search lists, the cite picker and the compose-video picker read it. */
    static JSONObject searchJson(Store s, JSONObject p) {
        JSONObject u = s.user(p.getIntValue("userId"));
        int n = commentsOf(s, p.getIntValue("id"), false, "ASC").size();
        JSONObject cat = category(s, p.getIntValue("categoryId"));
        JSONArray pics = p.getJSONArray("pictures");
        String cover = pics.isEmpty() ? "" : pics.getJSONObject(0).getString("pictureUrl");
        return obj("postId", p.getIntValue("id"), "userId", u.getIntValue("id"), "categoryId", p.getIntValue("categoryId"), "title", p.getString("title"),
                "content", p.getString("content"), "userName", u.getString("nickname"), "userNick", u.getString("nickname"), "gradeDesc", grade(u),
                "userHeadIcon", head(s, u), "userHeadUrl", head(s, u), "replyTime", Store.time(p.getLongValue("createTime")), "replyUserName", "",
                "postPriority", "", "browse", p.getIntValue("browse"), "browseCount", p.getIntValue("browse"), "like", p.getIntValue("like"),
                "likeCount", p.getIntValue("like"), "postCommentNum", n, "commentNum", n, "showType", p.getString("showType"),
                "hasVote", !p.getJSONArray("votes").isEmpty(), "hasVideo", !p.getJSONArray("videos").isEmpty(), "hasProduct", !p.getJSONArray("productIds").isEmpty(),
                "postType", p.getString("postType"), "realBuy", p.getBooleanValue("realBuy") ? 1 : 0, "pictureUrlList", pics,
                "videoId", p.getIntValue("id"), "realVideoIds", isVideo(p) ? arr(p.getIntValue("id")) : arr(), "coverUrl", "", "coverPic", s.img(cover),
                "categoryName", cat == null ? "" : cat.getString("name"), "parentCategoryName", "", "createTime", p.getLongValue("createTime"),
                "categoryInfo", cat == null ? "" : cat.getString("name"));
    }

    static JSONObject category(Store s, int id) {
        for (Object o : s.list("postCategories")) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("categoryId") == id) return m;
            JSONObject sub = Store.find(m.getJSONArray("children"), "categoryId", id);
            if (sub != null) return sub;
        }
        return null;
    }

    static JSONObject productJson(Store s, JSONObject pr) {
        int price = ShopApi.minPrice(pr);
        return obj("productId", pr.getIntValue("id"), "id", pr.getIntValue("id"), "name", pr.getString("name"), "defaultMainPic", rel(s, ShopApi.pic(pr)),
                "defaultSku", obj("sellPrice", price, "price", price, "marketPrice", ShopApi.minMarket(pr), "storageNums", ShopApi.stock(pr)),
                "minPriceYuan", price / 100.0, "liveShow", false);
    }

    static JSONArray detailProducts(Store s, JSONArray ids, int from) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            JSONObject pr = s.product(ids.getIntValue(i));
            a.add(obj("productId", pr.getIntValue("id"), "location", from + i, "description", "", "brandName", ShopApi.brand(s, pr).getString("name"),
                    "displayTimeInVideo", i == 0 ? 0 : 5 * i, "product", productJson(s, pr)));
        }
        return a;
    }

    static JSONObject commentJson(Ctx c, JSONObject cm) {
        Store s = c.store;
        JSONObject u = s.user(cm.getIntValue("userId"));
        JSONObject o = obj("id", cm.getIntValue("id"), "parentId", cm.getIntValue("postId"), "userId", u.getIntValue("id"), "content", cm.getString("content"),
                "publishTime", Store.time(cm.getLongValue("createTime")), "createTime", cm.getLongValue("createTime"), "click", liked(c.user(), cm),
                "like", cm.getIntValue("like"), "postUser", obj("userName", u.getString("nickname"), "headPicUrl", head(s, u), "gradeDesc", grade(u)),
                "notifyUsers", arr(), "pictures", cm.getJSONArray("pictures"), "postSubs", arr(), "videos", arr(),
                "products", detailProducts(s, cm.getJSONArray("productIds"), cm.getJSONArray("pictures").size()));
        JSONObject r = cm.containsKey("replyUserId") ? s.user(cm.getIntValue("replyUserId")) : null;
        if (r != null) o.putAll(obj("replyUserId", r.getIntValue("id"), "replyUserNick", r.getString("nickname")));
        return o;
    }

    static JSONObject shareInfo(Store s, JSONObject p) {
        JSONArray pics = p.getJSONArray("pictures");
        JSONObject o = Json.shareInfo(p.getString("title").isEmpty() ? "美丽圈好帖" : p.getString("title"), p.getString("content"),
                pics.isEmpty() ? s.img("logo.png") : s.img(pics.getJSONObject(0).getString("pictureUrl")), s.base + "web/post/" + p.getIntValue("id"));
        if ("FREETRIAL".equals(p.getString("postType"))) o.put("tip", obj("title", "分享后即可申请试用"));
        return o;
    }

    static JSONArray votesJson(Ctx c, JSONObject p) {
        JSONObject me = c.user();
        JSONArray a = new JSONArray();
        for (Object o : p.getJSONArray("votes")) {
            JSONObject v = (JSONObject) o;
            JSONObject ballots = v.getJSONObject("ballots");
            if (ballots == null) v.put("ballots", ballots = new JSONObject());
            JSONArray mine = me == null ? null : ballots.getJSONArray(me.getString("id"));
            JSONArray opts = new JSONArray();
            StringBuilder sel = new StringBuilder();
            for (Object x : v.getJSONArray("options")) {
                JSONObject op = (JSONObject) x;
                int n = 0;
                for (String k : ballots.keySet()) if (ballots.getJSONArray(k).contains(op.getIntValue("id"))) n++;
                opts.add(obj("id", op.getIntValue("id"), "name", op.getString("name"), "number", op.getIntValue("number"), "subjectId", v.getIntValue("id"), "selectTotal", n));
                if (mine != null && mine.contains(op.getIntValue("id"))) sel.append(sel.length() > 0 ? "," : "").append(op.getIntValue("number"));
            }
            a.add(obj("id", v.getIntValue("id"), "title", v.getString("title"), "selectType", v.getString("selectType"), "location", v.getIntValue("location"),
                    "voteTotal", ballots.size(), "selected", mine != null, "postId", p.getIntValue("id"), "postVoteOptions", opts,
                    "selectedOptions", mine == null ? null : sel.toString()));
        }
        return a;
    }

    /** beauty/post/{id}: the post with its author, media, products, votes and the viewer's state. */
    static Object detail(Ctx c, JSONObject p, boolean count) {
        Store s = c.store;
        if (count) p.put("browse", p.getIntValue("browse") + 1);
        JSONObject me = c.user(), u = s.user(p.getIntValue("userId"));
        int id = p.getIntValue("id");
        JSONArray pics = p.getJSONArray("pictures"), heads = new JSONArray(), related = new JSONArray(), relatedComments = new JSONArray();
        for (Object uid : p.getJSONArray("likedBy")) {
            JSONObject lu = s.user((Integer) uid);
            if (lu != null) heads.add(0, obj("userHeadUrl", head(s, lu), "userId", lu.getIntValue("id")));
        }
        for (JSONObject v : posts(s, x -> isVideo(x) && x.getIntValue("id") != id)) {
            JSONArray vp = v.getJSONArray("pictures");
            if (related.size() < 4) related.add(obj("id", v.getIntValue("id"), "title", v.getString("title"), "mainPic", obj("pictureUrl", vp.isEmpty() ? "" : vp.getJSONObject(0).getString("pictureUrl"))));
        }
        for (Object pid : p.getJSONArray("productIds")) for (JSONObject cm : ShopApi.commentList(s, (Integer) pid, "")) {
            // A review published as a post (it has the post's id) is sent as that post: type POST, the post's id.
            JSONObject review = s.find("productComments", "id", cm.getIntValue("id"));
            if (review.containsKey("postId")) {
                cm.put("commentType", "POST");
                cm.put("id", review.getIntValue("postId"));
            }
            relatedComments.add(cm);
        }
        String cover = pics.isEmpty() ? "" : pics.getJSONObject(0).getString("pictureUrl");
        JSONObject trial = TrialApi.trialOf(s, id);
        int comments = commentsOf(s, id, false, "ASC").size();
        JSONObject post = obj("id", id, "userId", u.getIntValue("id"), "title", p.getString("title"), "content", p.getString("content"),
                "postType", p.getString("postType"), "showType", p.getString("showType"), "publishTime", Store.time(p.getLongValue("createTime")),
                "createTime", p.getLongValue("createTime"), "categoryId", p.getIntValue("categoryId"), "realBuy", p.getBooleanValue("realBuy"),
                "trialStatus", trial == null ? 0 : TrialApi.status(trial), "cover", cover, "mainPicture", obj("pictureUrl", cover), "like", p.getIntValue("like"),
                "comment", comments, "user", obj("id", u.getIntValue("id"), "nickname", u.getString("nickname"), "headPicUrl", head(s, u), "gradeDesc", grade(u)),
                "notifyUsers", p.getJSONArray("notifyUsers"), "pictures", pics, "videos", p.getJSONArray("videos"),
                "products", detailProducts(s, p.getJSONArray("productIds"), pics.size()), "postSubs", p.getJSONArray("postSubs"),
                "votes", votesJson(c, p), "tags", tagsJson(s, p));
        JSONObject cat = category(s, p.getIntValue("categoryId"));
        return obj("domain.product.img", s.base + "img", "domain.upload.img", s.base + "img", "videoDomain", s.base + "web", "post", post,
                "isFollow", follows(me, u.getIntValue("id")), "browse", p.getIntValue("browse"), "canEdit", me == u, "isApply", trial != null && TrialApi.applied(s, me, id),
                "followNum", fans(s, u.getIntValue("id")), "commentNum", comments, "isCollect", collected(me, p), "isLike", liked(me, p),
                "userHeadList", heads, "shareInfo", shareInfo(s, p), "relateVideos", related, "relateProductComments", relatedComments, "yongjin", "",
                "category", cat == null ? null : obj("categoryId", cat.getIntValue("categoryId"), "name", cat.getString("name"), "description",
                        cat.getString("description"), "imgUrl", cat.getString("bigImgUrl"), "priority", cat.getIntValue("priority"), "showType", cat.getString("showType")));
    }

    static JSONObject albumJson(Ctx c, JSONObject a) {
        JSONObject u = c.store.user(a.getIntValue("userId")), me = c.user();
        return obj("id", a.getIntValue("id"), "name", a.getString("name"), "desc", a.getString("desc"), "coverUrl", albumPics(c.store, a).isEmpty()
                        ? c.store.img("album.png") : albumPics(c.store, a).getString(0), "userId", u.getIntValue("id"), "userNick", u.getString("nickname"),
                "userHeadUrl", head(c.store, u), "collect", me != null && a.getJSONArray("collectedBy").contains(me.getIntValue("id")), "edit", me == u);
    }

    static JSONArray albumPics(Store s, JSONObject a) {
        JSONArray pics = new JSONArray();
        for (Object o : a.getJSONArray("items")) {
            JSONObject p = s.find("posts", "id", ((JSONObject) o).getIntValue("postId"));
            if (p != null && !p.getJSONArray("pictures").isEmpty() && pics.size() < 3) pics.add(s.img(p.getJSONArray("pictures").getJSONObject(0).getString("pictureUrl")));
        }
        return pics;
    }

    /** An album in the list form the join dialog, the profile page and the followed-albums page read. */
    static JSONObject albumListJson(Store s, JSONObject a) {
        JSONArray pics = albumPics(s, a);
        return obj("album", obj("id", a.getString("id"), "name", a.getString("name"), "desc", a.getString("desc"),
                "coverUrl", pics.isEmpty() ? s.img("album.png") : pics.getString(0), "count", a.getJSONArray("items").size()), "pictures", pics);
    }

    static JSONObject myAlbum(Ctx c, int id) {
        JSONObject a = c.store.find("albums", "id", id);
        if (a == null) throw new StubServer.Fail(1404, "收藏单不存在");
        if (a.getIntValue("userId") != c.login().getIntValue("id")) throw new StubServer.Fail(1600, "只能修改自己的收藏单");
        return a;
    }

    // ---- lists ----

    interface Mapper {
        Object map(JSONObject o);
    }

    static Object page(Ctx c, List<JSONObject> all, String key, Mapper m) {
        int pg = Math.max(1, c.paramInt("pageNo", c.paramInt("page", 1))), size = c.paramInt("pageSize", 10);
        JSONArray a = new JSONArray();
        for (Object o : Json.page(all, pg, size)) a.add(m.map((JSONObject) o));
        return obj("domain.upload.img", c.store.base + "img", "domain.product.img", c.store.base + "img", "videoDomain", c.store.base + "web",
                "hasNext", Json.hasNext(all, pg, size), "isHasNext", Json.hasNext(all, pg, size), "totalCount", all.size(), key, a);
    }

    static Object productPage(Ctx c, List<JSONObject> ps) {
        int pg = Math.max(1, c.paramInt("page", 1)), size = c.paramInt("pageSize", 20);
        JSONArray a = new JSONArray();
        for (Object p : Json.page(ps, pg, size)) a.add(ShopApi.card(c.store, (JSONObject) p));
        return obj("domain.product.img", c.store.base + "img", "rate", "1.0", "total", ps.size(), "hasNext", Json.hasNext(ps, pg, size), "products", a);
    }

    static JSONObject feed(Ctx c, List<JSONObject> ps, String type, String banners) {
        JSONObject o = (JSONObject) page(c, ps, "posts", p -> feedCard(c, p, type));
        o.put("banners", banners == null ? arr() : c.store.list(banners));
        return o;
    }

    static Object tagFeed(Ctx c) {
        JSONObject tag = c.store.find("tags", "id", c.paramInt("tagId", -1));
        if (tag == null) tag = c.store.find("tags", "name", c.param("tags"));
        if (tag == null) throw new StubServer.Fail(1404, "标签不存在");
        JSONObject t = tag, me = c.user();
        boolean video = c.param("showType").equals("VIDEO");
        JSONObject o = feed(c, posts(c.store, p -> hasTag(c.store, p, t.getString("name"), t.getIntValue("id")) && isVideo(p) == video), "tag", null);
        o.put("collected", me != null && Store.own(me, "followTags").contains(t.getIntValue("id")));
        o.put("tagCategory", t.getString("tagCategory"));
        return o;
    }

    /** The user post and video lists of the cite, video and friend pickers. */
    static Object citeList(Ctx c, List<JSONObject> ps) {
        return page(c, ps, "posts", p -> searchJson(c.store, p));
    }

    static Object search(Ctx c) {
        String k = c.param("keyword").toLowerCase();
        boolean video = c.paramInt("type", 0) == 1;
        return page(c, posts(c.store, p -> isVideo(p) == video && (p.getString("title") + p.getString("content")).toLowerCase().contains(k)),
                "posts", p -> searchJson(c.store, p));
    }

    static Object followTags(Ctx c, Predicate<JSONObject> f) {
        JSONArray mine = Store.own(c.login(), "followTags");
        return page(c, tags(c.store, t -> mine.contains(t.getIntValue("id")) && f.test(t)), "tags",
                t -> obj("tagId", t.getIntValue("id"), "name", t.getString("name"), "pic", t.getString("pic")));
    }

    static Object comments(Ctx c) {
        JSONObject p = post(c.store, c.argInt(0));
        List<JSONObject> all = commentsOf(c.store, p.getIntValue("id"), "true".equals(c.param("isHost")), c.param("compositor"));
        JSONObject o = (JSONObject) page(c, all, "comments", cm -> commentJson(c, cm));
        JSONObject top = Store.find(c.store.list("postComments"), "id", c.paramInt("commentId", -1));
        if (top != null && top.getIntValue("postId") == p.getIntValue("id")) o.put("topComment", commentJson(c, top));
        return o;
    }

    static Object albumItems(Ctx c) {
        JSONObject a = c.store.find("albums", "id", c.paramInt("albumId", 0));
        if (a == null) throw new StubServer.Fail(1404, "收藏单不存在");
        List<JSONObject> items = new ArrayList<>();
        for (Object o : a.getJSONArray("items")) if (c.store.find("posts", "id", ((JSONObject) o).getIntValue("postId")) != null) items.add((JSONObject) o);
        JSONObject o = (JSONObject) page(c, items, "albumItems", it -> {
            JSONObject card = feedCard(c, post(c.store, it.getIntValue("postId")), "album");
            card.putAll(obj("type", "album", "typeName", a.getString("name"), "typeId", a.getIntValue("id"), "typeTitle", a.getString("name")));
            return obj("id", it.getIntValue("postId"), "collectReason", it.getString("reason"), "subject", card);
        });
        o.putAll(obj("collectCount", a.getJSONArray("collectedBy").size(), "totalCount", items.size(), "album", albumJson(c, a)));
        return o;
    }

    // ---- actions ----

    static Object tagCollect(Ctx c, boolean add) {
        JSONArray mine = Store.own(c.login(), "followTags");
        JSONObject t = c.store.find("tags", "id", c.paramInt("tagId", 0));
        if (t == null) throw new StubServer.Fail(1404, "标签不存在");
        if (add && !mine.contains(t.getIntValue("id"))) mine.add(t.getIntValue("id"));
        if (!add) mine.remove(t.get("id"));
        return obj("collected", add);
    }

    static Object albumCollect(Ctx c, boolean add) {
        int me = c.login().getIntValue("id");
        JSONObject a = c.store.find("albums", "id", c.paramInt("albumId", 0));
        if (a == null) throw new StubServer.Fail(1404, "收藏单不存在");
        if (a.getIntValue("userId") == me) throw new StubServer.Fail(1600, "不能关注自己的收藏单");
        JSONArray by = a.getJSONArray("collectedBy");
        if (add && !by.contains(me)) by.add(me);
        if (!add) by.remove((Object) me);
        return obj("collect", add);
    }

    static Object like(Ctx c) {
        JSONObject me = c.login();
        JSONObject p = post(c.store, c.paramInt("postId", 0));
        boolean now = liked(me, p), want = c.param("likeStatus").isEmpty() ? !now : c.paramInt("likeStatus", 1) == 1;
        if (want != now) {
            JSONArray by = p.getJSONArray("likedBy");
            if (want) by.add(me.getIntValue("id"));
            else by.remove((Object) me.getIntValue("id"));
            p.put("like", by.size());
            if (want) RewardApi.earn(me, "LIKE");
        }
        return obj("imgPath", c.store.base + "img", "userHeadUrl", head(c.store, me), "userId", me.getIntValue("id"), "like", p.getIntValue("like"));
    }

    /** Likes a post comment or a show-order comment (ids are unique across both). */
    static Object likeComment(Ctx c) {
        JSONObject me = c.login();
        int id = c.paramInt("postCommentId", 0);
        JSONObject cm = c.store.find("postComments", "id", id);
        if (cm == null) cm = c.store.find("showComments", "id", id);
        if (cm == null) throw new StubServer.Fail(1404, "评论不存在");
        def(cm, "likedBy", arr(), "like", 0);
        if (!liked(me, cm)) {
            cm.getJSONArray("likedBy").add(me.getIntValue("id"));
            cm.put("like", cm.getJSONArray("likedBy").size());
        }
        return obj("like", cm.getIntValue("like"));
    }

    static Object collect(Ctx c, boolean add) {
        JSONObject me = c.login();
        int uid = me.getIntValue("id");
        JSONObject p = post(c.store, c.paramInt("postId", 0));
        JSONArray by = p.getJSONArray("collectedBy");
        if (add) {
            for (String aid : c.param("albumIds").split(",")) {
                if (aid.trim().isEmpty()) continue;
                JSONObject a = myAlbum(c, Integer.parseInt(aid.trim()));
                if (Store.find(a.getJSONArray("items"), "postId", p.getIntValue("id")) != null) throw new StubServer.Fail(1600, "已经在这个收藏单里了");
                a.getJSONArray("items").add(obj("postId", p.getIntValue("id"), "reason", c.param("reason"), "createTime", System.currentTimeMillis()));
            }
            if (!by.contains(uid)) {
                by.add(uid);
                p.put("collectNum", p.getIntValue("collectNum") + 1);
            }
        } else if (by.remove((Object) uid)) {
            p.put("collectNum", Math.max(0, p.getIntValue("collectNum") - 1));
            for (JSONObject a : albums(c.store, a -> a.getIntValue("userId") == uid)) a.getJSONArray("items").remove(Store.find(a.getJSONArray("items"), "postId", p.getIntValue("id")));
        }
        return obj("collect", add, "collectNum", p.getIntValue("collectNum"));
    }

    /** Adds a comment to a post; replyUserId makes it a reply to that user. */
    static JSONObject newComment(Ctx c, JSONObject me, JSONObject p, String content, int replyUserId) {
        if (content.trim().isEmpty()) throw new StubServer.Fail(1600, "回复内容不能为空");
        JSONObject cm = obj("id", c.store.nextId(), "postId", p.getIntValue("id"), "userId", me.getIntValue("id"), "content", content,
                "createTime", System.currentTimeMillis(), "likedBy", arr(), "like", 0, "pictures", arr(), "productIds", arr());
        if (replyUserId > 0 && c.store.user(replyUserId) != null) cm.put("replyUserId", replyUserId);
        c.store.list("postComments").add(cm);
        return cm;
    }

    static Object addComment(Ctx c) {
        JSONObject me = c.login();
        JSONObject p = post(c.store, c.paramInt("parentId", 0));
        JSONObject cm = newComment(c, me, p, c.param("content"), c.paramInt("replyUserId", 0));
        if (c.params.containsKey("pictures")) cm.put("pictures", pictures(c.store, JSON.parseArray(c.param("pictures"))));
        if (c.params.containsKey("products")) cm.put("productIds", productIds(c.store, JSON.parseArray(c.param("products"))));
        return obj("comment", commentJson(c, cm), "addPayPoint", RewardApi.earn(me, "CREATE_COMMENT") > 0, "userName", me.getString("nickname"));
    }

    static Object vote(Ctx c) {
        String me = c.login().getString("id");
        JSONArray items = JSON.parseArray(c.param("items").isEmpty() ? "[]" : c.param("items"));
        if (items.isEmpty()) throw new StubServer.Fail(1600, "请选择投票选项");
        for (Object o : items) {
            JSONObject it = (JSONObject) o, vote = null;
            for (Object p : c.store.list("posts")) {
                JSONObject v = Store.find(((JSONObject) p).getJSONArray("votes"), "id", it.getIntValue("subjectId"));
                if (v != null) vote = v;
            }
            if (vote == null || Store.find(vote.getJSONArray("options"), "id", it.getIntValue("optionId")) == null) throw new StubServer.Fail(1404, "投票不存在");
            def(vote, "ballots", new JSONObject());
            JSONArray mine = vote.getJSONObject("ballots").getJSONArray(me);
            if (mine != null && !it.getBooleanValue("_new")) throw new StubServer.Fail(1600, "您已经投过票了");
            if (mine == null) vote.getJSONObject("ballots").put(me, mine = new JSONArray());
            mine.add(it.getIntValue("optionId"));
            for (Object x : items) if (((JSONObject) x).getIntValue("subjectId") == vote.getIntValue("id")) ((JSONObject) x).put("_new", true);
        }
        return null;
    }

    // ---- publishing ----

    static Object publishInit(Ctx c) {
        Store s = c.store;
        JSONObject o = (JSONObject) s.db.getJSONObject("publishInit").clone();
        JSONArray brands = new JSONArray(), effects = new JSONArray();
        for (JSONObject t : tags(s, t -> "brand".equals(t.getString("tagCategory")))) brands.add(tagJson(t));
        for (JSONObject t : tags(s, t -> "effect".equals(t.getString("tagCategory")))) effects.add(tagJson(t));
        o.putAll(obj("stickers", s.list("stickers"), "pidConfig", s.db.getJSONObject("pidConfig"), "hotBrands", brands, "hotEffects", effects));
        if (c.paramInt("productId", 0) > 0) {
            JSONObject b = ShopApi.brand(s, s.product(c.paramInt("productId", 0)));
            for (JSONObject t : tags(s, t -> "brand".equals(t.getString("tagCategory")) && t.getIntValue("valueId") == b.getIntValue("id"))) o.put("brand", tagJson(t));
        }
        return o;
    }

    /** Pictures from a publish body: tags (JSON text of groups) become tagGroups with brand/effect types. */
    static JSONArray pictures(Store s, JSONArray in) {
        JSONArray out = new JSONArray();
        JSONObject pid = s.db.getJSONObject("pidConfig");
        for (int i = 0; in != null && i < in.size(); i++) {
            JSONObject p = in.getJSONObject(i);
            JSONArray groups = new JSONArray();
            Object tags = p.get("tags");
            JSONArray tg = tags instanceof String ? JSON.parseArray((String) tags) : (JSONArray) tags;
            for (int g = 0; tg != null && g < tg.size(); g++) {
                JSONArray group = new JSONArray();
                for (Object x : tg.getJSONArray(g)) {
                    JSONObject t = (JSONObject) x;
                    int tagPid = t.getIntValue("pid");
                    String type = tagPid == pid.getIntValue("brandPid") ? "brand" : tagPid == pid.getIntValue("effectPid") ? "effect" : "activity";
                    group.add(obj("ratio", t.getString("ratio"), "type", type, "pid", tagPid, "vid", t.getIntValue("vid"), "tagId", t.getIntValue("tagId"),
                            "tagName", t.getString("tagName"), "pv", tagPid + ":" + t.getIntValue("vid")));
                }
                groups.add(group);
            }
            out.add(obj("pictureUrl", rel(s, p.getString("pictureUrl")), "width", p.getIntValue("width"), "height", p.getIntValue("height"),
                    "location", p.containsKey("location") ? p.getIntValue("location") : i, "description", p.getString("description") == null ? "" : p.getString("description"),
                    "tagGroups", groups));
        }
        return out;
    }

    static JSONArray productIds(Store s, JSONArray in) {
        JSONArray ids = new JSONArray();
        for (int i = 0; in != null && i < in.size(); i++) ids.add(s.product(in.getJSONObject(i).getIntValue("productId")).getIntValue("id"));
        return ids;
    }

    /** Copies the editable fields of a publish or edit body onto the post. */
    static void fill(Ctx c, JSONObject p) {
        Store s = c.store;
        if (c.params.containsKey("title")) {
            String t = c.param("title");
            if (t.length() < 5 || t.length() > 40) throw new StubServer.Fail(1600, "标题长度须为5到40个字");
            p.put("title", t);
            if (c.paramInt("categoryId", 0) > 0) p.put("categoryId", c.paramInt("categoryId", 0));
        }
        if (c.params.containsKey("content")) p.put("content", c.param("content"));
        if (c.params.containsKey("pictures")) p.put("pictures", pictures(s, JSON.parseArray(c.param("pictures"))));
        if (c.params.containsKey("products")) p.put("productIds", productIds(s, JSON.parseArray(c.param("products"))));
        if (c.params.containsKey("notifyUsers")) {
            // The app sends each mention as "@nick "; the post keeps the user's nickname, as the detail and the editor read it.
            JSONArray users = new JSONArray();
            for (Object o : JSON.parseArray(c.param("notifyUsers"))) {
                JSONObject u = s.user(((JSONObject) o).getIntValue("userId"));
                if (u != null) users.add(obj("id", s.nextId(), "userId", u.getIntValue("id"), "userNick", u.getString("nickname")));
            }
            p.put("notifyUsers", users);
        }
        if (c.params.containsKey("postSubs")) {
            JSONArray subs = new JSONArray();
            for (Object o : JSON.parseArray(c.param("postSubs"))) {
                JSONObject sub = (JSONObject) o, sp = post(s, sub.getIntValue("subPostId")), su = s.user(sp.getIntValue("userId"));
                JSONObject cat = category(s, sp.getIntValue("categoryId"));
                subs.add(obj("subPostId", sp.getIntValue("id"), "location", sub.getIntValue("location"), "description", String.valueOf(sub.get("description")),
                        "title", sp.getString("title"), "content", sp.getString("content"), "createTime", sp.getLongValue("createTime"), "userId", su.getIntValue("id"),
                        "userNick", su.getString("nickname"), "userHeadUrl", head(s, su), "browse", sp.getIntValue("browse"),
                        "commentNum", commentsOf(s, sp.getIntValue("id"), false, "ASC").size(),
                        "category", obj("name", cat == null ? "" : cat.getString("name"), "parent", obj("name", ""))));
            }
            p.put("postSubs", subs);
        }
        if (c.params.containsKey("videos")) {
            JSONArray vs = new JSONArray();
            for (Object o : JSON.parseArray(c.param("videos"))) {
                JSONObject v = (JSONObject) o;
                JSONObject src = v.getIntValue("sourcePostId") > 0 ? s.find("posts", "id", v.getIntValue("sourcePostId")) : null;
                JSONObject vj = src != null && !src.getJSONArray("videos").isEmpty() ? (JSONObject) src.getJSONArray("videos").getJSONObject(0).clone()
                        : videoJson(s, p, v.getJSONObject("video") == null ? "" : v.getJSONObject("video").getString("key"));
                vj.putAll(obj("location", v.getIntValue("location"), "description", v.getString("description") == null ? "" : v.getString("description")));
                vs.add(vj);
            }
            p.put("videos", vs);
        }
        if (c.params.containsKey("votes")) {
            JSONArray votes = p.getJSONArray("votes");
            if (votes == null) p.put("votes", votes = new JSONArray());
            for (String d : c.param("deleteVoteSubjectIds").split(",")) if (!d.trim().isEmpty()) votes.remove(Store.find(votes, "id", d.trim()));
            for (Object o : JSON.parseArray(c.param("votes"))) {
                JSONObject v = (JSONObject) o;
                if (v.getIntValue("id") > 0 && Store.find(votes, "id", v.getIntValue("id")) != null) continue;
                JSONArray opts = new JSONArray();
                for (Object x : v.getJSONArray("postVoteOptions")) {
                    JSONObject op = (JSONObject) x;
                    opts.add(obj("id", s.nextId(), "name", op.getString("name"), "number", op.getIntValue("number")));
                }
                votes.add(obj("id", s.nextId(), "title", v.getString("title"), "selectType", v.getString("selectType"), "location", v.getIntValue("location"),
                        "options", opts, "ballots", new JSONObject()));
            }
        }
    }

    static Object publish(Ctx c) {
        Store s = c.store;
        JSONObject me = c.login();
        boolean video = "SHORT_VIDEO".equals(c.param("showType"));
        JSONObject p = obj("id", s.nextId(), "userId", me.getIntValue("id"), "createTime", System.currentTimeMillis(),
                "showType", video ? "SHORT_VIDEO" : "MIX", "realBuy", c.param("realBuy").equals("true"));
        fill(c, p);
        if (video && c.param("videoKey").isEmpty()) throw new StubServer.Fail(1600, "视频上传失败，请重试");
        if (!c.params.containsKey("title") && (p.getJSONArray("pictures") == null || p.getJSONArray("pictures").isEmpty())) {
            throw new StubServer.Fail(1600, "请至少添加一张图片");
        }
        JSONArray tagIds = new JSONArray();
        JSONArray tags = c.params.containsKey("tags") && c.param("tags").startsWith("[") ? JSON.parseArray(c.param("tags")) : null;
        for (int i = 0; tags != null && i < tags.size(); i++) tagIds.add(tags.getJSONObject(i).getIntValue("id"));
        p.put("tagIds", labels(p, tagIds));
        norm(s, p);
        if (video) p.put("videos", arr(videoJson(s, p, c.param("videoKey"))));
        String shareKey = p.getBooleanValue("realBuy") && c.paramInt("orderItemId", 0) > 0 ? ShowOrderApi.review(c, me, p, c.paramInt("orderItemId", 0)) : null;
        s.list("posts").add(p);
        int points = RewardApi.earn(me, "CREATE_POST");
        return obj("postId", p.getIntValue("id"), "addPayPoint", points > 0, "points", points, "shareInfo", shareInfo(s, p), "shareKey", shareKey);
    }

    static Object edit(Ctx c) {
        JSONObject p = post(c.store, c.paramInt("id", 0));
        if (p.getIntValue("userId") != c.login().getIntValue("id")) throw new StubServer.Fail(1600, "只能编辑自己的帖子");
        fill(c, p);
        return obj("postId", p.getIntValue("id"));
    }
}
