/*
 * Stand-ins, for this machine only, of two servers that can't be had here; run with
 * "java stubs/StandIns.java [port]" (port 80 by default, which the app's URLs imply).
 *
 * The status site: serves the page of each region on the paths that the app's URLs name, built from
 * that region's current state. The EU page holds the status icon psnstatus_COLOUR.gif; the US and
 * JP pages hold the maintenance paragraph while their region is down; with eu=none the EU page
 * closes the connection unanswered. States start as eu=green,
 * us=up and jp=up, and are set by a request such as /state?eu=yellow or /state?us=down.
 *
 * The camera: /camera.mjpg is an MJPEG stream (multipart/x-mixed-replace) of 320x240 JPEG frames
 * that it makes itself, about 20 a second. Frame n of a connection is filled with the colour
 * red = 40 * n mod 256, green = 255 - red, blue = 0.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StandIns {

    static final Map<String, String> STATES = new ConcurrentHashMap<>(Map.of("eu", "green", "us", "up", "jp", "up"));

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/psn/", exchange -> {
            if ("none".equals(STATES.get("eu"))) {
                exchange.close();
            } else {
                send(exchange, "<html><body><img src=\"/static/furn/icons/psn_status/psnstatus_"
                        + STATES.get("eu") + ".gif\"/></body></html>");
            }
        });
        server.createContext("/accounts/manage/cam_edit_login_id.vm/", exchange -> send(exchange, storePage("us")));
        server.createContext("/accounts/register/beginNewAccountRegistrationFlow.action", exchange -> send(exchange, storePage("jp")));
        server.createContext("/state", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                STATES.replace(keyValue[0], keyValue[1]);
            }
            send(exchange, STATES.toString());
        });
        server.createContext("/camera.mjpg", StandIns::camera);
        server.start();
        System.out.println("stand-ins on port " + port + ": " + STATES);
    }

    static String storePage(String region) {
        return "<html><body><p>Store</p>" + ("down".equals(STATES.get(region))
                ? "<p class=\"warn\">The server is currently down for maintenance.</p>" : "") + "</body></html>";
    }

    static void send(HttpExchange exchange, String page) throws IOException {
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void camera(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int n = 0; ; n++) {
                BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                graphics.setColor(new Color(40 * n % 256, 255 - 40 * n % 256, 0));
                graphics.fillRect(0, 0, 320, 240);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", jpeg);
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                jpeg.writeTo(out);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone
        }
    }
}
