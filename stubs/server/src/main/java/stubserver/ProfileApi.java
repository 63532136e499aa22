package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Json.obj;

/** The "my" tab paths HomeApi and AccountApi leave: wish list / favourite products, the questionnaire with the user's answers. */
public class ProfileApi {
    public static void register(StubServer s) throws Exception {
        CommunityApi.load(s.store);
        s.on("beauty/user/product/favourites", ProfileApi::favourites);
        s.on("my/account/favourites", ProfileApi::favourites);
        s.on("beauty/user/questionnaire", ProfileApi::questionnaire);
    }

    /** Favourite products as MyFavouriteProductFragment.extractFavouriteData reads them, newest first. */
    static Object favourites(Ctx c) {
        JSONArray fav = Store.own(c.login(), "favourites");
        List<JSONObject> all = new ArrayList<>();
        for (int i = fav.size() - 1; i >= 0; i--) {
            JSONObject p = c.store.find("products", "id", fav.get(i));
            if (p == null) continue;
            int fans = ShowOrderApi.collectors(c.store, p.getIntValue("id")).size();
            all.add(obj("productId", p.getIntValue("id"), "productMainPicture", ShopApi.pic(p), "productName", p.getString("name"),
                    "price", ShopApi.minPrice(p), "popularity", p.getIntValue("sell") + fans, "liveShow", false));
        }
        int pg = Math.max(1, c.paramInt("page", 1)), size = c.paramInt("pageSize", 20);
        return obj("domain.product.img", c.store.base + "img", "hasNext", Json.hasNext(all, pg, size), "products", Json.page(all, pg, size));
    }

    /** The questionnaire with the logged-in user's last answers checked (and the birthday filled in). */
    static Object questionnaire(Ctx c) {
        JSONObject q = JSON.parseObject(c.store.db.getJSONObject("questionnaire").toJSONString());
        JSONObject u = c.user();
        JSONArray answers = u == null ? null : u.getJSONArray("questionnaireAnswers");
        for (int i = 0; answers != null && i < answers.size(); i++) {
            JSONObject a = answers.getJSONObject(i);
            for (String qid : a.keySet()) {
                for (Object w : q.getJSONArray("questions")) {
                    JSONObject question = ((JSONObject) w).getJSONObject("question");
                    if (!question.getString("id").equals(qid)) continue;
                    for (Object picked : a.getJSONArray(qid)) {
                        JSONObject pk = (JSONObject) picked;
                        JSONObject opt = Store.find(((JSONObject) w).getJSONArray("options"), "id", pk.getIntValue("optionId"));
                        if (opt == null) continue;
                        opt.put("checked", true);
                        String text = pk.getString("content");
                        if ("DATE".equals(question.getString("type")) && text != null && text.matches("\\d+-\\d+-\\d+")) {
                            String[] ymd = text.split("-");
                            opt.put("content", text);
                            question.putAll(obj("year", Integer.parseInt(ymd[0]), "month", Integer.parseInt(ymd[1]), "day", Integer.parseInt(ymd[2])));
                        }
                    }
                }
            }
        }
        return obj("questionnaire", q);
    }
}
