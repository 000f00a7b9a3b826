// Stand-in for the game's platform server: sign-in, channels, OTP, profile tags, forum, push settings,
// logs, promotions, game info and web pages. A small com.sun.net.httpserver server on the host and port
// of the base URL it is given (the app's manifest meta-data), holding its state in memory; every answer is
// computed from the request. API calls answer HTTP 200 with a JSON object {"errorCode": <int>, ...}.
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

    public static final int OK = 0, BAD_BODY = 65540, BAD_TOKEN = 131073, CHANNEL_NOT_LINKED = 327681,
            CHANNEL_OWNED_BY_OTHER = 327682, CHANNEL_ALREADY_LINKED = 327683, OTP_FAILED = 393219,
            NOT_FOUND = 458753;

    private static final String EVERY_ZALVOVAN = "EveryZalvovan";
    private static final int OTP_MAX_FAILS = 5;
    private static final long OTP_LOCK_MILLIS = 5 * 60 * 1000;
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final Map<String, String> REGIONS = Map.of(
            "KR", "asia", "JP", "asia", "CN", "asia", "TW", "asia", "TH", "asia", "ID", "asia",
            "US", "america", "CA", "america", "BR", "america", "MX", "america");
    private static final Map<String, String> GAMES = Map.of("sample", "com.zalvovan.knightssaga");
    private static final String[] WEB_SETTINGS =
            {"couponUrl", "noticeUrl", "csUrl", "reviewUrl", "termsUrl", "guideUrl", "forumUrl", "exitUrl"};

    private static PlatformServer running;

    private static final class Player {
        final String id, joinedCountryCode;
        String countryCode;
        final Map<String, String> channels = new LinkedHashMap<>();
        final Map<String, Object> tags = new HashMap<>();
        JSONObject forumPlayer;
        final Map<String, JSONObject> forumCharacters = new HashMap<>();
        boolean notice = true, advertise = true, night = true;

        Player(String id, String countryCode) {
            this.id = id;
            this.joinedCountryCode = countryCode;
            this.countryCode = countryCode;
        }
    }

    private record Otp(Player issuer, long expiresAt) {}

    private static final class Fails {
        int count;
        long lockedUntil; // 0 while not locked
    }

    /** Thrown by a request's handling to answer an error right away. */
    private static final class Refusal extends RuntimeException {
        final JSONObject answer;

        Refusal(JSONObject answer) {
            super(null, null, false, false); // no stack trace: it is an answer, not a failure
            this.answer = answer;
        }

        Refusal(int code, String message) {
            this(error(code, message));
        }
    }

    private final HttpServer server;
    private final int port;
    private final Random random = new Random();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, Player> playerByDevice = new HashMap<>();
    private final Map<String, Player> playerByToken = new HashMap<>();
    private final Map<String, Player> channelOwners = new HashMap<>(); // key: channel + "\n" + channelID
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Fails> otpFails = new HashMap<>(); // key: deviceKey
    private long playerCount;
    private long everyZalvovanCount;

    private PlatformServer(InetSocketAddress address) throws IOException {
        port = address.getPort();
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the host and port of baseUrl, or returns the one already running there. */
    public static synchronized PlatformServer start(String baseUrl) {
        URI uri = URI.create(baseUrl);
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        if (running != null && running.port == port) {
            return running;
        } else if (running != null) {
            running.stop();
        }
        try {
            running = new PlatformServer(new InetSocketAddress(uri.getHost(), port));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the platform server on " + baseUrl, e);
        }
        return running;
    }

    public void stop() {
        synchronized (PlatformServer.class) {
            server.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    public synchronized void reset() {
        received.clear();
        playerByDevice.clear();
        playerByToken.clear();
        channelOwners.clear();
        otps.clear();
        otpFails.clear();
        playerCount = 0;
        everyZalvovanCount = 0;
    }

    /** The JSON bodies (for GET: the query parameters) received on path, in order. */
    public synchronized List<JSONObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        }
        JSONObject body;
        try {
            body = "GET".equals(exchange.getRequestMethod())
                    ? query(exchange.getRequestURI().getRawQuery())
                    : parse(exchange.getRequestBody());
        } catch (JSONException e) {
            send(exchange, "application/json", error(BAD_BODY, "the body is not a JSON object").toString());
            return;
        }
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
        if (path.equals("/web") || path.startsWith("/web/")) {
            String name = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            send(exchange, "text/html", "<!DOCTYPE html><html><head><title>" + name + "</title></head>"
                    + "<body><h1>" + name + "</h1></body></html>");
            return;
        }
        JSONObject answer;
        try {
            answer = answer(path, body, exchange, host);
        } catch (Refusal refusal) {
            answer = refusal.answer;
        }
        send(exchange, "application/json", answer.toString());
    }

    private JSONObject answer(String path, JSONObject b, HttpExchange exchange, String host) {
        return switch (path) {
            case "/session/signIn" -> {
                String deviceKey = b.optString("deviceKey"), country = countryOf(b, "US");
                Player player = playerByDevice.get(deviceKey);
                if (player == null) {
                    player = new Player(String.format("P%012d", ++playerCount), country);
                }
                yield signedIn(player, deviceKey, country, exchange, host);
            }
            case "/channel/connect" -> {
                Player me = me(b);
                String channel = b.optString("channel"), channelID = b.optString("channelID");
                if (channel.equals(EVERY_ZALVOVAN) && channelID.isEmpty()) {
                    channelID = String.format("EZ%08d", ++everyZalvovanCount);
                }
                Player owner = channelOwners.get(channel + "\n" + channelID);
                if (owner != null && owner != me) {
                    yield json("errorCode", CHANNEL_OWNED_BY_OTHER, "message",
                            "this " + channel + " id belongs to another player", "playerID", owner.id);
                }
                String linked = me.channels.get(channel);
                if (linked != null && !linked.equals(channelID)) {
                    throw new Refusal(CHANNEL_ALREADY_LINKED, "this player already has another " + channel + " id");
                }
                me.channels.put(channel, channelID);
                channelOwners.put(channel + "\n" + channelID, me);
                yield json("errorCode", OK, "channelID", channelID);
            }
            case "/channel/load" -> {
                Player me = me(b);
                Player owner = found(channelOwners.get(b.optString("channel") + "\n" + b.optString("channelID")),
                        CHANNEL_NOT_LINKED, "no player has this channel id");
                yield signedIn(owner, b.optString("deviceKey"), countryOf(b, me.countryCode), exchange, host);
            }
            case "/channel/disconnect" -> {
                String channel = b.optString("channel");
                String channelID = found(me(b).channels.remove(channel), CHANNEL_NOT_LINKED, "the channel is not linked");
                channelOwners.remove(channel + "\n" + channelID);
                yield json("errorCode", OK);
            }
            case "/otp/issue" -> {
                Player me = me(b);
                int length = Math.max(b.optInt("length", 6), 1);
                String code;
                do {
                    code = "";
                    while (code.length() < length) {
                        code += random.nextInt(10);
                    }
                } while (otps.containsKey(code));
                otps.put(code, new Otp(me, System.currentTimeMillis() + b.optInt("lifeCycle", 300) * 1000L));
                yield json("errorCode", OK, "otp", code);
            }
            case "/otp/info" -> json("errorCode", OK, "playerID", checkOtp(b).id);
            case "/otp/copy" -> {
                Player issuer = checkOtp(b);
                yield signedIn(issuer, b.optString("deviceKey"), countryOf(b, issuer.countryCode), exchange, host);
            }
            case "/profile/tag" -> {
                me(b).tags.put(b.optString("characterID"), b.opt("tag"));
                yield json("errorCode", OK);
            }
            case "/forum/player/get" ->
                    json("errorCode", OK, "player", found(me(b).forumPlayer, NOT_FOUND, "no forum player"));
            case "/forum/player/create", "/forum/player/update" -> {
                Player me = me(b);
                me.forumPlayer = objectOf(b, "player");
                yield json("errorCode", OK, "player", me.forumPlayer);
            }
            case "/forum/character/get" -> json("errorCode", OK, "character",
                    found(me(b).forumCharacters.get(b.optString("characterId")), NOT_FOUND, "no forum character"));
            case "/forum/character/create", "/forum/character/update" -> {
                JSONObject character = objectOf(b, "character");
                me(b).forumCharacters.put(b.optString("characterId"), character);
                yield json("errorCode", OK, "character", character);
            }
            case "/push/get", "/push/set" -> {
                Player me = me(b);
                if (path.equals("/push/set")) {
                    me.notice = b.optBoolean("notice", me.notice);
                    me.advertise = b.optBoolean("advertise", me.advertise);
                    me.night = b.optBoolean("night", me.night);
                }
                yield json("errorCode", OK, "notice", me.notice, "advertise", me.advertise, "night", me.night);
            }
            case "/log/game", "/log/platform", "/ver1/app/click" -> json("errorCode", OK);
            case "/promotion/popups" -> json("errorCode", OK, "popups", b.optInt("location", 0) == 1
                    ? List.of(Map.of("url", "http://" + host + "/web/promotion/1")) : List.of());
            case "/gameinfo" -> json("errorCode", OK, "packageName",
                    found(GAMES.get(b.optString("gameCode")), NOT_FOUND, "unknown game"));
            default -> throw new Refusal(NOT_FOUND, "no such path: " + path);
        };
    }

    /** The player of the body's gameToken. */
    private Player me(JSONObject b) {
        return found(playerByToken.get(b.optString("gameToken")), BAD_TOKEN, "invalid game token");
    }

    /** value, or a refusal with code when it is null. */
    private static <T> T found(T value, int code, String message) {
        if (value == null) {
            throw new Refusal(code, message);
        }
        return value;
    }

    /** The issuer of the body's OTP, counting failures per deviceKey and locking the device after too many. */
    private Player checkOtp(JSONObject b) {
        long now = System.currentTimeMillis();
        Fails fails = otpFails.computeIfAbsent(b.optString("deviceKey"), k -> new Fails());
        if (fails.lockedUntil != 0 && now >= fails.lockedUntil) {
            fails.count = 0;
            fails.lockedUntil = 0;
        }
        Otp otp = otps.get(b.optString("otp"));
        if (fails.lockedUntil == 0 && otp != null && now < otp.expiresAt()) {
            fails.count = 0;
            return otp.issuer();
        }
        if (fails.lockedUntil == 0 && ++fails.count >= OTP_MAX_FAILS) {
            fails.lockedUntil = now + OTP_LOCK_MILLIS;
        }
        String retry = fails.lockedUntil == 0 ? "" : DATE_TIME.format(Instant.ofEpochMilli(fails.lockedUntil));
        throw new Refusal(json("errorCode", OTP_FAILED,
                "message", fails.lockedUntil == 0 ? "wrong or expired otp" : "too many wrong otps, try later",
                "failCount", fails.count, "retryDateTime", retry));
    }

    /** Binds deviceKey to player and answers a full sign-in with a new game token. */
    private JSONObject signedIn(Player player, String deviceKey, String country, HttpExchange exchange, String host) {
        playerByDevice.put(deviceKey, player);
        player.countryCode = country;
        String token = UUID.randomUUID().toString().replace("-", "");
        playerByToken.put(token, player);
        Map<String, Object> settings = new LinkedHashMap<>();
        for (String key : WEB_SETTINGS) {
            settings.put(key, "http://" + host + "/web");
        }
        settings.put("promotionUrl", "http://" + host + "/promotion/popups");
        settings.put("promotionServerUrl", "http://" + host);
        settings.put("gameInfoUrl", "http://" + host + "/gameinfo");
        settings.put("skipCount", "3");
        return json("errorCode", OK, "playerID", player.id, "gameToken", token,
                "countryCode", country, "joinedCountryCode", player.joinedCountryCode,
                "region", REGIONS.getOrDefault(country, "europe"), "world", "1",
                "clientIP", exchange.getRemoteAddress().getAddress().getHostAddress(),
                "channels", new LinkedHashMap<>(player.channels), "settings", settings);
    }

    private static String countryOf(JSONObject b, String fallback) {
        String country = b.optString("countryCode");
        return country.isEmpty() ? fallback : country;
    }

    private static JSONObject objectOf(JSONObject b, String name) {
        JSONObject object = b.optJSONObject(name);
        return object != null ? object : new JSONObject();
    }

    private static JSONObject error(int code, String message) {
        return json("errorCode", code, "message", message);
    }

    /** A JSON object of alternating names and values (maps and lists become JSON objects and arrays). */
    private static JSONObject json(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return new JSONObject(map);
    }

    private static JSONObject parse(InputStream in) throws IOException, JSONException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JSONObject() : new JSONObject(text);
    }

    private static JSONObject query(String rawQuery) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(map);
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
