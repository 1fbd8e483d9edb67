/*
 * Checks how Config takes its settings from a preferences store, from JSON text and from the call
 * type. It covers the parsed video size, frame rate and start bitrate, and what happens when the
 * text cannot be parsed. It also covers the JSON keys Config knows, and how verifyConfig changes
 * audio and simulcast flags for a call and for a cast. Each test builds a fresh Config, while the
 * preferences helper rewrites one shared store.
 */
package com.draroria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private static SharedPreferences preferences(String resolution, String fps) {
        // Every call writes to the same "settings" store. commit writes synchronously, so the
        // values are present before setConfig reads them.
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        pref.edit().putString("resolution_preference", resolution).putString("fps_preference", fps)
                .putString("startvideobitratevalue_preference", "900").putBoolean("videocall_preference", false).commit();
        return pref;
    }

    @Test
    public void preferencesSetResolutionFrameRateAndBitrate() {
        Config config = new Config();
        config.setConfig(preferences("1280 x 720", "15 fps"));
        assertEquals(1280, config.getVideoWidth());
        assertEquals(720, config.getVideoHeight());
        assertEquals(15, config.getVideoFps());
        assertEquals(900, config.getVideoStartBitrate());
        assertFalse(config.isVideoCall());

        // Neither text can be parsed, so the size reads 640x480 and the frame rate reads 15.
        config.setConfig(preferences("wide x tall", "Default"));
        assertEquals(640, config.getVideoWidth());
        assertEquals(480, config.getVideoHeight());
        assertEquals(15, config.getVideoFps());
    }

    @Test
    public void jsonSetsKnownKeysAndBadTextIsIgnored() throws Exception {
        Config config = new Config();
        // The key "other" is unknown and is passed over without an error. disableHwAec is read
        // into isDisableBuiltInAEC.
        config.setConfig(new JSONObject("{\"token\":\"t-1\",\"videoCodec\":\"VP9\",\"disableHwAec\":true,\"other\":1}"));
        assertEquals("t-1", config.getToken());
        assertEquals("VP9", config.getVideoCodec());
        assertTrue(config.isDisableBuiltInAEC());

        // Malformed JSON throws nothing out of setConfig and leaves earlier values in place, so
        // the token is still "t-1".
        config.setConfig("{not json");
        assertEquals("t-1", config.getToken());
    }

    @Test
    public void verifySavesInputAudioWithAecDumpAndCallsHaveNoSimulcast() {
        Config config = new Config();
        config.saveInputAudioToFile = true;
        config.useOpenSLES = true;
        config.simulcast = true;
        // For a RemonCall, saving input audio turns aecDump on, while OpenSL ES and simulcast end
        // up off.
        config.verifyConfig(RemonClientData.RemonType.RemonCall);
        assertTrue(config.isAecDump());
        assertFalse(config.isUseOpenSLES());
        assertFalse(config.isSimulcast());

        Config cast = new Config();
        cast.aecDump = true;
        cast.simulcast = true;
        // For a RemonCast the link runs the other way: aecDump turns on saving input audio, and
        // simulcast is kept.
        cast.verifyConfig(RemonClientData.RemonType.RemonCast);
        assertTrue(cast.isSaveInputAudioToFile());
        assertTrue(cast.isSimulcast());
    }
}
