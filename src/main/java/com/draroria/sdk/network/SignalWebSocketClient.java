/*
 * Carries one client's signalling. doConnect opens an OkHttp WebSocket whose listener parses each
 * incoming JSON message in handleMessage and turns it into calls on the client and its peer
 * connection manager. The public send methods build outgoing messages that always carry the
 * command and the config's token. Drops go through onDrop, which counts reconnects and either
 * hands the drop to the observer or reports an error. The connect state kept in the config,
 * "FIRST" or "RECONNECT", tells a first open from a reopen, and close stops all further
 * connecting.
 */
package com.draroria.sdk.network;

import com.draroria.sdk.RemonClient;
import com.draroria.sdk.RemonError;
import com.draroria.sdk.RemonException;
import com.draroria.sdk.RemonState;
import com.draroria.sdk.data.Channel;
import com.draroria.sdk.data.ChannelType;
import com.draroria.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The signalling socket of one client. Every message, both ways, is one JSON object whose
 * "command" names it: connect, create, join, peer, sdp, candidate, message, state, configure,
 * simulcast, search, disconnect, reconnect and error. Messages about a channel carry it as
 * "channel": {"id", "type", "msType"}.
 */
public class SignalWebSocketClient {
    private static final String TAG = "SignalWebSocketClient";
    /**
     * Drops after the first connection are counted, and the count resets at each successful open:
     * drops 1 to 3 each lead to onDisconnectSocket, and the fourth in a row raises wsError 4241.
     */
    private static final int MAX_RECONNECTS = 3;

    private final RemonClient remonClient;
    private final WebSocketClientObserver observer;
    private final OkHttpClient httpClient = new OkHttpClient();
    private WebSocket webSocket = null;
    /**
     * Volatile because OkHttp runs the listener on its own threads while callers read these flags
     * through isEnabled and doConnect.
     */
    private volatile boolean isOpen = false;
    private volatile boolean isClosed = false;
    /**
     * Ensures the peer connection is created once, whichever of join, peer or sdp arrives first.
     */
    private boolean hasPeerConnection = false;
    private int reconnects = 0;

    public SignalWebSocketClient(RemonClient remonClient, WebSocketClientObserver observer) {
        this.remonClient = remonClient;
        this.observer = observer;
    }

    /**
     * Opens the socket to the config's socketUrl with the peer token; state is "FIRST" or
     * "RECONNECT". False when there is nothing to connect with.
     */
    public boolean doConnect(String state) {
        String url = remonClient.getConfig().getSocketUrl();
        String token = remonClient.getConfig().getToken();
        // After close, isClosed refuses any further connect, reconnects included.
        if (url == null || token == null || isClosed) {
            return false;
        }
        // Stored before the socket opens so that onOpen and onDrop can tell a first connection
        // from a reconnection.
        remonClient.getConfig().setConnectState(state);
        Request request;
        try {
            // The token is appended as it is. Request.Builder.url throws IllegalArgumentException
            // for a URL it cannot parse, which is reported here as false.
            request = new Request.Builder().url(url + "?token=" + token).build();
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "doConnect: bad socket url " + url);
            return false;
        }
        webSocket = httpClient.newWebSocket(request, listener);
        return true;
    }

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            isOpen = true;
            // A first open tells the observer; a reopen resets the drop count and sends
            // "reconnect" with the current channel, if there is one.
            if (isFirstConnection()) {
                observer.onConnectSocket();
            } else {
                reconnects = 0;
                send("reconnect", remonClient.getChannel(), null);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                // A missing required field also throws JSONException from getString and ends up in
                // this same log line.
                handleMessage(new JSONObject(text));
            } catch (JSONException e) {
                Logger.e(TAG, "onMessage: not a signalling message: " + text);
            }
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            // A clean close and a failure are handled alike.
            onDrop(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            Logger.w(TAG, "onFailure: " + t);
            onDrop(socket);
        }
    };

    private void onDrop(WebSocket socket) {
        // Callbacks from a socket replaced by a later doConnect are ignored.
        if (socket != webSocket) {
            return;
        }
        isOpen = false;
        // Nothing more happens once the client has closed, or when the observer's
        // checkStatusToRetry answers 0.
        if (isClosed || observer.checkStatusToRetry() == 0) {
            return;
        }
        // The && short-circuits, so drops while the state is still "FIRST" are never counted.
        if (!isFirstConnection() && ++reconnects > MAX_RECONNECTS) {
            observer.onError(new RemonException(RemonError.wsError, 4241, "Websocket has failed to reconnect"));
            return;
        }
        observer.onDisconnectSocket();
    }

    private void handleMessage(JSONObject message) throws JSONException {
        String command = message.optString("command");
        JSONObject channel = message.optJSONObject("channel");
        // connect, create and join replies record the channel, with msType null when absent. Only
        // BROADCAST and ROOM channels then offer at once; P2P and VIEWER wait for "peer" or "sdp".
        switch (command) {
            case "connect":
            case "create":
            case "join":
                Channel joined = new Channel(channel.getString("id"),
                        ChannelType.valueOf(channel.getString("type")), channel.optString("msType", null));
                remonClient.setChannel(joined);
                remonClient.onCreateChannel(joined);
                // A caster offers its stream to the media server at once.
                if (joined.getType() == ChannelType.BROADCAST || joined.getType() == ChannelType.ROOM) {
                    createPeerConnection();
                    remonClient.getPeerConnectionManager().createBroadcastOffer();
                }
                break;
            case "peer":
                // The other peer of a call has arrived: this side offers.
                createPeerConnection();
                remonClient.getPeerConnectionManager().createOffer();
                break;
            // An incoming sdp may be the first sign of the other side, so the peer connection is
            // created before the description is set.
            case "sdp":
                createPeerConnection();
                remonClient.getPeerConnectionManager().setRemoteDescription(message.getJSONObject("sdp").toString());
                break;
            case "candidate":
                remonClient.getPeerConnectionManager().addIceCandidate(message.getString("candidate"));
                break;
            case "message":
                String body = message.getString("body");
                remonClient.onMessage(body);
                // Both onMessage overloads get each body; a missing sender becomes an empty
                // string.
                remonClient.onMessage(message.optString("sender"), body);
                break;
            case "search":
                remonClient.onChannelEvent(null, "search", message.optString("channels"));
                break;
            case "disconnect":
                remonClient.onDisconnectChannel(channel == null ? null : channel.optString("id"));
                break;
            // The server's code is used when given, else 4241.
            case "error":
                observer.onError(new RemonException(RemonError.wsError, message.optInt("code", 4241), message.optString("message")));
                break;
            // Commands with no case here, such as state, configure or simulcast, are only logged.
            default:
                Logger.d(TAG, "handleMessage: ignored " + command);
                break;
        }
    }

    private void createPeerConnection() {
        if (!hasPeerConnection) {
            hasPeerConnection = true;
            remonClient.getPeerConnectionManager().createPeerConnection(remonClient.getIceServers());
        }
    }

    private static JSONObject channelJson(String id, ChannelType type) throws JSONException {
        JSONObject channel = new JSONObject();
        channel.put("id", id);
        // A null type leaves "type" out of the channel object.
        if (type != null) {
            channel.put("type", type.getType());
        }
        return channel;
    }

    private void send(String command, Channel channel, JSONObject fields) {
        try {
            // Only the channel's id and type are sent; msType never is.
            send(command, channel == null ? null : channelJson(channel.getId(), channel.getType()), fields);
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    private void send(String command, JSONObject channel, JSONObject fields) {
        try {
            // The caller's fields object is filled in and sent as the message itself, so every
            // message carries command and token.
            JSONObject message = (fields == null) ? new JSONObject() : fields;
            message.put("command", command);
            message.put("token", remonClient.getConfig().getToken());
            if (channel != null) {
                message.put("channel", channel);
            }
            // WebSocket.send returns false when the socket is closing or closed; such a message is
            // dropped, not queued.
            if (webSocket == null || !webSocket.send(message.toString())) {
                Logger.w(TAG, "send: socket is not open, dropped " + command);
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    private void sendToChannel(String command, String id, ChannelType type, JSONObject fields) {
        try {
            send(command, channelJson(id, type), fields);
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    public void connectChannel(String name) {
        // Call channels are always addressed as P2P.
        sendToChannel("connect", name, ChannelType.P2P, null);
    }

    public void createBroadcastChannel(String name, String password, ChannelType type) {
        try {
            sendToChannel("create", name, type, new JSONObject().put("password", password));
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    public void joinBroadcastChannel(String name, ChannelType type) {
        sendToChannel("join", name, type, null);
    }

    public void createBroadcastRoom(String name) {
        sendToChannel("create", name, ChannelType.ROOM, null);
    }

    public void simulcastChannelView(String layer, String name, ChannelType type) {
        try {
            sendToChannel("simulcast", name, type, new JSONObject().put("layer", layer));
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    public void searchChannels(String searchWord) {
        try {
            send("search", (Channel) null, new JSONObject().put("keyword", searchWord));
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    public void sendMessage(String message) {
        sendMessage(message, null);
    }

    public void sendMessage(String message, String otherId) {
        try {
            // With no otherId the "target" key is omitted, because org.json's put removes the key
            // for a null value; the same holds for a null password, audio or video flag.
            send("message", remonClient.getChannel(), new JSONObject().put("body", message).put("target", otherId));
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    public void configureStream(Boolean audioEnabled, Boolean videoEnabled, String channelId, ChannelType type) {
        try {
            sendToChannel("configure", channelId, type, new JSONObject().put("audio", audioEnabled).put("video", videoEnabled));
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    public void sendSdp(SessionDescription sdp, boolean isInitiator) {
        try {
            JSONObject description = new JSONObject()
                    .put("type", sdp.type.canonicalForm())
                    .put("sdp", sdp.description);
            send("sdp", remonClient.getChannel(), new JSONObject().put("sdp", description).put("initiator", isInitiator));
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    public void sendCandidate(String candidate) {
        try {
            send("candidate", remonClient.getChannel(), new JSONObject().put("candidate", candidate));
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    public void sendStateChange(RemonState state) {
        try {
            send("state", remonClient.getChannel(), new JSONObject().put("state", state.getState()));
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    public void disconnectionChannel() {
        // Nothing is sent before a channel has been joined.
        if (remonClient.getChannel() != null) {
            send("disconnect", remonClient.getChannel(), null);
        }
    }

    public void close() {
        // Set before closing so that the resulting onClosed returns early in onDrop instead of
        // retrying; 1000 is the normal-closure status.
        isClosed = true;
        isOpen = false;
        if (webSocket != null) {
            webSocket.close(1000, "close");
        }
    }

    public boolean isEnabled() {
        // True only between onOpen and the next drop or close.
        return isOpen;
    }

    public boolean isFirstConnection() {
        return "FIRST".equals(remonClient.getConfig().getConnectState());
    }
}
