package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

/** Show-order (product review) detail, its comments, replies and likes; bought and unreviewed products. */
public class ShowOrderApi {
    public static void register(StubServer s) throws Exception {
        CommunityApi.load(s.store);
        s.on("product/new/commentDetail", c -> {
            JSONObject so = showOrder(c.store, c.paramInt("commentId", 0));
            // Each detail request adds one to the stored browse count, so the count only reflects
            // how often this stub has served the detail.
            so.put("browse", so.getIntValue("browse") + 1);
            JSONObject post = obj("topicId", so.getIntValue("id"), "post", showJson(c, so), "comment", page(c, so));
            // Both image domains point at this stub's own img path, so every product and upload
            // image the app loads comes back from this server.
            return obj("domain.product.img", c.store.base + "img", "domain.upload.img", c.store.base + "img", "post", post);
        });
        s.on("product/new/commentDetail/comments", c -> {
            JSONArray a = page(c, showOrder(c.store, c.paramInt("commentId", 0)));
            return obj("result", a.isEmpty() ? null : a);
        });
        s.on("product/new/comment/add", ShowOrderApi::addComment);
        s.on("product/new/commentReply", c -> {
            JSONObject me = c.login();
            JSONObject cm = c.store.find("showComments", "id", c.paramInt("rootId", 0));
            if (cm == null) throw new StubServer.Fail(1404, "评论不存在");
            String text = c.param("content");
            if (text.isEmpty()) throw new StubServer.Fail(1600, "回复内容不能为空");
            Store.own(cm, "replies").add(obj("id", c.store.nextId(), "userId", me.getIntValue("id"), "content", text,
                    "replyName", c.param("replyName"), "parentId", c.paramInt("parentId", cm.getIntValue("id")), "createTime", System.currentTimeMillis()));
            return null;
        });
        s.on("comment/digTopic", c -> {
            JSONObject me = c.login();
            JSONObject so = showOrder(c.store, c.paramInt("topicId", 0));
            JSONArray by = Store.own(so, "likedBy");
            if (!by.remove((Object) me.getIntValue("id"))) {
                by.add(me.getIntValue("id"));
                RewardApi.earn(me, "LIKE");
            }
            return obj("imgPath", c.store.base + "img", "userHeadUrl", CommunityApi.head(c.store, me), "userId", me.getIntValue("id"), "agreeNumber", by.size());
        });
        s.on("comment/users", c -> {
            JSONArray ids = "POST".equals(c.param("hostType")) ? CommunityApi.post(c.store, c.paramInt("commentId", 0)).getJSONArray("likedBy")
                    : Store.own(showOrder(c.store, c.paramInt("commentId", 0)), "likedBy");
            return obj("likeUsers", userList(c, ids));
        });
        s.on("product/*/collectors", c -> {
            return obj("collectors", userList(c, collectors(c.store, c.store.product(c.argInt(0)).getIntValue("id"))));
        });
        // "yongjin" is always sent as an empty string, and the share URL points at this stub's own
        // web pages.
        s.on("comment/showmeShareUrl", c -> obj("shareUrl", c.store.base + "web/showme/" + showOrder(c.store, c.paramInt("showmeId", 0)).getIntValue("id"), "yongjin", ""));
        s.on("order/buyProducts", c -> {
            List<JSONObject> ps = new ArrayList<>();
            for (int id : boughtProductIds(c.store, c.login())) ps.add(c.store.product(id));
            return CommunityApi.productPage(c, ps);
        });
        s.on("unCommentItems", c -> {
            JSONObject me = c.login();
            JSONArray a = new JSONArray();
            for (JSONObject it : orderItems(c.store, me, true)) {
                JSONObject p = c.store.product(it.getIntValue("productId"));
                a.add(obj("itemId", it.getIntValue("id"), "productId", p.getIntValue("id"), "productName", p.getString("name"), "productImg", ShopApi.pic(p),
                        "price", Json.yuan(ShopApi.minPrice(p))));
            }
            return obj("unCommentItems", Json.page(a, Math.max(1, c.paramInt("pageNo", 1)), 20));
        });
    }

    static JSONObject showOrder(Store s, int id) {
        JSONObject so = s.find("productComments", "id", id);
        if (so == null) throw new StubServer.Fail(1404, "晒单不存在");
        return so;
    }

    /** The ids of the users whose favourites hold the product. */
    static JSONArray collectors(Store s, int productId) {
        JSONArray ids = new JSONArray();
        for (Object o : s.list("users")) if (Store.own((JSONObject) o, "favourites").contains(productId)) ids.add(((JSONObject) o).getIntValue("id"));
        return ids;
    }

    static JSONArray userList(Ctx c, JSONArray ids) {
        JSONArray a = new JSONArray();
        for (Object id : ids) {
            JSONObject u = c.store.user((Integer) id);
            if (u != null) a.add(obj("name", u.getString("nickname"), "userId", u.getIntValue("id"), "headPic", c.store.img(CommunityApi.head(c.store, u))));
        }
        int pg = Math.max(1, c.paramInt("pageNo", 1));
        return Json.page(a, pg, 20);
    }

    /** The review as CommentDetailFragment.parseData reads "post.post". */
    static JSONObject showJson(Ctx c, JSONObject so) {
        Store s = c.store;
        JSONObject u = s.user(so.getIntValue("userId")), p = s.product(so.getIntValue("productId")), me = c.user();
        JSONArray imgs = new JSONArray(), likedBy = Store.own(so, "likedBy");
        // Every picture is reported as 200 by 200, whatever its real size, and its content is
        // always empty.
        for (Object i : so.getJSONArray("imgs")) imgs.add(obj("src", "/" + CommunityApi.rel(s, (String) i), "content", "", "imgWidth", 200, "imgHeight", 200));
        // "liveShow" is always false in this stub.
        return obj("id", so.getIntValue("id"), "userId", u.getIntValue("id"), "userHead", CommunityApi.head(s, u), "userNick", u.getString("nickname"),
                "content", so.getString("content"), "imgs", imgs, "browse", so.getIntValue("browse"), "agreeNumber", likedBy.size(), "userHeadList", heads(s, likedBy),
                "hasLike", me != null && likedBy.contains(me.getIntValue("id")), "commentTime", Store.time(so.getLongValue("createTime")),
                "productImgUrl", CommunityApi.rel(s, ShopApi.pic(p)), "productActivityPrice", ShopApi.minPrice(p), "productName", p.getString("name"),
                "productId", p.getIntValue("id"), "liveShow", false);
    }

    /** The heads of a review's likers (its one list, whichever page took the like), latest first. */
    static JSONArray heads(Store s, JSONArray likedBy) {
        JSONArray heads = new JSONArray();
        for (Object id : likedBy) {
            JSONObject lu = s.user((Integer) id);
            if (lu != null) heads.add(0, obj("userHeadUrl", CommunityApi.head(s, lu), "userId", lu.getIntValue("id")));
        }
        return heads;
    }

    /** A page of the review's comments, each with its replies, as CommentDetailFragment.updateComments reads them. */
    static JSONArray page(Ctx c, JSONObject so) {
        Store s = c.store;
        List<JSONObject> all = new ArrayList<>();
        for (Object o : s.list("showComments")) if (((JSONObject) o).getIntValue("topicId") == so.getIntValue("id")) all.add((JSONObject) o);
        JSONArray out = new JSONArray();
        for (Object o : Json.page(all, Math.max(1, c.paramInt("pageNo", 1)), c.paramInt("pageSize", 20))) {
            JSONObject cm = (JSONObject) o, u = s.user(cm.getIntValue("userId"));
            CommunityApi.def(cm, "likedBy", arr(), "pictures", arr(), "productIds", arr(), "replies", arr());
            JSONArray replies = new JSONArray(), products = new JSONArray();
            for (Object r : cm.getJSONArray("replies")) {
                JSONObject rp = (JSONObject) r;
                replies.add(obj("id", rp.getIntValue("id"), "content", rp.getString("content"), "parentId", rp.getIntValue("parentId"),
                        "replyName", rp.getString("replyName"), "userNick", s.user(rp.getIntValue("userId")).getString("nickname"), "userId", rp.getIntValue("userId")));
            }
            for (Object x : cm.getJSONArray("productIds")) {
                JSONObject pr = (JSONObject) x;
                products.add(obj("productId", pr.getIntValue("productId"), "description", pr.getString("description"),
                        "product", CommunityApi.productJson(s, s.product(pr.getIntValue("productId")))));
            }
            out.add(obj("id", cm.getIntValue("id"), "parentId", so.getIntValue("id"), "userId", u.getIntValue("id"), "content", cm.getString("content"),
                    "createTime", cm.getLongValue("createTime"), "click", CommunityApi.liked(c.user(), cm), "like", cm.getJSONArray("likedBy").size(),
                    "postUser", obj("userName", u.getString("nickname"), "headPicUrl", CommunityApi.head(s, u)), "pictures", cm.getJSONArray("pictures"),
                    "products", products, "postComments", replies));
        }
        return out;
    }

    static Object addComment(Ctx c) {
        JSONObject me = c.login();
        JSONObject so = showOrder(c.store, c.paramInt("id", 0));
        String text = c.param("content");
        JSONArray imgs = JSON.parseArray(c.param("imageJson").isEmpty() ? "[]" : c.param("imageJson"));
        if (text.isEmpty() && imgs.isEmpty()) throw new StubServer.Fail(1600, "评论内容不能为空");
        JSONArray pics = new JSONArray(), products = new JSONArray();
        for (Object o : imgs) {
            JSONObject i = (JSONObject) o;
            pics.add(obj("pictureUrl", CommunityApi.rel(c.store, i.getString("img")), "width", i.getIntValue("width"), "height", i.getIntValue("height"),
                    "description", i.getString("conent") == null ? "" : i.getString("conent")));
        }
        for (Object o : JSON.parseArray(c.param("productJson").isEmpty() ? "[]" : c.param("productJson"))) {
            JSONObject p = (JSONObject) o;
            products.add(obj("productId", c.store.product(p.getIntValue("productId")).getIntValue("id"), "description", p.getString("conent") == null ? "" : p.getString("conent")));
        }
        c.store.list("showComments").add(obj("id", c.store.nextId(), "topicId", so.getIntValue("id"), "userId", me.getIntValue("id"), "content", text,
                "pictures", pics, "productIds", products, "createTime", System.currentTimeMillis(), "likedBy", arr(), "replies", arr()));
        // Each added comment earns CREATE_COMMENT, with no limit on how many a user can earn this
        // way.
        RewardApi.earn(me, "CREATE_COMMENT");
        return null;
    }

    /** The user's orders (not deleted); with unreviewedOnly, the items of finished orders not yet commented. */
    static List<JSONObject> orderItems(Store s, JSONObject u, boolean unreviewedOnly) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("orders")) {
            JSONObject order = (JSONObject) o;
            if (order.getIntValue("userId") != u.getIntValue("id") || order.getBooleanValue("deleted")) continue;
            if (unreviewedOnly) out.addAll(OrderApi.uncommented(order));
            else if (!order.getString("status").matches("UNPAID|CANCELLED")) for (Object i : order.getJSONArray("items")) out.add((JSONObject) i);
        }
        return out;
    }

    static Set<Integer> boughtProductIds(Store s, JSONObject u) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JSONObject it : orderItems(s, u, false)) ids.add(it.getIntValue("productId"));
        return ids;
    }

    /** A published review of a bought item: stored as a product comment and the item marked commented; returns the order number, the share key of comment/share. */
    static String review(Ctx c, JSONObject me, JSONObject post, int itemId) {
        JSONObject item = null;
        String orderNo = null;
        for (Object o : c.store.list("orders")) {
            JSONObject order = (JSONObject) o;
            if (order.getIntValue("userId") != me.getIntValue("id")) continue;
            for (JSONObject it : OrderApi.uncommented(order)) if (it.getIntValue("id") == itemId) {
                item = it;
                orderNo = order.getString("orderNo");
            }
        }
        if (item == null) throw new StubServer.Fail(1600, "该商品不能评价或已经评价过了");
        item.put("commented", true);
        JSONArray imgs = new JSONArray();
        for (Object p : post.getJSONArray("pictures")) imgs.add(c.store.img(((JSONObject) p).getString("pictureUrl")));
        c.store.list("productComments").add(obj("id", c.store.nextId(), "productId", item.getIntValue("productId"), "userId", me.getIntValue("id"),
                "content", post.getString("content"), "level", "like", "imgs", imgs, "createTime", System.currentTimeMillis(), "postId", post.getIntValue("id")));
        return orderNo;
    }
}
