/*
 * Turns base-client events for a one-to-one call into user callbacks, each posted to
 * mCallbackHandler and skipped when its callback is null. connect either calls connectChannel
 * right away or registers it through onRemonStateInitCallback to run once initialization finishes.
 * Builder copies the shared settings with setDefaultValuesTo, then its own three callbacks, and
 * finally calls initRemon(null), so building an instance also starts initialization.
 */
package com.draroria.sdk;

import com.draroria.sdk.data.Channel;
import com.draroria.sdk.data.CloseType;
import com.draroria.sdk.data.Room;
import com.draroria.sdk.stat.CLiveAudioStatObserver;
import com.draroria.sdk.stat.RemonStatReport;
import com.draroria.sdk.util.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 1:1 연결을 위한 RemonCall 클래스입니다.
 */
public class RemonCall extends RemonClient {

    private static final String TAG = "RemonCall";

    /**
     * Filled by Builder.build or by the setters further down, and may stay null. Each dispatch
     * reads the field inside the posted runnable, so a callback set before that runnable runs is
     * the one that gets called.
     */
    private OnConnectCallback onConnect = null;
    private OnMessageCallback onMessage = null;
    private OnCloseCallback onClose = null;

    public RemonCall() {
        super(RemonType.RemonCall);
    }

    /**
     * Called when connected to channel.
     *
     * @param channel Channel information.
     */
    @Override
    public final void onCreateChannel(Channel channel) {
        // The superclass handler runs first, before the user callback is queued. Unlike onClose
        // and onMessage, this post has no null check on mCallbackHandler, so the handler must
        // already exist when a channel is created.
        super.onCreateChannel(channel);
        mCallbackHandler.post(() -> {
            if (onConnect != null) {
                onConnect.onConnect(channel.getId());
            }
        });
    }

    /**
     * Called when closed.
     *
     * @param closeType close type.
     */
    @Override
    public final void onClose(CloseType closeType) {
        Logger.d(TAG, "onClose: closeType=" + closeType.toString());
        // When no handler exists the close is only logged and onClose is never invoked.
        if (mCallbackHandler != null) {
            mCallbackHandler.post(() -> {
                if (onClose != null) {
                    onClose.onClose(closeType);
                }
            });
        }
    }

    /**
     * Called when you get the msg from another client
     *
     * @param msg received message from another client
     */
    @Override
    public final void onMessage(String msg) {
        Logger.d(TAG, "onMessage");
        if (mCallbackHandler != null) {
            mCallbackHandler.post(() -> {
                if (onMessage != null) {
                    onMessage.onMessage(msg);
                }
            });
        }
    }

    /**
     * Both stat overrides only delegate to the superclass; declaring them final stops subclasses
     * from changing how reports are dispatched.
     */
    @Override
    public final void onStatReport(RemonStatReport statReport) {
        super.onStatReport(statReport);
    }

    @Override
    public final void onAudioLevelReport(CLiveAudioStatObserver.AudioLevel audioLevel) {
        super.onAudioLevelReport(audioLevel);
    }


    /**
     * fetchCalls() 함수를 호출하면, 현재 Call 카테고리에 등록되어 있는 리스트를 가져옵니다.
     */
    public void fetchCalls() {
        // Runs asynchronously through Retrofit's enqueue; the rooms reach the caller only through
        // onFetch on the callback handler, never as a return value.
        Call<List<Room>> callRooms = getApi().getCalls(getConfig().serviceId);
        callRooms.enqueue(new Callback<List<Room>>() {
            @Override
            public void onResponse(Call<List<Room>> call, final Response<List<Room>> response) {
                // Only status 200 delivers the body; a 204 or 404, for example, is logged at
                // verbose level and onFetch is not called.
                if (response.code() == 200) {
                    mCallbackHandler.post(() -> {
                        if (onFetch != null) {
                            onFetch.onFetch(response.body());
                        }
                    });
                } else {
                    Logger.v(TAG, "fetchCallList code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<Room>> call, Throwable t) {
                // Network or conversion failures are logged only; no callback tells the caller the
                // fetch failed.
                Logger.e(TAG, t.getMessage());
            }
        });
    }

    /**
     * 채널 아이디로 연결을 시작할 수 있습니다.
     *
     * @param id 채널 아이디
     */
    public void connect(final String id) {
        // RemonException is logged and swallowed in both branches, so connect never reports a
        // failure to its caller.
        if (isInitComplete) {
            try {
                connectChannel(id);
            } catch (RemonException e) {
                Logger.e(TAG, e.getDescription());
            }
        } else {
            onRemonStateInitCallback(() -> {
                try {
                    connectChannel(id);
                } catch (RemonException e) {
                    Logger.e(TAG, e.getDescription());
                }
            });
        }
    }

    /**
     * 채널 아이디로 연결을 시작할 수 있습니다.
     * <p>
     * Config 인스턴스를 활용할 수도 있습니다.
     *
     * @param id     채널 아이디
     * @param config Config 인스턴스
     */
    public void connect(final String id, Config config) {

        // Initialization is started with the given config first. If it has completed by the next
        // check the channel connects at once; otherwise connecting waits for the init-state
        // callback.
        initRemon(config);
        if (isInitComplete) {
            try {
                connectChannel(id);
            } catch (RemonException e) {
                Logger.e(TAG, e.getDescription());
            }
        } else {
            onRemonStateInitCallback(() -> {
                try {
                    connectChannel(id);
                } catch (RemonException e) {
                    Logger.e(TAG, e.getDescription());
                }
            });
        }
    }

    public interface OnConnectCallback {
        void onConnect(String chid);
    }

    public interface OnMessageCallback {
        void onMessage(String message);
    }

    public interface OnCloseCallback {
        void onClose(CloseType closeType);
    }

    /**
     * 빌더 클래스입니다.
     * {@link RemonClientBuilder}를 상속합니다.
     */
    public static class Builder extends RemonClientBuilder<Builder> {
        private OnConnectCallback onConnect = null;
        private OnMessageCallback onMessage = null;
        private OnCloseCallback onClose = null;


        public Builder() {
            super(RemonType.RemonCall);
        }

        public Builder onConnect(OnConnectCallback onConnect) {
            this.onConnect = onConnect;
            return this;
        }

        public Builder onClose(OnCloseCallback onClose) {
            this.onClose = onClose;
            return this;
        }

        public Builder onMessage(OnMessageCallback onMessage) {
            this.onMessage = onMessage;
            return this;
        }

        @Override
        public RemonCall build() {
            // Order matters: setDefaultValuesTo installs the builder's config before initRemon
            // runs, and initRemon receives null rather than a config.
            RemonCall remonCall = new RemonCall();
            setDefaultValuesTo(remonCall);
            remonCall.onConnect = this.onConnect;
            remonCall.onClose = this.onClose;
            remonCall.onMessage = this.onMessage;
            remonCall.initRemon(null);
            return remonCall;
        }

        @Override
        public String toString() {
            // The onConnect callback is printed under the label onCreate.
            return "RemonCall.Builder:{" +
                    config.toString() +
                    "}, onInit=" + onInit +
                    ", onCreate=" + onConnect +
                    ", onComplete=" + onComplete +
                    ", onClose=" + onClose +
                    ", onStat=" + onStat +
                    ", onAudioLevel=" + onAudioLevel +
                    ", onMessage=" + onMessage +
                    ", onFetch=" + onFetch +
                    ", onError=" + onError +
                    ", tvStatView=" + tvStatView + '}';
        }
    }

    public OnConnectCallback getOnConnect() {
        return onConnect;
    }

    /**
     * Setters share their names with the event methods; for example, onClose(OnCloseCallback)
     * stores a callback while onClose(CloseType) dispatches a close.
     */
    public void onConnect(OnConnectCallback onConnect) {
        this.onConnect = onConnect;
    }

    public OnMessageCallback getOnMessage() {
        return onMessage;
    }

    public void onMessage(OnMessageCallback onMessage) {
        this.onMessage = onMessage;
    }

    public OnCloseCallback getOnClose() {
        return onClose;
    }

    public void onClose(OnCloseCallback onClose) {
        this.onClose = onClose;
    }

    /**
     * {@link RemonCall} 클래스를 편리하게 생성할 수 있는 빌더를 반환합니다.
     *
     * @return {@link RemonCall} 클래스를 생성하기 위한 {@link Builder} 객체
     */
    public static Builder builder() {
        // Each call returns a new Builder with its own default config.
        return new Builder();
    }

    /**
     * Same as builder().
     */
    public static Builder remonBuilder() {
        return new Builder();
    }
}
