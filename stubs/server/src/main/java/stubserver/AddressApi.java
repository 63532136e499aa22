/*
 * Registers handlers that keep each signed-in user's addresses in the store's JSON, check and save
 * them, mark a default address, and answer region lookups from the stored region tree, including
 * finding the district whose box holds a given latitude and longitude.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

/** Shipping addresses and the region tree. */
public class AddressApi {
    static final String[] FIELDS = {"consignee", "mobile", "telephone", "zipCode", "countrieAddress", "location", "idCode"};
    static final String[] IDS = {"countryId", "provinceId", "cityId", "districtId"};

    public static void register(StubServer s) {
        s.on("my/addresses", c -> {
            JSONArray a = new JSONArray();
            for (Object o : Store.own(c.login(), "addresses")) a.add(json(c.store, (JSONObject) o));
            return obj("addresses", a);
        });
        s.on("address", c -> save(c, null));
        s.on("address/update", c -> save(c, find(c)));
        s.on("address/delete", c -> {
            JSONArray list = Store.own(c.login(), "addresses");
            JSONObject a = find(c);
            list.remove(a);
            if (a.getBooleanValue("defaultAddress") && !list.isEmpty()) list.getJSONObject(0).put("defaultAddress", true);
            return null;
        });
        s.on("address/setDefault", c -> {
            JSONObject a = find(c);
            setDefault(c.login(), a);
            return obj("address", json(c.store, a));
        });
        s.on("getCountrieAddressVersion", c -> obj("version", c.store.db.getJSONObject("regions").getLongValue("version")));
        s.on("countrieAddressInfo", c -> {
            JSONObject r = c.store.db.getJSONObject("regions");
            return obj("version", r.getLongValue("version"), "countrieAddressInfo", arr(obj("country", r.getJSONObject("country"))));
        });
        s.on("location", AddressApi::locate);
    }

    /** location=lat,lng: the district of the region tree whose box (south, west, north, east) holds the point. */
    static Object locate(Ctx c) {
        String[] ll = c.need("location", "缺少位置").split(",");
        double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
        JSONObject country = c.store.db.getJSONObject("regions").getJSONObject("country");
        for (Object po : country.getJSONArray("province")) {
            JSONObject p = (JSONObject) po;
            for (Object co : p.getJSONArray("city")) {
                JSONObject city = (JSONObject) co;
                for (Object ao : city.getJSONArray("area")) {
                    JSONObject a = (JSONObject) ao;
                    JSONArray box = a.getJSONArray("box");
                    if (box == null || lat < box.getDoubleValue(0) || lng < box.getDoubleValue(1) || lat > box.getDoubleValue(2) || lng > box.getDoubleValue(3)) continue;
                    return obj("address", obj("fullAddress", String.join(",", country.getString("name"), p.getString("name"), city.getString("name"), a.getString("name")),
                            "countryId", country.getIntValue("id"), "provinceId", p.getIntValue("id"), "cityId", city.getIntValue("id"), "districtId", a.getIntValue("id")));
                }
            }
        }
        throw new StubServer.Fail(1404, "当前位置不在可选地区内");
    }

    /** The user's default address, or null. */
    public static JSONObject defaultAddress(JSONObject u) {
        return Store.find(Store.own(u, "addresses"), "defaultAddress", true);
    }

    /** An address as AddressListFragment.fillReceiverAddress reads it. */
    public static JSONObject json(Store s, JSONObject a) {
        JSONObject o = a.clone();
        JSONObject country = s.find("countries", "id", a.getIntValue("countryId"));
        o.put("country", obj("name", country == null ? "中国" : country.getString("name")));
        if (o.getString("idCode") != null && !o.getString("idCode").isEmpty()) {
            String id = o.getString("idCode");
            o.put("encryptIdCode", id.length() > 8 ? id.substring(0, 4) + "**********" + id.substring(id.length() - 4) : id);
        } else {
            o.remove("idCode");
        }
        return o;
    }

    static JSONObject find(Ctx c) {
        JSONObject a = Store.find(Store.own(c.login(), "addresses"), "id", c.paramInt("id", -1));
        if (a == null) throw new StubServer.Fail(1404, "地址不存在");
        return a;
    }

    static void setDefault(JSONObject u, JSONObject a) {
        for (Object o : Store.own(u, "addresses")) ((JSONObject) o).put("defaultAddress", o == a);
    }

    static Object save(Ctx c, JSONObject a) {
        JSONObject u = c.login();
        c.need("consignee", "请填写收货人姓名");
        c.need("mobile", "请填写手机号码");
        c.need("location", "请填写详细地址");
        if (!"1".equals(c.param("international")) && c.paramInt("districtId", 0) <= 0) throw new StubServer.Fail(1600, "请选择所在地区");
        JSONArray list = Store.own(u, "addresses");
        if (a == null) {
            a = obj("id", c.store.nextId(), "defaultAddress", false);
            list.add(a);
        }
        for (String f : FIELDS) if (c.params.containsKey(f)) a.put(f, c.param(f));
        for (String f : IDS) a.put(f, c.paramInt(f, f.equals("countryId") ? 1 : 0));
        for (String f : FIELDS) if (!a.containsKey(f)) a.put(f, "");
        if ("true".equals(c.param("defaultAddress")) || list.size() == 1) setDefault(u, a);
        return obj("newAddress", json(c.store, a));
    }
}
