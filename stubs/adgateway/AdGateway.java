/*
 * Stand-in for the ad gateway, which can't be had: a small HTTP server on this machine that the
 * game reaches as its HTTP proxy, so the gateway URLs in the code stay as they are.
 *
 *   java stubs/adgateway/AdGateway.java [port] [interval-seconds] [app-secret]
 *
 * defaults: 8770, 20, standin-secret. Start the game with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=8770 (MicroEmulator's HttpConnection goes through java.net.HttpURLConnection,
 * which honours them) and with the app id and secret this stand-in knows, as JAD properties:
 * MicroEmulator's --propertiesjad stubs/adgateway/standin.jad.
 * It answers by path, whatever the host: cacapp (app settings), reqad (the next ad of its own
 * list of four, one per banner layout, as XML), prsad / clkad / effad (reports: "<ok/>"), the
 * size icons /files/pic/N.png and the pictures of its ads /img/NAME.png?w=&h=&c= (drawn on the
 * fly). A request's sealed query ("da", RC4 keyed with "k") is opened and its signature checked
 * as the game makes it (SHA-1 of the query, the app secret and the clock's prefix of the salt);
 * a bad one gets 403. Every request is logged on one line.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class AdGateway {
    static final String SALT = "SIGNING_SALT_PLACEHOLDER";
    static int interval;
    static int next;
    static String secret;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8770;
        interval = args.length > 1 ? Integer.parseInt(args[1]) : 20;
        secret = args.length > 2 ? args[2] : "standin-secret";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AdGateway::handle);
        server.start();
        System.out.println("ad gateway on port " + server.getAddress().getPort() + ", interval " + interval + " s");
    }

    static synchronized void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body;
            String type = "text/xml; charset=UTF-8";
            if (query.containsKey("da")) {
                String open = rc4(query.get("da"), query.get("k"));
                System.out.println(name + " " + open);
                Map<String, String> q = parse(open);
                String rt = q.get("rt");
                String key = secret + SALT.substring(0, Integer.parseInt(rt.substring(rt.length() - 2)) % 16 + 1);
                if (!sha1(open.substring(0, open.lastIndexOf("&sig=")) + key).equals(q.get("sig"))) {
                    System.out.println("bad signature");
                    exchange.sendResponseHeaders(403, -1);
                    exchange.close();
                    return;
                }
                if (name.equals("cacapp")) {
                    body = xml("<app><lat></lat><lon></lon></app>");
                } else if (name.equals("reqad")) {
                    body = xml(ad(next++ % 4, "http://" + host, q.get("adw"), q.get("adh")));
                } else {
                    body = xml("<ok/>");
                }
            } else if (path.startsWith("/files/pic/") || path.startsWith("/img/")) {
                System.out.println("image " + exchange.getRequestURI());
                int w = query.containsKey("w") ? Integer.parseInt(query.get("w")) : 14;
                int h = query.containsKey("h") ? Integer.parseInt(query.get("h"))
                        : path.startsWith("/files/pic/") ? iconHeight(name) : 32;
                body = png(w, h, query.containsKey("c") ? Integer.parseInt(query.get("c"), 16) : 0x00CCFF);
                type = "image/png";
            } else {
                System.out.println("not found " + exchange.getRequestURI());
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            System.out.flush();
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            exchange.close();
        }
    }

    /** The banner's icon is 14 wide and as tall as its size tier asks (176, 240, 320, 480). */
    static int iconHeight(String name) {
        return name.startsWith("176") ? 24 : name.startsWith("240") ? 38 : name.startsWith("320") ? 48 : 64;
    }

    /** The ad list: 0 title and picture, 1 title, 2 whole picture, 3 frames (layouts 3, 1, 2, 4). */
    static String ad(int n, String base, String adw, String adh) {
        String id = "ad" + (n + 1);
        String size = "w=" + adw + "&amp;h=" + adh;
        StringBuilder s = new StringBuilder("<ad><id>" + id + "</id><sd>" + interval + "</sd><interval>" + interval + "</interval>");
        switch (n) {
            case 0:
                s.append("<layout>3</layout><text>Stand-in ad one</text><img>" + base + "/img/" + id + ".png?w=32&amp;h=32&amp;c=FF8800</img>");
                break;
            case 1:
                s.append("<layout>1</layout><text>Stand-in ad two</text>");
                break;
            case 2:
                s.append("<layout>2</layout><img>" + base + "/img/" + id + ".png?" + size + "&amp;c=3366FF</img>");
                break;
            default:
                s.append("<layout>4</layout><frames>2</frames><delay>500</delay><img>" + base + "/img/" + id + ".png?w="
                        + (2 * Integer.parseInt(adw)) + "&amp;h=" + adh + "&amp;c=22AA44</img>");
                break;
        }
        s.append("<title>Stand-in " + id + "</title><subtitle>from the stand-in gateway</subtitle>");
        s.append("<pic>" + base + "/img/pic.png?w=120&amp;h=60&amp;c=AA4466</pic><intro>An ad of the stand-in's own list.</intro>");
        s.append("<phone><number>10086</number><call>1</call><sms>1</sms><body>hello</body></phone>");
        s.append("<phone><number>10010</number><call>0</call><sms>0</sms></phone>");
        s.append("<contact><qq>12345</qq><email>ads@example.com</email></contact>");
        s.append("<address><id>addr1</id><text>1 Stand-in Street</text><map>" + base + "/img/map.png?w=200&amp;h=150&amp;c=88CC88</map><mode>1</mode></address>");
        s.append("<download><name>Demo</name><url>" + base + "/dl/demo.jad</url><note>free</note></download>");
        s.append("<link><title>More</title><url>" + base + "/more</url></link>");
        s.append("<search><id>find1</id><text>Search</text><icon>" + base + "/img/find.png?w=16&amp;h=16&amp;c=FFCC00</icon><url>"
                + base + "/search?q=</url><keyword>cards</keyword></search>");
        return s.append("</ad>").toString();
    }

    static byte[] xml(String body) throws Exception {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body + "\n").getBytes("UTF-8");
    }

    static byte[] png(int w, int h, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String sha1(String text) throws Exception {
        byte[] d = java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    static Map<String, String> parse(String query) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** Opens the sealed query: hex text, RC4 keyed with the nonce (the game's Signer). */
    static String rc4(String hex, String nonce) throws Exception {
        byte[] key = nonce.getBytes("UTF-8");
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + key[i % key.length]) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int n = 0, i = 0, j = 0; n < out.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (Integer.parseInt(hex.substring(2 * n, 2 * n + 2), 16) ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return new String(out, "UTF-8");
    }
}
