/*
 * Imitates the shop server's cart, checkout, order, balance and refund endpoints over in-memory
 * store data. Amounts are kept in cents, and "order" submits only the checkout remembered by the
 * last confirm call. The test hooks at the end stand in for the seller side: marking an order
 * paid, shipping it and moving a refund along.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.Json.arr;
import static stubserver.Json.obj;
import static stubserver.Json.yuan;

/** Areas E and F: cart, checkout, orders, balance payment, logistics, refunds. */
public class OrderApi {
    static final StubServer.Fail EMPTY_CART = new StubServer.Fail(1404, "购物车还是空的");

    public static void register(StubServer s) {
        s.on("cart", c -> c.method.equals("POST") ? addToCart(c) : cart(c));
        s.on("cart/count", c -> obj("quantity", c.user() == null ? 0 : count(c.user())));
        s.on("cart/item/updateBuyNum", c -> {
            JSONObject item = cartItem(c, c.paramInt("id", -1));
            int n = c.paramInt("buyNum", 0);
            if (n < 1) throw new StubServer.Fail(1600, "购买数量至少为1");
            checkStock(c.store.sku(item.getIntValue("skuId")), n);
            item.put("buyNum", n);
            return obj("quantity", count(c.user()));
        });
        s.on("cart/pick", c -> {
            cartItem(c, c.paramInt("itemId", -1)).put("selected", Boolean.parseBoolean(c.param("pick")));
            return null;
        });
        s.on("cart/pickAll", c -> {
            for (Object o : Store.own(c.login(), "cart")) ((JSONObject) o).put("selected", Boolean.parseBoolean(c.param("pick")));
            return null;
        });
        s.on("cart/item/deleteById", c -> {
            Store.own(c.login(), "cart").remove(cartItem(c, c.paramInt("id", -1)));
            return obj("quantity", count(c.user()));
        });
        s.on("cart/item/deleteByIds", c -> {
            String ids = "," + c.param("tradeItemIds") + c.param("ids") + ",";
            Store.own(c.login(), "cart").removeIf(o -> ids.contains("," + ((JSONObject) o).getIntValue("id") + ","));
            return obj("quantity", count(c.user()));
        });
        s.on("cart/recommend", c -> obj("domain.product.img", c.store.base + "img", "recommendProducts", ShopApi.others(c.store, 0, 6)));
        s.on("promotion/taskCalculation", OrderApi::taskCalculation);
        s.on("order/confirm", c -> confirm(c, checkout(c, "cart", 0, 0)));
        s.on("order/buyNow", c -> confirm(c, checkout(c, "buyNow", c.paramInt("skuId", 0), c.paramInt("buyNum", 1))));
        s.on("exchange/confirm", c -> confirm(c, checkout(c, "exchange", c.paramInt("skuId", 0), 1)));
        s.on("order/confirm/checkPresents", c -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : presents(c.store, c.param("skuIds"))) a.add(obj("skuId", p.getIntValue("id"), "status", true));
            return obj("presents", a);
        });
        s.on("order/checkBonus", c -> {
            JSONObject u = c.login();
            for (String id : c.param("bonusIds").split(",")) {
                if (id.isEmpty()) continue;
                JSONObject b = Store.find(Store.own(u, "bonuses"), "id", id);
                if (b == null || !b.getString("status").equals("UNUSE")) throw new StubServer.Fail(1600, "红包不可用");
            }
            return obj("success", true);
        });
        s.on("order", OrderApi::submit);
        s.on("order/list", OrderApi::list);
        s.on("order/*", c -> obj("order", orderJson(c.store, order(c, c.arg(0))), "payments", payments(c.store, true)));
        s.on("order/getPackageLogistics/*", c -> obj("order", orderJson(c.store, order(c, c.arg(0)))));
        s.on("order/cancel", c -> {
            JSONObject o = order(c, c.need("orderNo", "缺少订单号"));
            if (!status(o).equals("UNPAID")) throw new StubServer.Fail(1600, "该订单不能取消");
            cancel(c.store, c.user(), o);
            return null;
        });
        s.on("order/delete", c -> {
            JSONObject o = order(c, c.need("orderNo", "缺少订单号"));
            if (!status(o).equals("CANCELLED") && !status(o).equals("FINISHED")) throw new StubServer.Fail(1600, "该订单不能删除");
            o.put("deleted", true);
            return null;
        });
        s.on("order/done", c -> {
            JSONObject o = order(c, c.need("orderNo", "缺少订单号"));
            if (!status(o).equals("SHIPPED")) throw new StubServer.Fail(1600, "订单尚未发货");
            o.put("status", "FINISHED");
            return null;
        });
        s.on("order/rePay", c -> {
            JSONObject o = order(c, c.need("orderNo", "缺少订单号"));
            if (!status(o).equals("UNPAID")) throw new StubServer.Fail(1600, "该订单不需要支付");
            JSONObject pay = c.store.get("payments", c.paramInt("payId", 0), "支付方式不存在");
            if (pay.getString("payCode").equals("balance")) throw new StubServer.Fail(1600, "请在下单时使用余额支付");
            o.put("payId", pay.getIntValue("id"));
            o.put("payCode", pay.getString("payCode"));
            return obj("orderNo", o.getString("orderNo"), "orderTotalFee", o.getIntValue("toPay"), "payMethod", pay.getString("payCode"));
        });
        s.on("order/updateToPaying", c -> {
            order(c, c.need("orderNo", "缺少订单号")).put("paying", true);
            return obj("paying", true);
        });
        s.on("order/syncOrderPayStatus", c -> {
            JSONObject o = order(c, c.need("orderNo", "缺少订单号"));
            boolean paid = o.getBooleanValue("paid");
            return obj("state", paid ? 1 : 0, "status", paid ? "PS_PAYED" : "PS_UNPAID",
                    "tips", paid ? "订单已支付成功" : "尚未收到您的付款，如已付款请稍后再查");
        });
        // This payment page is fixed text. It never charges and never changes the order, so an
        // order stays UNPAID until balance covers it at submit time or the markPaidOutside hook is
        // called.
        s.on("pay/kuaiqian", c -> Media.page("快钱支付", "<p>测试环境：此页面不会真正扣款，订单保持待付款。</p>"));
        s.on("order/share/*", c -> shareData(c, order(c, c.arg(0))));
        s.on("order/share/success/*", c -> null);
        s.on("comment/share", c -> shareData(c, order(c, c.need("shareKey", "缺少参数"))));
        s.on("comment/share/success/*", c -> null);
        s.on("comment/share/page", c -> Media.page("晒单分享", "<p>分享编号 " + Media.esc(c.param("shareKey")) + "</p>"));
        s.on("order/share/page/*", OrderApi::sharePage);
        s.on("backgoods/apply", c -> {
            JSONObject[] oi = orderItem(c, c.paramInt("orderItemId", -1));
            JSONObject item = oi[1];
            return obj("leftBackNum", left(c.store, item), "maxBackAmount", item.getIntValue("finalPrice"),
                    "refundDetail", obj("orderNo", oi[0].getString("orderNo"), "productName", item.getString("productName")));
        });
        s.on("backgoods", c -> c.method.equals("POST") ? applyBack(c) : backList(c));
        s.on("backgoods/refine", c -> {
            JSONObject b = back(c, c.need("backOrderNo", "缺少退货单号"));
            if (!b.getString("status").equals("AS_BACK_APPROVED")) throw new StubServer.Fail(1600, "当前状态不能填写物流");
            c.need("logisticsNo", "请填写物流单号");
            b.put("logisticsCompany", c.param("logisticsCompany"));
            b.put("logisticsNo", c.param("logisticsNo"));
            history(b, "AS_BACKING", "买家已寄回，" + c.param("logisticsCompany") + " 物流单号 " + c.param("logisticsNo"));
            return null;
        });
        s.on("backgoods/detailByOrderItemId", c -> {
            orderItem(c, c.paramInt("orderItemId", -1));
            JSONObject b = c.store.find("backOrders", "orderItemId", c.paramInt("orderItemId", -1));
            return b == null ? null : obj("backOrder", backJson(b));
        });
    }

    static String status(JSONObject o) {
        return o.getString("status");
    }

    static int count(JSONObject u) {
        int n = 0;
        for (Object o : Store.own(u, "cart")) n += ((JSONObject) o).getIntValue("buyNum");
        return n;
    }

    static JSONObject cartItem(Ctx c, int id) {
        JSONObject item = Store.find(Store.own(c.login(), "cart"), "id", id);
        if (item == null) throw new StubServer.Fail(1404, "购物车中没有该商品");
        return item;
    }

    /** Fail 1600 when n exceeds the sku's stock or its per-order limit. */
    static void checkStock(JSONObject[] ps, int n) {
        JSONObject sku = ps[1];
        if (sku.getIntValue("stock") <= 0) throw new StubServer.Fail(1600, ps[0].getString("name") + " 已售罄");
        if (n > sku.getIntValue("stock")) throw new StubServer.Fail(1600, "库存不足，最多可购买" + sku.getIntValue("stock") + "件");
        if (n > sku.getIntValue("max")) throw new StubServer.Fail(1600, "每单限购" + sku.getIntValue("max") + "件");
    }

    static Object addToCart(Ctx c) {
        JSONObject u = c.login();
        JSONObject[] ps = c.store.sku(c.paramInt("skuId", 0));
        int n = Math.max(1, c.paramInt("buyNum", 1));
        JSONObject item = Store.find(Store.own(u, "cart"), "skuId", ps[1].getIntValue("id"));
        checkStock(ps, n + (item == null ? 0 : item.getIntValue("buyNum")));
        if (item == null) Store.own(u, "cart").add(obj("id", c.store.nextId(), "skuId", ps[1].getIntValue("id"), "buyNum", n, "selected", true));
        else item.put("buyNum", item.getIntValue("buyNum") + n);
        return obj("quantity", count(u));
    }

    /** A line as ShoppingcartFragment.fillProductItemData reads it (cart, order confirm). */
    static JSONObject lineJson(Store s, int id, int skuId, int n, boolean selected) {
        JSONObject[] ps = s.sku(skuId);
        JSONObject p = ps[0], sku = ps[1];
        int stock = sku.getIntValue("stock");
        return obj("id", id, "productId", p.getIntValue("id"), "productImgUrl", CommunityApi.rel(s, ShopApi.pic(p)), "productName", p.getString("name"),
                "brandName", ShopApi.brand(s, p).getString("name"), "buyNum", n, "skuDesc", ShopApi.skuDesc(s, sku),
                "skuActivityFee", sku.getIntValue("price"), "unitPrice", sku.getIntValue("marketPrice"), "subtotal", sku.getIntValue("price") * n,
                "sku", obj("id", skuId, "storageNums", stock), "selected", selected, "liveShow", false, "effectiveStatus", stock > 0 ? 1 : 0);
    }

    static Object cart(Ctx c) {
        JSONObject u = c.login();
        JSONArray items = new JSONArray(), disabled = new JSONArray();
        for (Object o : Store.own(u, "cart")) {
            JSONObject it = (JSONObject) o;
            JSONObject line = lineJson(c.store, it.getIntValue("id"), it.getIntValue("skuId"), it.getIntValue("buyNum"), it.getBooleanValue("selected"));
            (line.getIntValue("effectiveStatus") == 1 ? items : disabled).add(line);
        }
        if (items.isEmpty() && disabled.isEmpty()) throw EMPTY_CART;
        return obj("domain.product.img", c.store.base + "img", "cart", obj("id", u.getIntValue("id"), "cartItems", items),
                "cartItemsActivity", obj("joinedActivity", new JSONObject()), "disabledItems", disabled);
    }

    /** The free samples (config "samples") whose sku is among the chosen ids; all of them when chosen is null. */
    static List<JSONObject> presents(Store s, String chosen) {
        List<JSONObject> out = new ArrayList<>();
        for (Object id : s.config().getJSONArray("samples")) {
            JSONObject p = s.sku((Integer) id)[0];
            if (chosen == null || ("," + chosen + ",").contains("," + id + ",")) out.add(obj("id", id, "productId", p.getIntValue("id"),
                    "name", p.getString("name"), "img", ShopApi.pic(p), "price", 0));
        }
        return out;
    }

    static Object taskCalculation(Ctx c) {
        JSONObject u = c.login();
        int total = 0;
        JSONArray items = c.param("items").isEmpty() ? arr() : JSON.parseArray(c.param("items"));
        for (Object o : items) {
            JSONObject it = (JSONObject) o;
            total += c.store.sku(it.getIntValue("skuId"))[1].getIntValue("price") * it.getIntValue("buyNum");
        }
        JSONArray unreceived = new JSONArray(), available = new JSONArray();
        int toReceive = 0;
        for (Object o : c.store.list("coupons")) {
            JSONObject cp = (JSONObject) o;
            if (!cp.getBooleanValue("receivable")) continue;
            boolean owned = RewardApi.owns(u, cp.getIntValue("id"));
            unreceived.add(obj("receive", owned, "coupon", RewardApi.couponJson(cp)));
            if (!owned) toReceive++;
        }
        for (Object o : Store.own(u, "userCoupons")) {
            JSONObject uc = RewardApi.userCouponJson(c.store, (JSONObject) o);
            JSONObject cp = c.store.get("coupons", uc.getIntValue("couponId"), "");
            if (uc.getString("status").equals("UNUSE") && RewardApi.fits(cp, total, productIds(c.store, items))) available.add(uc);
        }
        boolean free = total >= c.store.config().getIntValue("freeShippingFrom");
        JSONObject presents = obj("limit", c.store.config().getIntValue("sampleLimit"),
                "info", total >= c.store.config().getIntValue("freeShippingFrom") ? presents(c.store, null) : arr());
        JSONObject d = obj("activityFee", total, "postageFree", free, "unreceiveCoupons", unreceived, "availableCoupons", available,
                "promotionCoupons", arr(), "totalCouponCount", toReceive, "presents", presents, "actSave", new JSONObject());
        // The buy-more tip: of the promotions (coupons with a threshold) that take a chosen item, the one whose threshold
        // the chosen items it takes fall shortest of, and the amount still missing; none when every such threshold is reached.
        JSONObject tip = null;
        int missing = 0;
        for (Object o : c.store.list("coupons")) {
            JSONObject cp = (JSONObject) o;
            int in = 0;
            for (Object x : items) {
                JSONObject[] ps = c.store.sku(((JSONObject) x).getIntValue("skuId"));
                if (RewardApi.appliesTo(cp, ps[0].getIntValue("id"))) in += ps[1].getIntValue("price") * ((JSONObject) x).getIntValue("buyNum");
            }
            int shortBy = cp.getIntValue("price") - in;
            if (in > 0 && shortBy > 0 && (tip == null || shortBy < missing)) {
                tip = cp;
                missing = shortBy;
            }
        }
        if (tip != null) d.putAll(obj("activityString", "再买#activityLimit#元可享#activityAccomplish#", "activityLimit", Json.yuan(missing),
                "activityAccomplish", tip.getString("name")));
        return d;
    }

    /** Lines (sku, count) for a checkout; remembered per user so that "order" submits what was confirmed. */
    static JSONObject checkout(Ctx c, String mode, int skuId, int n) {
        JSONObject u = c.login();
        JSONArray lines = new JSONArray();
        if (mode.equals("cart")) {
            for (Object o : Store.own(u, "cart")) {
                JSONObject it = (JSONObject) o;
                if (it.getBooleanValue("selected") && c.store.sku(it.getIntValue("skuId"))[1].getIntValue("stock") > 0) {
                    lines.add(obj("cartItemId", it.getIntValue("id"), "skuId", it.getIntValue("skuId"), "buyNum", it.getIntValue("buyNum")));
                }
            }
            if (lines.isEmpty()) throw new StubServer.Fail(1600, "请选择要购买的商品");
        } else {
            JSONObject[] ps = c.store.sku(skuId);
            if (mode.equals("exchange") && c.store.find("exchange", "skuId", skuId) == null) throw new StubServer.Fail(1600, "该商品不能用积分兑换");
            checkStock(ps, n);
            lines.add(obj("skuId", skuId, "buyNum", n));
        }
        JSONObject co = obj("mode", mode, "lines", lines, "presents", mode.equals("cart") ? c.param("skuIds") : "");
        u.put("checkout", co);
        return co;
    }

    static int subtotal(Store s, JSONObject co) {
        if (co.getString("mode").equals("exchange")) return 0;
        int t = 0;
        for (Object o : co.getJSONArray("lines")) {
            JSONObject l = (JSONObject) o;
            t += s.sku(l.getIntValue("skuId"))[1].getIntValue("price") * l.getIntValue("buyNum");
        }
        return t;
    }

    static int shipping(Store s, int subtotal, JSONObject co) {
        return co.getString("mode").equals("exchange") || subtotal >= s.config().getIntValue("freeShippingFrom") ? 0 : s.config().getIntValue("shippingFee");
    }

    static boolean couponFits(Store s, JSONObject cp, JSONObject co, int subtotal) {
        return RewardApi.fits(cp, subtotal, productIds(s, co.getJSONArray("lines")));
    }

    /** The product of each line (skuId) of a checkout or a cart. */
    static List<Integer> productIds(Store s, JSONArray lines) {
        List<Integer> ids = new ArrayList<>();
        for (Object o : lines) ids.add(s.sku(((JSONObject) o).getIntValue("skuId"))[0].getIntValue("id"));
        return ids;
    }

    /** The order confirmation page (order/confirm, order/buyNow, exchange/confirm). */
    static Object confirm(Ctx c, JSONObject co) {
        Store s = c.store;
        JSONObject u = c.user();
        boolean exchange = co.getString("mode").equals("exchange");
        JSONArray items = new JSONArray();
        StringBuilder ids = new StringBuilder();
        JSONObject priceMap = new JSONObject();
        for (Object o : co.getJSONArray("lines")) {
            JSONObject l = (JSONObject) o;
            JSONObject line = lineJson(s, l.getIntValue("cartItemId"), l.getIntValue("skuId"), l.getIntValue("buyNum"), true);
            items.add(line);
            ids.append(ids.length() > 0 ? "," : "").append(line.getIntValue("productId"));
            priceMap.put(line.getString("productId"), line.getIntValue("subtotal"));
        }
        int sub = subtotal(s, co), ship = shipping(s, sub, co);
        JSONArray usable = new JSONArray(), unusable = new JSONArray(), bonuses = new JSONArray();
        for (Object o : Store.own(u, "userCoupons")) {
            JSONObject uc = RewardApi.userCouponJson(s, (JSONObject) o);
            if (!uc.getString("status").equals("UNUSE")) continue;
            boolean fits = couponFits(s, s.get("coupons", uc.getIntValue("couponId"), ""), co, sub);
            uc.put("available", fits);
            if (!fits) uc.put("notAvailableTips", "未满足使用条件");
            (fits ? usable : unusable).add(uc);
        }
        for (Object o : Store.own(u, "bonuses")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("status").equals("UNUSE") && sub >= b.getIntValue("orderLimitPrice")) {
                bonuses.add(obj("id", b.getIntValue("id"), "type", b.getString("type"), "startTime", b.getLongValue("startTime"),
                        "endTime", b.getLongValue("endTime"), "price", b.getIntValue("price"), "bonus", obj("name", b.getString("name"))));
            }
        }
        int scale = s.config().getIntValue("integralScale");
        int points = Math.min(u.getIntValue("payPoints"), sub * scale / 100 / 2);
        JSONObject d = obj("domain.product.img", s.base + "img", "needIdCode", false, "items", items, "disabledItems", arr(),
                "postageFree", ship == 0, "shippingFee", ship, "subtotal", sub, "save", 0, "activityFee", sub,
                "canUseCoupon", !exchange, "productIds", ids.toString(), "productPriceMap", priceMap.toJSONString(),
                "userCoupons", usable, "userUnAvailableCoupons", unusable, "bonuses", exchange ? arr() : bonuses,
                "maxIntegral", exchange ? 0 : points, "canUseIntegral", exchange ? 0 : points, "integralScale", scale, "giftIntegral", sub / 100,
                "isSetPayPassword", !u.getString("payPassword").isEmpty(), "maxBalance", exchange ? 0 : u.getIntValue("balance"),
                "packs", arr(), "cards", arr(), "payments", payments(s, exchange), "presents", obj("info", presents(s, co.getString("presents"))));
        if (exchange) d.put("payPoints", s.find("exchange", "skuId", co.getJSONArray("lines").getJSONObject(0).getIntValue("skuId")).getIntValue("payPoints"));
        JSONObject addr = AddressApi.defaultAddress(u);
        if (addr != null) d.put("defaultAddress", AddressApi.json(s, addr));
        return d;
    }

    /** The payment list; the first one that is not balance is the default. */
    static JSONArray payments(Store s, boolean exchange) {
        JSONArray a = new JSONArray();
        boolean chosen = false;
        for (Object o : s.list("payments")) {
            JSONObject p = ((JSONObject) o).clone();
            boolean balance = p.getString("payCode").equals("balance");
            if (exchange && balance) continue;
            p.put("defaultPay", !chosen && !balance);
            chosen |= !balance;
            a.add(p);
        }
        return a;
    }

    static String newOrderNo(Store s) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", s.nextId());
    }

    /** Submits the remembered checkout. Balance is taken here for real, after a pay-password check. */
    static Object submit(Ctx c) {
        Store s = c.store;
        JSONObject u = c.login();
        JSONObject co = u.getJSONObject("checkout");
        if (c.param("orderType").equals("EXCHANGE")) co = checkout(c, "exchange", c.paramInt("skuId", 0), 1);
        if (co == null) throw new StubServer.Fail(1600, "请重新确认订单");
        JSONObject addr = Store.find(Store.own(u, "addresses"), "id", c.paramInt("addressId", -1));
        if (addr == null) throw new StubServer.Fail(1600, "请选择收货地址");
        JSONObject pay = s.find("payments", "id", c.paramInt("payId", -1));
        if (pay == null) throw new StubServer.Fail(1600, "请选择支付方式");
        boolean exchange = co.getString("mode").equals("exchange");
        for (Object o : co.getJSONArray("lines")) checkStock(s.sku(((JSONObject) o).getIntValue("skuId")), ((JSONObject) o).getIntValue("buyNum"));
        int sub = subtotal(s, co), ship = shipping(s, sub, co);
        int pointsCost = 0;
        if (exchange) {
            pointsCost = s.find("exchange", "skuId", co.getJSONArray("lines").getJSONObject(0).getIntValue("skuId")).getIntValue("payPoints");
            if (u.getIntValue("payPoints") < pointsCost) throw new StubServer.Fail(1600, "积分不足");
        }
        JSONObject uc = null;
        int couponFee = 0, bonusFee = 0, integral = exchange ? 0 : c.paramInt("integral", 0);
        if (c.paramInt("userCouponId", 0) != 0) {
            uc = Store.find(Store.own(u, "userCoupons"), "id", c.paramInt("userCouponId", 0));
            if (uc == null || !uc.getString("status").equals("UNUSE") || !couponFits(s, s.get("coupons", uc.getIntValue("couponId"), ""), co, sub)) {
                throw new StubServer.Fail(1600, "优惠券不可用");
            }
            couponFee = s.get("coupons", uc.getIntValue("couponId"), "").getIntValue("denomination");
        }
        List<JSONObject> usedBonuses = new ArrayList<>();
        if (!c.param("userBonusIds").isEmpty()) {
            for (Object id : JSON.parseArray(c.param("userBonusIds"))) {
                JSONObject b = Store.find(Store.own(u, "bonuses"), "id", id);
                if (b == null || !b.getString("status").equals("UNUSE") || sub < b.getIntValue("orderLimitPrice")) throw new StubServer.Fail(1600, "红包不可用");
                usedBonuses.add(b);
                bonusFee += b.getIntValue("price");
            }
        }
        if (integral > u.getIntValue("payPoints")) throw new StubServer.Fail(1600, "积分不足");
        int integralFee = integral * 100 / s.config().getIntValue("integralScale");
        int total = Math.max(0, sub + ship - couponFee - bonusFee - integralFee);
        int balancePay = pay.getString("payCode").equals("balance") ? total
                : Math.min(total, (int) Math.round(Double.parseDouble(c.param("balance").isEmpty() ? "0" : c.param("balance")) * 100));
        if (balancePay > 0) {
            if (u.getIntValue("balance") < balancePay) throw new StubServer.Fail(1600, "余额不足");
            if (!s.payVerified.remove(u.getIntValue("id"))) throw new StubServer.Fail(1600, "请先验证支付密码");
        }
        // all checks passed: apply
        String orderNo = newOrderNo(s);
        if (balancePay > 0) {
            u.put("balance", u.getIntValue("balance") - balancePay);
            Store.own(u, "balanceRecords").add(obj("updateTime", System.currentTimeMillis(), "changeDesc", "订单支付 " + orderNo, "userMoney", balancePay, "type", 2));
        }
        u.put("payPoints", u.getIntValue("payPoints") - integral - pointsCost);
        if (uc != null) uc.put("status", "USE");
        for (JSONObject b : usedBonuses) b.put("status", "USE");
        JSONArray items = new JSONArray();
        List<JSONObject> lines = new ArrayList<>();
        for (Object o : co.getJSONArray("lines")) lines.add((JSONObject) o);
        for (String id : co.getString("presents").split(",")) if (!id.isEmpty()) lines.add(obj("skuId", Integer.parseInt(id), "buyNum", 1, "present", true));
        for (JSONObject l : lines) {
            JSONObject[] ps = s.sku(l.getIntValue("skuId"));
            int n = l.getIntValue("buyNum");
            ps[1].put("stock", Math.max(0, ps[1].getIntValue("stock") - n));
            ps[0].put("sell", ps[0].getIntValue("sell") + n);
            int price = exchange || l.getBooleanValue("present") ? 0 : ps[1].getIntValue("price");
            items.add(obj("id", s.nextId(), "productId", ps[0].getIntValue("id"), "skuId", ps[1].getIntValue("id"), "buyNum", n,
                    "productName", ps[0].getString("name"), "productImgUrl", ShopApi.pic(ps[0]), "skuDesc", ShopApi.skuDesc(s, ps[1]),
                    "finalPrice", price, "unitPrice", ps[1].getIntValue("marketPrice"), "commented", false));
            if (l.containsKey("cartItemId")) Store.own(u, "cart").remove(Store.find(Store.own(u, "cart"), "id", l.getIntValue("cartItemId")));
        }
        u.remove("checkout");
        boolean paid = total - balancePay == 0;
        JSONObject order = obj("orderNo", orderNo, "userId", u.getIntValue("id"), "createTime", System.currentTimeMillis(),
                "status", paid ? "PAID" : "UNPAID", "paid", paid, "payId", pay.getIntValue("id"), "payCode", pay.getString("payCode"),
                "orderType", exchange ? "EXCHANGE" : "COMMON", "consignee", addr.getString("consignee"), "mobile", addr.getString("mobile"),
                "address", addr.getString("countrieAddress") + " " + addr.getString("location"), "remark", c.param("remark"),
                "subtotal", sub, "shippingFee", ship, "couponFee", couponFee, "bonusFee", bonusFee, "integral", integral, "integralFee", integralFee,
                "pointsCost", pointsCost, "balancePay", balancePay, "total", total, "toPay", total - balancePay, "items", items, "deleted", false);
        s.list("orders").add(order);
        System.out.println("  order " + orderNo + " total " + total + " balance " + balancePay + (paid ? " paid" : " unpaid"));
        return obj("orderNo", orderNo, "orderTotalFee", total - balancePay, "payMethod", pay.getString("payCode"), "hasPaid", paid, "balancePayFee", balancePay);
    }

    static JSONObject order(Ctx c, String orderNo) {
        JSONObject o = c.store.find("orders", "orderNo", orderNo);
        if (o == null || o.getIntValue("userId") != c.login().getIntValue("id") || o.getBooleanValue("deleted")) throw new StubServer.Fail(1404, "订单不存在");
        return o;
    }

    static void cancel(Store s, JSONObject u, JSONObject o) {
        o.put("status", "CANCELLED");
        for (Object i : o.getJSONArray("items")) {
            JSONObject it = (JSONObject) i;
            JSONObject sku = s.sku(it.getIntValue("skuId"))[1];
            sku.put("stock", sku.getIntValue("stock") + it.getIntValue("buyNum"));
        }
        u.put("payPoints", u.getIntValue("payPoints") + o.getIntValue("integral") + o.getIntValue("pointsCost"));
        if (o.getIntValue("balancePay") > 0) {
            u.put("balance", u.getIntValue("balance") + o.getIntValue("balancePay"));
            Store.own(u, "balanceRecords").add(obj("updateTime", System.currentTimeMillis(), "changeDesc", "订单取消退款 " + o.getString("orderNo"),
                    "userMoney", o.getIntValue("balancePay"), "type", 1));
        }
    }

    static final String[][] STATUS_TEXT = {{"UNPAID", "待付款"}, {"PAID", "待发货"}, {"SHIPPED", "待收货"}, {"FINISHED", "已完成"}, {"CANCELLED", "已取消"}};

    static String statusText(JSONObject o) {
        for (String[] st : STATUS_TEXT) if (st[0].equals(status(o))) return st[1];
        return status(o);
    }

    /** An order as OrderDetailFragment.updateOrderDetail and updateOrderInfo read it. */
    static JSONObject orderJson(Store s, JSONObject o) {
        String st = status(o);
        boolean paid = o.getBooleanValue("paid"), shipped = st.equals("SHIPPED") || st.equals("FINISHED");
        JSONArray items = new JSONArray();
        for (Object i : o.getJSONArray("items")) {
            JSONObject it = (JSONObject) i;
            JSONObject b = s.find("backOrders", "orderItemId", it.getIntValue("id"));
            boolean refunding = b != null;
            JSONObject j = obj("id", it.getIntValue("id"), "productId", it.getIntValue("productId"), "skuId", it.getIntValue("skuId"),
                    "productName", it.getString("productName"), "productImgUrl", CommunityApi.rel(s, it.getString("productImgUrl")), "buyNum", it.getIntValue("buyNum"),
                    "skuDesc", it.getString("skuDesc"), "finalUnitPrice", yuan(it.getIntValue("finalPrice")), "unitPrice", it.getIntValue("unitPrice") / 100,
                    "storageNums", s.sku(it.getIntValue("skuId"))[1].getIntValue("stock"), "liveshow", false, "liveShow", false,
                    "orderType", o.getString("orderType"), "canComment", st.equals("FINISHED") && !it.getBooleanValue("commented"),
                    "commented", it.getBooleanValue("commented"), "comment", it.getBooleanValue("commented"), "canRebuy", true,
                    "refundOnly", paid && !shipped, "canRefund", paid && !st.equals("CANCELLED") && b == null && it.getIntValue("finalPrice") > 0,
                    "refunding", refunding, "packageNo", 1, "orderStatus", statusText(o), "orderStatusForUser", statusText(o),
                    "afterSaleStatus", b == null ? "" : b.getString("status"));
            if (b != null) j.put("backOrder", backJson(b));
            items.add(j);
        }
        JSONArray fees = arr(fee("商品金额", o.getIntValue("subtotal")), fee("运费", o.getIntValue("shippingFee")));
        if (o.getIntValue("couponFee") > 0) fees.add(fee("优惠券", -o.getIntValue("couponFee")));
        if (o.getIntValue("bonusFee") > 0) fees.add(fee("红包", -o.getIntValue("bonusFee")));
        if (o.getIntValue("integralFee") > 0) fees.add(fee("积分抵扣", -o.getIntValue("integralFee")));
        if (o.getIntValue("balancePay") > 0) fees.add(fee("余额支付", -o.getIntValue("balancePay")));
        fees.add(fee(paid ? "实付款" : "应付款", o.getIntValue("toPay")));
        JSONArray pays = new JSONArray();
        for (Object p : s.list("payments")) {
            JSONObject pj = (JSONObject) p;
            if (!pj.getString("payCode").equals("balance")) pays.add(obj("id", pj.getIntValue("id"), "payName", pj.getString("payName"), "payCode", pj.getString("payCode")));
        }
        JSONObject j = obj("orderNo", o.getString("orderNo"), "orderStatus", statusText(o), "status", st,
                "payStatus", paid ? "PS_PAYED" : "PS_UNPAID", "shippingStatus", shipped ? "SS_SHIPPED" : "SS_UNSHIPPED",
                "canFinish", st.equals("SHIPPED"), "canCancel", st.equals("UNPAID"), "canDelete", st.equals("CANCELLED") || st.equals("FINISHED"),
                "canPay", st.equals("UNPAID"), "productTotalFee", yuan(o.getIntValue("subtotal")), "realPayFee", yuan(paid ? o.getIntValue("total") : o.getIntValue("toPay")),
                "toPayFee", yuan(o.getIntValue("toPay")), "showShareButton", paid, "address", o.getString("address"),
                "consignee", o.getString("consignee"), "mobile", o.getString("mobile"), "orderTime", o.getLongValue("createTime"),
                "fOrderTime", Store.time(o.getLongValue("createTime")), "payId", o.getIntValue("payId"), "payCode", o.getString("payCode"),
                "remark", o.getString("remark"), "orderItems", items, "supportPayments", pays, "splitOrder", false, "feeList", fees,
                "logisticsDetails", o.getJSONArray("logistics") == null ? arr() : o.getJSONArray("logistics"));
        if (st.equals("UNPAID") && o.getBooleanValue("paying")) j.put("payProblemTips", "订单将在24小时后自动关闭，请尽快付款");
        return j;
    }

    static JSONObject fee(String title, int cents) {
        return obj("title", title, "money", (cents < 0 ? "-¥" : "¥") + yuan(Math.abs(cents)), "numericMoney", cents / 100.0);
    }

    static Object list(Ctx c) {
        JSONObject u = c.login();
        String pay = c.param("payStatus"), ship = c.param("shippingStatus");
        boolean toShow = c.param("showOrders").equals("true");
        List<JSONObject> hits = new ArrayList<>();
        JSONArray all = c.store.list("orders");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject o = all.getJSONObject(i);
            if (o.getIntValue("userId") != u.getIntValue("id") || o.getBooleanValue("deleted")) continue;
            String st = status(o);
            if (pay.equals("PS_UNPAID") && !st.equals("UNPAID")) continue;
            if (pay.equals("PS_PAYED") && ship.equals("SS_UNSHIPPED") && !st.equals("PAID")) continue;
            if (pay.isEmpty() && ship.equals("SS_SHIPPED") && !st.equals("SHIPPED")) continue;
            if (toShow && uncommented(o).isEmpty()) continue;
            hits.add(orderJson(c.store, o));
        }
        int page = c.paramInt("page", 1);
        return obj("domain.product.img", c.store.base + "img", "hasNext", Json.hasNext(hits, page, 10), "orders", Json.page(hits, page, 10));
    }

    /** Items of a finished order not yet commented. */
    public static List<JSONObject> uncommented(JSONObject o) {
        List<JSONObject> out = new ArrayList<>();
        if (!status(o).equals("FINISHED")) return out;
        for (Object i : o.getJSONArray("items")) if (!((JSONObject) i).getBooleanValue("commented")) out.add((JSONObject) i);
        return out;
    }

    static Object shareData(Ctx c, JSONObject o) {
        JSONArray infos = new JSONArray();
        int n = 0;
        for (Object i : o.getJSONArray("items")) {
            JSONObject it = (JSONObject) i;
            infos.add(obj("productId", it.getIntValue("productId"), "name", it.getString("productName"), "price", it.getIntValue("finalPrice"),
                    "pictureUrlList", arr(it.getString("productImgUrl"))));
            n += it.getIntValue("buyNum");
        }
        String link = c.store.base + "web/share/" + o.getString("orderNo");
        return obj("domain.product.img", c.store.base + "img", "orderNo", o.getString("orderNo"), "orderTotalFee", o.getIntValue("total"),
                "productNum", n, "evaluate", false, "shareUrl", link, "shareV2RuleFirst", "分享订单给好友", "shareTips", "好友下单你得积分",
                "content", "我在美妆商城买到了好东西", "shareV2RuleSecond", "", "shareInfo", Json.shareInfo("我的美妆好物", "一起来买吧", c.store.img("share.png"), link),
                "productInfos", infos, "shareTarget", c.store.config().getOrDefault("shareTarget", ""), "hostType", "ORDER", "productId", infos.getJSONObject(0).getIntValue("productId"));
    }

    /** The order's share page, opened by whoever has its link: its number, amount and items. */
    static Object sharePage(Ctx c) {
        JSONObject o = c.store.find("orders", "orderNo", c.arg(0));
        if (o == null || o.getBooleanValue("deleted")) throw new StubServer.Fail(1404, "订单不存在");
        StringBuilder sb = new StringBuilder("<p>订单号 " + Media.esc(o.getString("orderNo")) + "</p><p>订单金额 ¥" + yuan(o.getIntValue("total")) + "</p>");
        for (Object i : o.getJSONArray("items")) {
            JSONObject it = (JSONObject) i;
            sb.append("<p>").append(Media.esc(it.getString("productName"))).append(" ").append(Media.esc(it.getString("skuDesc")))
                    .append(" ×").append(it.getIntValue("buyNum")).append(" ¥").append(yuan(it.getIntValue("finalPrice"))).append("</p>");
        }
        return Media.page("订单分享", sb.append("<p>好友下单，你得积分</p>").toString());
    }

    // ---- refunds ----

    static final String[][] BACK_TEXT = {{"AS_REFUND_APPLY", "退款申请中"}, {"AS_REFUNDING", "退款中"}, {"AS_REFUNDED", "已退款"},
            {"AS_REFUND_REJECTED", "退款被拒绝"}, {"AS_CANCEL", "已取消"}, {"AS_BACK_APPLY", "退货申请中"},
            {"AS_BACK_APPROVED", "卖家已同意退货，请寄回商品"}, {"AS_BACKING", "退货寄回中"}, {"AS_BACK_VERIFIED", "卖家已收货"}};

    static String backText(String st) {
        for (String[] t : BACK_TEXT) if (t[0].equals(st)) return t[1];
        return st;
    }

    /** {order, item} of the logged-in user's order item. */
    static JSONObject[] orderItem(Ctx c, int itemId) {
        JSONObject u = c.login();
        for (Object o : c.store.list("orders")) {
            JSONObject order = (JSONObject) o;
            if (order.getIntValue("userId") != u.getIntValue("id")) continue;
            JSONObject it = Store.find(order.getJSONArray("items"), "id", itemId);
            if (it != null) return new JSONObject[]{order, it};
        }
        throw new StubServer.Fail(1404, "订单商品不存在");
    }

    static int left(Store s, JSONObject item) {
        JSONObject b = s.find("backOrders", "orderItemId", item.getIntValue("id"));
        return b == null ? item.getIntValue("buyNum") : 0;
    }

    static void history(JSONObject b, String status, String text) {
        b.put("status", status);
        b.put("updateTime", System.currentTimeMillis());
        b.getJSONArray("histories").add(0, obj("afterSaleStatus", status, "processResult", text, "backOrderNo", b.getString("backOrderNo")));
    }

    static Object applyBack(Ctx c) {
        JSONObject[] oi = orderItem(c, c.paramInt("orderItemId", -1));
        JSONObject order = oi[0], item = oi[1];
        String st = status(order);
        if (!order.getBooleanValue("paid") || st.equals("CANCELLED")) throw new StubServer.Fail(1600, "该订单不能申请售后");
        String type = c.need("backType", "请选择售后类型");
        if (type.equals("REFUND_BACK") && st.equals("PAID")) throw new StubServer.Fail(1600, "商品尚未发货，请申请仅退款");
        int left = left(c.store, item), n = c.paramInt("backNum", left);
        if (left == 0) throw new StubServer.Fail(1600, "该商品已申请过售后");
        if (n < 1 || n > left) throw new StubServer.Fail(1600, "退货数量不正确");
        int money = (int) Math.round(Double.parseDouble(c.need("money", "请填写退款金额")) * 100);
        if (money <= 0 || money > item.getIntValue("finalPrice") * n) throw new StubServer.Fail(1600, "退款金额超出可退金额");
        c.need("reason", "请选择退款原因");
        JSONObject b = obj("backOrderNo", "9" + c.store.nextId() + String.valueOf(System.currentTimeMillis() % 100000), "orderNo", order.getString("orderNo"),
                "orderItemId", item.getIntValue("id"), "userId", order.getIntValue("userId"), "backType", type, "backNum", n, "backAmount", money,
                "reason", c.param("reason"), "remark", c.param("remark"), "histories", arr());
        c.store.list("backOrders").add(b);
        // Return requests are approved at once in the same call, with no seller step. A
        // refund-only request waits at AS_REFUND_APPLY until setBackStatus moves it on.
        if (type.equals("REFUND")) {
            history(b, "AS_REFUND_APPLY", "已提交退款申请，等待卖家处理");
        } else {
            history(b, "AS_BACK_APPLY", "已提交退货申请，等待卖家处理");
            history(b, "AS_BACK_APPROVED", "卖家已同意退货，请寄回商品并填写物流单号");
        }
        return obj("backOrderNo", b.getString("backOrderNo"));
    }

    static JSONObject back(Ctx c, String backOrderNo) {
        JSONObject b = c.store.find("backOrders", "backOrderNo", backOrderNo);
        if (b == null || b.getIntValue("userId") != c.login().getIntValue("id")) throw new StubServer.Fail(1404, "退货单不存在");
        return b;
    }

    /** A back order as OrdersListFragment.fillBackOrderData reads it, newest history first. */
    static JSONObject backJson(JSONObject b) {
        // Every back order gets this same fixed return address, whatever the order or user.
        return obj("backOrderNo", b.getString("backOrderNo"), "orderNo", b.getString("orderNo"), "backAddress", "广东省深圳市南山区科技园退货仓 收件人：售后部 400-000-0000",
                "backType", b.getString("backType"), "status", b.getString("status"), "logisticsNo", b.getString("logisticsNo"),
                "backOrderItems", arr(obj("backType", b.getString("backType"), "backNum", b.getIntValue("backNum"), "backAmount", b.getIntValue("backAmount"))),
                "backOrderHistories", b.getJSONArray("histories"));
    }

    static Object backList(Ctx c) {
        JSONObject u = c.login();
        List<JSONObject> hits = new ArrayList<>();
        JSONArray all = c.store.list("backOrders");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject b = all.getJSONObject(i);
            if (b.getIntValue("userId") != u.getIntValue("id")) continue;
            JSONObject item = orderItem(c, b.getIntValue("orderItemId"))[1];
            hits.add(obj("orderItemId", b.getIntValue("orderItemId"), "backNum", b.getIntValue("backNum"), "backAmount", b.getIntValue("backAmount"),
                    "backAmountString", "¥" + yuan(b.getIntValue("backAmount")), "backOrderNo", b.getString("backOrderNo"),
                    "fupdateTime", Store.time(b.getLongValue("updateTime")), "afterSaleStatusAdminDesc", backText(b.getString("status")),
                    "afterSaleStatus", b.getString("status"), "backType", b.getString("backType"), "productImgUrl", CommunityApi.rel(c.store, item.getString("productImgUrl")),
                    "productName", item.getString("productName"), "skuDesc", item.getString("skuDesc")));
        }
        int page = c.paramInt("page", 1), size = c.paramInt("pageSize", 10);
        return obj("domain.product.img", c.store.base + "img", "hasNext", Json.hasNext(hits, page, size), "backItems", Json.page(hits, page, size));
    }

    // ---- test hooks (only the tests' own calls reach these) ----

    static Object markPaidOutside(Store s, String orderNo) {
        JSONObject o = s.find("orders", "orderNo", orderNo);
        if (o == null || !status(o).equals("UNPAID")) throw new StubServer.Fail(1600, "订单不是待付款状态");
        o.put("status", "PAID");
        o.put("paid", true);
        o.put("toPay", 0);
        return obj("orderNo", orderNo, "status", "PAID");
    }

    static Object ship(Store s, String orderNo) {
        JSONObject o = s.find("orders", "orderNo", orderNo);
        if (o == null || !status(o).equals("PAID")) throw new StubServer.Fail(1600, "订单不是待发货状态");
        long now = System.currentTimeMillis();
        o.put("status", "SHIPPED");
        // The tracking number, carrier and both tracking events are fixed text built from the
        // order number and the current time, not real carrier data.
        o.put("logistics", arr(obj("logisticsNo", "SF" + orderNo, "shippingTime", Store.time(now), "company", "顺丰速运", "packageNo", 1,
                "title", "包裹1", "data", arr(obj("context", "快件已从深圳发出", "time", Store.time(now)),
                        obj("context", "商家已发货", "time", Store.time(now - 3600000))))));
        return obj("orderNo", orderNo, "status", "SHIPPED");
    }

    static Object setBackStatus(Store s, String backOrderNo, String status) {
        JSONObject b = s.find("backOrders", "backOrderNo", backOrderNo);
        if (b == null) throw new StubServer.Fail(1404, "退货单不存在");
        history(b, status, backText(status));
        if (status.equals("AS_REFUNDED")) {
            JSONObject u = s.user(b.getIntValue("userId"));
            u.put("balance", u.getIntValue("balance") + b.getIntValue("backAmount"));
            Store.own(u, "balanceRecords").add(obj("updateTime", System.currentTimeMillis(), "changeDesc", "退款 " + backOrderNo,
                    "userMoney", b.getIntValue("backAmount"), "type", 1));
        }
        return backJson(b);
    }
}
