/*
 * Stand-in for the shop's server (the real one can't be had here). It answers every call the app
 * makes, computing each reply from its data (shop.json beside this class) and the request.
 */
package stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API lives under /services; the pages the app opens (legal texts, the card-payment page and
 * its result pages) and the placeholder images live at the root.
 */
public class ShopServer {

    private static final Gson GSON = new Gson();

    private final HttpServer mServer;
    private final JsonObject mData;
    private final Catalog mCatalog;
    private final Checkout mCheckout;
    private final List<Route> mRoutes = new ArrayList<>();

    private ShopServer(HttpServer server) {
        mServer = server;
        mData = JsonParser.parseReader(new InputStreamReader(
                ShopServer.class.getResourceAsStream("shop.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        mCatalog = new Catalog(mData);
        mCheckout = new Checkout(mData, mCatalog);
        addRoutes();
        mServer.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 on the port (0 = any free one) and starts answering. */
    public static ShopServer start(int port) throws IOException {
        ShopServer shopServer = new ShopServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        shopServer.mServer.start();
        return shopServer;
    }

    /** host:port the server is bound to. */
    public String getAddress() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Replaces one entry of the settings document, e.g. setSetting("minVersion", "{\"app\":\"2\",\"os\":\"1\"}"). */
    public void setSetting(String name, String json) {
        mData.getAsJsonObject("settings").add(name, JsonParser.parseString(json));
    }

    /** For tests: what the server recorded of a sale ({payment, paid, answers}), or null. */
    public JsonObject sale(long id) {
        return mCheckout.record(id);
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server stand-in at http://" + server.getAddress() + "/services");
    }

    private void addRoutes() {
        // Settings: the first call answers the document's address without scheme.
        api("GET", "/mobile-app/settings", r -> "MOBILE_APP_ANDROID".equals(r.query("device_type"))
                ? Resp.text("text/plain", "//" + r.host + "/services/mobile-app/android-settings/") : Resp.error(404, "NOT_FOUND", "Dispositivo desconocido."));
        api("GET", "/mobile-app/android-settings(?:/|(?i:%0D%0A)|\\s)*", r -> Resp.json(mData.get("settings")));
        // Catalogue.
        api("GET", "/content/page-content", r -> Resp.json(mCatalog.home()));
        api("GET", "/content/product-list/([^/]+)", r -> Resp.found(mCatalog.listContainer(r.group(1))));
        api("GET", "/categories", r -> Resp.json(mData.get("categories")));
        api("GET", "/products", r -> Resp.found(mCatalog.products(r.query("category"), r.query("q"), r.query.getOrDefault("xid", List.of()))));
        api("GET", "/products/([^/]+)", r -> Resp.found(mCatalog.product(r.group(1))));
        api("GET", "/products/([^/]+)/paymentdata", r -> Resp.found(mCatalog.paymentData(r.group(1))));
        api("GET", "/search", r -> Resp.json(mCatalog.search(r.query("q"))));
        api("GET", "/search/cities", r -> Resp.json(mCatalog.cities(r.query("q"))));
        api("GET", "/company/stores", r -> Resp.json(mCatalog.stores()));
        // Cart and checkout, keyed by the cart cookie.
        api("DELETE", "/cart", mCheckout::clearCart);
        api("POST", "/cart/items/([^/]+)", mCheckout::setItem);
        api("GET", "/cart", mCheckout::getCart);
        api("GET", "/cart/warranties", mCheckout::warranties);
        api("GET", "/cart/fulfillment", mCheckout::fulfillment);
        api("GET", "/cart/checkout/paymentmethods", mCheckout::paymentMethods);
        api("POST", "/cart/checkout/payment", mCheckout::pay);
        api("GET", "/cart/checkout/payment/rejected/(\\d+)", mCheckout::rejected);
        api("GET", "/idvalidation/questions/(\\d+)", mCheckout::questions);
        api("POST", "/idvalidation/answers/(\\d+)", mCheckout::answers);
        // Pages opened in the app's web views or the browser.
        route("POST", "/decidir/form", mCheckout::cardForm);
        route("POST", "/decidir/pay", mCheckout::cardPayment);
        route("GET", "/carrito/compra/(pagada|rechazada)", mCheckout::resultPage);
        route("GET", "/(?:htmlcontent/)?([^/]+)", r -> page(r.group(1)));
        route("GET", "/images/([^/]+)\\.png", r -> png(r.group(1)));
    }

    private void route(String method, String path, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void api(String method, String path, Handler handler) {
        route(method, "/services" + path, handler);
    }

    private Resp page(String name) {
        JsonObject page = mData.getAsJsonObject("pages").getAsJsonObject(name);
        return page == null ? Resp.status(404) : Resp.html(page.get("title").getAsString(),
                "<p>" + page.get("text").getAsString() + "</p>");
    }

    /** A small plain PNG whose colour comes from the image's name. */
    private static Resp png(String name) throws IOException {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[40 * 40];
        Arrays.fill(pixels, (name.hashCode() & 0x7f7f7f) + 0x404040);
        image.setRGB(0, 0, 40, 40, pixels, 0, 40);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Resp(200, "image/png", out.toByteArray(), null, null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Req req = new Req(exchange);
        Resp resp = Resp.status(404);
        try {
            for (Route route : mRoutes) {
                req.matcher = route.pattern.matcher(exchange.getRequestURI().getRawPath());
                if (route.method.equals(exchange.getRequestMethod()) && req.matcher.matches()) {
                    resp = route.handler.handle(req);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.error(500, "SERVER_ERROR", String.valueOf(e));
        }
        Headers headers = exchange.getResponseHeaders();
        Optional.ofNullable(req.setCookie).ifPresent(cookie -> headers.add("Set-Cookie", cookie));
        Optional.ofNullable(resp.location).ifPresent(location -> headers.add("Location", location));
        Optional.ofNullable(resp.type).ifPresent(type -> headers.add("Content-Type", type));
        // Image paths in the data become absolute URLs on the address the request came to.
        byte[] body = resp.json == null ? resp.body
                : GSON.toJson(resp.json).replace("\"/images/", "\"http://" + req.host + "/images/").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(resp.code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    interface Handler {
        Resp handle(Req req) throws Exception;
    }

    private record Route(String method, Pattern pattern, Handler handler) {
    }

    /** One request: its path groups, parameters (query, then a form body), body, host and the cookie to set. */
    static class Req {
        final HttpExchange exchange;
        final String host;
        final Map<String, List<String>> query;
        final String body;
        Matcher matcher;
        String setCookie;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            host = Optional.ofNullable(exchange.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + exchange.getLocalAddress().getPort());
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            query = parseForm(exchange.getRequestURI().getRawQuery());
            if (!body.startsWith("{")) {
                parseForm(body).forEach(query::putIfAbsent);
            }
        }

        /** name -> values of a query string or form body. */
        static Map<String, List<String>> parseForm(String raw) {
            Map<String, List<String>> form = new LinkedHashMap<>();
            for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                form.computeIfAbsent(decode(parts[0]), k -> new ArrayList<>()).add(parts.length < 2 ? "" : decode(parts[1]));
            }
            return form;
        }

        static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        String group(int i) {
            return decode(matcher.group(i));
        }

        String query(String name) {
            return query.containsKey(name) ? query.get(name).get(0) : null;
        }

        JsonObject json() {
            JsonElement element = body.isEmpty() ? null : JsonParser.parseString(body);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        String cookie(String name) {
            Matcher cookie = Pattern.compile("(?:^|;)\\s*" + name + "=([^;]*)").matcher(Objects.toString(exchange.getRequestHeaders().getFirst("Cookie"), ""));
            return cookie.find() ? cookie.group(1) : null;
        }
    }

    /** One answer: a status with a JSON, text, HTML or image body, or a redirect. */
    record Resp(int code, String type, byte[] body, JsonElement json, String location) {

        static Resp status(int code) {
            return new Resp(code, null, new byte[0], null, null);
        }

        static Resp json(JsonElement json) {
            return new Resp(200, "application/json; charset=UTF-8", null, json, null);
        }

        /** 404 when the thing asked for is unknown. */
        static Resp found(JsonElement json) {
            return json != null ? json(json) : error(404, "NOT_FOUND", "No encontramos lo que buscás.");
        }

        /** The error body the payment call reads (PaymentError). */
        static Resp error(int code, String errorCode, String msg) {
            return new Resp(code, "application/json; charset=UTF-8", null,
                    Catalog.obj("code", errorCode, "msg", msg, "enumName", errorCode, "enumClass", "ShopErrorCode"), null);
        }

        static Resp text(String type, String text) {
            return new Resp(200, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8), null, null);
        }

        static Resp html(String title, String content) {
            return text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                    + "<div id=\"header\">Tienda</div><div class=\"content\"><h1>" + title + "</h1>" + content + "</div></body></html>");
        }

        static Resp redirect(String location) {
            return new Resp(302, null, new byte[0], null, location);
        }
    }
}
