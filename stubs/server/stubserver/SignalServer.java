// Stand-in for the calling SDK's signalling server (see StubServer): connects the peers of a call,
// relays their SDP, candidates, messages and state, and answers and offers for a cast's caster and
// viewers as a media server would.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

class SignalServer extends WebSocketServer {
    /** One socket of a client: its token, service and the room it is in. */
    static class Peer {
        final WebSocket socket;
        final String token;
        final String serviceId;
        StubServer.Room room;

        Peer(WebSocket socket, String token, String serviceId) {
            this.socket = socket;
            this.token = token;
            this.serviceId = serviceId;
        }
    }

    private final StubServer server;

    SignalServer(StubServer server, InetSocketAddress address, SSLContext ssl) {
        super(address);
        this.server = server;
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        setReuseAddr(true);
    }

    private final Object started = new Object();
    private boolean isStarted = false;

    void startAndWait() throws InterruptedException {
        start();
        synchronized (started) {
            while (!isStarted) {
                started.wait(5000);
            }
        }
    }

    @Override
    public void onStart() {
        synchronized (started) {
            isStarted = true;
            started.notifyAll();
        }
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String descriptor = handshake.getResourceDescriptor();
        String token = descriptor.contains("token=") ? descriptor.substring(descriptor.indexOf("token=") + 6) : "";
        String serviceId = server.tokens.get(token);
        if (serviceId == null) {
            socket.send(error(4240, "unknown token"));
            socket.close();
            return;
        }
        socket.setAttachment(new Peer(socket, token, serviceId));
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        Peer peer = socket.getAttachment();
        if (peer == null) {
            return;
        }
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String command = message.get("command").getAsString();
        JsonObject channel = message.has("channel") ? message.getAsJsonObject("channel") : null;
        switch (command) {
            case "connect":
                connect(peer, channel.get("id").getAsString());
                break;
            case "create":
                create(peer, channel.get("id").getAsString(), channel.get("type").getAsString());
                break;
            case "join":
                join(peer, channel.get("id").getAsString());
                break;
            case "reconnect":
                reconnect(peer, channel);
                break;
            case "sdp":
                sdp(peer, message);
                break;
            case "candidate":
            case "message":
                relay(peer, message);
                break;
            case "state":
                state(peer, message.get("state").getAsString());
                break;
            case "disconnect":
                leave(peer);
                break;
            case "search":
                search(peer, message.has("keyword") ? message.get("keyword").getAsString() : "");
                break;
            default:
                break;
        }
    }

    private void connect(Peer peer, String id) {
        StubServer.Room room = server.roomsOf(peer.serviceId).computeIfAbsent(id, key -> new StubServer.Room(key, false));
        Peer first;
        synchronized (room) {
            if (room.cast || room.peers.size() >= 2) {
                peer.socket.send(error(4242, "channel " + id + " is full"));
                return;
            }
            room.peers.add(peer);
            peer.room = room;
            first = room.peers.size() == 2 ? room.peers.get(0) : null;
            peer.socket.send(channelMessage("connect", room.id, "P2P", null));
        }
        if (first != null) {
            // The first peer offers to the one that has just arrived.
            first.socket.send(channelMessage("peer", room.id, "P2P", null));
        }
    }

    private void create(Peer peer, String id, String type) {
        if ("noname".equals(id)) {
            id = Long.toString(System.nanoTime(), 36);
        }
        StubServer.Room room = new StubServer.Room(id, true);
        room.peers.add(peer);
        peer.room = room;
        if (server.roomsOf(peer.serviceId).putIfAbsent(id, room) != null) {
            peer.room = null;
            peer.socket.send(error(4242, "channel " + id + " exists"));
            return;
        }
        peer.socket.send(channelMessage("create", id, type, "Janus"));
    }

    private void join(Peer peer, String id) {
        StubServer.Room room = server.roomsOf(peer.serviceId).get(id);
        if (room == null || !room.cast) {
            peer.socket.send(error(4243, "no cast " + id));
            return;
        }
        String offer;
        synchronized (room) {
            room.peers.add(peer);
            peer.room = room;
            offer = room.casterOffer;
        }
        peer.socket.send(channelMessage("join", id, "VIEWER", "Janus"));
        if (offer != null) {
            peer.socket.send(sdpMessage("offer", rewrite(offer, "sendonly")));
        }
    }

    private void reconnect(Peer peer, JsonObject channel) {
        if (channel == null) {
            return;
        }
        StubServer.Room room = server.roomsOf(peer.serviceId).get(channel.get("id").getAsString());
        if (room == null) {
            return;
        }
        synchronized (room) {
            room.peers.removeIf(other -> other.token.equals(peer.token));
            room.peers.add(peer);
            peer.room = room;
        }
    }

    /**
     * Calls pass SDP to the other peer. A cast's caster offers and gets an answer written from
     * its offer, and each viewer gets an offer of the caster's media.
     */
    private void sdp(Peer peer, JsonObject message) {
        StubServer.Room room = peer.room;
        if (room == null) {
            return;
        }
        if (!room.cast) {
            relay(peer, message);
            return;
        }
        JsonObject sdp = message.getAsJsonObject("sdp");
        if (!"offer".equals(sdp.get("type").getAsString()) || room.peers.get(0) != peer) {
            return;
        }
        String offer = sdp.get("sdp").getAsString();
        List<Peer> viewers;
        synchronized (room) {
            room.casterOffer = offer;
            viewers = new ArrayList<>(room.peers.subList(1, room.peers.size()));
        }
        peer.socket.send(sdpMessage("answer", rewrite(offer, "recvonly")));
        for (Peer viewer : viewers) {
            viewer.socket.send(sdpMessage("offer", rewrite(offer, "sendonly")));
        }
    }

    /**
     * The offer's sessions and media sections with one direction for every section.
     */
    static String rewrite(String offer, String direction) {
        StringBuilder sdp = new StringBuilder();
        for (String line : offer.split("\r\n")) {
            if (line.startsWith("a=sendrecv") || line.startsWith("a=sendonly") || line.startsWith("a=recvonly")
                    || line.startsWith("a=inactive") || line.startsWith("a=ssrc:")) {
                continue;
            }
            sdp.append(line).append("\r\n");
            if (line.startsWith("a=mid:")) {
                sdp.append("a=").append(direction).append("\r\n");
            }
        }
        return sdp.toString();
    }

    private void relay(Peer peer, JsonObject message) {
        StubServer.Room room = peer.room;
        if (room == null) {
            return;
        }
        JsonObject out = message.deepCopy();
        out.remove("token");
        out.remove("target");
        out.addProperty("sender", peer.token);
        String text = out.toString();
        for (Peer other : others(peer)) {
            other.socket.send(text);
        }
    }

    private void state(Peer peer, String state) {
        StubServer.Room room = peer.room;
        if (room == null || !"COMPLETE".equals(state)) {
            return;
        }
        synchronized (room) {
            if (!room.completed.contains(peer.token)) {
                room.completed.add(peer.token);
            }
            // A call is complete once both peers are; a cast once its caster is.
            if (room.cast ? room.completed.contains(room.peers.get(0).token) : room.completed.size() >= 2) {
                room.status = "COMPLETE";
            }
        }
    }

    /**
     * The peer leaves its room: the others are told, and the room goes once nobody is in it or
     * its caster has left.
     */
    private void leave(Peer peer) {
        StubServer.Room room = peer.room;
        if (room == null) {
            return;
        }
        peer.room = null;
        List<Peer> others;
        boolean gone;
        synchronized (room) {
            boolean caster = room.cast && !room.peers.isEmpty() && room.peers.get(0) == peer;
            room.peers.remove(peer);
            others = (room.cast && !caster) ? new ArrayList<>() : new ArrayList<>(room.peers);
            gone = room.peers.isEmpty() || caster;
        }
        if (gone) {
            server.roomsOf(peer.serviceId).remove(room.id, room);
        }
        String text = channelMessage("disconnect", room.id, null, null);
        for (Peer other : others) {
            other.socket.send(text);
        }
    }

    private List<Peer> others(Peer peer) {
        StubServer.Room room = peer.room;
        List<Peer> others = new ArrayList<>();
        synchronized (room) {
            for (Peer other : room.peers) {
                if (other != peer) {
                    others.add(other);
                }
            }
        }
        return others;
    }

    private void search(Peer peer, String keyword) {
        StringBuilder ids = new StringBuilder();
        for (Map.Entry<String, StubServer.Room> entry : server.roomsOf(peer.serviceId).entrySet()) {
            if (entry.getValue().cast && entry.getKey().contains(keyword)) {
                ids.append(ids.length() == 0 ? "" : ",").append(entry.getKey());
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("command", "search");
        out.addProperty("channels", ids.toString());
        peer.socket.send(out.toString());
    }

    private static String channelMessage(String command, String id, String type, String msType) {
        JsonObject channel = new JsonObject();
        channel.addProperty("id", id);
        if (type != null) {
            channel.addProperty("type", type);
        }
        if (msType != null) {
            channel.addProperty("msType", msType);
        }
        JsonObject out = new JsonObject();
        out.addProperty("command", command);
        out.add("channel", channel);
        return out.toString();
    }

    private static String sdpMessage(String type, String sdp) {
        JsonObject description = new JsonObject();
        description.addProperty("type", type);
        description.addProperty("sdp", sdp);
        JsonObject out = new JsonObject();
        out.addProperty("command", "sdp");
        out.add("sdp", description);
        return out.toString();
    }

    private static String error(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("command", "error");
        out.addProperty("code", code);
        out.addProperty("message", message);
        return out.toString();
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        Peer peer = socket.getAttachment();
        if (peer != null) {
            leave(peer);
        }
    }

    @Override
    public void onError(WebSocket socket, Exception ex) {
        if (socket == null) {
            ex.printStackTrace();
        }
    }
}
