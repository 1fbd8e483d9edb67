/*
 * Runs RingtoneService for a pushed lesson call whose target sets bellsec to 2, advancing the main
 * looper's clock to check timing. Ringing or vibrating lasts about 2 seconds, after which
 * MainActivity is expected to start with act stop-alram. The @Before step puts the push into
 * CommonPreferences.RMESSAGE and registers the default ringtone with ShadowMediaPlayer. ring
 * builds, creates and starts the service with the same act and target.
 */
package com.talvotra.callkitrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingtoneServiceTest {
    private static final String TARGET = "{\"channelId\":\"lesson-31\",\"bellsec\":\"2\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pushedCall() {
        Map<String, String> data = new HashMap<>();
        data.put("act", "study-ready");
        data.put("target", TARGET);
        data.put("title", "수업 알림");
        data.put("message", "영어 수업");
        // Below, the default ringtone is given media info with a 1000 ms duration and no
        // preparation delay, because ShadowMediaPlayer needs media info for any source it is asked
        // to play.
        CommonPreferences.RMESSAGE = new RemoteMessage.Builder("callkitrtc@fcm.googleapis.com").setData(data).build();
        // The device's ringtone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private ServiceController<RingtoneService> ring() {
        Intent intent = new Intent(app, RingtoneService.class).putExtra("act", "study-ready").putExtra("target", TARGET);
        return Robolectric.buildService(RingtoneService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void ringsForBellsecThenTellsTheAppTheRingingStopped() {
        ServiceController<RingtoneService> service = ring();
        // At 1900 ms, before bellsec's 2000 ms, nothing may be started yet. Another 200 ms crosses
        // 2000, and the stop intent is then expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent stop = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("stop-alram", stop.getStringExtra("act"));
        // The service is expected to run in the foreground with notification id 2020.
        assertEquals(2020, shadowOf(service.get()).getLastForegroundNotificationId());
    }

    @Test
    public void withoutARingtoneItStillTellsTheAppAfterBellsec() {
        // Preparing the ringtone now fails with an IOException, and any unprepared start becomes
        // an assertion failure. The test therefore passes only if the service never starts such a
        // player and still sends stop-alram after bellsec.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new IOException("no ringtone"));
        // A player that is not prepared refuses to start, as a device's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ring();
        // 2100 ms runs past the 2000 ms given by bellsec.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("stop-alram", shadowOf(app).getNextStartedActivity().getStringExtra("act"));
    }

    @Test
    public void vibratesInSilentModeForBellsecOrUntilStopped() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // In silent mode the service is expected to vibrate instead of ring, and to keep vibrating
        // only until bellsec ends at 2000 ms.
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        ring();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(shadowOf(vibrator).isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(shadowOf(vibrator).isVibrating());
        // Unlike the ringing case, the end of vibration is expected to start no stop-alram
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second service is started and destroyed before bellsec runs out; destroying it must
        // stop the vibration too.
        ServiceController<RingtoneService> service = ring();
        assertTrue(shadowOf(vibrator).isVibrating());
        service.destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
