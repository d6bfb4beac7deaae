/*
 * Stand-in for the update server, which can't be had: a small HTTP server on this machine that
 * answers the game's update check (UpdateChecker) from its own version setting.
 *
 *   java stubs/updateserver/UpdateServer.java [port] [version] [download-url]
 *
 * defaults: 8765, 1.0.1, http://127.0.0.1:8765/game.jad; port 0 takes a free port. Every GET is
 * answered with one line "version download-url"; the game offers the download when that version
 * is newer than its own (UpdateConfig.version). Start the game with -Dupdate.url=http://127.0.0.1:8765/update to use it.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String version = args.length > 1 ? args[1] : "1.0.1";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        String url = args.length > 2 ? args[2] : "http://127.0.0.1:" + port + "/game.jad";
        byte[] answer = (version + " " + url + "\n").getBytes("UTF-8");
        server.createContext("/", exchange -> {
            System.out.println("update check: " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("update server on port " + port + ", version " + version);
    }
}
