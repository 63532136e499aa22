/*
 * Serves the trial endpoints from the store: each "trials" entry points at a community post by
 * postId, and beauty/trialApply adds a "trialApplies" record only for an open trial the user has
 * not applied for, with one of the user's own addresses and a reason. State comes from the clock
 * against startTime and endTime; the list's type 1 keeps open trials, 2 unstarted ones, any other
 * finished ones.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stubserver.Json.obj;

/** Free-trial centre, applying for a trial, applicant lists, the default address for applying. */
public class TrialApi {
    public static void register(StubServer s) throws Exception {
        CommunityApi.load(s.store);
        s.on("beauty/trial/list", c -> {
            int want = c.paramInt("type", 1) == 1 ? 1 : c.paramInt("type", 1) == 2 ? 0 : -1;
            JSONArray a = new JSONArray();
            for (Object o : c.store.list("trials")) {
                JSONObject t = (JSONObject) o;
                if (status(t) != want) continue;
                JSONObject p = CommunityApi.post(c.store, t.getIntValue("postId"));
                JSONArray pics = p.getJSONArray("pictures");
                a.add(obj("id", p.getIntValue("id"), "mainPic", c.store.img(pics.isEmpty() ? "trial.png" : pics.getJSONObject(0).getString("pictureUrl")),
                        "productCount", t.getIntValue("total"), "applyCount", applicants(c.store, p.getIntValue("id")) + t.getIntValue("applied"),
                        "startTime", t.getLongValue("startTime"), "endTime", t.getLongValue("endTime"), "userApply", applied(c.store, c.user(), p.getIntValue("id"))));
            }
            return obj("trials", Json.page(a, Math.max(1, c.paramInt("pageNo", 1)), c.paramInt("pageSize", 10)));
        });
        s.on("my/defaultAddress", c -> {
            JSONObject a = AddressApi.defaultAddress(c.login());
            return obj("address", a == null ? null : AddressApi.json(c.store, a));
        });
        s.on("beauty/trialApply", c -> {
            JSONObject me = c.login();
            int postId = c.paramInt("postId", 0);
            JSONObject t = trialOf(c.store, postId);
            if (t == null) throw new StubServer.Fail(1404, "试用活动不存在");
            if (status(t) == 0) throw new StubServer.Fail(1600, "试用活动还没有开始");
            if (status(t) == -1) throw new StubServer.Fail(1600, "试用活动已经结束");
            if (applied(c.store, me, postId)) throw new StubServer.Fail(1600, "您已经申请过了");
            if (Store.find(Store.own(me, "addresses"), "id", c.paramInt("userAddressId", -1)) == null) throw new StubServer.Fail(1600, "请选择收货地址");
            c.store.list("trialApplies").add(obj("id", c.store.nextId(), "postId", postId, "userId", me.getIntValue("id"),
                    "addressId", c.paramInt("userAddressId", -1), "reason", c.need("reason", "请填写申请理由"), "createTime", System.currentTimeMillis()));
            return null;
        });
        s.on("beauty/trialApply/list", c -> {
            JSONArray a = new JSONArray();
            for (Object o : c.store.list("trialApplies")) {
                JSONObject ap = (JSONObject) o;
                JSONObject u = c.store.user(ap.getIntValue("userId"));
                if (ap.getIntValue("postId") == c.paramInt("postId", 0) && u != null) {
                    a.add(obj("name", u.getString("nickname"), "userId", u.getIntValue("id"), "headPic", c.store.img(CommunityApi.head(c.store, u))));
                }
            }
            return obj("users", a);
        });
    }

    static JSONObject trialOf(Store s, int postId) {
        return s.find("trials", "postId", postId);
    }

    /** 0 not started, 1 open, -1 finished (the post detail's trialStatus). */
    static int status(JSONObject t) {
        long now = System.currentTimeMillis();
        return now < t.getLongValue("startTime") ? 0 : now <= t.getLongValue("endTime") ? 1 : -1;
    }

    static int applicants(Store s, int postId) {
        int n = 0;
        for (Object o : s.list("trialApplies")) if (((JSONObject) o).getIntValue("postId") == postId) n++;
        return n;
    }

    static boolean applied(Store s, JSONObject me, int postId) {
        if (me == null) return false;
        for (Object o : s.list("trialApplies")) {
            JSONObject a = (JSONObject) o;
            if (a.getIntValue("postId") == postId && a.getIntValue("userId") == me.getIntValue("id")) return true;
        }
        return false;
    }
}
