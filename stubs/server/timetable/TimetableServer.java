/*
 * Stand-in for the timetable web service that the app calls (…/interface/api/v1/mobile/… and
 * …/transit/mobile/…), which cannot be had here. A small JDK HTTP server that answers by the path
 * alone and computes every answer from timetable.txt beside it; the two notice files it serves as
 * they are. start() points the JVM's http.proxyHost/http.proxyPort at it, so the app's
 * http://….example/ addresses reach it unchanged.
 */
package timetable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class TimetableServer {
    private static final ZoneId ZURICH = ZoneId.of("Europe/Zurich");
    private static final DateTimeFormatter UTC_OUT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter UTC_IN =
            DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);

    /** One ride of a trip from one stop to the next. */
    static final class Ride {
        String line, trip, from, to;
        Instant dep, arr;
    }

    static final class Pattern {
        String line;
        LocalTime first, last;
        int every;
        List<String> stops = new ArrayList<>();
        List<Integer> offsets = new ArrayList<>();
    }

    private final HttpServer server;
    private String versionId, versionChange;
    private final Map<String, String> images = new LinkedHashMap<>();
    private final Map<String, String[]> stops = new LinkedHashMap<>();
    private final Map<String, String[]> lines = new LinkedHashMap<>();
    private final List<Pattern> patterns = new ArrayList<>();

    private TimetableServer() throws IOException {
        for (String row : read("timetable.txt").split("\n")) {
            if (row.isBlank() || row.startsWith("#")) continue;
            String[] f = row.split(";");
            switch (f[0]) {
                case "VERSION": versionId = f[1]; versionChange = f[2]; break;
                case "IMAGE": images.put(f[1], png(f[2])); break;
                case "STOP": stops.put(f[1], f); break;
                case "LINE": lines.put(f[1], f); break;
                case "TRIP":
                    Pattern p = new Pattern();
                    p.line = f[1];
                    p.first = LocalTime.parse(f[2]);
                    p.last = LocalTime.parse(f[3]);
                    p.every = Integer.parseInt(f[4]);
                    for (String s : f[5].split(",")) {
                        p.stops.add(s.split("\\+")[0]);
                        p.offsets.add(Integer.parseInt(s.split("\\+")[1]));
                    }
                    patterns.add(p);
                    break;
                default: throw new IOException("unknown row " + row);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on a free loopback port and points the JVM's HTTP proxy at it. */
    public static TimetableServer start() throws IOException {
        TimetableServer s = new TimetableServer();
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static String read(String name) throws IOException {
        try (InputStream in = TimetableServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String png(String rgb) throws IOException {
        BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        String last = p[p.length - 1];
        String body = null;
        try {
            if (last.endsWith(".xml")) body = read(last);
            else if (p.length >= 2 && p[p.length - 2].equals("version")) body = version();
            else if (p.length >= 2 && p[p.length - 2].equals("operatinglines")) body = operatingLines();
            else if (p.length >= 2 && p[p.length - 2].equals("locationstops")) body = locationStops();
            else if (p.length >= 2 && p[p.length - 2].equals("stoptimetable")) body = stopTimetable(last, Instant.now());
            else if (p.length >= 5 && p[p.length - 5].equals("traveltimetable"))
                body = travelTimetable(p[p.length - 3], p[p.length - 2],
                        Instant.from(UTC_IN.parse(last)).truncatedTo(ChronoUnit.MINUTES));
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] b = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "text/xml; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    String version() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><CalendarVersions><CalendarVersion ID=\"" + versionId
                + "\" LastChange=\"" + versionChange + "\"><Region>" + el("ID", "eb") + "</Region></CalendarVersion></CalendarVersions>";
    }

    private String imagesXml(Set<String> ids) {
        StringBuilder sb = new StringBuilder("<Images>");
        for (String id : ids) sb.append("<Image ID=\"").append(id).append("\">").append(images.get(id)).append("</Image>");
        return sb.append("</Images>").toString();
    }

    String operatingLines() {
        Set<String> ids = new LinkedHashSet<>();
        StringBuilder sb = new StringBuilder("<OperatingLines>");
        String[] langs = {"DE", "EN", "FR", "IT", "JP", "RM"};
        for (String[] l : lines.values()) {
            ids.add(l[2]);
            sb.append("<OperatingLine>").append(el("LineNumber", l[1])).append(el("ImageID", l[2]));
            for (int i = 0; i < 6; i++) sb.append(el("Description" + langs[i], l[3].split("\\|")[i]));
            for (int i = 0; i < 6; i++) sb.append(el("Direction" + langs[i], l[4].split("\\|")[i]));
            sb.append("</OperatingLine>");
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><eTravis>" + imagesXml(ids) + sb + "</OperatingLines></eTravis>";
    }

    String locationStops() {
        Set<String> ids = new LinkedHashSet<>();
        StringBuilder sb = new StringBuilder("<LocationStops>");
        for (String[] s : stops.values()) {
            ids.add(s[5]);
            sb.append("<LocationStop>").append(el("StopNumber", s[1])).append(el("StopName", s[2]))
                    .append(el("ImageID", s[5])).append(el("Latitude", s[3])).append(el("Longitude", s[4])).append("<Lines>");
            Set<String> served = new LinkedHashSet<>();
            for (Pattern p : patterns) if (p.stops.contains(s[1])) served.add(p.line);
            for (String l : served) sb.append(el("Line", l));
            sb.append("</Lines></LocationStop>");
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><eTravis>" + imagesXml(ids) + sb + "</LocationStops></eTravis>";
    }

    /** Every ride of the service days that start the day before and the day after the given time. */
    private List<Ride> rides(Instant around) {
        List<Ride> rides = new ArrayList<>();
        LocalDate day = around.atZone(ZURICH).toLocalDate();
        for (LocalDate d = day.minusDays(1); !d.isAfter(day.plusDays(1)); d = d.plusDays(1)) {
            for (Pattern p : patterns) {
                for (LocalTime t = p.first; !t.isAfter(p.last); t = t.plusMinutes(p.every)) {
                    Instant start = LocalDateTime.of(d, t).atZone(ZURICH).toInstant();
                    for (int i = 0; i + 1 < p.stops.size(); i++) {
                        Ride r = new Ride();
                        r.line = p.line;
                        r.trip = p.hashCode() + "/" + start;
                        r.from = p.stops.get(i);
                        r.to = p.stops.get(i + 1);
                        r.dep = start.plusSeconds(60L * p.offsets.get(i));
                        r.arr = start.plusSeconds(60L * p.offsets.get(i + 1));
                        rides.add(r);
                    }
                    if (t.plusMinutes(p.every).isBefore(t)) break;
                }
            }
        }
        rides.sort(Comparator.comparing((Ride r) -> r.dep));
        return rides;
    }

    private String terminal(Ride r, List<Ride> rides) {
        String end = r.to;
        for (Ride o : rides) if (o.trip.equals(r.trip) && o.dep.isAfter(r.dep)) end = o.to;
        return stops.get(end)[2];
    }

    /** The next departures from a stop after the given time. */
    String stopTimetable(String stop, Instant now) {
        List<Ride> rides = rides(now);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Departures>");
        int n = 0;
        for (Ride r : rides) {
            if (n == 10 || !r.from.equals(stop) || r.dep.isBefore(now)) continue;
            n++;
            sb.append("<Departure>").append(el("LineNumber", r.line)).append(el("RouteDescription", terminal(r, rides)))
                    .append(el("DepartureTarget", UTC_OUT.format(r.dep))).append(el("DepartureCurrent", UTC_OUT.format(r.dep)))
                    .append(el("DepartureMinute", Duration.between(now, r.dep).toMinutes())).append("</Departure>");
        }
        return sb.append("</Departures>").toString();
    }

    /**
     * Up to four connections from one stop to another departing in or after the given minute, each
     * the earliest arrival (connection scan) for its departure time.
     */
    String travelTimetable(String from, String to, Instant after) {
        List<Ride> rides = rides(after);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><LineDirectionArray>");
        Instant t = after;
        Instant now = Instant.now();
        for (int n = 0; n < 4; n++) {
            List<Ride[]> legs = earliest(rides, from, to, t);
            if (legs == null) break;
            Ride first = legs.get(0)[0], lastRide = legs.get(legs.size() - 1)[1];
            sb.append("<Travel>").append(el("Changes", legs.size() - 1))
                    .append(el("StopNumberUp", from)).append(el("StopNumberTo", to))
                    .append(el("DepartureTarget", UTC_OUT.format(first.dep))).append(el("DepartureCurrent", UTC_OUT.format(first.dep)))
                    .append(el("ArrivalTarget", UTC_OUT.format(lastRide.arr))).append(el("ArrivalCurrent", UTC_OUT.format(lastRide.arr)))
                    .append(el("TimeTravel", Duration.between(first.dep, lastRide.arr).toMinutes()))
                    .append(el("TimeDiff", Duration.between(now, first.dep).toMinutes())).append("<Details>");
            for (Ride[] leg : legs) {
                sb.append("<Detail>").append(el("LineNumber", leg[0].line)).append(el("RouteDescription", terminal(leg[0], rides)))
                        .append(el("StopNumberUp", leg[0].from)).append(el("StopNumberTo", leg[1].to))
                        .append(el("DepartureTarget", UTC_OUT.format(leg[0].dep))).append(el("DepartureCurrent", UTC_OUT.format(leg[0].dep)))
                        .append(el("ArrivalTarget", UTC_OUT.format(leg[1].arr))).append(el("ArrivalCurrent", UTC_OUT.format(leg[1].arr)))
                        .append("</Detail>");
            }
            sb.append("</Details></Travel>");
            t = first.dep.plusSeconds(60);
        }
        return sb.append("</LineDirectionArray>").toString();
    }

    /** Connection scan: the legs (boarding ride, alighting ride) of the earliest arrival, or null. */
    private static List<Ride[]> earliest(List<Ride> rides, String from, String to, Instant t) {
        Map<String, Instant> arrival = new HashMap<>();
        Map<String, Ride> boarded = new HashMap<>();
        Map<String, Ride[]> reachedBy = new HashMap<>();
        arrival.put(from, t);
        for (Ride r : rides) {
            if (r.dep.isBefore(t)) continue;
            if (arrival.containsKey(to) && !r.dep.isBefore(arrival.get(to))) break;
            if (!boarded.containsKey(r.trip)) {
                Instant at = arrival.get(r.from);
                if (at == null || at.isAfter(r.dep)) continue;
                boarded.put(r.trip, r);
            }
            if (!r.to.equals(from) && (!arrival.containsKey(r.to) || r.arr.isBefore(arrival.get(r.to)))) {
                arrival.put(r.to, r.arr);
                reachedBy.put(r.to, new Ride[] {boarded.get(r.trip), r});
            }
        }
        if (!reachedBy.containsKey(to)) return null;
        List<Ride[]> legs = new ArrayList<>();
        for (String s = to; !s.equals(from); s = legs.get(0)[0].from) legs.add(0, reachedBy.get(s));
        return legs;
    }
}
