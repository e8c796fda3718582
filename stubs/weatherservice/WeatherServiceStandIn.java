/*
 * Stand-in for the weather web service, which can't be reached here: a small HTTP server on
 * 127.0.0.1 that answers GET /data/2.5/weather from the request alone. No APPID gives 401; a
 * missing, unreadable or out-of-range lat or lon gives 400; else 200 with "coord", "weather",
 * "main", "name" and "cod". The temperature falls with the latitude (metric °C, imperial °F,
 * otherwise kelvin); the icon's code follows from the coordinates, its d or n from the local
 * solar hour there. Point the app at it with the system property "weather.base.url".
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WeatherServiceStandIn {
    private static final String[][] CONDITIONS = {
            {"01", "Clear", "clear sky"}, {"02", "Clouds", "few clouds"}, {"03", "Clouds", "scattered clouds"},
            {"04", "Clouds", "broken clouds"}, {"09", "Drizzle", "shower rain"}, {"10", "Rain", "rain"},
            {"11", "Thunderstorm", "thunderstorm"}, {"13", "Snow", "snow"}, {"50", "Mist", "mist"}};

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    private WeatherServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/weather", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static WeatherServiceStandIn start() throws IOException {
        WeatherServiceStandIn standIn = new WeatherServiceStandIn();
        standIn.server.start();
        return standIn;
    }

    /** The value for "weather.base.url". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather?";
    }

    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status;
        String body;
        Double lat = parse(query.get("lat"), 90);
        Double lon = parse(query.get("lon"), 180);
        if (query.get("APPID") == null || query.get("APPID").isEmpty()) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else if (lat == null || lon == null) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
        } else {
            status = 200;
            body = answer(lat, lon, query.get("units"), System.currentTimeMillis());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(double lat, double lon, String units, long nowMillis) {
        double celsius = 30 - 0.5 * Math.abs(lat);
        double temp = "metric".equals(units) ? celsius
                : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        String[] condition = CONDITIONS[(int) Math.floor(Math.abs(lat) + Math.abs(lon)) % CONDITIONS.length];
        double solarHour = ((nowMillis / 3_600_000.0 + lon / 15) % 24 + 24) % 24;
        String icon = condition[0] + (solarHour >= 6 && solarHour < 18 ? "d" : "n");
        String name = String.format(Locale.US, "%.2f%s %.2f%s", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lon), lon < 0 ? "W" : "E");
        return String.format(Locale.US, "{\"coord\":{\"lon\":%s,\"lat\":%s},\"weather\":[{\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                + "\"main\":{\"temp\":%.2f},\"name\":\"%s\",\"cod\":200}", lon, lat, condition[1], condition[2], icon, temp, name);
    }

    /** The number, or null when it is missing, not a number or beyond ±limit. */
    private static Double parse(String value, double limit) {
        try {
            double number = Double.parseDouble(value);
            return Math.abs(number) <= limit ? number : null;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
