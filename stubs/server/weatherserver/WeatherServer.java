// Stand-in for the weather station's server (the real one can't be had here). It answers the app's
// request GET /weather/js_get_irk.php?tbl=1,2,3,4 from a data folder: readings.txt (one reading a
// line, "yyyy-MM-dd HH:mm:ss;temperature", times in GMT+3), control.json (the drawer flags) and
// reklama.json (the ad records). Any other path serves a file of that folder.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WeatherServer {

    private static final long DAY = 24 * 3600 * 1000L;

    private final File data;
    private final HttpServer http;
    /** How many payloads were served. */
    public volatile int requests;

    /** Starts serving the data folder on loopback; port 0 takes a free one. */
    public WeatherServer(File data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The scheme and host to give the app as its setting weatherirk.server. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(data, path);
            byte[] body;
            if (path.equals("/weather/js_get_irk.php")) {
                body = payload().getBytes(StandardCharsets.UTF_8);
                requests++;
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (IOException | ParseException | RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The four tables, wrapped under one key: the app drops all up to the first colon. */
    private String payload() throws IOException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        List<Reading> readings = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, "readings.txt").toPath())) {
            if (!line.trim().isEmpty()) {
                String[] fields = line.trim().split(";");
                readings.add(new Reading(fields[0], format.parse(fields[0]).getTime(), fields[1]));
            }
        }
        readings.sort((a, b) -> Long.compare(b.time, a.time));
        Reading newest = readings.get(0);

        StringBuilder analyze = new StringBuilder();
        for (int days : new int[] {7, 30, 365}) {
            Reading min = newest;
            Reading max = newest;
            double sum = 0;
            int count = 0;
            for (Reading reading : readings) {
                if (reading.time > newest.time - days * DAY) {
                    min = reading.value < min.value ? reading : min;
                    max = reading.value > max.value ? reading : max;
                    sum += reading.value;
                    count++;
                }
            }
            analyze.append(analyze.length() == 0 ? "" : ",").append(String.format(
                    "{\"dtmin\":\"%s\",\"tmin\":\"%s\",\"dtmax\":\"%s\",\"tmax\":\"%s\",\"tsred\":\"%s\",\"dtizm\":\"%s\"}",
                    min.dt, min.temp, max.dt, max.temp, sum / count, newest.dt));
        }

        StringBuilder history = new StringBuilder();
        for (Reading reading : readings) {
            history.append(history.length() == 0 ? "" : ",")
                    .append(String.format("{\"dt\":\"%s\",\"temp\":\"%s\"}", reading.dt, reading.temp));
        }

        return "{\"weather\":{\"1weather_station_irk_control\":" + read("control.json")
                + ",\"1weather_station_irk_reklama\":" + read("reklama.json")
                + ",\"1weather_station_analyze_irk\":[" + analyze
                + "],\"1weather_station_irk\":[" + history + "]}}";
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8).trim();
    }

    private static class Reading {
        final String dt;
        final long time;
        final String temp;
        final double value;

        Reading(String dt, long time, String temp) {
            this.dt = dt;
            this.time = time;
            this.temp = temp;
            this.value = Double.parseDouble(temp);
        }
    }
}
