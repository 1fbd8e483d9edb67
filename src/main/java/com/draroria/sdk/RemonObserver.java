/*
 * Callbacks through which a client learns of state changes, channel and room events, messages,
 * streams, closing, errors, stats and camera switches. The last two members work the other way:
 * through them the SDK asks the implementer for an Android context and the ICE servers to use.
 */
package com.draroria.sdk;

import android.content.Context;

import com.draroria.sdk.data.Channel;
import com.draroria.sdk.data.CloseType;
import com.draroria.sdk.data.IceServer;
import com.draroria.sdk.stat.CLiveAudioStatObserver;
import com.draroria.sdk.stat.RemonStatReport;

import java.util.List;

import org.webrtc.MediaStream;

/**
 * Events that the signalling, peer connection and stat parts of the SDK report to a client.
 */
public interface RemonObserver {
    void onStateChange(RemonState remonState);

    void onCreateChannel(Channel channel);

    void onConnectChannel(Channel channel);

    void onDisconnectChannel(String name);

    void onChannelEvent(String channelId, String channelEvent, String data);

    void onRoomEvent(String eventName, String roomId);

    void onMessage(String message);

    /**
     * Form that also carries the other peer's id along with the message text.
     */
    void onMessage(String otherId, String message);

    void onAddLocalStream(MediaStream stream);

    void onAddRemoteStream(MediaStream stream);

    void onClose(CloseType closeType);

    void onError(RemonException e);

    void onStatReport(RemonStatReport report);

    void onAudioLevelReport(CLiveAudioStatObserver.AudioLevel level);

    void onCameraSwitchDone(boolean isSuccess);

    Context getContext();

    List<IceServer> getIceServers();
}
