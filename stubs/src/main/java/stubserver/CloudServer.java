/*
 * Stand-in for the VPN cloud that the app calls through com.cmcm.freevpn.cloud.api (VpnLoginApi, VpnBusinessApi,
 * VpnRegionApi, VpnSpeedTestApi) and location.LocationApi: a small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) that keeps devices, users and their points, tokens that expire, daily check-ins, mission,
 * ad, gift and invite claims, spent quota and a region list in memory, and issues an OpenVPN config per region.
 * It also serves the Wi-Fi speed test's data (v1/speedtest/data: bytes to download, a sink to upload to) and
 * keeps the feedback that the app's feedback form posts (POST /v1/feedback, JSON).
 * And it serves the ad block-word list (GET /lists/block_words.txt) and the connected-ad app whitelist
 * (GET /lists/white_list.txt), both comma-separated as set by tests, and a region flag per country code
 * (GET /flags/<phone code>_<iso>.png: a 16x16 PNG in one colour taken from the name's hash).
 * Failures carry the body {"message": .., "detail": {"code": .., "message": ..}} that cloud.error.CloudError reads.
 * The app is pointed at it by the settings cm_vpn/cloud_production_api_host and cm_vpn/location_api_host
 * (http://127.0.0.1:<port>), and at the lists and flags by inter_ad/filter_list, connecting_app_inter/white_list
 * and cm_vpn/flag_image_host; the speed test uses cm_vpn/speed_test_host, by default the cloud host.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class CloudServer {
    /** Detail codes, as the app's handlers read them. */
    public static final int CODE_CLOCK_WRONG = 3;
    public static final int CODE_ALREADY_DONE_TODAY = 100;
    public static final int CODE_AD_TOO_SOON = 110;
    public static final int CODE_AD_DAILY_LIMIT = 111;
    public static final int CODE_INVITE_UNKNOWN = 120;
    public static final int CODE_INVITE_OWN = 121;
    public static final int CODE_INVITE_ALREADY_REDEEMED = 122;
    public static final int CODE_GIFT_NOT_FOUND = 170;
    public static final int CODE_GIFT_CLAIMED = 171;

    /** Mission ids as MainTaskItemView reads them: 1 check-in, 2 invited friend, any other an ad claim. */
    public static final int MISSION_CHECKIN = 1;
    public static final int MISSION_INVITE = 2;
    public static final int MISSION_AD = 3;

    private static final long DAY_MILLIS = 24L * 3600L * 1000L;

    private final Gson gson = new Gson();
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    private long clockOffsetMillis;
    private long tokenLifetimeMillis = 3600L * 1000L;
    /** A device clock further off than this gets detail code 3. */
    private long maxClockSkewMillis = 36L * 3600L * 1000L;
    private long adIntervalMillis = 10L * 1000L;
    private int adClaimsPerDay = 20;
    private int trialQuotaForNewUser = 50;
    private double latitude;
    private double longitude;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> uidByDevice = new HashMap<>();
    private final Map<String, TokenEntry> tokens = new HashMap<>();
    private final Map<String, String> uidByRefreshToken = new HashMap<>();
    private final Map<Integer, Integer> missionQuota = new LinkedHashMap<>();
    private final Map<Integer, Integer> giftQuota = new HashMap<>();
    private final Map<String, Region> regions = new LinkedHashMap<>();
    private String recommendedRegion;
    private int nextUid = 10001;
    private final List<Feedback> feedback = new ArrayList<>();
    private List<String> blockWords = new ArrayList<>();
    private List<String> whiteList = new ArrayList<>();

    /**
     * A server for 127.0.0.1 at port, or at any free port for 0; start() opens it.
     */
    public CloudServer(int port) {
        this.requestedPort = port;
        missionQuota.put(MISSION_CHECKIN, 20);
        missionQuota.put(MISSION_INVITE, 30);
        missionQuota.put(MISSION_AD, 10);
        addRegion("optimal:auto", "Optimal location", "", "", 3, 0, 999, 999, 1194);
        addRegion("us", "United States", "1", "US", 2, 0, 999, 999, 1195);
        addRegion("jp", "Japan", "81", "JP", 2, 10, 1, 0, 1196);
        addRegion("gb", "United Kingdom", "44", "GB", 1, 10, 1, 0, 1197);
        recommendedRegion = "optimal:auto";
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "CloudServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.createContext("/v1/speedtest/data", this::speedTestData);
        server.createContext("/lists/", this::lists);
        server.createContext("/flags/", this::flag);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The port it listens on, once started. */
    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the value for the host settings. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void main(String[] args) throws IOException {
        CloudServer cloudServer = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        cloudServer.start();
        System.out.println("CloudServer listening on " + cloudServer.getBaseUrl());
    }

    // ---- settings and state for tests ----

    /** Moves the server's clock, e.g. a day on for the next day's check-in, or days back for code 3. */
    public synchronized void setClockOffsetMillis(long offsetMillis) {
        clockOffsetMillis = offsetMillis;
    }

    /** How long an access token lasts; after that calls answer 401 until the app refreshes it. */
    public synchronized void setTokenLifetimeMillis(long lifetimeMillis) {
        tokenLifetimeMillis = lifetimeMillis;
    }

    /** The least time between two ad claims (else 110) and the ad claims a day (else 111). */
    public synchronized void setAdLimits(long intervalMillis, int claimsPerDay) {
        adIntervalMillis = intervalMillis;
        adClaimsPerDay = claimsPerDay;
    }

    /** Adds or replaces a region; its config names remote 127.0.0.1 vpnPort. */
    public synchronized void addRegion(String id, String name, String phoneCountryCode, String isoCode, int quality,
            int quota, int freeCountNew, int freeCountLoyal, int vpnPort) {
        Region region = new Region();
        region.id = id;
        region.name = name;
        region.phoneCountryCode = phoneCountryCode;
        region.isoCode = isoCode;
        region.quality = quality;
        region.quota = quota;
        region.freeCountNew = freeCountNew;
        region.freeCountLoyal = freeCountLoyal;
        region.vpnPort = vpnPort;
        regions.put(id, region);
    }

    public synchronized void clearRegions() {
        regions.clear();
        recommendedRegion = null;
    }

    public synchronized void addGift(int giftId, int quota) {
        giftQuota.put(giftId, quota);
    }

    /** Where GET v1/client/info places the client; (0, 0) until set. */
    public synchronized void setClientLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The uid of the user that logged in with deviceId, or null. */
    public synchronized String getUidForDevice(String deviceId) {
        return uidByDevice.get(deviceId);
    }

    public synchronized int getPoints(String uid) {
        User user = users.get(uid);
        return user.trialQuota + user.gainedQuota;
    }

    /** Sets a user's points (as gained points, with no trial points left). */
    public synchronized void setPoints(String uid, int points) {
        User user = users.get(uid);
        user.trialQuota = 0;
        user.gainedQuota = points;
    }

    public synchronized String getInviteCode(String uid) {
        return users.get(uid).inviteCode;
    }

    /** The words GET /lists/block_words.txt serves. */
    public synchronized void setBlockWords(List<String> words) {
        blockWords = new ArrayList<>(words);
    }

    /** The package names GET /lists/white_list.txt serves. */
    public synchronized void setWhiteList(List<String> packageNames) {
        whiteList = new ArrayList<>(packageNames);
    }

    /** The feedback received so far, oldest first. */
    public synchronized List<Feedback> getFeedback() {
        return new ArrayList<>(feedback);
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = readBody(exchange.getRequestBody());
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (RuntimeException e) {
            reply = error(500, null, String.valueOf(e));
        }
        byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange exchange, String body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());

        if ("GET".equals(method) && path.equals("/v1/client/info")) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("latitude", latitude);
            info.put("longitude", longitude);
            return ok(info);
        }
        if ("POST".equals(method) && path.equals("/v1/feedback")) {
            return feedback(json(body));
        }

        String requestTime = exchange.getRequestHeaders().getFirst("X-RequestTime");
        if (requestTime != null && Math.abs(Long.parseLong(requestTime) * 1000L - now()) > maxClockSkewMillis) {
            return error(400, CODE_CLOCK_WRONG, "the device clock is wrong");
        }

        if ("POST".equals(method) && path.equals("/v1/login/uuid")) {
            return login(parseForm(body).get("uuid"));
        }
        if ("POST".equals(method) && path.equals("/v1/token/refresh")) {
            return refresh(json(body));
        }

        User user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            return error(401, null, "token expired");
        }
        rollDay(user);

        if ("GET".equals(method) && path.startsWith("/v1/user/")) {
            String uid = path.substring("/v1/user/".length());
            if (!uid.equals(user.uid)) {
                return error(403, null, "not this user");
            }
            return ok(reportUserInfo(user));
        }
        if ("POST".equals(method) && path.equals("/v1/user/quota/delete")) {
            return deleteQuota(user, intOf(json(body), "quota", 0));
        }
        if ("POST".equals(method) && path.equals("/v1/mission/checkin")) {
            return checkin(user);
        }
        if ("POST".equals(method) && path.equals("/v1/mission/ad")) {
            return adClaim(user, intOf(json(body), "multiple", 1));
        }
        if ("POST".equals(method) && path.startsWith("/v1/mission/registration/")) {
            return registration(user, path.substring("/v1/mission/registration/".length()));
        }
        if ("POST".equals(method) && path.startsWith("/v1/gift/")) {
            return gift(user, path.substring("/v1/gift/".length()));
        }
        if ("POST".equals(method) && path.startsWith("/v1/invite/")) {
            return invite(user, path.substring("/v1/invite/".length()));
        }
        if ("GET".equals(method) && path.equals("/v1/missions")) {
            return ok(missionList(user));
        }
        if ("GET".equals(method) && path.equals("/v1/regions")) {
            return ok(regionList());
        }
        if ("GET".equals(method) && path.equals("/v1/region/config")) {
            return regionConfig(user, query.get("region"));
        }
        if ("GET".equals(method) && path.equals("/v1/speedtest/upload")) {
            return uploadInfo(exchange.getRequestHeaders().getFirst("X-Region"));
        }
        return error(404, null, "no such path: " + method + " " + path);
    }

    /**
     * The speed test's data: GET ?bytes=N sends N bytes (at most 64 MiB), POST takes the body and
     * answers {"received": n} with its length. Neither needs a token.
     */
    private void speedTestData(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if ("GET".equals(method)) {
                String bytes = parseForm(exchange.getRequestURI().getRawQuery()).get("bytes");
                long size = bytes == null ? 0L : Math.max(0L, Math.min(Long.parseLong(bytes), 64L << 20));
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                // -1 tells the JDK server that no body follows.
                exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
                if (size > 0) {
                    byte[] chunk = new byte[16 * 1024];
                    try (OutputStream out = exchange.getResponseBody()) {
                        for (long left = size; left > 0; left -= chunk.length) {
                            out.write(chunk, 0, (int) Math.min(chunk.length, left));
                        }
                    }
                }
            } else if ("POST".equals(method)) {
                long received = 0;
                byte[] chunk = new byte[16 * 1024];
                try (InputStream in = exchange.getRequestBody()) {
                    for (int read; (read = in.read(chunk)) != -1; ) {
                        received += read;
                    }
                }
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("received", received);
                byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        } catch (NumberFormatException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** The block-word list and the app whitelist, comma-separated on one line. */
    private void lists(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<String> list;
        synchronized (this) {
            list = path.equals("/lists/block_words.txt") ? blockWords
                    : path.equals("/lists/white_list.txt") ? whiteList : null;
        }
        if (list == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            send(exchange, "text/plain; charset=utf-8", String.join(",", list).getBytes(StandardCharsets.UTF_8));
        }
        exchange.close();
    }

    /** A flag for any /flags/<name>.png: a solid square whose colour comes from the name. */
    private void flag(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/flags/".length());
        if (!name.endsWith(".png")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(name.hashCode() & 0xffffff));
        graphics.fillRect(0, 0, 16, 16);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
        exchange.close();
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- login and tokens ----

    private Reply login(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return error(400, null, "uuid missing");
        }
        boolean newUser = !uidByDevice.containsKey(deviceId);
        User user;
        if (newUser) {
            user = new User();
            user.uid = String.valueOf(nextUid++);
            user.registerTime = format("yyyy-MM-dd HH:mm:ss", now());
            user.inviteCode = newInviteCode();
            user.trialQuota = trialQuotaForNewUser;
            user.day = today();
            users.put(user.uid, user);
            uidByDevice.put(deviceId, user.uid);
        } else {
            user = users.get(uidByDevice.get(deviceId));
            rollDay(user);
        }
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("user_info", reportUserInfo(user));
        login.putAll(issueTokens(user));
        login.put("new_user", newUser);
        return ok(login);
    }

    private Reply refresh(JsonObject token) {
        String refreshToken = token.has("refresh_token") && !token.get("refresh_token").isJsonNull()
                ? token.get("refresh_token").getAsString() : null;
        String uid = refreshToken == null ? null : uidByRefreshToken.remove(refreshToken);
        if (uid == null) {
            return error(401, null, "unknown refresh token");
        }
        if (token.has("token") && !token.get("token").isJsonNull()) {
            tokens.remove(token.get("token").getAsString());
        }
        return ok(issueTokens(users.get(uid)));
    }

    private Map<String, Object> issueTokens(User user) {
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        TokenEntry entry = new TokenEntry();
        entry.uid = user.uid;
        entry.expiresAt = now() + tokenLifetimeMillis;
        tokens.put(token, entry);
        uidByRefreshToken.put(refreshToken, user.uid);
        Map<String, Object> pair = new LinkedHashMap<>();
        pair.put("token", token);
        pair.put("refresh_token", refreshToken);
        return pair;
    }

    /** The user whose unexpired token the Bearer header carries, or null. */
    private User authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        TokenEntry entry = tokens.get(authorization.substring("Bearer ".length()));
        if (entry == null || now() >= entry.expiresAt) {
            return null;
        }
        return users.get(entry.uid);
    }

    // ---- points ----

    /** Friends who joined with the user's code are told once: the counters start again after this. */
    private Map<String, Object> reportUserInfo(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", user.uid);
        info.put("register_time", user.registerTime);
        info.put("invited_user", user.invitedUser);
        info.put("invited_user_gained", user.invitedUserGained);
        info.put("invite_code", user.inviteCode);
        info.put("gained_quota", user.gainedQuota);
        info.put("gained_time", 0f);
        info.put("trial_quota", user.trialQuota);
        info.put("trial_time", 0f);
        info.put("signin_days", user.signinDays);
        info.put("last_signin_date", user.lastSigninDate == null ? "" : user.lastSigninDate);
        user.invitedUser = 0;
        user.invitedUserGained = 0;
        return info;
    }

    /** Spends trial points first, then gained ones; refused when the user has too few. */
    private Reply deleteQuota(User user, int quota) {
        if (user.trialQuota + user.gainedQuota < quota) {
            return error(403, null, "not enough points");
        }
        int fromTrial = Math.min(Math.max(quota, 0), user.trialQuota);
        user.trialQuota -= fromTrial;
        user.gainedQuota -= quota - fromTrial;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", user.uid);
        info.put("gained_quota", user.gainedQuota);
        info.put("trial_quota", user.trialQuota);
        return ok(info);
    }

    private Reply gain(User user, int quota) {
        user.gainedQuota += quota;
        user.todayGained += quota;
        Map<String, Object> gain = new LinkedHashMap<>();
        gain.put("gained_quota", quota);
        return ok(gain);
    }

    /** One check-in a day; days in a row count up, a missed day starts again at 1. */
    private Reply checkin(User user) {
        String today = today();
        if (today.equals(user.lastSigninDate)) {
            return error(400, CODE_ALREADY_DONE_TODAY, "checked in today already");
        }
        String yesterday = format("yyyy-MM-dd", now() - DAY_MILLIS);
        user.signinDays = yesterday.equals(user.lastSigninDate) ? user.signinDays + 1 : 1;
        user.lastSigninDate = today;
        user.missionsDone.put(String.valueOf(MISSION_CHECKIN), today);
        return gain(user, missionQuota.get(MISSION_CHECKIN));
    }

    private Reply adClaim(User user, int multiple) {
        if (user.lastAdClaimAt != 0L && now() - user.lastAdClaimAt < adIntervalMillis) {
            return error(400, CODE_AD_TOO_SOON, "ad claimed too soon after the last one");
        }
        if (user.adClaimsToday >= adClaimsPerDay) {
            return error(400, CODE_AD_DAILY_LIMIT, "no more ad claims today");
        }
        user.lastAdClaimAt = now();
        user.adClaimsToday++;
        return gain(user, missionQuota.get(MISSION_AD) * multiple);
    }

    private Reply registration(User user, String missionId) {
        Integer quota;
        try {
            quota = missionQuota.get(Integer.valueOf(missionId));
        } catch (NumberFormatException e) {
            quota = null;
        }
        if (quota == null) {
            return error(404, null, "no such mission");
        }
        if (today().equals(user.missionsDone.get(missionId))) {
            return error(400, CODE_ALREADY_DONE_TODAY, "mission done today already");
        }
        user.missionsDone.put(missionId, today());
        return gain(user, quota);
    }

    private Reply gift(User user, String giftId) {
        Integer quota;
        try {
            quota = giftQuota.get(Integer.valueOf(giftId));
        } catch (NumberFormatException e) {
            quota = null;
        }
        if (quota == null) {
            return error(404, CODE_GIFT_NOT_FOUND, "no such gift");
        }
        if (!user.claimedGifts.add(Integer.valueOf(giftId))) {
            return error(400, CODE_GIFT_CLAIMED, "gift claimed already");
        }
        return gain(user, quota);
    }

    /** Both the user and the friend whose code it is gain the invite mission's points. */
    private Reply invite(User user, String inviteCode) {
        if (user.redeemedInvite) {
            return error(400, CODE_INVITE_ALREADY_REDEEMED, "an invite code was redeemed already");
        }
        User inviter = null;
        for (User candidate : users.values()) {
            if (candidate.inviteCode.equalsIgnoreCase(inviteCode)) {
                inviter = candidate;
            }
        }
        if (inviter == null) {
            return error(400, CODE_INVITE_UNKNOWN, "no such invite code");
        }
        if (inviter == user) {
            return error(400, CODE_INVITE_OWN, "this is the user's own code");
        }
        int quota = missionQuota.get(MISSION_INVITE);
        user.redeemedInvite = true;
        rollDay(inviter);
        inviter.gainedQuota += quota;
        inviter.todayGained += quota;
        inviter.invitedUser++;
        inviter.invitedUserGained += quota;
        return gain(user, quota);
    }

    private Map<String, Object> missionList(User user) {
        List<Map<String, Object>> missions = new ArrayList<>();
        for (Map.Entry<Integer, Integer> mission : missionQuota.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("mid", mission.getKey());
            item.put("quota", mission.getValue());
            missions.add(item);
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("gained_quota", user.gainedQuota);
        list.put("gained_time", 0f);
        list.put("trial_quota", user.trialQuota);
        list.put("trial_time", 0f);
        list.put("today_gained_quota", user.todayGained);
        list.put("missions", missions);
        return list;
    }

    // ---- regions ----

    private Map<String, Object> regionList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Region region : regions.values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", region.id);
            item.put("name", region.name);
            item.put("phone_country_code", region.phoneCountryCode);
            item.put("iso_code", region.isoCode);
            item.put("quality", region.quality);
            item.put("quota", region.quota);
            item.put("free_count_new", region.freeCountNew);
            item.put("free_count_loyal", region.freeCountLoyal);
            list.add(item);
        }
        Map<String, Object> regionList = new LinkedHashMap<>();
        regionList.put("rec_region", recommendedRegion);
        regionList.put("region", list);
        return regionList;
    }

    private Reply regionConfig(User user, String regionId) {
        Region region = regionId == null ? null : regions.get(regionId);
        if (region == null) {
            return error(404, null, "no such region");
        }
        String ovpn = "client\n"
                + "dev tun\n"
                + "proto udp\n"
                + "remote 127.0.0.1 " + region.vpnPort + "\n"
                + "resolv-retry infinite\n"
                + "nobind\n"
                + "persist-key\n"
                + "persist-tun\n"
                + "auth-user-pass\n"
                + "verb 3\n";
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("id", user.uid);
        config.put("pwd", UUID.randomUUID().toString());
        config.put("region", region.id);
        config.put("remote_ip", "127.0.0.1");
        config.put("ovpn", ovpn);
        config.put("download_limit", 0.0);
        config.put("upload_limit", 0.0);
        return ok(config);
    }

    private Reply uploadInfo(String regionId) {
        Region region = regionId == null ? null : regions.get(regionId);
        if (region == null) {
            return error(404, null, "no such region");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("region", region.id);
        info.put("remote_ip", "127.0.0.1");
        return ok(info);
    }

    // ---- feedback ----

    /** Keeps one feedback form: a description is required; each image comes as a name and Base64 data. */
    private Reply feedback(JsonObject form) {
        Feedback entry = new Feedback();
        entry.question = stringOf(form, "question");
        entry.description = stringOf(form, "description");
        entry.imType = stringOf(form, "im_type");
        entry.contact = stringOf(form, "contact");
        if (entry.description == null || entry.description.trim().isEmpty()) {
            return error(400, null, "description missing");
        }
        if (form.has("images") && form.get("images").isJsonArray()) {
            for (JsonElement element : form.getAsJsonArray("images")) {
                JsonObject image = element.getAsJsonObject();
                entry.imageNames.add(stringOf(image, "name"));
                entry.images.add(Base64.getDecoder().decode(stringOf(image, "data")));
            }
        }
        feedback.add(entry);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", feedback.size());
        return ok(reply);
    }

    // ---- helpers ----

    private long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    private String today() {
        return format("yyyy-MM-dd", now());
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /** On a new day the day's counters start again. */
    private void rollDay(User user) {
        String today = today();
        if (!today.equals(user.day)) {
            user.day = today;
            user.todayGained = 0;
            user.adClaimsToday = 0;
        }
    }

    private String newInviteCode() {
        String code;
        boolean taken;
        do {
            code = UUID.randomUUID().toString().replace("-", "").substring(0, 6).toUpperCase(Locale.ENGLISH);
            taken = false;
            for (User user : users.values()) {
                taken |= user.inviteCode.equals(code);
            }
        } while (taken);
        return code;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return values;
    }

    private static JsonObject json(String body) {
        if (body == null || body.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(body);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String stringOf(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static int intOf(JsonObject object, String name, int fallback) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : fallback;
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply error(int status, Integer code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("message", message);
        if (code != null) {
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("code", code);
            detail.put("message", message);
            body.put("detail", detail);
        }
        return new Reply(status, body);
    }

    /** One feedback form as received. */
    public static final class Feedback {
        public String question;
        public String description;
        public String imType;
        public String contact;
        public final List<String> imageNames = new ArrayList<>();
        public final List<byte[]> images = new ArrayList<>();
    }

    private static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class User {
        String uid;
        String registerTime;
        String inviteCode;
        int trialQuota;
        int gainedQuota;
        int invitedUser;
        int invitedUserGained;
        int signinDays;
        String lastSigninDate;
        boolean redeemedInvite;
        String day;
        int todayGained;
        int adClaimsToday;
        long lastAdClaimAt;
        final Set<Integer> claimedGifts = new HashSet<>();
        final Map<String, String> missionsDone = new HashMap<>();
    }

    private static final class TokenEntry {
        String uid;
        long expiresAt;
    }

    private static final class Region {
        String id;
        String name;
        String phoneCountryCode;
        String isoCode;
        int quality;
        int quota;
        int freeCountNew;
        int freeCountLoyal;
        int vpnPort;
    }
}
