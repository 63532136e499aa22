/*
 * Answers the app's account requests from an in-memory store of user records, registering one
 * handler per path on the StubServer. Handlers read request parameters through the Ctx, get the
 * signed-in user from c.login(), and report errors by throwing StubServer.Fail with a code and
 * message. Verification codes go out through the store's sendCode and are checked by its useCode
 * before a register, dynamic log-in, binding or password reset goes ahead. State is shared across
 * calls. The static sVerifyNext flag, set by verifyNext, makes only the next applogin answer 8056
 * with a verification page, and then clears. A successful verifyOriginalPayPassword puts the
 * user's id in payVerified, and the next setPayPassword removes it, so changing a pay password
 * that already exists needs that check first.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

/** Log-in, codes, register, passwords, pay password, bindings, profile, uploads. */
public class AccountApi {
    static final String[][] OUTER_TYPES = {{"QQ", "QQ"}, {"Wechat", "微信"}, {"Sina", "新浪微博"}, {"TaoBao", "淘宝"}};

    public static void register(StubServer s) {
        s.on("applogin", c -> {
            if (!sVerifyNext) return login(c);
            sVerifyNext = false;
            return new StubServer.Raw("application/json; charset=utf-8", StubServer.envelope(8056, "请完成安全验证",
                    obj("domain", c.store.base + "web", "verify", "verify", "encode", "v" + c.store.nextId())));
        });
        s.on("login/checkcode", c -> sent(c, c.need("username", "请输入手机号")));
        s.on("captcha/sendMobileLoginCaptcha", c -> sent(c, c.need("mobile", "请输入手机号")));
        s.on("login/dynamic", AccountApi::dynamicLogin);
        s.on("checkcode", c -> sendNew(c, c.need("username", "请输入手机号")));
        s.on("captcha/sendRegisterCaptcha", c -> sendNew(c, c.need("mobile", "请输入手机号")));
        s.on("captcha/sendRegisterEmailCaptcha", c -> sendNew(c, c.need("email", "请输入邮箱")));
        s.on("captcha/sendAppEnRegisterEmailCaptcha", c -> sent(c, c.need("email", "请输入邮箱")));
        s.on("captcha/auth/sendMobileVerifyCaptcha", c -> sent(c, c.need("mobile", "请输入手机号")));
        s.on("appregister", AccountApi::register);
        s.on("retakePwd/mobile/verifyCode", c -> sendExisting(c, c.need("mobile", "请输入手机号")));
        s.on("retakePwd/email/verifyCode", c -> sendExisting(c, c.need("email", "请输入邮箱")));
        s.on("retakePwd/update", AccountApi::retakePassword);
        s.on("my/account/pwd", c -> {
            JSONObject u = c.login();
            if (!u.getString("password").equals(c.param("oldPassword"))) throw new StubServer.Fail(1600, "原密码错误");
            u.put("password", c.need("newPassword", "请输入新密码"));
            return null;
        });
        s.on("my/account", c -> accountInfo(c.store, c.login()));
        s.on("my/account/bindMobile", c -> {
            JSONObject u = c.login();
            String mobile = c.need("mobile", "请输入手机号");
            c.store.useCode(mobile, c.param("captcha"));
            taken(c, mobile, u);
            u.put("mobile", mobile);
            u.put("areaCode", c.param("countryCode").isEmpty() ? "86" : c.param("countryCode"));
            return accountInfo(c.store, u);
        });
        s.on("my/account/bindEmail", c -> {
            JSONObject u = c.login();
            String email = c.need("email", "请输入邮箱");
            if (c.param("captcha").isEmpty()) return sent(c, email);
            c.store.useCode(email, c.param("captcha"));
            taken(c, email, u);
            u.put("email", email);
            return accountInfo(c.store, u);
        });
        s.on("my/account/bindThirdPartyAccount", c -> {
            JSONObject u = c.login();
            JSONObject other = byOuter(c.store, c.param("accountType"), c.need("outerId", "授权失败"));
            if (other != null && other != u) throw new StubServer.Fail(1600, "该账号已绑定其他用户");
            if (other == null) Store.own(u, "outers").add(obj("accountType", c.param("accountType"), "outerId", c.param("outerId"), "nickName", c.param("nickName")));
            return accountInfo(c.store, u);
        });
        s.on("thirdPartyLogin", AccountApi::thirdPartyLogin);
        s.on("user/device", c -> null);
        s.on("user/isLogin", c -> obj("userId", c.login().getIntValue("id")));
        s.on("register/countries", c -> {
            JSONArray a = new JSONArray();
            for (Object o : c.store.list("countries")) {
                JSONObject k = ((JSONObject) o).clone();
                k.put("status", "1");
                k.put("createTime", "");
                k.put("updateTime", "");
                a.add(k);
            }
            return obj("countries", a);
        });
        s.on("my/account/verifyOriginalPayPassword", c -> {
            JSONObject u = c.login();
            if (u.getString("payPassword").isEmpty()) throw new StubServer.Fail(1600, "您还没有设置支付密码");
            if (!u.getString("payPassword").equals(c.param("payPassword"))) throw new StubServer.Fail(1600, "支付密码错误");
            c.store.payVerified.add(u.getIntValue("id"));
            return null;
        });
        s.on("my/account/setPayPassword", c -> {
            JSONObject u = c.login();
            String pw = c.need("payPassword", "请输入支付密码");
            if (!pw.matches("\\d{6}")) throw new StubServer.Fail(1600, "支付密码须为6位数字");
            if (!pw.equals(c.param("confirmPayPassword"))) throw new StubServer.Fail(1600, "两次输入的密码不一致");
            if (!u.getString("payPassword").isEmpty() && !c.store.payVerified.remove(u.getIntValue("id"))) {
                throw new StubServer.Fail(1600, "请先验证原支付密码");
            }
            u.put("payPassword", pw);
            return null;
        });
        s.on("my/account/profile", c -> {
            JSONObject u = c.login();
            if (c.method.equals("POST")) {
                u.put("nickname", c.need("nickname", "昵称不能为空"));
                u.put("nicknameSet", true);
                for (String k : new String[]{"qq", "officePhone"}) if (c.params.containsKey(k)) u.put(k, c.param(k));
            }
            return profile(u);
        });
        s.on("my/updateHeadPic", c -> {
            JSONObject u = c.login();
            String pic = c.need("headPicUrl", "缺少头像");
            u.put("headPicUrl", pic.startsWith("http") ? pic : c.store.img(pic));
            return profile(u);
        });
        s.on("my/uploadHeadPic", c -> {
            c.login();
            return Media.upload(c);
        });
        s.on("image/upload", Media::upload);
    }

    /** Set by the test hook verifyNext: the next log-in is flagged and answers 8056 with its verification page. */
    static boolean sVerifyNext;

    static Object verifyNext() {
        sVerifyNext = true;
        return null;
    }

    static Object sent(Ctx c, String target) {
        c.store.sendCode(target);
        return obj("sent", true);
    }

    /** Sends a code for registering; Fail 8010 when the mobile or e-mail already has an account. */
    static Object sendNew(Ctx c, String target) {
        if (c.store.userByLogin(target) != null) throw new StubServer.Fail(8010, "该账号已注册，请直接登录");
        return sent(c, target);
    }

    static Object sendExisting(Ctx c, String target) {
        if (c.store.userByLogin(target) == null) throw new StubServer.Fail(1404, "该账号未注册");
        return sent(c, target);
    }

    static void taken(Ctx c, String login, JSONObject me) {
        JSONObject other = c.store.userByLogin(login);
        if (other != null && other != me) throw new StubServer.Fail(1600, "该账号已被其他用户绑定");
    }

    static JSONObject loggedIn(Ctx c, JSONObject u) {
        c.startSession(u);
        return obj("userId", u.getIntValue("id"), "nickname", u.getString("nickname"), "headPicUrl", u.getString("headPicUrl"));
    }

    static Object login(Ctx c) {
        JSONObject u = c.store.userByLogin(c.need("username", "请输入账号"));
        if (u == null) throw new StubServer.Fail(1404, "账号不存在");
        if (u.getString("password").isEmpty()) throw new StubServer.Fail(8057, "该账号未设置密码，请使用动态码登录");
        if (!u.getString("password").equals(c.param("password"))) throw new StubServer.Fail(1600, "密码错误");
        return loggedIn(c, u);
    }

    static JSONObject newUser(Store s, String mobile, String email, String password, String nickname) {
        int id = s.nextId();
        JSONObject u = obj("id", id, "nickname", nickname.isEmpty() ? "用户" + id : nickname, "mobile", mobile, "areaCode", "86",
                "email", email, "password", password, "payPassword", "", "balance", 0, "payPoints", 0, "gradePoints", 0,
                "headPicUrl", "", "outers", arr());
        s.list("users").add(u);
        return u;
    }

    static Object dynamicLogin(Ctx c) {
        String mobile = c.need("username", "请输入手机号");
        c.store.useCode(mobile, c.param("checkCode"));
        JSONObject u = c.store.userByLogin(mobile);
        if (u == null) u = newUser(c.store, mobile, "", "", "");
        return loggedIn(c, u);
    }

    static Object register(Ctx c) {
        String name = c.need("username", "请输入手机号或邮箱");
        String pw = c.need("password", "请输入密码");
        c.store.useCode(name, c.param("checkCode"));
        if (c.store.userByLogin(name) != null) throw new StubServer.Fail(8010, "该账号已注册，请直接登录");
        boolean email = name.contains("@");
        JSONObject u = newUser(c.store, email ? "" : name, email ? name : "", pw, "");
        if (!email && !c.param("areaCode").isEmpty()) u.put("areaCode", c.param("areaCode"));
        return obj("userId", u.getIntValue("id"));
    }

    static Object retakePassword(Ctx c) {
        String pw = c.need("newPassword", "请输入新密码");
        JSONObject u;
        if (!c.param("verifyCode").isEmpty()) {
            String name = c.need("username", "请输入账号");
            u = c.store.userByLogin(name);
            if (u == null) throw new StubServer.Fail(1404, "该账号未注册");
            c.store.useCode(name, c.param("verifyCode"));
        } else {
            u = c.login();
            if (!u.getString("password").isEmpty()) throw new StubServer.Fail(1600, "请输入原密码");
        }
        u.put("password", pw);
        return null;
    }

    static JSONObject byOuter(Store s, String type, String outerId) {
        for (Object o : s.list("users")) {
            JSONObject u = (JSONObject) o;
            for (Object x : Store.own(u, "outers")) {
                JSONObject outer = (JSONObject) x;
                if (outer.getString("accountType").equalsIgnoreCase(type) && outer.getString("outerId").equals(outerId)) return u;
            }
        }
        return null;
    }

    static Object thirdPartyLogin(Ctx c) {
        String type = c.need("accountType", "授权失败"), outerId = c.need("outerId", "授权失败");
        JSONObject u = byOuter(c.store, type, outerId);
        String mobile = c.param("mobile"), email = c.param("email"), login = mobile.isEmpty() ? email : mobile;
        if (u == null && login.isEmpty()) return obj("success", true, "isPhoneBound", false);
        if (u == null) {
            c.store.useCode(login, c.param("captcha"));
            u = c.store.userByLogin(login);
            if (u == null) u = newUser(c.store, mobile, email, c.param("passWord"), c.param("userName").isEmpty() ? c.param("nickName") : c.param("userName"));
            Store.own(u, "outers").add(obj("accountType", type, "outerId", outerId, "nickName", c.param("nickName")));
            if (u.getString("headPicUrl").isEmpty()) u.put("headPicUrl", c.param("headImg"));
        }
        JSONObject d = loggedIn(c, u);
        JSONArray outers = new JSONArray();
        for (Object x : Store.own(u, "outers")) {
            JSONObject outer = (JSONObject) x;
            outers.add(obj("boundIcon", c.store.img("outer_" + outer.getString("accountType").toLowerCase() + ".png"), "bindContent", outer.getString("nickName")));
        }
        d.putAll(obj("success", true, "isPhoneBound", true, "userOuters", outers, "nickName", u.getString("nickname"), "headImg", u.getString("headPicUrl"),
                "accountType", type, "mobile", login.isEmpty() ? u.getString("mobile") : login,
                "tips", "绑定成功，以后可用该" + (login.contains("@") ? "邮箱" : "手机号") + "或第三方账号登录"));
        return d;
    }

    /** "13800000001" gives "138****0001"; "mei@example.com" gives "m***@example.com". */
    static String mask(String s) {
        if (s.contains("@")) return s.charAt(0) + "***" + s.substring(s.indexOf('@'));
        return s.length() < 7 ? s : s.substring(0, 3) + "****" + s.substring(s.length() - 4);
    }

    static JSONObject accountInfo(Store s, JSONObject u) {
        JSONArray outers = new JSONArray();
        for (String[] t : OUTER_TYPES) {
            JSONObject bound = null;
            for (Object x : Store.own(u, "outers")) if (((JSONObject) x).getString("accountType").equalsIgnoreCase(t[0])) bound = (JSONObject) x;
            outers.add(obj("bound", bound != null, "nickName", bound == null ? "" : bound.getString("nickName"),
                    "boundIcon", s.img("outer_" + t[0].toLowerCase() + ".png"), "accountType", t[0], "accountTypeName", t[1]));
        }
        String mobile = u.getString("mobile"), email = u.getString("email");
        return obj("hasSetPayPassword", !u.getString("payPassword").isEmpty(), "hasSetPassword", !u.getString("password").isEmpty(),
                "hasBoundMobile", !mobile.isEmpty(), "encryptMobile", mask(mobile), "hasBoundEmail", !email.isEmpty(),
                "encryptEmail", mask(email), "userOuters", outers);
    }

    /** my/account/profile: "user" with the fields the personal pages show. */
    static JSONObject profile(JSONObject u) {
        return obj("user", obj("userId", u.getIntValue("id"), "id", u.getIntValue("id"), "nickname", u.getString("nickname"),
                "setNickname", u.getBooleanValue("nicknameSet") || !u.getString("nickname").startsWith("用户"),
                "headPicUrl", u.getString("headPicUrl"), "mobile", u.getString("mobile"), "email", u.getString("email"),
                "qq", u.getString("qq") == null ? "" : u.getString("qq"), "officePhone", u.getString("officePhone") == null ? "" : u.getString("officePhone"),
                "payPoints", u.getIntValue("payPoints"), "gradePoints", u.getIntValue("gradePoints"),
                "balance", u.getIntValue("balance"), "balanceYuan", Json.yuan(u.getIntValue("balance"))));
    }
}
