/*
 * Stand-in for the app's API server: the in-memory state behind StubServer (users, sessions,
 * OTPs, wallets and passbooks, comments, orders), seeded from seed.json.
 */
package com.belbera.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Everything the server remembers. Catalogue data stays as the seed's JSON; what users change
 * (accounts, wallets, comments, orders) lives in the maps below. All methods are called from the
 * server's single dispatcher thread, and are synchronized in case a caller reads from another.
 */
public class StubState {

    /** One registered customer. */
    public static class User {
        public String id, email, passwordHash, firstName = "", lastName = "", mobile = "", gender = "";
        public String picture = "", identity = "email", createdAt;
        /** The customer bucket: "epu" users are asked to verify their mobile after a purchase. */
        public String bucket = "efu";
        public boolean emailVerified, mobileVerified, rewarded;
        public long coins;
        public JsonArray badges = new JsonArray();
        public final List<String> purchasedContent = new ArrayList<>();
        public final List<String> purchasedStickers = new ArrayList<>();
        public final List<JsonObject> passbook = new ArrayList<>();
        public final List<JsonObject> wardrobeOrders = new ArrayList<>();
        public final List<JsonObject> greetings = new ArrayList<>();
        public final List<JsonObject> privateCalls = new ArrayList<>();
    }

    /** An OTP waiting to be used: the code and when it stops being valid. */
    static class Otp {
        final int code;
        final long expiresAt;

        Otp(int code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    public static final long OTP_LIFETIME_MS = 10 * 60 * 1000;

    public final JsonObject seed;
    public final Map<String, User> usersByEmail = new LinkedHashMap<>();
    public final Map<String, User> sessions = new LinkedHashMap<>();
    public final Map<String, Otp> otps = new LinkedHashMap<>();
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    /** Comments by id; each holds its "replies" array. */
    public final Map<String, JsonObject> comments = new LinkedHashMap<>();
    /** Paytm orders the checksum call issued, by ORDER_ID, and the ones already captured. */
    public final Map<String, Map<String, String>> paytmOrders = new LinkedHashMap<>();
    public final List<JsonObject> capturedOrders = new ArrayList<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    /** Uploaded profile pictures, served under media/. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    public int greetingsQuota;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    public StubState() {
        try (InputStream in = StubState.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        greetingsQuota = seed.get("greetings_quota").getAsInt();
        for (JsonElement c : seed.getAsJsonArray("comments")) {
            JsonObject comment = c.getAsJsonObject().deepCopy();
            comments.put(comment.get("_id").getAsString(), comment);
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject o = u.getAsJsonObject();
            User user = register(o.get("email").getAsString(), o.get("password").getAsString(),
                    o.get("first_name").getAsString(), "", "email");
            user.emailVerified = true;
            if (o.has("badges")) {
                user.badges = o.getAsJsonArray("badges");
            }
            if (o.has("bucket")) {
                user.bucket = o.get("bucket").getAsString();
            }
        }
    }

    /** Creates an account with the starting balance from the seed, booked in the passbook. */
    public synchronized User register(String email, String password, String firstName, String lastName, String identity) {
        User user = new User();
        user.id = newId("cus");
        user.email = email.trim().toLowerCase();
        user.passwordHash = password == null ? null : hash(password);
        user.firstName = firstName == null ? "" : firstName;
        user.lastName = lastName == null ? "" : lastName;
        user.identity = identity;
        user.createdAt = now();
        usersByEmail.put(user.email, user);
        long start = seed.get("starting_coins").getAsLong();
        if (start > 0) {
            credit(user, start, "reward", "Sign-up reward", user.id);
        }
        return user;
    }

    public synchronized User findUser(String email) {
        return email == null ? null : usersByEmail.get(email.trim().toLowerCase());
    }

    public boolean passwordMatches(User user, String password) {
        return user.passwordHash != null && password != null && user.passwordHash.equals(hash(password));
    }

    public synchronized void setPassword(User user, String password) {
        user.passwordHash = hash(password);
    }

    /** Issues a new session token for the user. */
    public synchronized String login(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = hex(bytes);
        sessions.put(token, user);
        return token;
    }

    /** The user a token belongs to; a "Bearer " prefix is allowed. Null when unknown. */
    public synchronized User userForToken(String header) {
        if (header == null) {
            return null;
        }
        String token = header.startsWith("Bearer ") ? header.substring(7).trim() : header.trim();
        return token.isEmpty() ? null : sessions.get(token);
    }

    /** Generates a six-digit code for an address (email or mobile) and "sends" it to the outbox. */
    public synchronized int sendOtp(String address) {
        int code = 100000 + random.nextInt(900000);
        String key = address.trim().toLowerCase();
        otps.put(key, new Otp(code, System.currentTimeMillis() + OTP_LIFETIME_MS));
        outbox.add(key + " -> " + code);
        return code;
    }

    /** True once per issued code: a matching, unexpired code is used up. */
    public synchronized boolean useOtp(String address, int code) {
        String key = address == null ? "" : address.trim().toLowerCase();
        Otp otp = otps.get(key);
        if (otp == null || otp.code != code || System.currentTimeMillis() > otp.expiresAt) {
            return false;
        }
        otps.remove(key);
        return true;
    }

    /** The latest OTP sent to an address, read from the outbox; null when none was sent. */
    public String latestOtp(String address) {
        String prefix = address.trim().toLowerCase() + " -> ";
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--) {
                String line = outbox.get(i);
                if (line.startsWith(prefix) && line.substring(prefix.length()).matches("\\d+")) {
                    return line.substring(prefix.length());
                }
            }
        }
        return null;
    }

    /**
     * Takes coins from the wallet and books the spend. Returns the passbook entry, or null (and
     * changes nothing) when the balance is short.
     */
    public synchronized JsonObject debit(User user, long coins, String entity, String description, String entityId) {
        if (coins < 0 || user.coins < coins) {
            return null;
        }
        user.coins -= coins;
        return book(user, "debit", coins, entity, description, entityId);
    }

    public synchronized JsonObject credit(User user, long coins, String entity, String description, String entityId) {
        user.coins += coins;
        return book(user, "credit", coins, entity, description, entityId);
    }

    private JsonObject book(User user, String txnType, long coins, String entity, String description, String entityId) {
        JsonObject entry = new JsonObject();
        entry.addProperty("_id", newId("txn"));
        entry.addProperty("txn_type", txnType);
        entry.addProperty("entity", entity);
        entry.addProperty("entity_id", entityId);
        entry.addProperty("name", description);
        entry.addProperty("coins", String.valueOf(coins));
        entry.addProperty("remaining_coins", String.valueOf(user.coins));
        entry.addProperty("created_at", now());
        user.passbook.add(0, entry);
        return entry;
    }

    /** Adds a reply under a comment and returns it; null when the comment is unknown. */
    public synchronized JsonObject addReply(String commentId, User user, String text, String type) {
        JsonObject comment = comments.get(commentId);
        if (comment == null) {
            return null;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("_id", newId("rep"));
        reply.addProperty("parent_id", commentId);
        reply.addProperty("customer_id", user.id);
        reply.addProperty("customer_name", user.firstName);
        reply.addProperty("first_name", user.firstName);
        reply.addProperty("picture", user.picture);
        reply.addProperty("comment", text);
        reply.addProperty("type", type);
        reply.addProperty("created_at", now());
        comment.getAsJsonArray("replies").add(reply);
        return reply;
    }

    public synchronized String newId(String prefix) {
        return prefix + Long.toHexString(System.currentTimeMillis()) + String.format("%04d", nextId++);
    }

    /** A seed list entry whose field equals the value, or null. */
    public JsonObject find(String list, String field, String value) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String hash(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
