package com.talvotra.callkitrtc;

import android.app.Application;

import com.draroria.sdk.Config;
import com.draroria.sdk.data.AudioType;
import com.draroria.sdk.util.Logger;

/**
 * Holds the calling SDK's settings for the whole app: the service id and key from the app's
 * resources, the voice audio type and the log level.
 */
public class RemonApplication extends Application {
    private static RemonApplication sInstance;
    private Config config;

    /**
     * The running app, for the static entry points that the page and the services call.
     */
    static RemonApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        config = new Config();
        config.context = this;
        config.serviceId = getString(R.string.remon_service_id);
        config.key = getString(R.string.remon_key);
        config.audioType = AudioType.VOICE;
        config.logLevel = Logger.DEBUG;
    }

    public Config getConfig() {
        return config;
    }
}
