/* Stand-in for the AppIron inspect server, which can't be had: the JDK's HTTP server on 127.0.0.1.
 * It reads "<package>\n<version>\n" and answers "0000\n<session id>\n<token>\n" with a fresh session id and token
 * for a registered package and version, "8000 ..." for any other.
 * Run alone: java stubs.appiron.InspectServer PORT PACKAGE VERSION [PACKAGE VERSION ...] */
package stubs.appiron;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InspectServer {

    private final HttpServer server;
    private final Set<String> registered = ConcurrentHashMap.newKeySet();

    public InspectServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::inspect);
    }

    public InspectServer register(String packageName, String version) {
        registered.add(packageName + "\n" + version);
        return this;
    }

    public InspectServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void inspect(HttpExchange exchange) throws IOException {
        String[] request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
        String answer = request.length >= 2 && registered.contains(request[0] + "\n" + request[1])
                ? "0000\n" + UUID.randomUUID() + "\n" + UUID.randomUUID() + "\n"
                : "8000 " + request[0] + "\n";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        InspectServer server = new InspectServer(Integer.parseInt(args[0]));
        for (int i = 1; i + 1 < args.length; i += 2) {
            server.register(args[i], args[i + 1]);
        }
        server.start();
        System.out.println("inspect server on 127.0.0.1:" + args[0]);
    }
}
