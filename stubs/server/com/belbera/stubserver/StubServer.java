/*
 * Stand-in for the app's API server (the ".../api/1.0/" endpoints of retrofit/API.java that the
 * app's jobs call, plus the Paytm checksum page), run in-process on 127.0.0.1 by the start and
 * by tests. It keeps real state in memory (StubState), seeded from seed.json beside it.
 */
package com.belbera.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Usage: {@code StubServer server = StubServer.start();} then point the app at
 * {@link #baseUrl()}; {@link #outbox()} holds every message it "sent" ("address -> code" for an
 * OTP, "email -> password reset link ..." for forgotPassword) and {@link #latestOtp(String)} the
 * last code for one address; {@link #stop()} ends it.
 * Failures keep HTTP 200 and carry {"status_code":400|401|404,"error":true,"error_messages":[..]}
 * as the app's callers expect; unknown paths get a real HTTP 404.
 */
public class StubServer {

    public static final String API_PREFIX = "/api/1.0/";
    /** The server's own secret that the Paytm checksum is computed with. */
    public static final String CHECKSUM_SECRET = "stub-paytm-merchant-key";

    /** Thrown by handlers to answer with an error body. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One parsed request: query, form / multipart fields, JSON body and uploaded files. */
    class Req {
        String method, path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        JsonObject json;
        String authorization;

        /** A field from the form, the JSON body or the query, in that order; "" when absent. */
        String get(String name) {
            if (form.containsKey(name)) {
                return form.get(name);
            }
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                return json.get(name).getAsString();
            }
            return query.getOrDefault(name, "");
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The signed-in user; refuses with a 401 body when the token is missing or unknown. */
        StubState.User user() {
            StubState.User user = state.userForToken(authorization);
            if (user == null) {
                throw new Refusal(401, "Your session has expired. Please log in again.");
            }
            return user;
        }
    }

    interface Handler {
        JsonObject handle(Req req) throws Exception;
    }

    private final HttpServer http;
    private final StubState state;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    private StubServer() throws IOException {
        state = new StubState();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        routes();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API_PREFIX;
    }

    public void stop() {
        http.stop(0);
    }

    /** Every message "sent" so far, oldest first, as "address -> text" lines. */
    public List<String> outbox() {
        synchronized (state.outbox) {
            return new ArrayList<>(state.outbox);
        }
    }

    /** The last code sent to an email (or mobile), or null. */
    public String latestOtp(String address) {
        return state.latestOtp(address);
    }

    /** The state behind the server, for tests that check balances, orders or feedback. */
    public StubState state() {
        return state;
    }

    // ------------------------------------------------------------------ plumbing

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String fullPath = exchange.getRequestURI().getPath();
            if (!fullPath.startsWith(API_PREFIX)) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req();
            req.method = exchange.getRequestMethod();
            req.path = fullPath.substring(API_PREFIX.length());
            req.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            parseUrlEncoded(exchange.getRequestURI().getRawQuery(), req.query);
            readBody(exchange, req);

            if (req.method.equals("GET") && req.path.startsWith("media/")) {
                serveMedia(exchange, req.path.substring(6));
                return;
            }
            if (req.method.equals("GET") && req.path.startsWith("pages/")) {
                // The policy and web pages the config and banners link to: a plain titled page.
                String title = req.path.substring(6).replace('-', ' ').replace("<", "&lt;");
                send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + title
                        + "</h1><p>This page belongs to the stand-in server.</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler handler = routes.get(req.method + " " + req.path);
            for (int slash = req.path.lastIndexOf('/'); handler == null && slash > 0; slash = req.path.lastIndexOf('/', slash - 1)) {
                handler = routes.get(req.method + " " + req.path.substring(0, slash + 1) + "*");
            }
            if (handler == null) {
                send(exchange, 404, "application/json", gson.toJson(error(404, "Not found: " + req.path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer;
            try {
                answer = handler.handle(req);
            } catch (Refusal r) {
                answer = error(r.code, r.getMessage());
            }
            String text = gson.toJson(answer).replace("{base}", baseUrl());
            send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void readBody(HttpExchange exchange, Req req) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0) {
            return;
        }
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.form);
        } else if (type.startsWith("application/json")) {
            req.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body: text parts become fields, parts with a filename become files. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                req.files.put(name.group(1), bytes);
            } else {
                req.form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** Uploaded pictures by name; any other name gets a plain one-colour placeholder PNG. */
    private void serveMedia(HttpExchange exchange, String name) throws IOException {
        byte[] upload = state.uploads.get(name);
        if (upload != null) {
            send(exchange, 200, "image/jpeg", upload);
            return;
        }
        if (!name.endsWith(".png") && !name.endsWith(".jpg")) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    // ------------------------------------------------------------------ envelopes

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", 200);
        o.addProperty("error", false);
        o.addProperty("message", message);
        o.add("error_messages", new JsonArray());
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", code);
        o.addProperty("error", true);
        o.addProperty("message", message);
        JsonArray messages = new JsonArray();
        messages.add(message);
        o.add("error_messages", messages);
        return o;
    }

    /** One page of a list: data.list and data.paginate_data. */
    static JsonObject page(List<JsonElement> all, int page, int perPage) {
        page = Math.max(page, 1);
        perPage = perPage > 0 ? perPage : 10;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            list.add(all.get(i));
        }
        JsonObject paging = new JsonObject();
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        paging.addProperty("current_page", page);
        paging.addProperty("last_page", pages);
        paging.addProperty("per_page", perPage);
        // The app reads total as the number of pages (ReplyCommentsActivity's paging).
        paging.addProperty("total", pages);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("paginate_data", paging);
        return data;
    }

    static List<JsonElement> elements(Iterable<? extends JsonElement> items) {
        List<JsonElement> out = new ArrayList<>();
        items.forEach(out::add);
        return out;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? null : v.toString());
            }
        }
        return o;
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new Refusal(400, message);
        }
    }

    // ------------------------------------------------------------------ shapes

    /** A user as UserData reads it. */
    JsonObject customer(StubState.User u) {
        return obj("_id", u.id, "first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                "mobile", u.mobile, "gender", u.gender, "picture", u.picture, "identity", u.identity,
                "status", "active", "last_visited", StubState.now(), "created_at", u.createdAt,
                "badges", u.badges, "email_verified", u.emailVerified, "mobile_verified", u.mobileVerified);
    }

    /** Login.data for a new session: token, customer, metaids, coinsxp and a one-time reward. */
    JsonObject session(StubState.User u) {
        JsonObject data = obj("token", state.login(u), "customer", customer(u), "re_loggedin", false);
        data.add("metaids", obj("like_content_ids", new JsonArray(), "purchase_content_ids", gson.toJsonTree(u.purchasedContent),
                "purchase_stickers", gson.toJsonTree(u.purchasedStickers), "directline_room_id", ""));
        long reward = state.seed.get("first_login_reward").getAsLong();
        if (!u.rewarded && reward > 0) {
            u.rewarded = true;
            state.credit(u, reward, "reward", "First login reward", u.id);
            data.add("reward", obj("event", "first_login", "coins", reward));
        }
        data.add("coinsxp", coinsXp(u));
        return data;
    }

    static JsonObject coinsXp(StubState.User u) {
        return obj("coins", String.valueOf(u.coins), "xp", "0");
    }

    /** A content item by id, with its list fields; refuses when unknown. */
    JsonObject content(String id) {
        JsonObject c = state.find("contents", "_id", id);
        if (c == null) {
            throw new Refusal(404, "Content not found");
        }
        return c;
    }

    private static long coinsOf(JsonObject item) {
        JsonElement c = item.get("coins");
        return c == null || c.isJsonNull() ? 0 : Long.parseLong(c.getAsString());
    }

    // ------------------------------------------------------------------ endpoints

    private void routes() {
        // --- catalogue (no sign-in)
        routes.put("GET customers/artistconfig", r -> ok("Artist config", obj("artistconfig", state.seed.get("artistconfig"))));
        routes.put("GET buckets/lists", r -> ok("Buckets", obj("list", state.list("buckets"))));
        routes.put("GET homepage", r -> {
            List<JsonElement> sections = new ArrayList<>();
            for (JsonElement e : state.list("home")) {
                JsonObject section = e.getAsJsonObject().deepCopy();
                if (section.has("contents")) {
                    JsonArray contents = new JsonArray();
                    for (JsonElement id : section.getAsJsonArray("contents")) {
                        contents.add(content(id.getAsString()));
                    }
                    section.add("contents", contents);
                }
                sections.add(section);
            }
            return ok("Home", page(sections, r.intParam("page", 1), state.seed.get("home_page_size").getAsInt()));
        });
        routes.put("GET contents/lists", r -> {
            List<JsonElement> items = new ArrayList<>();
            for (JsonElement e : state.list("contents")) {
                if (e.getAsJsonObject().get("bucket_id").getAsString().equals(r.get("bucket_id"))) {
                    items.add(e);
                }
            }
            return ok("Contents", page(items, r.intParam("page", 1), r.intParam("perpage", 10)));
        });
        routes.put("GET content/detail/*", r -> ok("Content", obj("content", content(r.path.substring(r.path.lastIndexOf('/') + 1)))));
        routes.put("GET lives/upcoming", r -> state.list("lives").size() == 0
                ? ok("No live event right now", obj("list", new JsonArray()))
                : ok("Upcoming live events", obj("list", state.list("lives"))));
        routes.put("GET gifts/lists", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement g : state.list("gifts")) {
                if (r.get("live_type").isEmpty() || g.getAsJsonObject().get("type").getAsString().equals(r.get("live_type"))) {
                    list.add(g);
                }
            }
            return ok("Gifts", obj("stickers_price", state.seed.get("stickers_price"), "list", list));
        });
        routes.put("GET paytmpackages/lists", r -> ok("Packages", obj("list", state.list("coin_packages"))));
        routes.put("GET products/lists", r -> ok("Products", page(elements(state.list("products")), r.intParam("page", 1), 10)));
        routes.put("GET shoutouts/greetings/usage", r -> ok(state.greetingsQuota > 0 ? "Greetings available" : "All greetings are booked. Join the waitlist.",
                obj("shoutout", obj("quota_remaining", state.greetingsQuota))));
        routes.put("GET commentreplies/lists", r -> {
            JsonObject comment = state.comments.get(r.get("comment_id"));
            require(comment != null, "Comment not found");
            List<JsonElement> replies = new ArrayList<>();
            for (JsonElement e : comment.getAsJsonArray("replies")) {
                JsonObject reply = e.getAsJsonObject().deepCopy();
                reply.addProperty("date_diff_for_human", sinceText(reply.get("created_at").getAsString()));
                replies.add(reply);
            }
            return ok("Replies", page(replies, r.intParam("page", 1), r.intParam("perpage", 5)));
        });

        // --- accounts
        routes.put("POST customers/register", r -> {
            String email = r.get("email").trim(), password = r.get("password");
            require(!r.get("first_name").trim().isEmpty(), "The first name field is required.");
            require(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "The email must be a valid email address.");
            require(password.length() >= 6, "The password must be at least 6 characters.");
            require(password.equals(r.form.getOrDefault("password_confirmation", password)), "The password confirmation does not match.");
            require(state.findUser(email) == null, "The email has already been taken.");
            StubState.User u = state.register(email, password, r.get("first_name").trim(), r.get("last_name"), "email");
            JsonObject answer = ok("Registration successful. Please log in.", obj("customer", customer(u), "reward", obj("event", "signup", "coins", u.coins)));
            answer.addProperty("status_code", 201);
            return answer;
        });
        routes.put("POST customers/auth/login", r -> {
            String identity = r.get("identity").isEmpty() ? "email" : r.get("identity");
            StubState.User u = state.findUser(r.get("email"));
            if (identity.equals("facebook") || identity.equals("google")) {
                // The provider has vouched for this person; the account is made on first sign-in.
                require(!r.get(identity + "_id").isEmpty() && r.get("email").contains("@"), "The " + identity + " sign-in is missing its id or email.");
                if (u == null) {
                    u = state.register(r.get("email"), null, r.get("first_name"), r.get("last_name"), identity);
                    u.gender = r.get("gender");
                    u.picture = r.get("profile_pic_url");
                    u.emailVerified = true;
                }
            } else {
                require(u != null, "No account is registered with this email.");
                require(state.passwordMatches(u, r.get("password")), "The password is incorrect.");
            }
            return ok("Login successful", session(u));
        });
        routes.put("POST customers/requestotp", r -> {
            String address = r.get("identity").equals("mobile") ? r.get("mobile") : r.get("email");
            require(!address.trim().isEmpty(), "Please enter your " + (r.get("identity").equals("mobile") ? "mobile number." : "email."));
            if (r.get("activity").equals("login")) {
                require(address.contains("@"), "The email must be a valid email address.");
            } else {
                r.user();
            }
            state.sendOtp(address);
            return ok("OTP sent to " + address, null);
        });
        routes.put("POST customers/verifyotp", r -> {
            String address = r.get("data"), type = r.get("type");
            require(state.useOtp(address, r.intParam("otp", -1)), "The OTP is invalid or has expired.");
            if (r.get("activity").equals("login")) {
                StubState.User u = state.findUser(address);
                if (u == null) {
                    u = state.register(address, null, address.substring(0, address.indexOf('@')), "", "email");
                }
                u.emailVerified = true;
                return ok("Login successful", session(u));
            }
            StubState.User u = r.user();
            if (type.equals("mobile")) {
                u.mobile = address;
                u.mobileVerified = true;
            } else {
                u.emailVerified = true;
            }
            return ok("Verified", obj("customer", customer(u)));
        });
        routes.put("POST customers/forgetpassword", r -> {
            StubState.User u = state.findUser(r.get("email"));
            require(u != null, "No account is registered with this email.");
            state.outbox.add(u.email + " -> password reset link " + state.newId("reset"));
            return ok("A link to reset your password has been sent to " + u.email, null);
        });
        routes.put("POST customers/changepassword", r -> {
            StubState.User u = r.user();
            String oldPassword = r.form.getOrDefault("old_password", ""), newPassword = r.form.getOrDefault("new_password", "");
            require(state.passwordMatches(u, oldPassword), "The current password is incorrect.");
            require(newPassword.length() >= 6, "The new password must be at least 6 characters.");
            state.setPassword(u, newPassword);
            return ok("Your password has been changed.", null);
        });
        routes.put("GET customers/bucket/*", r -> {
            StubState.User u = r.user();
            require(r.path.startsWith("customers/bucket/" + u.id + "/"), "This bucket belongs to another customer.");
            return ok("Customer bucket", obj("bucket", u.bucket));
        });
        routes.put("GET customers/profile", r -> {
            StubState.User u = r.user();
            return ok("Profile", obj("customer", customer(u), "coinsxp", coinsXp(u)));
        });
        Handler update = r -> {
            StubState.User u = r.user();
            for (String field : new String[]{"first_name", "last_name", "mobile", "gender"}) {
                if (r.form.containsKey(field)) {
                    String value = r.form.get(field).trim();
                    switch (field) {
                        case "first_name": u.firstName = value; break;
                        case "last_name": u.lastName = value; break;
                        case "gender": u.gender = value; break;
                        default:
                            if (!value.equals(u.mobile)) {
                                u.mobile = value;
                                u.mobileVerified = false;
                            }
                    }
                }
            }
            byte[] photo = r.files.get("photo");
            if (photo != null) {
                String name = "uploads/" + u.id + "-" + state.newId("p") + ".jpg";
                state.uploads.put(name, photo);
                u.picture = "{base}media/" + name;
            }
            return ok("Profile updated successfully", obj("customer", customer(u)));
        };
        routes.put("POST customers/updateprofile", update);
        routes.put("POST customers/updateprofilev2", update);
        routes.put("GET customers/getcoinsxp", r -> ok("Coins", coinsXp(r.user())));
        routes.put("GET customers/passbook", r -> {
            List<JsonElement> entries = new ArrayList<>();
            for (JsonObject e : r.user().passbook) {
                if (r.get("txn_type").isEmpty() || e.get("txn_type").getAsString().equals(r.get("txn_type"))) {
                    entries.add(e);
                }
            }
            return ok("Passbook", page(entries, r.intParam("page", 1), 10));
        });

        // --- spending
        routes.put("POST customers/passbook/purchasecontent", r -> {
            StubState.User u = r.user();
            JsonObject c = content(r.get("content_id"));
            String id = c.get("_id").getAsString();
            long price = coinsOf(c);
            require(price > 0, "This content is free.");
            JsonObject purchase;
            if (u.purchasedContent.contains(id)) {
                purchase = obj("_id", id, "coins", "0");
            } else {
                JsonObject entry = state.debit(u, price, "contents", "Unlocked " + c.get("name").getAsString(), id);
                require(entry != null, "Not enough coins. Please recharge and try again.");
                u.purchasedContent.add(id);
                purchase = obj("_id", entry.get("_id").getAsString(), "entity_id", id, "coins", String.valueOf(price));
            }
            purchase.addProperty("coins_after_txn", String.valueOf(u.coins));
            return ok("Content unlocked", obj("purchase", purchase, "coins_after_txn", String.valueOf(u.coins)));
        });
        routes.put("POST passbook/sendsticker/replyoncomment", r -> {
            StubState.User u = r.user();
            JsonObject gift = state.find("gifts", "_id", r.get("gift_id"));
            require(gift != null, "Sticker not found");
            require(state.comments.containsKey(r.get("parent_id")), "Comment not found");
            long quantity = Math.max(1, r.intParam("total_quantity", 1));
            long price = coinsOf(gift) * quantity;
            if (price > 0) {
                require(state.debit(u, price, "stickers", "Sticker reply", gift.get("_id").getAsString()) != null,
                        "Not enough coins. Please recharge and try again.");
                if (!u.purchasedStickers.contains(gift.get("_id").getAsString())) {
                    u.purchasedStickers.add(gift.get("_id").getAsString());
                }
            }
            String thumb = gift.getAsJsonObject("photo").get("thumb").getAsString();
            JsonObject reply = state.addReply(r.get("parent_id"), u, r.get("comment").isEmpty() ? thumb : r.get("comment"), "stickers");
            return ok("Sticker sent", obj("coins_after_txn", String.valueOf(u.coins), "comment", reply));
        });
        routes.put("POST products/store/purchase", r -> {
            StubState.User u = r.user();
            JsonObject product = state.find("products", "_id", r.get("product_id"));
            require(product != null, "Product not found");
            require(!"yes".equals(product.get("outofstock").getAsString()), "This item is sold out.");
            require(!r.get("delivery_name").trim().isEmpty() && !r.get("delivery_mobile").trim().isEmpty()
                    && r.get("delivery_email").contains("@") && !r.get("delivery_address").trim().isEmpty()
                    && !r.get("delivery_pincode").trim().isEmpty(), "Please fill in the delivery details.");
            long price = coinsOf(product);
            JsonObject entry = state.debit(u, price, "products", "Bought " + product.get("name").getAsString(), r.get("product_id"));
            require(entry != null, "Not enough coins. Please recharge and try again.");
            JsonObject order = obj("_id", state.newId("ord"), "product_id", r.get("product_id"), "product", product,
                    "coins", String.valueOf(price), "created_at", StubState.now(), "passbook_id", entry.get("_id").getAsString(),
                    "delivery_info", obj("delivery_status", "Order placed", "delivery_name", r.get("delivery_name"),
                            "delivery_mobile", r.get("delivery_mobile"), "delivery_email", r.get("delivery_email"),
                            "delivery_address", r.get("delivery_address"), "delivery_pincode", r.get("delivery_pincode"),
                            "address_type", r.get("address_type"), "is_gift", r.get("is_gift")));
            u.wardrobeOrders.add(0, order);
            return ok("Your order has been placed", obj("purchase", obj("_id", order.get("_id").getAsString(),
                    "coins", String.valueOf(price), "coins_after_txn", String.valueOf(u.coins)), "order", order));
        });
        routes.put("GET products/store/orders", r -> ok("Orders", page(elements(r.user().wardrobeOrders), r.intParam("page", 1), 10)));
        routes.put("POST videocall/request", r -> {
            StubState.User u = r.user();
            require(!r.get("mobile").trim().isEmpty(), "Please enter your mobile number.");
            require(r.get("email").contains("@"), "Please enter a valid email.");
            JsonObject call = state.seed.getAsJsonObject("artistconfig").getAsJsonObject("private_video_call");
            long price = call.get("coins").getAsLong();
            int duration = r.intParam("duration", call.get("time_interval").getAsInt());
            boolean known = !call.has("ratecard") || call.getAsJsonArray("ratecard").size() == 0;
            for (JsonElement e : call.getAsJsonArray("ratecard")) {
                if (e.getAsJsonObject().get("duration").getAsInt() == duration) {
                    price = e.getAsJsonObject().get("coins").getAsLong();
                    known = true;
                }
            }
            require(known, "Please choose a call duration.");
            JsonObject entry = state.debit(u, price, "private_video_call", duration + " minute private video call", u.id);
            require(entry != null, "Not enough coins. Please recharge and try again.");
            JsonObject booking = obj("_id", state.newId("vc"), "passbook_id", entry.get("_id").getAsString(), "duration", duration,
                    "coins", price, "mobile_code", r.get("mobile_code"), "mobile", r.get("mobile"), "email", r.get("email"),
                    "language_id", r.get("language_id"), "status", "pending", "created_at", StubState.now());
            u.privateCalls.add(0, booking);
            JsonObject data = booking.deepCopy();
            data.addProperty("coin_after_transaction", u.coins);
            return ok("Your private video call request has been received. We will contact you at " + r.get("email") + " to schedule it.", data);
        });
        routes.put("GET videocall/list", r -> ok("Private calls", page(elements(r.user().privateCalls), r.intParam("page", 1), 10)));
        routes.put("POST shoutouts/greetings/request", r -> {
            StubState.User u = r.user();
            require(state.greetingsQuota > 0, "All greetings are booked. Please join the waitlist.");
            long price = state.seed.getAsJsonObject("artistconfig").getAsJsonObject("shoutout").get("greeting_coins").getAsLong();
            JsonObject entry = state.debit(u, price, "shoutouts", "Greeting request", u.id);
            require(entry != null, "Not enough coins. Please recharge and try again.");
            state.greetingsQuota--;
            JsonObject greeting = obj("_id", state.newId("gr"), "passbook_id", entry.get("_id").getAsString(), "coins", price,
                    "status", "pending", "created_at", StubState.now());
            r.form.forEach(greeting::addProperty);
            u.greetings.add(0, greeting);
            JsonObject data = greeting.deepCopy();
            data.addProperty("coins_after_txn", String.valueOf(u.coins));
            return ok("Your greeting request has been received.", data);
        });
        routes.put("GET shoutouts/greetings", r -> ok("Greetings", page(elements(r.user().greetings), r.intParam("page", 1), 10)));

        // --- comments and feedback
        routes.put("POST customers/replyoncomment", r -> {
            StubState.User u = r.user();
            require(!r.get("comment").trim().isEmpty(), "Please enter a reply.");
            JsonObject reply = state.addReply(r.get("parent_id"), u, r.get("comment").trim(), r.get("type").isEmpty() ? "text" : r.get("type"));
            require(reply != null, "Comment not found");
            return ok("Reply posted", reply);
        });
        Handler feedback = r -> {
            StubState.User u = r.user();
            JsonObject entry = obj("_id", state.newId("fb"), "customer_id", u.id, "path", r.path, "created_at", StubState.now());
            r.form.forEach(entry::addProperty);
            state.feedback.add(entry);
            return ok("Thank you for your feedback", entry);
        };
        routes.put("POST support/customer/feedback", feedback);
        routes.put("POST support/customer/feedback/general", feedback);
        routes.put("POST support/customer/feedback/live", feedback);

        // --- coin purchases through Paytm
        routes.put("POST paytm/generatechecksum/prod", r -> {
            require(!r.get("ORDER_ID").isEmpty() && !r.get("TXN_AMOUNT").isEmpty(), "ORDER_ID and TXN_AMOUNT are required.");
            TreeMap<String, String> fields = new TreeMap<>(r.form);
            fields.remove("CHECKSUMHASH");
            StringBuilder text = new StringBuilder();
            fields.forEach((k, v) -> text.append(k).append('=').append(v).append('|'));
            String checksum = StubState.hash(text.append(CHECKSUM_SECRET).toString());
            state.paytmOrders.put(r.get("ORDER_ID"), fields);
            return ok("Checksum generated", obj("CHECKSUMHASH", checksum, "ORDER_ID", r.get("ORDER_ID")));
        });
        routes.put("POST customers/passbook/capturepaytmorder", r -> {
            StubState.User u = r.user();
            JsonObject pkg = state.find("coin_packages", "packageId", r.get("package_id"));
            require(pkg != null, "Unknown package");
            Map<String, String> issued = state.paytmOrders.remove(r.get("ORDER_ID"));
            boolean failed = r.get("failed_payload").contains("\"is_failed\":\"true\"");
            boolean paid = r.form.containsKey("STATUS") ? r.get("STATUS").equals("TXN_SUCCESS") : !failed;
            // Valid only for an order this server issued a checksum for, for this customer, at
            // the package's price, and only once.
            boolean valid = paid && issued != null && u.id.equals(issued.get("CUST_ID"))
                    && amount(issued.get("TXN_AMOUNT")) == amount(pkg.get("price").getAsString())
                    && amount(r.get("transaction_price")) == amount(pkg.get("price").getAsString());
            JsonObject order = obj("_id", state.newId("po"), "customer_id", u.id, "valid_transaction", valid ? 1 : 0, "created_at", StubState.now());
            r.form.forEach(order::addProperty);
            state.capturedOrders.add(order);
            if (valid) {
                state.credit(u, pkg.get("coins").getAsLong(), "paytm", "Bought " + pkg.get("coins").getAsString() + " coins", r.get("ORDER_ID"));
            }
            return ok(valid ? "Coins added to your wallet" : "The payment was not completed",
                    obj("valid_transaction", valid ? 1 : 0, "coins", String.valueOf(u.coins)));
        });
    }

    /** The number in a price such as "INR 100" or "100.00"; -1 when there is none. */
    static double amount(String price) {
        try {
            return Double.parseDouble(price == null ? "" : price.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** "just now", "5 minutes ago", "3 hours ago" or "2 days ago" for a stored UTC time. */
    static String sinceText(String createdAt) {
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            long minutes = (System.currentTimeMillis() - format.parse(createdAt).getTime()) / 60000;
            if (minutes < 1) {
                return "just now";
            }
            if (minutes < 60) {
                return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
            }
            long hours = minutes / 60;
            if (hours < 24) {
                return hours + (hours == 1 ? " hour ago" : " hours ago");
            }
            long days = hours / 24;
            return days + (days == 1 ? " day ago" : " days ago");
        } catch (java.text.ParseException e) {
            return "";
        }
    }
}
