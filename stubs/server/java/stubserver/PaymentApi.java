// Stand-in for the app's server: buying a plan (plans, add-ons, coupons, coins, orders, payment
// status) and the trial offer, plus the payment service's order-payments address
// (https://api.razorpay.com/v1/orders/<id>/payments/, which app.server points here as /outside/api.razorpay.com/...).
// Prices, coupon discounts, coins and orders are computed from data.json and each request. No
// payment is ever made here: an order's payments list stays empty, so every order stays unpaid and
// no plan or trial is granted.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import static stubserver.Api.both;
import static stubserver.Api.flags;
import static stubserver.Api.list;

import stubserver.Api.Auth;
import stubserver.Api.Route;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class PaymentApi {
    /** Where app.server puts the payment service's address. */
    static final String SERVICE = "/outside/api.razorpay.com/v1/orders/";

    private final Store store;
    private final HomeApi home;

    private PaymentApi(Store store, HomeApi home) {
        this.store = store;
        this.home = home;
    }

    static void register(Store store, HomeApi home, Map<String, Route> routes) {
        PaymentApi pay = new PaymentApi(store, home);
        routes.put("get_plan_list", new Route(Auth.USER, pay::plans));
        routes.put("get_add_ons_list", new Route(Auth.USER, pay::addOns));
        routes.put("get_public_coupon_list", new Route(Auth.USER, pay::coupons));
        routes.put("apply_new_coupon", new Route(Auth.USER, pay::applyCoupon));
        routes.put("apply_reward_points", new Route(Auth.USER, pay::applyCoins));
        routes.put("update_email", new Route(Auth.USER, pay::updateEmail));
        routes.put("get_key", new Route(Auth.USER, pay::key));
        routes.put("get_order_id", new Route(Auth.USER, pay::order));
        routes.put("update_payment_status", new Route(Auth.USER, pay::paymentStatus));
        routes.put("submit_payment_fail_reason", new Route(Auth.USER, pay::failReason));
        routes.put("show_trail_popup_v3", new Route(Auth.USER, pay::trialPopup));
        routes.put("claim_trail_plan", new Route(Auth.USER, pay::claimTrial));
    }

    private JsonArray content(String name) {
        JsonArray a = store.data.getAsJsonArray(name);
        return a == null ? new JsonArray() : a;
    }

    private static long num(String s) {
        try {
            return Math.round(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject plan(String id) {
        for (JsonElement e : content("plans"))
            if (Store.str(e, "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** get_plan_list -> data{plan_list[]}: data.json "plans" with their list and discounted prices. */
    private Reply plans(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : content("plans")) {
            JsonObject p = e.getAsJsonObject();
            long price = p.get("price").getAsLong();
            long discounted = Math.round(price * (100 - p.get("discount").getAsInt()) / 100.0);
            out.add(Api.obj("id", Store.str(p, "id"), "plan_name", Store.str(p, "plan_name"),
                    "plan_validity", Store.str(p, "plan_validity"), "actual_price", String.valueOf(price),
                    "discounted_price", String.valueOf(discounted)));
        }
        JsonObject o = flags(true, "Plans");
        o.add("plan_list", out);
        return both(o);
    }

    /**
     * get_add_ons_list -> data[]: data.json "add_ons" (price per day, default discount, features);
     * each one's offer price per month from its offer discount, the offer starting tomorrow.
     */
    private Reply addOns(Req r) {
        JsonArray out = new JsonArray();
        String start = LocalDate.now().plusDays(1) + " 00:00:00";
        for (JsonElement e : content("add_ons")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            long month = a.get("price_per_day").getAsLong() * 30;
            a.addProperty("discount_per_month", String.valueOf(month * (100 - a.remove("offer_discount").getAsInt()) / 100));
            a.addProperty("start_datetime", start);
            out.add(a);
        }
        return list(out, "Add-ons");
    }

    /** get_public_coupon_list -> data[]: data.json "coupons" (coupon_code, min_cart_value, discount_value in percent). */
    private Reply coupons(Req r) {
        return list(content("coupons").deepCopy(), "Coupons");
    }

    /**
     * apply_new_coupon: coupon_code, cart_value -> status, message, payable_amount: the cart value
     * less the coupon's percentage, refused below the coupon's minimum cart value.
     */
    private Reply applyCoupon(Req r) {
        JsonObject coupon = null;
        for (JsonElement e : content("coupons"))
            if (Store.str(e, "coupon_code").equalsIgnoreCase(r.get("coupon_code"))) coupon = e.getAsJsonObject();
        if (coupon == null) return both(flags(false, "Invalid coupon code"));
        long cart = num(r.get("cart_value"));
        long min = num(Store.str(coupon, "min_cart_value"));
        if (cart < min) return both(flags(false, "Add Rs. " + (min - cart) + " more to use this coupon"));
        long payable = cart - cart * num(Store.str(coupon, "discount_value")) / 100;
        JsonObject o = flags(true, "Coupon applied");
        o.addProperty("payable_amount", String.valueOf(payable));
        o.addProperty("coupon_code", Store.str(coupon, "coupon_code"));
        o.addProperty("min_cart_value", Store.str(coupon, "min_cart_value"));
        return both(o);
    }

    /**
     * apply_reward_points: cart_value, plan_id -> payable_amount, deducted_reward_points,
     * pending_reward_points: up to 75% of the cart paid with the user's coins, for plans longer
     * than a month.
     */
    private Reply applyCoins(Req r) {
        long coins = home.coins(r.user.id);
        JsonObject plan = plan(r.get("plan_id"));
        if (coins <= 0) return both(flags(false, "No coins to redeem"));
        if (plan == null || num(Store.str(plan, "plan_validity")) <= 30)
            return both(flags(false, "Coins can be redeemed for plans longer than a month"));
        long cart = num(r.get("cart_value"));
        long deducted = Math.min(coins, cart * 75 / 100);
        JsonObject o = flags(true, deducted + " coins applied");
        o.addProperty("payable_amount", String.valueOf(cart - deducted));
        o.addProperty("deducted_reward_points", String.valueOf(deducted));
        o.addProperty("pending_reward_points", String.valueOf(coins - deducted));
        return both(o);
    }

    /** update_email: email -> message: kept as the user's email. */
    private Reply updateEmail(Req r) {
        if (r.get("email").isEmpty()) return both(flags(false, "Email is required"));
        r.user.email = r.get("email");
        return both(flags(true, "Email updated"));
    }

    /** The user's key and secret for the payment service, made on first request. */
    private JsonObject keys(Store.User u) {
        for (JsonObject rec : store.records(u.id, "payment_key", null)) return rec;
        return store.record(u, "payment_key", Api.obj("key", "rzp_test_" + u.id, "secret_key", UUID.randomUUID().toString()));
    }

    /** get_key -> data{key, secret_key}. */
    private Reply key(Req r) {
        JsonObject k = keys(r.user);
        JsonObject o = flags(true, "Key");
        o.addProperty("key", Store.str(k, "key"));
        o.addProperty("secret_key", Store.str(k, "secret_key"));
        return both(o);
    }

    /** get_order_id: amount, plan_id, coupon_code, ... -> data{id, currency, amount in paise}: a new unpaid order. */
    private Reply order(Req r) {
        String id = "order_" + (store.records(null, "order", null).size() + 1);
        JsonObject fields = new JsonObject();
        r.p.forEach(fields::addProperty);
        fields.addProperty("order_id", id);
        fields.addProperty("status", "created");
        store.record(r.user, "order", fields);
        JsonObject o = flags(true, "Order created");
        o.addProperty("id", id);
        o.addProperty("currency", "INR");
        o.addProperty("amount", Math.round(Double.parseDouble(r.get("amount").isEmpty() ? "0" : r.get("amount")) * 100));
        return both(o);
    }

    private JsonObject order(String userId, String orderId) {
        for (JsonObject rec : store.records(userId, "order", null))
            if (Store.str(rec, "order_id").equals(orderId)) return rec;
        return null;
    }

    /** The payments the payment service holds for an order: none is ever made here. */
    private static JsonArray payments(JsonObject order) {
        return new JsonArray();
    }

    /**
     * update_payment_status: order_id, status -> status: true only for an order the payment
     * service reports captured (then the plan is kept); otherwise the order is kept failed.
     */
    private Reply paymentStatus(Req r) {
        JsonObject order = order(r.user.id, r.get("order_id"));
        if (order == null) return both(flags(false, "Unknown order"));
        boolean captured = false;
        for (JsonElement p : payments(order)) captured |= Store.str(p, "status").equals("captured");
        if (!captured) {
            order.addProperty("status", "failed");
            order.addProperty("status_info", r.get("status_info"));
            return both(flags(false, "Payment not received"));
        }
        JsonObject plan = plan(Store.str(order, "plan_id"));
        order.addProperty("status", "paid");
        store.record(r.user, "plan", Api.obj("plan_name", Store.str(plan, "plan_name"), "plan_validity",
                Store.str(plan, "plan_validity"), "start_date", LocalDate.now().toString(), "end_date",
                LocalDate.now().plusDays(num(Store.str(plan, "plan_validity"))).toString(), "amount_paid", Store.str(order, "amount")));
        return both(flags(true, "Payment received"));
    }

    /** submit_payment_fail_reason: order_id, fail_reason -> kept on the order. */
    private Reply failReason(Req r) {
        JsonObject order = order(r.user.id, r.get("order_id"));
        if (order == null) return both(flags(false, "Unknown order"));
        order.addProperty("fail_reason", r.get("fail_reason"));
        return both(flags(true, "Thanks for your feedback"));
    }

    /** show_trail_popup_v3 -> status false: no trial is offered. */
    private Reply trialPopup(Req r) {
        JsonObject o = flags(false, "No trial plan is offered");
        o.addProperty("popup_status", "no_trial");
        o.addProperty("trial_plan_validity", "0");
        return both(o);
    }

    /** claim_trail_plan -> refused: no trial is offered, so no plan is kept. */
    private Reply claimTrial(Req r) {
        return both(flags(false, "No trial plan is offered"));
    }

    /**
     * GET /outside/api.razorpay.com/v1/orders/<order_id>/payments/ with Basic key:secret -> {entity, count, items[]}:
     * the order's payments; 401 until the order's user's key and secret are sent.
     */
    static Reply orderPayments(Store store, String path, String authorization) {
        String orderId = path.substring(SERVICE.length()).replace("/payments", "").replace("/", "");
        for (JsonObject order : store.records(null, "order", null)) {
            if (!Store.str(order, "order_id").equals(orderId)) continue;
            String expected = null;
            for (JsonObject k : store.records(Store.str(order, "user_id"), "payment_key", null))
                expected = "Basic " + Base64.getEncoder().encodeToString(
                        (Store.str(k, "key") + ":" + Store.str(k, "secret_key")).getBytes(StandardCharsets.UTF_8));
            if (authorization == null || !authorization.equals(expected)) return Reply.status(401, "Authentication failed");
            // Razorpay's order-payments listing returns the payments attempted on the order, each
            // with its own status, such as captured or failed. This stub always returns an empty
            // list with a count of 0, whatever the order. Because of that, paymentStatus never
            // finds a captured payment, and the app's payment check always sees the order as
            // unpaid.
            JsonArray items = payments(order);
            JsonObject o = new JsonObject();
            o.addProperty("entity", "collection");
            o.addProperty("count", items.size());
            o.add("items", items);
            return Reply.ok(o);
        }
        return Reply.status(404, "No such order");
    }
}
