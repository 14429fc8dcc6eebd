// Stand-in of the app's server: answers the calls of RetrofitApi under /api/ from seed.json's data and serves the seed photos under /photos/.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.s3.S3Stub;

public class StubServer {
    /** System property holding the live server's stopper (shared by every class loader of the JVM). */
    private static final String LIVE = "stubs.server.live";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** StreamType names by code. */
    private static final List<String> STREAMS = Arrays.asList("NONE", "TRASH", "BOTTLES_CANS", "PAPER", "SINGLE_STREAM", "ORGANICS", "CLASSIC_RECYCLER");
    /** Collection reasons, lowest priority first. */
    private static final List<String> REASONS = Arrays.asList("NOT_READY", "AGE", "FULLNESS", "ALERT");
    private static final String[] SIDES = {"LEFT", "CENTER", "RIGHT"};

    private static StubServer instance;

    private final HttpServer http;
    private final File dir;
    private final String base;
    private final Runnable stopper = this::stop;
    /** ROOT-auth cookie value -> user id. */
    private final Map<String, Integer> sessions = new HashMap<>();
    private Seed data;

    /** Starts the server on 127.0.0.1:port once per JVM (a server started by another class loader is stopped first). */
    public static synchronized StubServer start(int port) throws IOException {
        Object live = System.getProperties().get(LIVE);
        if (instance != null && live == instance.stopper) {
            return instance;
        }
        if (live instanceof Runnable) {
            ((Runnable) live).run();
        }
        instance = new StubServer(port, new File(System.getProperty("stubs.server.dir", "stubs/server")));
        System.getProperties().put(LIVE, instance.stopper);
        return instance;
    }

    /** Reloads the seed and ends every session. */
    public static synchronized void reset() throws IOException {
        instance.load();
    }

    /** The live data, for tests to read what the calls stored. */
    public static Seed data() {
        return instance.data;
    }

    private StubServer(int port, File dir) throws IOException {
        this.dir = dir;
        this.base = "http://127.0.0.1:" + port;
        load();
        http = serve(port, "stub-server", this::handle);
    }

    private void stop() {
        stop(http);
    }

    /**
     * Serves handler on 127.0.0.1:port on daemon threads named name; while another process (another test run) holds the
     * port, waits up to 10 minutes.
     */
    public static HttpServer serve(int port, String name, HttpHandler handler) throws IOException {
        HttpServer http = bind(port);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", handler);
        http.start();
        return http;
    }

    /** Stops a server made by serve, with its threads. */
    public static void stop(HttpServer http) {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    private static HttpServer bind(int port) throws IOException {
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    private synchronized void load() throws IOException {
        try (Reader in = Files.newBufferedReader(new File(dir, "seed.json").toPath(), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Seed.class);
        }
        // seed photos are served by this server
        for (Seed.Event e : data.serviceEvents) {
            for (Seed.PhotoEntry p : e.photoList) {
                if (p.photo.startsWith("/")) {
                    p.photo = base + p.photo;
                }
            }
        }
        sessions.clear();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int s3Port = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        start(port);
        S3Stub.start(s3Port);
        System.out.println("Server stand-in on http://127.0.0.1:" + port + "/api/, S3 stand-in on http://127.0.0.1:" + s3Port);
        // the server threads are daemons: keep the JVM running until it is stopped
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- HTTP ----

    /** An error answer: an HTTP status and an errorCode. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String errorCode) {
            super(errorCode);
            this.status = status;
        }
    }

    private static class Reply {
        final int status;
        final Object body;
        final List<String> cookies = new ArrayList<>();

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String type = "application/json; charset=UTF-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/photos/") && ex.getRequestMethod().equals("GET")) {
                File f = new File(new File(dir, "photos"), path.substring(8));
                reply = new Reply(200, Files.readAllBytes(f.toPath()));
                type = "image/png";
            } else if (path.startsWith("/api/")) {
                Map<String, String> q = params(ex.getRequestURI().getRawQuery());
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    q.putAll(params(body));
                }
                synchronized (this) {
                    reply = api(ex.getRequestMethod() + " " + path.substring(5), q, body, ex);
                }
            } else {
                throw new Fail(404, "NOT_FOUND");
            }
        } catch (Fail f) {
            reply = new Reply(f.status, map("errorCode", f.getMessage()));
        } catch (RuntimeException e) {
            reply = new Reply(400, map("errorCode", "BAD_REQUEST", "message", String.valueOf(e)));
        }
        byte[] out = reply.body instanceof byte[] ? (byte[]) reply.body
                : (reply.body instanceof String ? (String) reply.body : GSON.toJson(reply.body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        for (String c : reply.cookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply api(String call, Map<String, String> q, String body, HttpExchange ex) {
        if (call.equals("POST login")) {
            return login(q);
        }
        Seed.User user = session(ex);
        switch (call) {
            case "GET userAgreement":
                return agreement(user, q);
            case "GET account":
                return ok(accounts(user, q.get("account")));
            case "GET tag":
                return ok(groups(q.get("account")));
            case "GET stream":
                return ok(GSON.toJson(streams(q.get("account"))));
            case "GET badges":
                return ok(badges(q.get("accountFilter")));
            case "GET rtc/run":
                return ok(collectionPoints(q.get("accountFilter"), q));
            case "GET alerts":
                return ok(map("alerts", alerts(q.get("accountFilter"), q)));
            case "GET service":
                return ok(service(user, q));
            case "POST service":
                return ok(serviceEvent(user, q));
            case "GET photo":
                return ok(map("errorCode", "STATUS_OK", "storage", map("ak1", data.storage.secretKey, "ak4", data.storage.accessKey)));
            case "POST photo":
                return ok(photo(user, q.get("accountId"), q));
            case "POST install":
                return ok(install(q.get("accountId"), q, body));
            case "POST order/routes":
                return ok(GSON.toJson(map("orderedRouteMappings", routes(user, body))));
            default:
                throw new Fail(404, "UNKNOWN_CALL");
        }
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    // ---- sessions ----

    private Reply login(Map<String, String> q) {
        Seed.User u = null;
        for (Seed.User candidate : data.users) {
            if (candidate.email.equalsIgnoreCase(String.valueOf(q.get("email")))) {
                u = candidate;
            }
        }
        if (u == null || !u.password.equals(q.get("password"))) {
            return new Reply(401, map("errorCode", "INVALID_CREDENTIALS"));
        }
        StringBuilder roles = new StringBuilder();
        for (List<String> role : u.roles) {
            roles.append(roles.length() > 0 ? ":" : "").append('[').append(role.get(0)).append(',').append(role.get(1)).append(']');
        }
        String sid = UUID.randomUUID().toString();
        // pieces as LoginActivity.processAuthCookie reads them: a first and a last piece it ignores, id before roles
        // (a user without roles gets no roles piece)
        String value = "v=1&id=" + u.id + (roles.length() > 0 ? "&roles=" + roles : "") + "&sid=" + sid;
        sessions.put(value, u.id);
        Reply r = new Reply(u.termsAccepted ? 200 : 511, map("userId", u.id, "name", u.name));
        r.cookies.add("ROOT-auth=" + value + "; Path=/; HttpOnly");
        r.cookies.add("JSESSIONID=" + sid + "; Path=/; HttpOnly");
        return r;
    }

    /** The user of the request's ROOT-auth cookie, or a 401. */
    private Seed.User session(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split(";")) {
                    cookie = cookie.trim();
                    Integer id = cookie.startsWith("ROOT-auth=") ? sessions.get(cookie.substring(10)) : null;
                    if (id != null) {
                        for (Seed.User u : data.users) {
                            if (u.id == id) {
                                return u;
                            }
                        }
                    }
                }
            }
        }
        throw new Fail(401, "NOT_LOGGED_IN");
    }

    private Reply agreement(Seed.User u, Map<String, String> q) {
        u.agreement = new LinkedHashMap<>();
        for (String key : new String[]{"lastPrivacyPolicyVersion", "lastPrivacyPolicyDate", "lastTermsVersion", "lastTermsDate"}) {
            u.agreement.put(key, q.get(key));
        }
        u.termsAccepted = true;
        Reply r = ok(map("errorCode", "STATUS_OK"));
        r.cookies.add("termsVersion=" + q.get("lastTermsVersion") + "; Path=/");
        return r;
    }

    private static boolean sees(Seed.User u, String accountId) {
        for (List<String> role : u.roles) {
            if (role.get(0).equals("*") || role.get(0).equals(accountId)) {
                return true;
            }
        }
        return false;
    }

    // ---- accounts, groups, streams, badges ----

    private List<Seed.Account> accounts(Seed.User u, String id) {
        if (id != null && data.account(id) == null) {
            throw new Fail(404, "INVALID_ACCOUNT");
        }
        List<Seed.Account> out = new ArrayList<>();
        for (Seed.Account a : data.accounts) {
            if ((id == null || a.id.equals(id)) && sees(u, a.id)) {
                out.add(a);
            }
        }
        return out;
    }

    private List<Object> groups(String accountId) {
        Seed.Account a = data.account(accountId);
        List<Object> out = new ArrayList<>();
        for (Seed.Group g : data.groups) {
            if (g.accountId.equals(accountId)) {
                out.add(map("id", g.id, "name", g.name, "group-type", g.groupType, "collections-per-week", g.collectionsPerWeek,
                        "number-of-cans", g.numberOfCans, "peak-collections-per-week", g.peakCollectionsPerWeek, "account", a));
            }
        }
        return out;
    }

    /** The stream codes of the account's installed components. */
    private Set<Integer> streams(String accountId) {
        Set<Integer> out = new java.util.TreeSet<>();
        for (Seed.Point p : data.collectionPoints) {
            for (Seed.Station s : p.stations) {
                for (Seed.Comp c : s.components) {
                    if (p.accountId.equals(accountId)) {
                        out.add(c.streamType);
                    }
                }
            }
        }
        return out;
    }

    private Object badges(String accountId) {
        int ready = 0;
        for (Object p : collectionPoints(accountId, new HashMap<>())) {
            if (!"NOT_READY".equals(rtcOf(p).get("reason"))) {
                ready++;
            }
        }
        Map<String, String> active = new HashMap<>();
        active.put("activeFilter", "true");
        return map("badges", Collections.singletonList(map("alertsBadge", alerts(accountId, active).size(), "fullnessBadge", ready, "maintenanceBadge", 0)));
    }

    // ---- collection points and alerts ----

    /** The types of the component's active alerts. */
    private List<String> alertTypes(int componentId) {
        List<String> out = new ArrayList<>();
        for (Seed.Alert a : data.alerts) {
            if (a.active && a.componentId == componentId) {
                out.add(a.alertType);
            }
        }
        return out;
    }

    private static Map<String, Object> rtc(Seed.Comp c, boolean alert) {
        String reason = alert ? "ALERT" : c.fullness >= c.fullnessThreshold ? "FULLNESS"
                : c.daysSinceLastCollection >= c.ageThreshold ? "AGE" : "NOT_READY";
        return map("ageThreshold", c.ageThreshold, "daysSinceLastCollection", c.daysSinceLastCollection, "fullness", c.fullness,
                "fullnessLatest", c.fullness, "fullnessThreshold", c.fullnessThreshold, "reason", reason);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> rtcOf(Object item) {
        return (Map<String, Object>) ((Map<String, Object>) item).get("readyToCollectDetails");
    }

    /** The details of the most urgent item: the highest reason, then the fullest. */
    private static Map<String, Object> top(List<Object> items) {
        return rtcOf(Collections.max(items, Comparator.comparing((Object i) -> REASONS.indexOf(rtcOf(i).get("reason")))
                .thenComparing(i -> (Integer) rtcOf(i).get("fullness"))));
    }

    /** The station's place (1-based) on the first filtered ordered route it is on, or -1. */
    private int order(long stationSerial, Set<String> groupFilter) {
        if (groupFilter != null) {
            for (String id : groupFilter) {
                List<Long> route = data.routes.get(id);
                if (route != null && route.contains(stationSerial)) {
                    return route.indexOf(stationSerial) + 1;
                }
            }
        }
        return -1;
    }

    private static String csv(Set<Integer> ids) {
        StringBuilder b = new StringBuilder();
        for (Integer id : ids) {
            b.append(b.length() > 0 ? "," : "").append(id);
        }
        return b.toString();
    }

    private List<Object> collectionPoints(String accountId, Map<String, String> q) {
        Set<String> reasons = set(q.get("reasonFilter"));
        Set<String> streams = set(q.get("streamFilter"));
        Set<String> groups = set(q.get("groupFilter"));
        boolean routed = "true".equals(q.get("isOrderedRouteFilter"));
        List<Object> out = new ArrayList<>();
        for (Seed.Point p : data.collectionPoints) {
            if (!p.accountId.equals(accountId)) {
                continue;
            }
            List<Object> stations = new ArrayList<>();
            for (Seed.Station s : p.stations) {
                List<Object> comps = new ArrayList<>();
                for (Seed.Comp c : s.components) {
                    Set<Integer> cg = data.groupsOf(s, c);
                    if ((streams != null && !streams.contains(STREAMS.get(c.streamType))) || (groups != null && !intersects(groups, cg))) {
                        continue;
                    }
                    List<String> alerts = alertTypes(c.componentId);
                    comps.add(map("componentId", c.componentId, "serialNumber", c.serialNumber, "labelNumber", c.serialNumber,
                            "position", c.position, "streamType", c.streamType, "componentType", c.componentType, "description", p.description,
                            "disposition", "", "groups", csv(cg), "isHub", String.valueOf(c.serialNumber == s.serialNumber),
                            "capacity", c.capacity, "status", c.status, "alertList", alerts, "readyToCollectDetails", rtc(c, !alerts.isEmpty())));
                }
                if (!comps.isEmpty()) {
                    stations.add(map("hubId", s.hubId, "serialNumber", s.serialNumber, "order", routed ? order(s.serialNumber, groups) : -1,
                            "hasSmartLock", s.hasSmartLock, "readyToCollectDetails", top(comps), "components", comps));
                }
            }
            if (stations.isEmpty()) {
                continue;
            }
            Map<String, Object> rtc = top(stations);
            if (reasons == null || reasons.contains(rtc.get("reason"))) {
                out.add(map("accountId", Integer.parseInt(accountId), "collectionPointId", p.collectionPointId, "description", p.description,
                        "latitude", p.latitude, "longitude", p.longitude, "readyToCollectDetails", rtc, "stations", stations));
            }
        }
        return out;
    }

    private List<Object> alerts(String accountId, Map<String, String> q) {
        boolean activeOnly = "true".equals(q.get("activeFilter"));
        String component = q.get("componentFilter");
        Set<String> categories = set(q.get("categoryTypeFilter"));
        Set<String> groups = set(q.get("groupFilter"));
        boolean routed = "true".equals(q.get("isOrderedRouteFilter"));
        List<Seed.Alert> found = new ArrayList<>();
        for (Seed.Alert a : data.alerts) {
            Seed.Loc l = data.byComponentId(a.componentId);
            if (l != null && l.station != null && l.accountId.equals(accountId) && (a.active || !activeOnly)
                    && (component == null || component.equals(String.valueOf(a.componentId)))
                    && (categories == null || categories.contains(a.alertCategory))
                    && (groups == null || intersects(groups, data.groupsOf(l.station, l.comp)))) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparingLong(a -> a.startTime));
        if ("desc".equalsIgnoreCase(q.get("sortDirection"))) {
            Collections.reverse(found);
        }
        List<Object> out = new ArrayList<>();
        for (Seed.Alert a : found) {
            Seed.Loc l = data.byComponentId(a.componentId);
            out.add(map("alertId", a.alertId, "alertType", a.alertType, "alertTypeId", a.alertTypeId, "alertCategory", a.alertCategory,
                    "alertState", a.alertState, "active", a.active, "startTime", a.startTime, "endTime", a.endTime, "note", a.note,
                    "firmwareVersion", a.firmwareVersion, "hubType", a.hubType, "accountId", Integer.parseInt(accountId),
                    "accountName", data.account(accountId).name, "componentId", a.componentId, "serialNumber", l.comp.serialNumber,
                    "stationSerialNumber", l.station.serialNumber, "hubId", l.station.hubId, "description", l.point.description,
                    "latitude", l.point.latitude, "longitude", l.point.longitude, "groups", csv(data.groupsOf(l.station, l.comp)),
                    "position", l.comp.position, "streamType", l.comp.streamType, "status", l.comp.status, "country", "US",
                    "order", routed ? order(l.station.serialNumber, groups) : -1));
        }
        return out;
    }

    // ---- service tools ----

    private Object service(Seed.User u, Map<String, String> q) {
        String what = q.get("action") + " " + q.get("objectType");
        switch (what) {
            case "load badges": {
                Seed.Loc l = component(q.get("componentFilter"));
                int open = alertTypes(l.comp.componentId).size();
                for (Seed.Event e : data.serviceEvents) {
                    if (e.componentId == l.comp.componentId && !e.serviceState.equals("FIXED")
                            && (e.serviceType.equals("REPORT_ISSUE") || e.serviceType.equals("FIX_ISSUE"))) {
                        open++;
                    }
                }
                return map("badges", Collections.singletonList(map("alertsBadge", 0, "fullnessBadge", 0, "maintenanceBadge", open)));
            }
            case "load menu":
                return map("menus", menu(q.get("menuType"), q.get("language")));
            case "validate scan":
                return scan(q.get("accountFilter"), q.get("serialNumberFilter"));
            case "load serviceEvent": {
                Seed.Loc l = component(q.get("componentFilter"));
                List<Seed.Event> out = new ArrayList<>();
                for (Seed.Event e : data.serviceEvents) {
                    if (e.componentId == l.comp.componentId) {
                        out.add(e);
                    }
                }
                out.sort(Comparator.comparingLong((Seed.Event e) -> e.timestamp).reversed());
                return map("serviceEventList", out);
            }
            case "notify serviceEvent": {
                Seed.Event e = data.event(Long.parseLong(q.get("serviceEventId")));
                data.notifications.add(e.serviceEventId);
                return map("errorCode", "STATUS_OK");
            }
            default:
                throw new Fail(400, "UNKNOWN_ACTION");
        }
    }

    private List<Seed.Menu> menu(String type, String language) {
        Map<String, List<Seed.Menu>> byLanguage = data.menus.get(type);
        String lang = language == null ? "en" : language;
        List<Seed.Menu> out = byLanguage.get(lang);
        out = out != null ? out : byLanguage.get(lang.split("_")[0]);
        return out != null ? out : byLanguage.get("en");
    }

    /** An installed or stored component, by component id. */
    private Seed.Loc component(String componentId) {
        return data.byComponentId(Long.parseLong(componentId.trim()));
    }

    /** An installed or stored component, by serial number; null for one the seed lacks or a non-number. */
    private Seed.Loc bySerial(String serial) {
        try {
            return data.bySerial(Long.parseLong(serial.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Object scan(String accountId, String serials) {
        List<Object> inventory = new ArrayList<>();
        for (String serial : serials.split(",")) {
            Seed.Loc l = bySerial(serial);
            if (l == null) {
                continue;
            }
            if (!l.accountId.equals(accountId)) {
                return map("errorCode", "INVALID_ACCOUNT", "accountId", l.accountId);
            }
            Seed.Comp c = l.comp;
            Map<String, Object> item = map("accountId", Integer.parseInt(l.accountId), "accountName", data.account(l.accountId).name,
                    "componentId", c.componentId, "serialNumber", c.serialNumber, "labelNumber", c.serialNumber,
                    "componentType", c.componentType, "capacity", c.capacity, "status", c.status, "streamType", c.streamType,
                    "position", c.position, "boardType", c.boardType, "modemType", c.modemType, "disposition", "",
                    "fullnessThreshold", c.fullnessThreshold, "ageThreshold", c.ageThreshold, "latestFullness", c.fullness);
            List<Object> groupList = new ArrayList<>();
            if (l.station != null) {
                for (Integer g : data.groupsOf(l.station, l.comp)) {
                    groupList.add(map("groupId", g));
                }
                item.putAll(map("collectionPointId", l.point.collectionPointId, "description", l.point.description,
                        "latitude", l.point.latitude, "longitude", l.point.longitude, "hubId", l.station.hubId, "stationId", l.station.hubId,
                        "isHub", String.valueOf(c.serialNumber == l.station.serialNumber),
                        "reason", rtc(c, !alertTypes(c.componentId).isEmpty()).get("reason")));
            }
            item.put("groupList", groupList);
            inventory.add(item);
        }
        return map("errorCode", "STATUS_OK", "inventory", inventory);
    }

    private Object serviceEvent(Seed.User u, Map<String, String> q) {
        long now = System.currentTimeMillis();
        Seed.Event e;
        if ("create serviceEvent".equals(q.get("action") + " " + q.get("objectType"))) {
            Seed.Loc l = component(q.get("componentId"));
            e = newEvent(u, l.comp.componentId, q.get("serviceType"), now);
            e.serviceReason = q.get("serviceReason");
            e.comment = q.get("comment");
            if (e.serviceType.equals("REPORT_ISSUE")) {
                for (Seed.Menu m : menu("REPORT_ISSUE", "en")) {
                    if (m.menuItem.equals(e.serviceReason)) {
                        e.reasonDescription = m.description;
                    }
                }
            }
            data.serviceEvents.add(e);
        } else {
            // update serviceEvent
            e = data.event(Long.parseLong(q.get("serviceEventId")));
            e.serviceState = q.get("serviceState");
            if (q.get("comment") != null && !q.get("comment").isEmpty()) {
                e.comment = q.get("comment");
            }
            e.lastModified = now;
            e.lastModifiedByName = u.name;
        }
        return map("serviceEventList", Collections.singletonList(e));
    }

    private Seed.Event newEvent(Seed.User u, int componentId, String type, long now) {
        Seed.Event e = new Seed.Event();
        for (Seed.Event other : data.serviceEvents) {
            e.serviceEventId = Math.max(e.serviceEventId, other.serviceEventId);
        }
        e.serviceEventId++;
        e.componentId = componentId;
        e.serviceType = type;
        e.serviceState = "SUBMITTED";
        e.userId = u.id;
        e.userName = u.name;
        e.timestamp = now;
        e.lastModified = now;
        e.lastModifiedByName = u.name;
        return e;
    }

    /** Records a photo against its service event, or in a new event of its type on each of its components. */
    private Object photo(Seed.User u, String accountId, Map<String, String> q) {
        Seed.Photo rec = new Seed.Photo();
        rec.accountId = accountId;
        rec.photo = q.get("photo");
        rec.comment = q.get("comment");
        rec.serviceType = q.get("serviceType");
        rec.serviceEventId = Integer.parseInt(q.getOrDefault("serviceEventId", "0"));
        rec.timestamp = q.get("timestamp");
        rec.userName = u.name;
        for (String id : q.get("componentIds").split(",")) {
            if (!id.trim().isEmpty()) {
                rec.componentIds.add(component(id).comp.componentId);
            }
        }
        Seed.PhotoEntry entry = new Seed.PhotoEntry();
        entry.photo = rec.photo;
        entry.comment = rec.comment;
        entry.userName = u.name;
        entry.timestamp = System.currentTimeMillis();
        if (rec.serviceEventId != 0) {
            data.event(rec.serviceEventId).photoList.add(entry);
        } else {
            for (int componentId : rec.componentIds) {
                Seed.Event e = newEvent(u, componentId, rec.serviceType, entry.timestamp);
                e.comment = rec.comment;
                e.photoList.add(entry);
                data.serviceEvents.add(e);
            }
        }
        data.photos.add(rec);
        return map("errorCode", "STATUS_OK");
    }

    // ---- installation ----

    private Object install(String accountId, Map<String, String> q, String body) {
        String action = q.get("action");
        JsonObject p = JsonParser.parseString(body).getAsJsonObject();
        String type = str(p, "stationType");
        int wanted = Arrays.asList("SINGLE", "DOUBLE", "TRIPLE").indexOf(type) + 1;
        List<Seed.Comp> comps = new ArrayList<>();
        List<Integer> sides = new ArrayList<>();
        for (int side = 0; side < 3; side++) {
            String key = side == 0 ? "Left" : side == 1 ? "Center" : "Right";
            String serial = str(p, "serialNumber" + key);
            if (serial == null) {
                continue;
            }
            Seed.Loc l = bySerial(serial);
            if (l == null) {
                return code("UNKNOWN_SERIAL_NUMBER");
            }
            if (!l.accountId.equals(accountId)) {
                // an earlier slot's serial, when a later slot's switched the account
                return code("INVALID_ACCOUNT");
            }
            if (l.station != null) {
                return code("SERIAL_NUMBER_INSTALLED");
            }
            if (comps.contains(l.comp)) {
                return code("DUPLICATE_SERIAL_NUMBER");
            }
            JsonElement stream = p.get("stream" + key);
            if (stream == null || stream.getAsInt() < 1 || stream.getAsInt() > 5) {
                return code("INVALID_STREAM");
            }
            comps.add(l.comp);
            sides.add(side);
        }
        Set<Integer> groupIds = new LinkedHashSet<>();
        if (p.has("groupList")) {
            for (JsonElement g : p.getAsJsonArray("groupList")) {
                groupIds.add(g.getAsInt());
            }
        }
        Map<String, Integer> orders = new LinkedHashMap<>();
        if (p.has("orderedRoutesMap")) {
            for (Map.Entry<String, JsonElement> o : p.getAsJsonObject("orderedRoutesMap").entrySet()) {
                orders.put(o.getKey(), o.getValue().getAsInt());
                groupIds.add(Integer.valueOf(o.getKey()));
            }
        }
        if (wanted == 3 && str(p, "connectivity") == null) {
            return code("CHOOSE_CONNECTIVITY");
        }
        if ("validate".equals(action)) {
            return code("STATUS_OK");
        }
        // create: a new collection point holding the new station
        Seed.Point point = new Seed.Point();
        Seed.Station station = new Seed.Station();
        for (Seed.Point other : data.collectionPoints) {
            point.collectionPointId = Math.max(point.collectionPointId, other.collectionPointId);
            for (Seed.Station s : other.stations) {
                station.hubId = Math.max(station.hubId, s.hubId);
            }
        }
        point.collectionPointId++;
        station.hubId++;
        point.accountId = accountId;
        point.description = str(p, "description");
        point.latitude = p.get("latitude").getAsDouble();
        point.longitude = p.get("longitude").getAsDouble();
        station.serialNumber = comps.get(sides.contains(1) ? sides.indexOf(1) : 0).serialNumber;
        for (int i = 0; i < comps.size(); i++) {
            Seed.Comp c = comps.get(i);
            String key = sides.get(i) == 0 ? "Left" : sides.get(i) == 1 ? "Center" : "Right";
            data.inventory.remove(c);
            c.position = wanted == 1 ? "CENTER" : SIDES[sides.get(i)];
            c.streamType = p.get("stream" + key).getAsInt();
            c.status = "IN_SERVICE";
            c.accountId = null;
            c.groups = new ArrayList<>();
            for (Integer id : groupIds) {
                if (!data.group(id).isRoute()) {
                    c.groups.add(id);
                }
            }
            station.components.add(c);
        }
        point.stations.add(station);
        data.collectionPoints.add(point);
        for (Integer id : groupIds) {
            if (data.group(id).isRoute()) {
                List<Long> route = data.routes.computeIfAbsent(String.valueOf(id), k -> new ArrayList<>());
                Integer at = orders.get(String.valueOf(id));
                route.add(at != null && at >= 1 ? Math.min(at - 1, route.size()) : route.size(), station.serialNumber);
            }
        }
        return code("STATUS_OK");
    }

    private static Object code(String errorCode) {
        return map("errorCode", errorCode);
    }

    /** For each requested ordered route the user may see: its stations in route order. */
    private Map<String, Object> routes(Seed.User u, String body) {
        Map<String, Object> out = new LinkedHashMap<>();
        JsonArray ids = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("orderedRouteList");
        for (JsonElement id : ids) {
            Seed.Group g = data.group(id.getAsLong());
            if (g == null || !g.isRoute() || !sees(u, g.accountId)) {
                continue;
            }
            List<Object> stations = new ArrayList<>();
            List<Long> route = data.routes.getOrDefault(String.valueOf(g.id), Collections.emptyList());
            for (int i = 0; i < route.size(); i++) {
                Seed.Loc l = data.station(route.get(i));
                stations.add(map("hubId", l.station.hubId, "accountId", Integer.parseInt(l.accountId), "groupType", g.groupType,
                        "groupName", g.name, "componentId", l.comp.componentId, "serialNumber", l.station.serialNumber,
                        "stationDescription", l.point.description, "groupId", g.id, "latitude", l.point.latitude,
                        "longitude", l.point.longitude, "order", i + 1));
            }
            out.put(String.valueOf(g.id), stations);
        }
        return out;
    }

    // ---- helpers ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The comma-separated values, or null for no filter. */
    private static Set<String> set(String csv) {
        return csv == null || csv.isEmpty() ? null : new LinkedHashSet<>(Arrays.asList(csv.split(",")));
    }

    private static boolean intersects(Set<String> filter, Set<Integer> ids) {
        for (Integer id : ids) {
            if (filter.contains(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                out.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
