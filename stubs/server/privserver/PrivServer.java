/*
 * Stand-in for the game's privacy-text server, not that server: every GET gets a privacy text in
 * HTML that names the sdk and comp of its query. Run alone: java stubs/server/privserver/PrivServer.java [port]
 */
package privserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PrivServer {
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String sdk = "", comp = "";
            for (String pair : (query == null ? "" : query).split("&")) {
                if (pair.startsWith("sdk=")) sdk = pair.substring(4);
                if (pair.startsWith("comp=")) comp = pair.substring(5);
            }
            byte[] body = ("<h3>隐私政策（网络版）</h3><p>适用渠道 sdk=" + sdk + "，公司 comp=" + comp
                    + "。</p><p>我们只收集提供游戏服务所必需的信息，包括设备标识和游戏进度，不会向第三方出售您的个人信息。"
                    + "如有疑问，请查看<a href=\"https://www.example.com/privacy\">隐私政策全文</a>。</p>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("privacy server on http://localhost:" + port + "/");
    }
}
