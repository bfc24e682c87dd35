// Stand-in for the servers CurrentWeatherCheckerAlarm calls (OpenWeatherMap, NOAA's MapClick, Yahoo's
// YQL and the random-photo site), which cannot be reached from here: one small HTTP server on
// loopback that computes every answer from places.txt. The phone preference prefServerUrl points the
// alarm at it.
package com.obvivio.weathertime.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers by path, whatever the host: /data/2.5/weather, /data/2.5/forecast/daily and
 * /data/2.5/forecast (OpenWeatherMap's current, daily and 3-hourly XML in metric units, by lat/lon or
 * q=place), /MapClick.php (NOAA's DWML current observations by lat/lon, in Fahrenheit),
 * /v1/public/yql (Yahoo's weather.forecast query by coordinates or place name, in Fahrenheit), and
 * /random/600x600 or /category/NAME/600x600 (a JPEG it draws). Coordinates get the nearest place; an
 * unknown place name gets OpenWeatherMap's "Not found city" answer and Yahoo's count of 0. Forecast
 * days are counted from today and hourly periods from now, so the dates never go stale.
 */
public class WeatherServer {

    /** The data file, relative to the project's root. */
    public static final String PLACES = "stubs/com/obvivio/weathertime/host/places.txt";

    /**
     * Per conditions word of places.txt: OpenWeatherMap's number and name, Yahoo's code and text,
     * NOAA's summary, the precipitation type ("" for none) and the cloud cover in %.
     */
    private static final String[][] CONDITIONS = {
            {"clear", "800", "clear sky", "32", "Sunny", "Fair", "", "0"},
            {"clouds", "803", "broken clouds", "28", "Mostly Cloudy", "Mostly Cloudy", "", "75"},
            {"rain", "500", "light rain", "11", "Showers", "Light Rain", "rain", "90"},
            {"snow", "600", "light snow", "16", "Snow", "Light Snow", "snow", "90"},
            {"storm", "211", "thunderstorm", "4", "Thunderstorms", "Thunderstorm", "rain", "100"},
            {"fog", "741", "fog", "20", "Foggy", "Fog", "", "100"}};

    private static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    /** Each place as its fields: name, lat, lon, conditions, temp, humidity, pressure, wind, wind from, days. */
    private final List<String[]> places = new ArrayList<>();
    private final HttpServer server;

    /** Reads the places and starts serving on 127.0.0.1 at port (0 picks a free one). */
    public WeatherServer(String placesFile, int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(placesFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\\|"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Usage: WeatherServer [port [places file]]; without a port it takes a free one. */
    public static void main(String[] args) throws IOException {
        WeatherServer server = new WeatherServer(args.length > 1 ? args[1] : PLACES, args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Weather server at " + server.getUrl() + " (set it as the phone preference prefServerUrl)");
    }

    /** The value for the phone preference prefServerUrl, e.g. "http://127.0.0.1:8080". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String type = "text/xml; charset=utf-8";
        byte[] body;
        if (path.startsWith("/random/") || path.startsWith("/category/")) {
            type = "image/jpeg";
            body = photo(path);
        } else if (path.startsWith("/data/2.5/")) {
            String[] place = query.containsKey("q") ? byName(query.get("q")) : nearest(query.get("lat"), query.get("lon"));
            if (place == null) {
                type = "application/json; charset=utf-8";
                body = "{\"cod\":\"404\",\"message\":\"Error: Not found city\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                body = ("/data/2.5/weather".equals(path) ? owmCurrent(place)
                        : "/data/2.5/forecast/daily".equals(path) ? owmDaily(place) : owmHourly(place)).getBytes(StandardCharsets.UTF_8);
            }
        } else if ("/MapClick.php".equals(path)) {
            body = noaa(nearest(query.get("lat"), query.get("lon"))).getBytes(StandardCharsets.UTF_8);
        } else if ("/v1/public/yql".equals(path)) {
            // The place is the quoted text of the query: "LAT, LON" (geo.placefinder) or a name (geo.places).
            Matcher text = Pattern.compile("text=\"([^\"]*)\"").matcher(query.get("q"));
            text.find();
            String[] latLon = text.group(1).split(",\\s*");
            boolean byCoordinates = latLon.length == 2 && latLon[0].matches("-?[0-9.]+") && latLon[1].matches("-?[0-9.]+");
            body = yahoo(byCoordinates ? nearest(latLon[0], latLon[1]) : byName(text.group(1))).getBytes(StandardCharsets.UTF_8);
        } else {
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The place whose name is the part before the first comma ("Paris" or "Paris, FR"), or null. */
    private String[] byName(String name) {
        for (String[] place : places) {
            if (place[0].equalsIgnoreCase(name.split(",")[0].trim())) {
                return place;
            }
        }
        return null;
    }

    private String[] nearest(String lat, String lon) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double dLat = Double.parseDouble(place[1]) - Double.parseDouble(lat);
            double dLon = Double.parseDouble(place[2]) - Double.parseDouble(lon);
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = place;
            }
        }
        return nearest;
    }

    private static String[] conditions(String word) {
        for (String[] c : CONDITIONS) {
            if (c[0].equals(word)) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknown conditions in places.txt: " + word);
    }

    /** Forecast day i (0 is today) as {conditions, low °C, high °C}; the last day repeats past the end. */
    private static String[] day(String[] place, int i) {
        String[] days = place[9].split(" ");
        return days[Math.min(i, days.length - 1)].split("/");
    }

    private static long fahrenheit(String celsius) {
        return Math.round(Double.parseDouble(celsius) * 9 / 5 + 32);
    }

    private static String compass(String degrees) {
        return "N NE E SE S SW W NW".split(" ")[(int) Math.round(Double.parseDouble(degrees) / 45) % 8];
    }

    /** Sunrise (sign -1) or sunset (+1) at the place on day, from its coordinates, to a few minutes. */
    private static Instant sun(String[] place, LocalDate day, int sign) {
        double lat = Math.toRadians(Double.parseDouble(place[1]));
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + day.getDayOfYear()) / 365);
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, -Math.tan(lat) * Math.tan(declination))))) / 15;
        double hours = 12 - Double.parseDouble(place[2]) / 15 + sign * halfDay;
        return day.atStartOfDay(ZoneOffset.UTC).toInstant().plusSeconds(Math.round(hours * 3600));
    }

    private static String owmCurrent(String[] place) {
        LocalDate today = LocalDate.now();
        String[] c = conditions(place[3]);
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<current>\n"
                        + "<city name=\"%s\"><coord lon=\"%s\" lat=\"%s\"/><sun rise=\"%s\" set=\"%s\"/></city>\n"
                        + "<temperature value=\"%s\" min=\"%s\" max=\"%s\" unit=\"metric\"/>\n"
                        + "<humidity value=\"%s\" unit=\"%%\"/>\n<pressure value=\"%s\" unit=\"hPa\"/>\n"
                        + "<wind><speed value=\"%s\"/><direction value=\"%s\" code=\"%s\"/></wind>\n"
                        + "<clouds value=\"%s\" name=\"%s\"/>\n<precipitation mode=\"%s\"/>\n"
                        + "<weather number=\"%s\" value=\"%s\"/>\n<lastupdate value=\"%s\"/>\n</current>\n",
                place[0], place[2], place[1], UTC_TIME.format(sun(place, today, -1)), UTC_TIME.format(sun(place, today, 1)),
                place[4], day(place, 0)[1], day(place, 0)[2], place[5], place[6], place[7], place[8], compass(place[8]),
                c[7], c[2], c[6].isEmpty() ? "no" : c[6], c[1], c[2], UTC_TIME.format(Instant.now().truncatedTo(ChronoUnit.HOURS)));
    }

    /** One forecast period's children, in the order OpenWeatherMap writes them. */
    private static String periodChildren(String[] place, String[] day, String temperature) {
        String[] c = conditions(day[0]);
        return String.format("<symbol number=\"%s\" name=\"%s\"/>%s<windDirection deg=\"%s\" code=\"%s\"/>"
                        + "<windSpeed mps=\"%s\"/>%s<pressure unit=\"hPa\" value=\"%s\"/><humidity value=\"%s\" unit=\"%%\"/>"
                        + "<clouds value=\"%s\" all=\"%s\" unit=\"%%\"/>",
                c[1], c[2], c[6].isEmpty() ? "<precipitation/>" : "<precipitation value=\"2\" type=\"" + c[6] + "\"/>",
                place[8], compass(place[8]), place[7], temperature, place[6], place[5], c[2], c[7]);
    }

    private static String owmDaily(String[] place) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weatherdata>\n<location><name>")
                .append(place[0]).append("</name></location>\n<forecast>\n");
        LocalDate today = LocalDate.now();
        for (int i = 0; i < place[9].split(" ").length; i++) {
            String[] day = day(place, i);
            xml.append("<time day=\"").append(today.plusDays(i)).append("\">")
                    .append(periodChildren(place, day, "<temperature day=\"" + day[2] + "\" min=\"" + day[1] + "\" max=\"" + day[2] + "\"/>"))
                    .append("</time>\n");
        }
        return xml.append("</forecast>\n</weatherdata>\n").toString();
    }

    /** Eight 3-hour periods from the next UTC multiple of 3 hours; day hours (9 to 20) take the day's high. */
    private static String owmHourly(String[] place) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weatherdata>\n<location><name>")
                .append(place[0]).append("</name></location>\n<forecast>\n");
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        ZonedDateTime from = now.plusHours(3 - now.getHour() % 3);
        for (int i = 0; i < 8; i++, from = from.plusHours(3)) {
            ZonedDateTime local = from.withZoneSameInstant(ZoneId.systemDefault());
            String[] day = day(place, (int) ChronoUnit.DAYS.between(LocalDate.now(), local.toLocalDate()));
            String temp = local.getHour() >= 9 && local.getHour() <= 20 ? day[2] : day[1];
            xml.append("<time from=\"").append(UTC_TIME.format(from)).append("\" to=\"").append(UTC_TIME.format(from.plusHours(3))).append("\">")
                    .append(periodChildren(place, day, "<temperature unit=\"celsius\" value=\"" + temp + "\" min=\"" + temp + "\" max=\"" + temp + "\"/>"))
                    .append("</time>\n");
        }
        return xml.append("</forecast>\n</weatherdata>\n").toString();
    }

    /** Current observations only (the alarm reads no more); the time is UTC, written with -00:00. */
    private static String noaa(String[] place) {
        String layout = " time-layout=\"k-p1h-n1-1\"";
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dwml version=\"1.0\">\n<data type=\"current observations\">\n"
                        + "<location><location-key>point1</location-key><point latitude=\"%s\" longitude=\"%s\"/><area-description>%s</area-description></location>\n"
                        + "<time-layout time-coordinate=\"local\"><layout-key>k-p1h-n1-1</layout-key><start-valid-time period-name=\"current\">%s-00:00</start-valid-time></time-layout>\n"
                        + "<parameters applicable-location=\"point1\">\n"
                        + "<temperature type=\"apparent\" units=\"Fahrenheit\"%s><value>%d</value></temperature>\n"
                        + "<humidity type=\"relative\"%s><value>%s</value></humidity>\n"
                        + "<weather%s><weather-conditions weather-summary=\"%s\"/></weather>\n"
                        + "<direction type=\"wind\" units=\"degrees true\"%s><value>%s</value></direction>\n"
                        + "<wind-speed type=\"sustained\" units=\"knots\"%s><value>%d</value></wind-speed>\n"
                        + "<pressure type=\"barometer\" units=\"inches of mercury\"%s><value>%.2f</value></pressure>\n"
                        + "</parameters>\n</data>\n</dwml>\n",
                place[1], place[2], place[0], UTC_TIME.format(Instant.now().truncatedTo(ChronoUnit.HOURS)),
                layout, fahrenheit(place[4]), layout, place[5], layout, conditions(place[3])[5], layout, place[8],
                layout, Math.round(Double.parseDouble(place[7]) * 1.944), layout, Double.parseDouble(place[6]) * 0.02953);
    }

    /** Sunrise and sunset in this machine's zone, the device's, as the alarm reads them. */
    private static String yahoo(String[] place) {
        if (place == null) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"0\"><results/></query>\n";
        }
        LocalDate today = LocalDate.now();
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("h:mm a", Locale.US).withZone(ZoneId.systemDefault());
        String[] c = conditions(place[3]);
        StringBuilder xml = new StringBuilder(String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"1\">\n<results>\n"
                        + "<channel xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n"
                        + "<yweather:units distance=\"mi\" pressure=\"in\" speed=\"mph\" temperature=\"F\"/>\n"
                        + "<title>Yahoo! Weather - %s</title>\n<lastBuildDate>%s</lastBuildDate>\n"
                        + "<yweather:location city=\"%s\"/>\n<yweather:wind direction=\"%s\" speed=\"%d\"/>\n"
                        + "<yweather:atmosphere humidity=\"%s\" pressure=\"%.2f\"/>\n"
                        + "<yweather:astronomy sunrise=\"%s\" sunset=\"%s\"/>\n"
                        + "<item>\n<yweather:condition code=\"%s\" temp=\"%d\" text=\"%s\"/>\n",
                place[0], DateTimeFormatter.ofPattern("EEE, dd MMM yyyy hh:mm a z", Locale.US).format(ZonedDateTime.now(ZoneId.of("GMT"))),
                place[0], place[8], Math.round(Double.parseDouble(place[7]) * 2.237), place[5], Double.parseDouble(place[6]) * 0.02953,
                clock.format(sun(place, today, -1)).toLowerCase(Locale.US), clock.format(sun(place, today, 1)).toLowerCase(Locale.US),
                c[3], fahrenheit(place[4]), c[4]));
        for (int i = 0; i < place[9].split(" ").length; i++) {
            String[] day = day(place, i);
            xml.append(String.format(Locale.US, "<yweather:forecast code=\"%s\" date=\"%s\" day=\"%s\" high=\"%d\" low=\"%d\" text=\"%s\"/>\n",
                    conditions(day[0])[3], DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US).format(today.plusDays(i)),
                    DateTimeFormatter.ofPattern("EEE", Locale.US).format(today.plusDays(i)), fahrenheit(day[2]), fahrenheit(day[1]),
                    conditions(day[0])[4]));
        }
        return xml.append("</item>\n</channel>\n</results>\n</query>\n").toString();
    }

    /** A 600x600 JPEG: a disc on a plain ground, in colours drawn at random (a category fixes the ground's hue). */
    private static byte[] photo(String path) throws IOException {
        Random random = new Random();
        BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(path.startsWith("/category/") ? (path.hashCode() & 0xff) / 255f : random.nextFloat(), 0.5f, 0.7f));
        g.fillRect(0, 0, 600, 600);
        g.setColor(Color.getHSBColor(random.nextFloat(), 0.7f, 1f));
        g.fillOval(100 + random.nextInt(100), 100 + random.nextInt(100), 300, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
