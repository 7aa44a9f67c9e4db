/*
 * Stand-in for the shop's server (the real one can't be had here): the cart (one per cookie),
 * fulfillment, payment methods, the payment with its card-payment page, and the identity
 * questions, all computed from shop.json and the request.
 */
package stubs.server;

import com.google.gson.*;
import stubs.server.ShopServer.Req;
import stubs.server.ShopServer.Resp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;

import static stubs.server.Catalog.*;

class Checkout {

    private static final String COOKIE = "CARTID";

    private final JsonObject mData;
    private final Catalog mCatalog;
    private final Map<String, Cart> mCarts = new HashMap<>();
    private final Map<Long, Sale> mSales = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private long mNextCart = 1;
    private long mNextSale;

    Checkout(JsonObject data, Catalog catalog) {
        mData = data;
        mCatalog = catalog;
        mNextSale = data.getAsJsonObject("payment").get("firstSaleId").getAsLong();
    }

    private record Line(int count, String warranty) {
    }

    /** A cart: its lines by product xid. */
    private static class Cart {
        final long number;
        final Map<String, Line> lines = new LinkedHashMap<>();

        Cart(long number) {
            this.number = number;
        }
    }

    private static class Sale {
        long id;
        Cart cart;
        BigDecimal total;
        int installments;
        boolean shouldValidate;
        Boolean paid;
        String reason;
        JsonObject payment;
        JsonArray answers;
    }

    /** The cookie's cart, or a new empty one bound to a new cookie set on this response. */
    private Cart session(Req r) {
        String token = r.cookie(COOKIE);
        Cart cart = mCarts.get(token);
        if (cart == null) {
            byte[] bytes = new byte[16];
            mRandom.nextBytes(bytes);
            token = Base64.getEncoder().encodeToString(bytes); // padded with "=="
            cart = new Cart(mNextCart++);
            mCarts.put(token, cart);
        }
        r.setCookie = COOKIE + "=" + token + "; Path=/";
        return cart;
    }

    // --- cart ---

    Resp clearCart(Req r) {
        session(r).lines.clear();
        return Resp.status(200);
    }

    /** Sets the product's line to the count and warranty in the body; a count of 0 removes it. */
    Resp setItem(Req r) {
        Cart cart = session(r);
        JsonObject p = mCatalog.raw(r.group(1));
        JsonObject body = r.json();
        String warranty = str(body, "xidWarranty");
        int count = body.has("count") ? body.get("count").getAsInt() : 0;
        if (p == null) {
            return Resp.error(404, "UNKNOWN_PRODUCT", "El producto no existe.");
        }
        if (warranty != null && !p.getAsJsonArray("warranties").contains(new JsonPrimitive(warranty))) {
            return Resp.error(400, "INVALID_WARRANTY", "La garantía no corresponde al producto.");
        }
        if (count <= 0) {
            cart.lines.remove(r.group(1));
        } else {
            cart.lines.put(r.group(1), new Line(count, warranty));
        }
        return Resp.status(200);
    }

    Resp getCart(Req r) {
        Cart cart = session(r);
        String code = r.query("coupon");
        return Resp.json(obj("items", array(cart.lines.entrySet().stream().map(line -> obj("product", mCatalog.product(line.getKey()),
                "count", line.getValue().count(), "warranty", line.getValue().warranty() == null ? null
                        : warranty(mCatalog.raw(line.getKey()), line.getValue().warranty())))),
                "coupon", code == null ? null : coupon(code, subtotal(cart)), "totalPrice", total(cart, code)));
    }

    Resp warranties(Req r) {
        return Resp.json(array(session(r).lines.keySet().stream().map(xid -> obj("xid", xid, "warranties", array(mCatalog.raw(xid)
                .getAsJsonArray("warranties").asList().stream().map(w -> warranty(mCatalog.raw(xid), w.getAsString())))))));
    }

    /** {warranty:{xid, price}, coveragePeriod}, the price a rate of the product's. */
    private JsonObject warranty(JsonObject p, String xid) {
        return obj("warranty", obj("xid", xid, "price", warrantyPrice(p, xid)),
                "coveragePeriod", str(find(mData.getAsJsonArray("warranties"), "xid", xid), "coveragePeriod"));
    }

    private BigDecimal warrantyPrice(JsonObject p, String xid) {
        return num(p, "price").multiply(num(find(mData.getAsJsonArray("warranties"), "xid", xid), "rate")).setScale(2, RoundingMode.HALF_UP);
    }

    private BigDecimal subtotal(Cart cart) {
        BigDecimal subtotal = BigDecimal.ZERO.setScale(2);
        for (Map.Entry<String, Line> line : cart.lines.entrySet()) {
            JsonObject p = mCatalog.raw(line.getKey());
            String warranty = line.getValue().warranty();
            BigDecimal unit = warranty == null ? num(p, "price") : num(p, "price").add(warrantyPrice(p, warranty));
            subtotal = subtotal.add(unit.multiply(BigDecimal.valueOf(line.getValue().count())));
        }
        return subtotal;
    }

    /** The subtotal less the coupon's discount when the coupon is valid for it. */
    private BigDecimal total(Cart cart, String code) {
        JsonObject coupon = code == null ? null : coupon(code, subtotal(cart));
        return coupon != null && "VALID".equals(str(coupon, "result")) ? subtotal(cart).subtract(num(coupon, "discount")) : subtotal(cart);
    }

    /** {id, result, msg, discount}: VALID with the discount, or INVALID with the reason. */
    private JsonObject coupon(String code, BigDecimal subtotal) {
        JsonObject coupon = find(mData.getAsJsonArray("coupons"), "id", code.trim().toUpperCase(Locale.ROOT));
        String msg = null;
        BigDecimal discount = BigDecimal.ZERO;
        if (coupon == null) {
            msg = "El cupón no existe.";
        } else if (coupon.has("expired")) {
            msg = "El cupón está vencido.";
        } else if (coupon.has("minTotal") && subtotal.compareTo(num(coupon, "minTotal")) < 0) {
            msg = "El cupón vale para compras desde " + money(num(coupon, "minTotal")) + ".";
        } else if (coupon.has("amount")) {
            discount = num(coupon, "amount").min(subtotal);
        } else {
            discount = subtotal.multiply(num(coupon, "percent")).movePointLeft(2).min(num(coupon, "maxDiscount"));
        }
        return obj("id", code, "result", msg == null ? "VALID" : "INVALID", "msg", msg == null ? "" : msg, "discount", discount.setScale(2, RoundingMode.HALF_UP));
    }

    // --- fulfillment ---

    /** The city's stores for pickup (nearest to the point first) and shipping where a zone covers the city. */
    Resp fulfillment(Req r) {
        Cart cart = session(r);
        JsonObject city = mCatalog.city(r.query("city"));
        if (city == null) {
            return Resp.error(404, "UNKNOWN_CITY", "No conocemos esa localidad.");
        }
        double latitude = Double.parseDouble(r.query("latitude") != null ? r.query("latitude") : str(city, "latitude"));
        double longitude = Double.parseDouble(r.query("longitude") != null ? r.query("longitude") : str(city, "longitude"));
        JsonArray pickup = array(storesOf(city).stream().sorted(Comparator.comparingDouble(s -> Math.hypot(num(s, "latitude").doubleValue() - latitude,
                num(s, "longitude").doubleValue() - longitude))).map(store -> {
            int leadDays = store.get("leadDays").getAsInt();
            return obj("store", mCatalog.store(store), "deferred", leadDays > 0,
                    "date", leadDays > 0 ? iso(mCatalog.today().plusDays(leadDays).withHour(18)) : null);
        }));
        JsonObject zone = zone(city);
        return Resp.json(obj("pickup", pickup, "delivery", zone == null ? null : shipping(zone, subtotal(cart))));
    }

    private List<JsonObject> storesOf(JsonObject city) {
        return objects(mData.getAsJsonArray("stores")).filter(s -> str(s, "city").equals(str(city, "id"))).toList();
    }

    private JsonObject zone(JsonObject city) {
        return objects(mData.getAsJsonArray("shippingZones")).filter(z -> z.getAsJsonArray("cities").contains(city.get("id"))).findFirst().orElse(null);
    }

    private static BigDecimal shippingCost(JsonObject zone, BigDecimal subtotal) {
        return zone.has("freeAbove") && subtotal.compareTo(num(zone, "freeAbove")) >= 0 ? BigDecimal.ZERO.setScale(2) : num(zone, "cost").setScale(2);
    }

    /** HOUR_RANGE: the next working days, each with the zone's time slots; DAY_RANGE: one span of days. */
    private JsonObject shipping(JsonObject zone, BigDecimal subtotal) {
        JsonArray dates = new JsonArray();
        ZonedDateTime day = mCatalog.today().plusDays(zone.get("firstDay").getAsInt());
        int days = zone.get("days").getAsInt();
        if ("DAY_RANGE".equals(str(zone, "type"))) {
            dates.add(range(zone, day, day.plusDays(days), new JsonArray()));
        }
        for (; dates.size() < days && "HOUR_RANGE".equals(str(zone, "type")); day = day.plusDays(1)) {
            if (day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                JsonArray hours = new JsonArray();
                for (JsonElement slot : zone.getAsJsonArray("hours")) {
                    hours.add(range(zone, day.withHour(slot.getAsJsonArray().get(0).getAsInt()), day.withHour(slot.getAsJsonArray().get(1).getAsInt()).plusSeconds(1), null));
                }
                dates.add(range(zone, day, day.plusDays(1), hours));
            }
        }
        return obj("zoneType", "OK", "type", str(zone, "type"), "cost", shippingCost(zone, subtotal), "dates", dates);
    }

    /** from .. one second before end, with the zone's calendar (and the hours of a date). */
    private static JsonObject range(JsonObject zone, ZonedDateTime from, ZonedDateTime end, JsonArray hours) {
        return obj("from", iso(from), "to", iso(end.minusSeconds(1)), "calendarId", str(zone, "calendarId"), "calendarType", str(zone, "calendarType"), "hours", hours);
    }

    // --- payment ---

    /** Cards, banks and installments for the cart total (after the coupon) plus the shipping cost. */
    Resp paymentMethods(Req r) {
        Cart cart = session(r);
        if (cart.lines.isEmpty()) {
            return Resp.error(409, "EMPTY_CART", "Tu carrito está vacío.");
        }
        BigDecimal shipping = "SHIPPING".equals(r.query("fulfillmentType")) && r.query("shippingcost") != null
                ? new BigDecimal(r.query("shippingcost")) : BigDecimal.ZERO;
        return Resp.json(mCatalog.paymentMethods(total(cart, r.query("coupon")).add(shipping), cartMaxInstallments(cart)));
    }

    private int cartMaxInstallments(Cart cart) {
        return cart.lines.keySet().stream().mapToInt(xid -> maxInstallments(mCatalog.raw(xid))).min().orElse(Integer.MAX_VALUE);
    }

    /** Checks the Payment body against the cart and the data, records a sale and answers its card-payment request. */
    Resp pay(Req r) {
        Cart cart = session(r);
        JsonObject body = r.json();
        Map<String, Integer> items = new HashMap<>();
        Map<String, Integer> lines = new HashMap<>();
        objects(body.has("itemsMetadata") ? body.getAsJsonArray("itemsMetadata") : new JsonArray()).forEach(i -> items.put(str(i, "xid"), i.get("count").getAsInt()));
        cart.lines.forEach((xid, line) -> lines.put(xid, line.count()));
        if (cart.lines.isEmpty()) {
            return Resp.error(409, "EMPTY_CART", "Tu carrito está vacío.");
        }
        if (!items.equals(lines)) {
            return Resp.error(409, "CART_CHANGED", "Tu carrito cambió. Revisá tu compra.");
        }
        String[] required = {"firstName", "tu nombre", "lastName", "tu apellido", "email", "tu email",
                "idType", "el tipo de documento", "idValue", "el número de documento"};
        for (int i = 0; i < required.length; i += 2) {
            if (str(body, required[i]) == null || str(body, required[i]).isBlank()) {
                return Resp.error(400, "MISSING_FIELD", "Completá " + required[i + 1] + ".");
            }
        }
        if (str(member(body, "billingAddress"), "streetName") == null || mCatalog.city(str(member(body, "billingAddress"), "cityId")) == null) {
            return Resp.error(400, "MISSING_BILLING_ADDRESS", "Completá la dirección de facturación.");
        }
        String type = str(body, "fulfillmentType");
        JsonObject city = mCatalog.city(str(body, "fulfillmentCityId"));
        if (city == null || !("PICKUP".equals(type) || "SHIPPING".equals(type))) {
            return Resp.error(400, "MISSING_FULFILLMENT", "Elegí cómo recibir tu compra.");
        }
        BigDecimal total = total(cart, str(body, "couponId"));
        String storeId = str(member(body, "pickup"), "storeId");
        JsonObject zone = zone(city);
        JsonObject delivery = member(body, "delivery");
        if ("PICKUP".equals(type) && storesOf(city).stream().noneMatch(s -> str(s, "id").equals(storeId))) {
            return Resp.error(400, "INVALID_STORE", "Elegí una sucursal de " + str(city, "name") + ".");
        }
        if ("SHIPPING".equals(type)) {
            if (zone == null) {
                return Resp.error(400, "NO_SHIPPING", "No hacemos envíos a " + str(city, "name") + ".");
            }
            if (str(member(delivery, "address"), "streetName") == null || str(member(delivery, "address"), "streetNumber") == null) {
                return Resp.error(400, "MISSING_ADDRESS", "Completá la dirección de entrega.");
            }
            BigDecimal cost = shippingCost(zone, subtotal(cart));
            if (!delivery.has("cost") || num(delivery, "cost").compareTo(cost) != 0) {
                return Resp.error(409, "SHIPPING_COST_CHANGED", "El envío cuesta " + money(cost) + ". Revisá tu compra.");
            }
            total = total.add(cost);
        }
        JsonObject coupon = str(body, "couponId") == null ? null : coupon(str(body, "couponId"), subtotal(cart));
        if (coupon != null && !"VALID".equals(str(coupon, "result"))) {
            return Resp.error(400, "INVALID_COUPON", str(coupon, "msg"));
        }
        JsonObject plan = installmentPrices(mCatalog.paymentMethods(total, cartMaxInstallments(cart))).stream()
                .filter(p -> str(p, "methodId").equals(str(body, "paymentMethodId")) && str(p, "installments").equals(str(body, "installments")))
                .findFirst().orElse(null);
        if (plan == null) {
            return Resp.error(400, "INVALID_PAYMENT_METHOD", "Elegí un medio de pago y las cuotas.");
        }
        if (!body.has("totalAmount") || num(body, "totalAmount").compareTo(num(plan, "totalPrice")) != 0) {
            return Resp.error(409, "AMOUNT_CHANGED", "El total de tu compra es " + money(num(plan, "totalPrice")) + ". Revisá tu compra.");
        }
        JsonObject payment = mData.getAsJsonObject("payment");
        Sale sale = new Sale();
        sale.id = mNextSale++;
        sale.cart = cart;
        sale.payment = body;
        sale.total = num(plan, "totalPrice");
        sale.installments = plan.get("gatewayInstallments").getAsInt();
        sale.shouldValidate = sale.total.compareTo(num(payment, "validateAbove")) >= 0;
        mSales.put(sale.id, sale);
        JsonObject values = obj("NROCOMERCIO", str(payment, "merchant"), "NROOPERACION", sale.id + "",
                "MONTO", sale.total.movePointRight(2).toBigInteger() + "", "CUOTAS", sale.installments + "");
        JsonArray properties = array(values.entrySet().stream().map(v -> obj("key", v.getKey(), "value", v.getValue())));
        return Resp.json(obj("id", sale.id, "shouldValidate", sale.shouldValidate, "alreadyPaid", false,
                "paymentRequest", obj("url", "http://" + r.host + str(payment, "url"), "properties", properties)));
    }

    /** The cart's sale with the path's id, or null. */
    private Sale sale(Req r) {
        Sale sale = mSales.get(Long.parseLong(r.group(1)));
        return sale != null && sale.cart == session(r) ? sale : null;
    }

    Resp rejected(Req r) {
        Sale sale = sale(r);
        if (sale == null || sale.paid != Boolean.FALSE) {
            return sale == null ? Resp.error(404, "UNKNOWN_SALE", "La compra no existe.") : Resp.error(409, "NOT_REJECTED", "La compra no fue rechazada.");
        }
        return Resp.json(obj("cartId", sale.cart.number, "providerErrorMsg", sale.reason,
                "userErrorMsg", "Tu tarjeta fue rechazada (" + sale.reason.replaceFirst("^\\d+ - ", "") + "). Probá con otro medio de pago."));
    }

    // --- identity validation ---

    /** The data's questions when the sale needs validating, none otherwise. */
    Resp questions(Req r) {
        Sale sale = sale(r);
        if (sale == null) {
            return Resp.error(404, "UNKNOWN_SALE", "La compra no existe.");
        }
        JsonArray questions = array(objects(sale.shouldValidate ? mData.getAsJsonArray("riskQuestions") : new JsonArray()).map(q -> obj("id", q.get("id"),
                "question", q.get("question"), "options", array(q.getAsJsonObject("options").entrySet().stream().map(o -> obj("id", o.getKey(), "option", o.getValue()))))));
        return Resp.json(obj("sessionId", "S" + sale.id, "questions", questions));
    }

    /** 200 when every question is answered right (the pair's two ids in either order), else 403. */
    Resp answers(Req r) {
        Sale sale = sale(r);
        if (sale == null || !sale.shouldValidate) {
            return Resp.status(sale == null ? 404 : 409);
        }
        sale.answers = r.json().has("answers") ? r.json().getAsJsonArray("answers") : new JsonArray();
        List<JsonObject> answers = objects(sale.answers).toList();
        boolean right = objects(mData.getAsJsonArray("riskQuestions")).allMatch(q ->
                answers.stream().anyMatch(a -> str(q, "id").equals(str(a, "questionId")) && str(q, "answer").equals(str(a, "answerId"))
                        || str(q, "id").equals(str(a, "answerId")) && str(q, "answer").equals(str(a, "questionId"))));
        return Resp.status(right ? 200 : 403);
    }

    /** What the server recorded of a sale (the payment posted, paid, the answers posted), or null. */
    JsonObject record(long id) {
        Sale sale = mSales.get(id);
        return sale == null ? null : obj("payment", sale.payment, "paid", sale.paid, "answers", sale.answers);
    }

    // --- the card-payment page the app's web view posts the payment request to ---

    Resp cardForm(Req r) {
        Sale sale = saleOf(r);
        if (sale == null || !str(mData.getAsJsonObject("payment"), "merchant").equals(r.query("NROCOMERCIO"))) {
            return Resp.status(404);
        }
        return Resp.html("Pago con tarjeta", "<p>Total: " + money(sale.total) + " en " + sale.installments + " pago(s)</p>"
                + "<form method=\"post\" action=\"/decidir/pay\"><input type=\"hidden\" name=\"NROOPERACION\" value=\"" + sale.id + "\">"
                + "<p>Tarjeta <input name=\"TARJETA\"></p><p>Titular <input name=\"TITULAR\"></p><p>Vencimiento (MM/AA) <input name=\"VENCIMIENTO\"></p>"
                + "<p>Código <input name=\"CODSEGURIDAD\"><span class=\"security-code-help\">Al dorso</span></p><button>Pagar</button></form>");
    }

    /** Decides by the card number posted: a rejected test card or a bad number rejects the sale. */
    Resp cardPayment(Req r) {
        Sale sale = saleOf(r);
        if (sale == null) {
            return Resp.status(404);
        }
        if (sale.paid != Boolean.TRUE) {
            String card = Objects.toString(r.query("TARJETA"), "").replaceAll("\\D", "");
            JsonObject rejectedCards = mData.getAsJsonObject("payment").getAsJsonObject("rejectedCards");
            sale.reason = rejectedCards.has(card) ? str(rejectedCards, card) : luhn(card) ? null : "14 - Número de tarjeta inválido";
            sale.paid = sale.reason == null;
        }
        return Resp.redirect("http://" + r.host + "/carrito/compra/" + (sale.paid ? "pagada" : "rechazada") + "?NROOPERACION=" + sale.id);
    }

    Resp resultPage(Req r) {
        Sale sale = saleOf(r);
        return sale == null ? Resp.status(404) : Resp.html("Compra " + sale.id + " " + r.group(1), "<p>" + Objects.toString(sale.reason, "") + "</p>");
    }

    // --- helpers ---

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = (number.charAt(number.length() - 1 - i) - '0') * (i % 2 + 1);
            sum += digit > 9 ? digit - 9 : digit;
        }
        return number.length() >= 13 && sum % 10 == 0;
    }

    /** The member object, or an empty one. */
    private static JsonObject member(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonObject() ? object.getAsJsonObject(key) : new JsonObject();
    }

    /** The sale named by the NROOPERACION parameter, or null. */
    private Sale saleOf(Req r) {
        return r.query("NROOPERACION") == null ? null : mSales.get(Long.parseLong(r.query("NROOPERACION")));
    }
}
