/*
 * Drives a broadcast in one of two roles: create marks the config as caster and calls createCast,
 * while join marks it as viewer and calls joinCast, deferring either until initialization
 * completes. When the channel event arrives, onCreateChannel stores a shortened channel id in chid
 * and, using the role flag, calls onCreate or onJoin. Other events are posted to mCallbackHandler
 * as user callbacks; onClose fires at most once per callback set. Builder copies the shared
 * settings, the four callbacks, meta and chid, then calls initRemon(null).
 */
package com.draroria.sdk;

import com.draroria.sdk.data.Channel;
import com.draroria.sdk.data.CloseType;
import com.draroria.sdk.data.Room;
import com.draroria.sdk.stat.CLiveAudioStatObserver;
import com.draroria.sdk.stat.RemonStatReport;
import com.draroria.sdk.util.Logger;
import com.draroria.sdk.util.RemonProgressDialog;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 송출(Cast)을 위한 RemonCast 입니다
 */
public class RemonCast extends RemonClient {
    private static final String TAG = "RemonCast";
    /**
     * Assigned only by Builder.build; nothing in this class reads it.
     */
    private HashMap<String, Object> meta;

    private OnCreateCallback onCreate;
    private OnJoinCallback onJoin;
    private OnCloseCallback onClose;
    private OnMessageCallback onMessage;

    private RemonProgressDialog progressbar;

    /**
     * Starts empty; build overwrites it with the builder's value, which is null when Builder.chid
     * was never called, and onCreateChannel replaces it later.
     */
    private String chid = "";

    public RemonCast() {
        super(RemonType.RemonCast);
    }

    /**
     * [Deprecated] Use {@link RemonCast#RemonCast()}.
     */
    @Deprecated
    public RemonCast(boolean isSimulcast) {
        super(RemonType.RemonCast);
    }

    /**
     * 채널을 생성하고 송출(Cast)를 시작할 수 있습니다.
     *
     * @param id 채널 아이디
     */
    public void create(final String id) {
        // Delegates with an empty password.
        create(id, "");
    }

    /**
     * 채널을 생성하고 송출(Cast)를 시작할 수 있습니다.
     *
     * @param id     채널 아이디
     * @param config Config 인스턴스
     */
    public void create(final String id, Config config) {
        // The flags are written to the passed Config before initRemon receives it; create(id, "")
        // then sets the same flags again on the instance's config.
        config.isCaster = true;
        config.isViewer = false;
        initRemon(config);
        create(id, "");
    }

    /**
     * 채널을 생성하고 송출(Cast)를 시작할 수 있습니다.
     *
     * @param id       채널 아이디
     * @param password 채널 패스워드
     */
    public void create(String id, String password) {
        // Writes the role to the instance config, which onCreateChannel reads later to pick
        // between onCreate and onJoin.
        config.isCaster = true;
        config.isViewer = false;
        // Exceptions from createCast are logged and not rethrown, in both the immediate and the
        // deferred path.
        if (isInitComplete) {
            try {
                createCast(id, password);
            } catch (RemonException e) {
                Logger.e(TAG, e.getDescription());
            }
        } else {
            onRemonStateInitCallback(() -> {
                try {
                    createCast(id, password);
                } catch (RemonException e) {
                    Logger.e(TAG, e.getDescription());
                }
            });
        }
    }

    /**
     * 채널아이디로 접속할 수 있습니다.
     *
     * @param id 채널 아이디
     */
    public void join(final String id) {
        // The viewer flags must be set before joinCast runs, because the role decides which
        // callback the channel event triggers.
        config.isCaster = false;
        config.isViewer = true;
        if (isInitComplete) {
            try {
                joinCast(id);
            } catch (RemonException e) {
                Logger.e(TAG, e.getDescription());
            }
        } else {
            onRemonStateInitCallback(() -> {
                try {
                    joinCast(id);
                } catch (RemonException e) {
                    Logger.e(TAG, e.getDescription());
                }
            });
        }
    }

    /**
     * 채널아이디로 접속할 수 있습니다.
     *
     * @param id     채널 아이디
     * @param config Config 인스턴스
     */
    public void join(String id, Config config) {
        // Marks the passed config as viewer before initRemon; join(id) then sets the flags again
        // on the instance config and connects or defers.
        config.isCaster = false;
        config.isViewer = true;
        initRemon(config);
        join(id);
    }

    @Override
    public final void onCreateChannel(Channel channel) {
        // Keeps the text before the first colon: "abc:1" gives chid "abc", "a:b:c" gives "a", and
        // an id with no colon is kept whole. onCreate still receives the full, unshortened id.
        if (channel.getId().contains(":")) {
            chid = channel.getId().substring(0, channel.getId().indexOf(":"));
        } else {
            chid = channel.getId();
        }
        // config.isCaster is read when the runnable runs, not when the event arrives. Unlike
        // RemonCall, this override does not call super.onCreateChannel.
        mCallbackHandler.post(() -> {
            if (config.isCaster) {
                if (onCreate != null) {
                    onCreate.onCreate(channel.getId());
                }
            } else {
                if (onJoin != null) {
                    onJoin.onJoin();
                }
            }
        });
    }

    /**
     * Called when closed.
     */
    @Override
    public final void onClose(CloseType closeType) {
        // The callback is cleared after it runs, so a later close event does nothing until a new
        // callback is set; the CloseType is not passed on.
        if (mCallbackHandler != null) {
            mCallbackHandler.post(() -> {
                if (onClose != null) {
                    onClose.onClose();
                    onClose = null;
                }
            });
        }
    }

    @Override
    public final void onMessage(String sender, String message) {
        if (mCallbackHandler != null) {
            mCallbackHandler.post(() -> {
                if (onMessage != null) {
                    onMessage.onMessage(sender, message);
                }
            });
        }
    }

    @Override
    public final void onStatReport(RemonStatReport statReport) {
        super.onStatReport(statReport);
    }

    @Override
    public final void onAudioLevelReport(CLiveAudioStatObserver.AudioLevel audioLevel) {
        super.onAudioLevelReport(audioLevel);
    }

    /**
     * fetchCasts() 함수를 호출하면, 현재 Cast 카테고리에 등록되어 있는 리스트를 가져옵니다.
     */
    public void fetchCasts() {
        // Same flow as fetchCalls in RemonCall, but uses getRooms: only status 200 reaches
        // onFetch; other codes and failures are only logged.
        Call<List<Room>> callRooms = getApi().getRooms(getConfig().serviceId);
        callRooms.enqueue(new Callback<List<Room>>() {
            @Override
            public void onResponse(Call<List<Room>> call, final Response<List<Room>> response) {
                if (response.code() == 200) {
                    mCallbackHandler.post(() -> {
                        if (onFetch != null) {
                            onFetch.onFetch(response.body());
                        }
                    });
                } else {
                    Logger.v(TAG, "fetchCastList code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<Room>> call, Throwable t) {
                Logger.e(TAG, t.getMessage());
            }
        });
    }

    @Override
    public String getId() {
        return chid;
    }

    public interface OnJoinCallback {
        void onJoin();
    }

    public interface OnCreateCallback {
        void onCreate(String chid);
    }

    public interface OnCloseCallback {
        void onClose();
    }

    public interface OnMessageCallback {
        void onMessage(String sender, String message);
    }

    /**
     * 빌더 클래스입니다.
     * {@link RemonClientBuilder}를 상속합니다.
     */
    public static class Builder extends RemonClientBuilder<Builder> {
        private HashMap<String, Object> meta = null;
        private OnCreateCallback onCreate;
        private OnJoinCallback onJoin;
        private OnCloseCallback onClose;
        private OnMessageCallback onMessage;
        private String chid;

        public Builder() {
            super(RemonType.RemonCast);
        }

        public Builder meta(HashMap<String, Object> meta) {
            this.meta = meta;
            return this;
        }

        public Builder onCreate(OnCreateCallback onCreate) {
            this.onCreate = onCreate;
            return this;
        }

        public Builder onJoin(OnJoinCallback onJoin) {
            this.onJoin = onJoin;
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

        public Builder chid(String chid) {
            this.chid = chid;
            return this;
        }

        @Override
        public RemonCast build() {
            RemonCast remonCast = new RemonCast();
            setDefaultValuesTo(remonCast);
            remonCast.meta = this.meta;
            remonCast.onCreate = this.onCreate;
            remonCast.onJoin = this.onJoin;
            remonCast.onClose = this.onClose;
            remonCast.onMessage = this.onMessage;
            // Overwrites the "" default even when the builder's chid is null.
            remonCast.chid = this.chid;
            remonCast.initRemon(null);
            return remonCast;
        }

        @Override
        public String toString() {
            // Reads config directly, so toString throws if config(null) was called on the builder.
            return "RemonCast.Builder:{" +
                    config.toString() +
                    "}, chid=" + chid +
                    ", meta=" + meta +
                    ", onInit=" + onInit +
                    ", onCreate=" + onCreate +
                    ", onJoin=" + onJoin +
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

    public OnCreateCallback getOnCreate() {
        return onCreate;
    }

    public void onCreate(OnCreateCallback onCreate) {
        this.onCreate = onCreate;
    }

    public OnJoinCallback getOnJoin() {
        return onJoin;
    }

    public void onJoin(OnJoinCallback onJoin) {
        this.onJoin = onJoin;
    }

    public OnCloseCallback getOnClose() {
        return onClose;
    }

    /**
     * Because onClose clears this field after firing, a callback must be set again to receive a
     * later close.
     */
    public void onClose(OnCloseCallback onClose) {
        this.onClose = onClose;
    }

    public OnMessageCallback getOnMessage() {
        return onMessage;
    }

    public void onMessage(OnMessageCallback onMessage) {
        this.onMessage = onMessage;
    }

    /**
     * {@link RemonCast} 클래스를 편리하게 생성할 수 있는 빌더를 반환합니다.
     *
     * @return {@link RemonCast} 클래스를 생성하기 위한 {@link Builder} 객체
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
