package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** All server state, in memory: the data file as loaded, plus sessions, codes and uploads. */
public class Store {
    public final String base;
    /** The data file, so that other data files can be found beside it. */
    public final Path dataFile;
    /** The data file with "${base}" replaced by the server's base URL. */
    public final JSONObject db;
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Last verification code sent, by mobile or e-mail (lower case). */
    public final Map<String, String> codes = new HashMap<>();
    /** Uploaded files by name (img/u/...) or by the key they were uploaded under. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Users whose pay password was verified and not yet used for a payment. */
    public final java.util.Set<Integer> payVerified = new java.util.HashSet<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 50000;

    Store(Path data, String base) throws Exception {
        this.base = base;
        this.dataFile = data;
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8).replace("${base}", base);
        db = JSON.parseObject(text, Feature.OrderedField);
    }

    public int nextId() {
        return ++mNextId;
    }

    public String img(String name) {
        return base + "img/" + name;
    }

    public JSONArray list(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    public JSONObject config() {
        return db.getJSONObject("config");
    }

    /** The element of the named list whose field equals value (compared as text), or null. */
    public JSONObject find(String listName, String field, Object value) {
        return find(list(listName), field, value);
    }

    public static JSONObject find(JSONArray a, String field, Object value) {
        for (int i = 0; i < a.size(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (String.valueOf(value).equals(o.getString(field))) return o;
        }
        return null;
    }

    /** As find, but Fail 1404 with msg when there is none. */
    public JSONObject get(String listName, Object id, String msg) {
        JSONObject o = find(listName, "id", id);
        if (o == null) throw new StubServer.Fail(1404, msg);
        return o;
    }

    public JSONObject user(int id) {
        return find("users", "id", id);
    }

    /** The user whose mobile or e-mail is login (e-mail case-insensitive), or null. */
    public JSONObject userByLogin(String login) {
        if (login == null || login.isEmpty()) return null;
        for (Object o : list("users")) {
            JSONObject u = (JSONObject) o;
            if (login.equals(u.getString("mobile")) || login.equalsIgnoreCase(u.getString("email"))) return u;
        }
        return null;
    }

    /** The user's own list (cart, addresses, ...), created empty on first use. */
    public static JSONArray own(JSONObject user, String name) {
        JSONArray a = user.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            user.put(name, a);
        }
        return a;
    }

    public JSONObject product(int id) {
        return get("products", id, "商品不存在");
    }

    /** {product, sku} for a sku id; Fail 1404 when unknown. */
    public JSONObject[] sku(int skuId) {
        for (Object p : list("products")) {
            JSONObject sku = find(((JSONObject) p).getJSONArray("skus"), "id", skuId);
            if (sku != null) return new JSONObject[]{(JSONObject) p, sku};
        }
        throw new StubServer.Fail(1404, "商品规格不存在");
    }

    public String newSession(int userId) {
        String sid = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
        sessions.put(sid, userId);
        return sid;
    }

    public static String key(String target) {
        return target == null ? "" : target.trim().toLowerCase();
    }

    /** Makes a six-digit code for a mobile or e-mail, keeps it and writes it to stdout. */
    public String sendCode(String target) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        codes.put(key(target), code);
        System.out.println("  verification code for " + target + ": " + code);
        return code;
    }

    /** Checks and uses up the code sent to target; Fail 1600 when it is wrong, used or missing. */
    public void useCode(String target, String code) {
        String sent = codes.get(key(target));
        if (code == null || code.isEmpty() || sent == null || !sent.equals(code.trim())) {
            throw new StubServer.Fail(1600, "验证码错误或已失效");
        }
        codes.remove(key(target));
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
