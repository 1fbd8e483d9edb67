// Stand-in for the servers the app and its calling SDK talk to, which can't be had here: the SDK's
// REST server (init, call and cast lists), its log server, its signalling server (SignalServer)
// and the app's server (/rest/call/...). The hosts in their URLs resolve to this machine through
// the hosts file the build writes, and the certificate the build makes is trusted.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 443 (REST init, room lists, the app's /rest/call/...), HTTPS on 2001 (logs) and the
 * signalling socket on SIGNAL_PORT, all on 127.0.0.1.
 */
public class StubServer {
    public static final int REST_PORT = 443;
    public static final int LOG_PORT = 2001;
    public static final int SIGNAL_PORT = 8443;
    static final String SIGNAL_URL = "wss://signal.draroria.com:" + SIGNAL_PORT + "/ws";

    /** A recorded request: where it went and its body. */
    public static class Record {
        public final String path;
        public final String body;

        Record(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    /** A channel of a service: a call's two peers, or a cast's caster and viewers. */
    static class Room {
        final String id;
        final boolean cast;
        String status = "WAIT";
        final List<SignalServer.Peer> peers = new ArrayList<>();
        final List<String> completed = new ArrayList<>();
        String casterOffer;

        Room(String id, boolean cast) {
            this.id = id;
            this.cast = cast;
        }
    }

    private final Map<String, String> keys;
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<String, Map<String, Room>> rooms = new ConcurrentHashMap<>();
    public final List<Record> logs = new CopyOnWriteArrayList<>();
    public final List<Record> appRequests = new CopyOnWriteArrayList<>();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpsServer restServer;
    private HttpsServer logServer;
    private SignalServer signalServer;

    /**
     * keys maps each service id the server knows to its key.
     */
    public StubServer(Map<String, String> keys) {
        this.keys = keys;
    }

    public void start() throws Exception {
        SSLContext ssl = sslContext();
        restServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", REST_PORT), 0);
        restServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        restServer.createContext("/rest/init", this::init);
        restServer.createContext("/rest/calls/", exchange -> list(exchange, false));
        restServer.createContext("/rest/casts/", exchange -> list(exchange, true));
        restServer.createContext("/rest/call/", exchange -> {
            appRequests.add(new Record(exchange.getRequestURI().toString(), body(exchange)));
            reply(exchange, 200, "{\"rtnCode\":1,\"rtnMsg\":\"Success\"}");
        });
        restServer.setExecutor(executor);
        restServer.start();

        logServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", LOG_PORT), 0);
        logServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        logServer.createContext("/", exchange -> {
            logs.add(new Record(exchange.getRequestURI().getPath(), body(exchange)));
            reply(exchange, 200, "{}");
        });
        logServer.setExecutor(executor);
        logServer.start();

        signalServer = new SignalServer(this, new InetSocketAddress("127.0.0.1", SIGNAL_PORT), ssl);
        signalServer.startAndWait();
    }

    public void stop() throws Exception {
        restServer.stop(0);
        logServer.stop(0);
        signalServer.stop(1000);
        executor.shutdownNow();
    }

    /**
     * The key store the build made (stub-cert.sh), found beside the trust store the JVM uses.
     */
    private static SSLContext sslContext() throws Exception {
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        String keyStorePath = trustStore.replace("stub.jks", "server.jks");
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /**
     * Checks the service id and key; a known pair gets a token, the ICE servers and the
     * signalling URL, any other an error body the SDK reports.
     */
    private void init(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        String serviceId = request.has("serviceId") ? request.get("serviceId").getAsString() : null;
        String key = request.has("key") ? request.get("key").getAsString() : null;
        if (serviceId == null || key == null || !key.equals(keys.get(serviceId))) {
            reply(exchange, 401, "{\"Error\":\"serviceId or key is not valid\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, serviceId);
        JsonObject iceServer = new JsonObject();
        JsonArray urls = new JsonArray();
        urls.add("stun:signal.draroria.com:3478");
        iceServer.add("urls", urls);
        JsonArray iceServers = new JsonArray();
        iceServers.add(iceServer);
        JsonObject response = new JsonObject();
        response.addProperty("token", token);
        response.add("iceServers", iceServers);
        response.addProperty("sigurl", SIGNAL_URL);
        reply(exchange, 200, response.toString());
    }

    private void list(HttpExchange exchange, boolean casts) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String serviceId = path.substring(path.lastIndexOf('/') + 1);
        JsonArray list = new JsonArray();
        for (Room room : roomsOf(serviceId).values()) {
            synchronized (room) {
                if (room.cast == casts) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", room.id);
                    item.addProperty("status", room.status);
                    list.add(item);
                }
            }
        }
        reply(exchange, 200, list.toString());
    }

    Map<String, Room> roomsOf(String serviceId) {
        return rooms.computeIfAbsent(serviceId, id -> new ConcurrentHashMap<>());
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
