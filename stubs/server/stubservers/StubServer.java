// Stand-in for the three servers the app calls (weather, beacon push, smart push): one small HTTP
// server on 127.0.0.1 for tests and manual runs. Replies are computed from each request and the data
// files in stubs/server/data (system property stubs.data); what it receives is kept in memory and
// can be read back with received(kind) or GET /received/<kind>.
package stubservers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import javax.imageio.ImageIO;

public class StubServer {
    public static final int DEFAULT_PORT = 18089;

    private static final Gson GSON = new Gson();
    private static final Locale PL = new Locale("pl", "PL");
    private static final DateTimeFormatter IDENTIFIER = DateTimeFormatter.ofPattern("EEEE dd.MM.yyyy", PL);
    /** Requests kept for tests, by kind: "beacon" (reported beacons and regions), "clicks" (beacon
     * notification clicks), "push-register" and "push-click" (smart-push forms). */
    private static final Map<String, List<JsonElement>> RECEIVED = new HashMap<>();
    /** Posted alerts under condition "1" and users' reports under "0", newest first. */
    private static final Map<String, List<JsonObject>> POSTS = new HashMap<>();
    /** device_id + "/" + campaign_id of each push already handed out. */
    private static final Set<String> DELIVERED = new HashSet<>();
    private static HttpServer server;
    private static String base;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stub servers listening on " + base);
    }

    /** Starts the server on the default port once per JVM; a port already bound (for example by
     * another Robolectric sandbox's copy of this class) is left to its owner. */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            start(DEFAULT_PORT);
        } catch (BindException e) {
            // already served
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A copy of the requests of one kind received so far, oldest first, each as a JSON object. */
    public static synchronized List<JsonElement> received(String kind) {
        return new ArrayList<>(RECEIVED.getOrDefault(kind, new ArrayList<>()));
    }

    private static synchronized void start(int port) throws IOException {
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        created.createContext("/", StubServer::handle);
        created.start();
        server = created;
        base = "http://127.0.0.1:" + port;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        try {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object reply = route(exchange.getRequestURI().getPath(), parseForm(form));
            if (reply == null) {
                status = 404;
                reply = "not found";
            }
            if (reply instanceof byte[]) {
                type = "image/png";
                body = (byte[]) reply;
            } else {
                if (reply instanceof String) {
                    type = "text/plain; charset=UTF-8";
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            type = "text/plain; charset=UTF-8";
            body = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static synchronized Object route(String path, Map<String, String> form) throws IOException {
        switch (path) {
            // weather server (WeatherUtils)
            case "/pogoda/autocomplete": return searchCities(required(form, "location"));
            case "/pogoda/query": return forecast(required(form, "location"), required(form, "county"));
            case "/pogoda/settings": return weatherMap();
            case "/pogoda/location": return posts(form);
            case "/pogoda/userinfo": return storePost(form);
            // beacon server (MobeaconService)
            case "/beacon_uuids.php": return scanSettings();
            case "/beacon_push_region.php": return pushMessage(required(form, "data"));
            case "/clickCounter.php": return clicks(required(form, "clicks"));
            // smart-push server (SmartPushApi)
            case "/push/register": return status(keep("push-register", form));
            case "/push/pending": return pendingPushes(required(form, "device_id"));
            case "/push/click": return status(keep("push-click", form));
            default: break;
        }
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            return png(path.substring(8, path.length() - 4));
        }
        if (path.startsWith("/received/")) {
            return GSON.toJsonTree(received(path.substring(10)));
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String required(Map<String, String> form, String field) {
        String value = form.get(field);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing field " + field);
        }
        return value;
    }

    /** A data file, with {base} standing for this server's own address. */
    private static JsonElement data(String name) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data", "stubs/server/data"), name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", base));
    }

    private static String text(JsonObject object, String name) {
        return object.get(name).getAsString();
    }

    private static int keep(String kind, Object request) {
        List<JsonElement> list = RECEIVED.computeIfAbsent(kind, k -> new ArrayList<>());
        list.add(GSON.toJsonTree(request));
        return list.size();
    }

    private static JsonObject status(int count) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.addProperty("count", count);
        return reply;
    }

    /* ---------------------------------------------------------------- weather server */

    /** Cities whose name starts with the query, as [{"miasto", "gmina"}]. */
    private static JsonArray searchCities(String query) throws IOException {
        String prefix = query.trim().toLowerCase(PL);
        JsonArray found = new JsonArray();
        for (JsonElement city : data("cities.json").getAsJsonArray()) {
            if (text(city.getAsJsonObject(), "miasto").toLowerCase(PL).startsWith(prefix)) {
                found.add(city);
            }
        }
        return found;
    }

    /** The forecast template dated from today for a known city and gmina, as CityWeather reads it;
     * null (404) for an unknown one. */
    private static JsonObject forecast(String city, String gmina) throws IOException {
        JsonObject place = null;
        for (JsonElement each : data("cities.json").getAsJsonArray()) {
            JsonObject candidate = each.getAsJsonObject();
            if (text(candidate, "miasto").equalsIgnoreCase(city) && text(candidate, "gmina").equalsIgnoreCase(gmina)) {
                place = candidate;
            }
        }
        if (place == null) {
            return null;
        }
        JsonObject template = data("forecast.json").getAsJsonObject();
        LocalDate today = LocalDate.now();
        JsonObject reply = new JsonObject();
        reply.addProperty("city", text(place, "miasto"));
        reply.addProperty("province", text(place, "gmina"));
        reply.addProperty("date", today.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        reply.addProperty("sunrise", text(template, "sunrise"));
        reply.addProperty("sunset", text(template, "sunset"));
        StringJoiner hours = new StringJoiner("%@%");
        for (JsonElement hour : template.getAsJsonArray("hours")) {
            hours.add(weatherInfo(template, today, text(hour.getAsJsonObject(), "hour"), hour.getAsJsonObject(), false));
        }
        reply.addProperty("today", hours.toString());
        JsonArray days = template.getAsJsonArray("days");
        for (int i = 0; i < 7; i++) {
            JsonObject day = days.get(i).getAsJsonObject();
            reply.addProperty("day_" + (i + 2), weatherInfo(template, today.plusDays(i + 1), text(day, "hour"), day, true));
        }
        return reply;
    }

    /** The 8 map cities at the current hour, each a WeatherInfo string under its key. */
    private static JsonObject weatherMap() throws IOException {
        JsonObject template = data("forecast.json").getAsJsonObject();
        LocalDateTime now = LocalDateTime.now();
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, JsonElement> city : template.getAsJsonObject("map").entrySet()) {
            reply.addProperty(city.getKey(), weatherInfo(template, now.toLocalDate(),
                    now.format(DateTimeFormatter.ofPattern("HH:00")), city.getValue().getAsJsonObject(), false));
        }
        return reply;
    }

    /** "dayname dd.MM.yyyy#!#HH:mm#!#temp#!#(feels)#!#wind#!#humidity#!#pressure#!#dzien_|noc_weather",
     * then both sources for the long-term days; day or night follows sunrise and sunset. */
    private static String weatherInfo(JsonObject template, LocalDate day, String hour, JsonObject values, boolean sources) {
        boolean daytime = hour.compareTo(text(template, "sunrise")) >= 0 && hour.compareTo(text(template, "sunset")) < 0;
        StringJoiner info = new StringJoiner("#!#");
        info.add(day.format(IDENTIFIER)).add(hour).add(text(values, "temp")).add("(" + text(values, "feels") + ")")
                .add(text(values, "wind")).add(text(values, "humidity")).add(text(values, "pressure"))
                .add((daytime ? "dzien_" : "noc_") + text(values, "weather"));
        if (sources) {
            info.add(text(values, "sourceA")).add(text(values, "sourceB"));
        }
        return info.toString();
    }

    /** Stores an alert (atcode = aura) or a user's report (mac_address = temperature, app_version =
     * aura) at the position app_id / ads_id; "OK" when stored. */
    private static String storePost(Map<String, String> form) {
        boolean alert = form.containsKey("atcode");
        String value = form.get(alert ? "atcode" : "mac_address");
        if (position(form) == null || value == null || value.isEmpty()) {
            return "ERROR";
        }
        JsonObject post = new JsonObject();
        post.addProperty("data", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        if (alert) {
            post.addProperty("alert", value);
        } else {
            post.addProperty("temp", value);
            post.addProperty("komunikat", form.getOrDefault("app_version", ""));
        }
        post.addProperty("lat", form.get("app_id"));
        post.addProperty("lon", form.get("ads_id"));
        POSTS.computeIfAbsent(alert ? "1" : "0", k -> new ArrayList<>()).add(0, post);
        return "OK";
    }

    /** Alerts (condition "1") or users' reports (any other), each with its distance from app_id / ads_id. */
    private static JsonArray posts(Map<String, String> form) {
        double[] from = position(form);
        JsonArray reply = new JsonArray();
        for (JsonObject post : POSTS.getOrDefault("1".equals(form.get("condition")) ? "1" : "0", new ArrayList<>())) {
            JsonObject copy = post.deepCopy();
            copy.addProperty("distance", from == null ? "" : String.format(Locale.ROOT, "%.1f km",
                    distanceKm(from[0], from[1], post.get("lat").getAsDouble(), post.get("lon").getAsDouble())));
            reply.add(copy);
        }
        return reply;
    }

    private static double[] position(Map<String, String> form) {
        try {
            return new double[] {Double.parseDouble(form.get("app_id")), Double.parseDouble(form.get("ads_id"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /* ---------------------------------------------------------------- beacon server */

    /** The scan timings of the config and the UUIDs its campaigns use. */
    private static JsonObject scanSettings() throws IOException {
        JsonObject config = data("beacons.json").getAsJsonObject();
        JsonObject reply = new JsonObject();
        for (String name : Arrays.asList("scan_time", "break_time", "enlarged_break_time", "no_beacons_found_period")) {
            reply.add(name, config.get(name));
        }
        JsonArray uuids = new JsonArray();
        for (JsonElement campaign : config.getAsJsonArray("campaigns")) {
            JsonPrimitive uuid = new JsonPrimitive(text(campaign.getAsJsonObject().getAsJsonObject("match"), "uuid").toUpperCase(Locale.ROOT));
            if (!uuids.contains(uuid)) {
                uuids.add(uuid);
            }
        }
        reply.add("uuids", uuids);
        return reply;
    }

    /** The message of the first campaign whose every "match" field equals the reported one (a
     * beacon's uuid/major/minor or a region's uuid/did_enter_region); {} when none matches. */
    private static JsonObject pushMessage(String data) throws IOException {
        JsonObject request = JsonParser.parseString(data).getAsJsonObject();
        int number = keep("beacon", request);
        for (JsonElement each : data("beacons.json").getAsJsonObject().getAsJsonArray("campaigns")) {
            JsonObject campaign = each.getAsJsonObject();
            if (matches(campaign.getAsJsonObject("match"), request)) {
                JsonObject reply = campaign.getAsJsonObject("message").deepCopy();
                reply.addProperty("campaign_id", text(campaign, "id"));
                reply.addProperty("request_hash", Integer.toHexString(data.hashCode()) + "-" + number);
                return reply;
            }
        }
        return new JsonObject();
    }

    private static boolean matches(JsonObject match, JsonObject request) {
        for (Map.Entry<String, JsonElement> field : match.entrySet()) {
            JsonElement value = request.get(field.getKey());
            if (value == null || value.isJsonNull() || !value.getAsString().equalsIgnoreCase(field.getValue().getAsString())) {
                return false;
            }
        }
        return true;
    }

    /** Keeps each click of the concatenated JSON objects; none readable is a bad request, so the
     * app keeps them for its next send. */
    private static JsonObject clicks(String clicks) throws IOException {
        JsonReader reader = new JsonReader(new StringReader(clicks));
        reader.setLenient(true);
        List<JsonElement> parsed = new ArrayList<>();
        while (reader.peek() != JsonToken.END_DOCUMENT) {
            parsed.add(JsonParser.parseReader(reader).getAsJsonObject());
        }
        if (parsed.isEmpty()) {
            throw new IllegalArgumentException("no clicks");
        }
        parsed.forEach(click -> keep("clicks", click));
        JsonObject reply = status(RECEIVED.get("clicks").size());
        reply.addProperty("received", parsed.size());
        return reply;
    }

    /** A solid placeholder picture in the colour its name gives (rrggbb), for icons and big pictures. */
    private static byte[] png(String colour) throws IOException {
        BufferedImage image = new BufferedImage(256, 128, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[256 * 128];
        Arrays.fill(pixels, Integer.parseInt(colour, 16));
        image.setRGB(0, 0, 256, 128, pixels, 0, 256);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /* ---------------------------------------------------------------- smart-push server */

    /** The pushes of the file not yet handed to this device; each is handed out once. */
    private static JsonArray pendingPushes(String deviceId) throws IOException {
        JsonArray reply = new JsonArray();
        for (JsonElement push : data("pushes.json").getAsJsonArray()) {
            if (DELIVERED.add(deviceId + "/" + text(push.getAsJsonObject(), "campaign_id"))) {
                reply.add(push);
            }
        }
        return reply;
    }
}
