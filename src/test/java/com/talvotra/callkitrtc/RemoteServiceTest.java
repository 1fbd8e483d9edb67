/*
 * Sends RemoteService its START, SPEAKERPHONE and CANCEL commands as intents and reads back the
 * events it reports to MainActivity, while a call built by Host plays the other party on the
 * class's server. The service reports by starting the activity with a what code and an optional
 * obj. sent drains those recorded starts into events so checks can match strings such as
 * 1001:lesson-11. Every command goes to one ServiceController with a rising start id.
 */
package com.talvotra.callkitrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.draroria.sdk.RemonCall;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import testing.Host;

/**
 * RemoteService's commands, as the bridge sends them, reaching a call through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    @ClassRule
    public static final Host.Server server = new Host.Server();
    /**
     * Events pile up over a whole test, so each check sees every code reported so far.
     * CopyOnWriteArrayList lets a stream read the list while sent adds to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private static Intent command(String command) {
        return new Intent(RuntimeEnvironment.getApplication(), RemoteService.class).putExtra("command", command);
    }

    /** The "what" codes (and "obj") that the service has sent MainActivity so far. */
    private boolean sent(String event) {
        Intent intent;
        // Draining pops intents, so a code once seen is kept only in events; started intents
        // without a what extra are dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.hasExtra("what")) {
                // For what 1001 with obj lesson-11 this gives "1001:lesson-11"; with no obj it
                // gives just "1001".
                events.add(intent.getIntExtra("what", 0) + (intent.hasExtra("obj") ? ":" + intent.getStringExtra("obj") : ""));
            }
        }
        return events.contains(event);
    }

    @Test
    public void startedCallCompletesTalksSwitchesSpeakerAndCancels() {
        ServiceController<RemoteService> service = Robolectric.buildService(RemoteService.class).create();
        service.withIntent(command("START").putExtra("channelID", "lesson-11")).startCommand(0, 1);
        // Once START has run, 1000 and then 1001 with the channel are expected.
        Host.waitFor("init and connect", () -> sent("1000") && sent("1001:lesson-11"));

        RemonCall teacher = Host.call().build();
        teacher.connect("lesson-11");
        Host.waitFor("complete", () -> sent("1002"));
        teacher.sendMessage("반갑습니다");
        Host.waitFor("the teacher's message", () -> sent("1006:반갑습니다"));

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Turning the speaker on is expected to switch speakerphone on and leave the audio mode at
        // MODE_NORMAL.
        service.withIntent(command("SPEAKERPHONE").putExtra("isSpeaker", "true")).startCommand(0, 2);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // A device without Bluetooth.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        service.withIntent(command("SPEAKERPHONE").putExtra("isSpeaker", "false")).startCommand(0, 3);
        assertFalse(audio.isSpeakerphoneOn());

        service.withIntent(command("CANCEL")).startCommand(0, 4);
        // CANCEL is expected to report 1003 with obj MINE and set REJECT to N. Because this call
        // completed, 9999 must never have been reported.
        Host.waitFor("close", () -> sent("1003:MINE"));
        assertEquals("N", CommonPreferences.REJECT);
        assertFalse(events.contains("9999"));
    }

    @Test
    public void callLeftWaitingIsReportedAfterTwoPolls() {
        ServiceController<RemoteService> service = Robolectric.buildService(RemoteService.class).create();
        service.withIntent(command("START").putExtra("channelID", "lesson-12")).startCommand(0, 1);
        // No other party joins lesson-12, so the call never completes; the service is expected to
        // report 9999 on its own, with no 1002.
        Host.waitFor("the waiting report", () -> sent("9999"));
        assertTrue(sent("1001:lesson-12"));
        assertFalse(sent("1002"));
        service.withIntent(command("CANCEL")).startCommand(0, 2);
        Host.waitFor("close", () -> sent("1003:MINE"));

        // The next call's channel is checked again.
        service.withIntent(command("START").putExtra("channelID", "lesson-13")).startCommand(0, 3);
        // After the first call is cancelled, a new START must report waiting again, so 9999 has to
        // appear twice in events.
        Host.waitFor("the second waiting report", () -> sent("1001:lesson-13") && events.stream().filter("9999"::equals).count() == 2);
        service.withIntent(command("CANCEL")).startCommand(0, 4);
    }
}
