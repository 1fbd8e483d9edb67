// Stand-in for the WebRTC engine (org.webrtc): no served build of it runs on the JVM, so this
// plain replacement has only the members the SDK and the app call.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A peer connection without a network: it writes its SDP from its local tracks, takes the
 * remote one and adds a remote stream with its media, and once both descriptions are set reports
 * a host candidate and goes CONNECTED. Its stats come from its own counters and the
 * time since it connected.
 */
public class PeerConnection {
    public enum TcpCandidatePolicy { DISABLED }

    public enum BundlePolicy { MAXBUNDLE }

    public enum RtcpMuxPolicy { REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }

    public enum KeyType { ECDSA }

    public enum IceConnectionState { CHECKING, CONNECTED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public static class IceServer {
        /**
         * The urls are dropped, and the builder's username and password setters ignore their
         * arguments, so every IceServer is empty in this stub; in WebRTC they are kept and used by
         * the ICE agent.
         */
        public static Builder builder(List<String> urls) {
            return new Builder();
        }

        public static class Builder {
            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    public static class RTCConfiguration {
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;
        public boolean disableIpv6;
        public boolean enableDscp;
        public Boolean enableDtlsSrtp;

        /**
         * The ICE servers are ignored in this stub, unlike WebRTC, whose configuration keeps them
         * in its iceServers list.
         */
        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final Random RANDOM = new Random();
    /** Packets a second of an opus stream (20 ms frames) and of a video stream. */
    private static final int AUDIO_PACKET_RATE = 50;
    private static final int VIDEO_PACKET_RATE = 100;

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final long sessionId = Math.abs(RANDOM.nextLong() % 1000000000000L);
    private final long audioSsrc = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
    private final long videoSsrc = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
    private final int localPort = 50000 + RANDOM.nextInt(10000);
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private MediaStream remoteStream;
    private long connectedAt = 0;
    private boolean closed = false;

    PeerConnection(RTCConfiguration rtcConfig, Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    /**
     * Each call builds new RtpSender objects with a fresh default encoding, so parameters set
     * through one returned sender are gone on the next call. In WebRTC, parameters set on a sender
     * persist in the engine.
     */
    public List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                senders.add(new RtpSender(track));
            }
            for (VideoTrack track : stream.videoTracks) {
                senders.add(new RtpSender(track));
            }
        }
        return senders;
    }

    /**
     * The observer is called synchronously on the caller's thread here, whereas WebRTC reports the
     * result later on its signaling thread.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        boolean audio = hasLocal(MediaStreamTrack.AUDIO_TRACK_KIND) || constraints.isTrue("OfferToReceiveAudio");
        boolean video = hasLocal(MediaStreamTrack.VIDEO_TRACK_KIND) || constraints.isTrue("OfferToReceiveVideo");
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp(audio, video, null)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed || remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote offer to answer");
            return;
        }
        String remote = remoteDescription.description;
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                writeSdp(remote.contains("m=audio"), remote.contains("m=video"), remote)));
    }

    /**
     * One bundled section a kind: sendrecv or sendonly when there is a local track (sendonly when
     * the other side only sends or we don't receive), recvonly when there is none.
     */
    private String writeSdp(boolean audio, boolean video, String offer) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n")
                .append("a=group:BUNDLE").append(audio ? " audio" : "").append(video ? " video" : "").append("\r\n")
                .append("a=msid-semantic: WMS").append(localStreams.isEmpty() ? "" : " " + localStreams.get(0).getId()).append("\r\n");
        if (audio) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:audio\r\n")
                    .append("a=").append(direction(MediaStreamTrack.AUDIO_TRACK_KIND, offer)).append("\r\n")
                    .append("a=rtcp-mux\r\n")
                    .append("a=rtpmap:111 opus/48000/2\r\n")
                    .append("a=fmtp:111 minptime=10;useinbandfec=1\r\n");
            if (hasLocal(MediaStreamTrack.AUDIO_TRACK_KIND)) {
                sdp.append("a=ssrc:").append(audioSsrc).append(" cname:").append(sessionId).append("\r\n");
            }
        }
        if (video) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96 98 100\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:video\r\n")
                    .append("a=").append(direction(MediaStreamTrack.VIDEO_TRACK_KIND, offer)).append("\r\n")
                    .append("a=rtcp-mux\r\n")
                    .append("a=rtpmap:96 VP8/90000\r\n")
                    .append("a=rtpmap:98 VP9/90000\r\n")
                    .append("a=rtpmap:100 H264/90000\r\n");
            if (hasLocal(MediaStreamTrack.VIDEO_TRACK_KIND)) {
                sdp.append("a=ssrc:").append(videoSsrc).append(" cname:").append(sessionId).append("\r\n");
            }
        }
        return sdp.toString();
    }

    private String direction(String kind, String offer) {
        boolean send = hasLocal(kind);
        boolean receive = offer == null || sends(offer, kind);
        if (send && receive) {
            return "sendrecv";
        }
        return send ? "sendonly" : (receive ? "recvonly" : "inactive");
    }

    private boolean hasLocal(String kind) {
        for (MediaStream stream : localStreams) {
            if (kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? !stream.audioTracks.isEmpty() : !stream.videoTracks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether an SDP's section of the given kind carries media from its writer.
     */
    private static boolean sends(String sdp, String kind) {
        int start = sdp.indexOf("m=" + kind);
        if (start < 0) {
            return false;
        }
        int end = sdp.indexOf("m=", start + 2);
        String section = end < 0 ? sdp.substring(start) : sdp.substring(start, end);
        return section.contains("a=sendrecv") || section.contains("a=sendonly");
    }

    /**
     * Any description is accepted here, and only its type picks the signaling state; WebRTC parses
     * the SDP and fails malformed ones.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            sdpObserver.onSetFailure("PeerConnection is closed");
            return;
        }
        localDescription = sdp;
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            sdpObserver.onSetFailure("PeerConnection is closed");
            return;
        }
        if (!sdp.description.startsWith("v=0")) {
            sdpObserver.onSetFailure("malformed SDP");
            return;
        }
        remoteDescription = sdp;
        remoteStream = new MediaStream("remote-" + sessionId);
        if (sends(sdp.description, MediaStreamTrack.AUDIO_TRACK_KIND)) {
            remoteStream.addTrack(new AudioTrack());
        }
        if (sends(sdp.description, MediaStreamTrack.VIDEO_TRACK_KIND)) {
            remoteStream.addTrack(new VideoTrack(null));
        }
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        observer.onAddStream(remoteStream);
        connectIfReady();
    }

    /**
     * No network is used: the single candidate is a loopback host address with a random port, and
     * ICE reaches CONNECTED at once, without any checks against the remote candidates.
     */
    private void connectIfReady() {
        if (localDescription == null || remoteDescription == null || connectedAt != 0) {
            return;
        }
        connectedAt = System.currentTimeMillis();
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(new IceCandidate("audio", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + localPort + " typ host generation 0"));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * The candidate is only stored, with no parsing or connectivity check, unlike WebRTC, which
     * hands it to ICE.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed) {
            return false;
        }
        remoteCandidates.add(candidate);
        return true;
    }

    /**
     * An ssrc report a local track and a remote one, the bandwidth estimate (the b=AS lines of
     * the local SDP) and the candidate pair, with packet counts growing with the connected time.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // Every value is made up from these counters and the elapsed time, and the observer is
        // called before this method returns; WebRTC gathers measured stats and delivers them
        // asynchronously.
        long now = System.currentTimeMillis();
        double seconds = connectedAt == 0 ? 0 : (now - connectedAt) / 1000.0;
        List<StatsReport> reports = new ArrayList<>();
        boolean connected = connectedAt != 0 && !closed;
        for (MediaStream stream : localStreams) {
            for (AudioTrack audio : stream.audioTracks) {
                int packets = audio.enabled() && connected ? (int) (seconds * AUDIO_PACKET_RATE) : 0;
                reports.add(report("ssrc_" + audioSsrc + "_send", "ssrc",
                        "mediaType", "audio", "ssrc", String.valueOf(audioSsrc), "googCodecName", "opus",
                        "packetsSent", String.valueOf(packets), "bytesSent", String.valueOf(packets * 160),
                        "packetsLost", "0", "googRtt", connected ? "1" : "0",
                        "audioInputLevel", String.valueOf(audio.enabled() ? 32767 : 0)));
            }
            for (VideoTrack video : stream.videoTracks) {
                int packets = video.enabled() && connected ? (int) (seconds * VIDEO_PACKET_RATE) : 0;
                reports.add(report("ssrc_" + videoSsrc + "_send", "ssrc",
                        "mediaType", "video", "ssrc", String.valueOf(videoSsrc), "googCodecName", "VP8",
                        "packetsSent", String.valueOf(packets), "bytesSent", String.valueOf(packets * 1000),
                        "packetsLost", "0", "googRtt", connected ? "1" : "0",
                        "googFrameWidthSent", "0", "googFrameHeightSent", "0", "googFrameRateSent", "0"));
            }
        }
        if (remoteStream != null && connected) {
            for (AudioTrack audio : remoteStream.audioTracks) {
                int packets = (int) (seconds * AUDIO_PACKET_RATE);
                reports.add(report("ssrc_remote_audio_recv", "ssrc",
                        "mediaType", "audio", "googCodecName", "opus",
                        "packetsReceived", String.valueOf(packets), "bytesReceived", String.valueOf(packets * 160),
                        "packetsLost", "0", "audioOutputLevel", String.valueOf(audio.enabled() ? (int) (16383 * audio.getVolume()) : 0)));
            }
            for (VideoTrack video : remoteStream.videoTracks) {
                int packets = (int) (seconds * VIDEO_PACKET_RATE);
                reports.add(report("ssrc_remote_video_recv", "ssrc",
                        "mediaType", "video", "googCodecName", "VP8",
                        "packetsReceived", String.valueOf(packets), "bytesReceived", String.valueOf(packets * 1000),
                        "packetsLost", "0", "framesDecoded", "0", "googFrameRateReceived", "0",
                        "googFrameRateDecoded", "0", "googFrameRateOutput", "0",
                        "googFrameWidthReceived", "0", "googFrameHeightReceived", "0"));
            }
        }
        int bandwidth = bandwidthOf(localDescription);
        reports.add(report("bweforvideo", "VideoBwe",
                "googAvailableSendBandwidth", String.valueOf(bandwidth),
                "googAvailableReceiveBandwidth", String.valueOf(bandwidthOf(remoteDescription))));
        reports.add(report("Conn-audio-1-0", "googCandidatePair",
                "googActiveConnection", String.valueOf(connected),
                "localCandidateId", "Cand-local", "remoteCandidateId", "Cand-remote",
                "googLocalCandidateType", "local", "googRemoteCandidateType", remoteCandidates.isEmpty() ? "local" : typeOf(remoteCandidates.get(0)),
                "googRtt", connected ? "1" : "0"));
        statsObserver.onComplete(reports.toArray(new StatsReport[0]));
        return true;
    }

    private static String typeOf(IceCandidate candidate) {
        String[] parts = candidate.sdp.split(" ");
        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i].equals("typ")) {
                return parts[i + 1].equals("host") ? "local" : parts[i + 1];
            }
        }
        return "local";
    }

    private static int bandwidthOf(SessionDescription sdp) {
        int kbps = 0;
        if (sdp != null) {
            for (String line : sdp.description.split("\r\n")) {
                if (line.startsWith("b=AS:")) {
                    kbps += Integer.parseInt(line.substring(5).trim());
                }
            }
        }
        return kbps * 1000;
    }

    private static StatsReport report(String id, String type, String... namesAndValues) {
        StatsReport.Value[] values = new StatsReport.Value[namesAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new StatsReport.Value(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        }
        return new StatsReport(id, type, values);
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        observer.onSignalingChange(SignalingState.CLOSED);
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
    }
}
