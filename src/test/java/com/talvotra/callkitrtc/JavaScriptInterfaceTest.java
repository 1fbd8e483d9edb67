/*
 * Calls the bridge object that MainActivity registers on its WebView under JS_INTERFACE_NAME, the
 * way page script would, and checks the effects through Robolectric shadows: preferences,
 * broadcasts, started and stopped services, toasts and the activity finishing. Before each test,
 * openTheApp builds and resumes a fresh MainActivity and takes the bridge from its shadow WebView,
 * so no bridge is shared between tests. The class rule starts one Host server for the whole class,
 * and the recording test relies on it for its call and its upload.
 */
package com.talvotra.callkitrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import testing.Host;

/**
 * The bridge's methods, called as the page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {
    /**
     * The server's appRequests list keeps growing across every test in the class, so the upload
     * check matches on this test's own channel id.
     */
    @ClassRule
    public static final Host.Server server = new Host.Server();
    private MainActivity activity;
    private JavaScriptInterface bridge;

    @Before
    public void openTheApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // The cast holds only if the object registered under that name is a JavaScriptInterface;
        // if it is not, each test fails here before its body runs.
        bridge = (JavaScriptInterface) shadowOf(webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME);
    }

    @Test
    public void userInfoKeepsVersionIdKeyAndUse() throws Exception {
        // Four keys go in. The assertions expect only version, idKey and use to be kept, so name
        // is dropped and the length is 3. They also expect version to read 2.0.4, the app's
        // version name, instead of the 0.1 that was sent.
        bridge.setUserInfo("{\"version\":\"0.1\",\"idKey\":\"student-9\",\"use\":\"Y\",\"name\":\"Kim\"}");
        JSONObject info = new JSONObject(bridge.getUserInfo());

        assertEquals("2.0.4", bridge.getVersionName());
        assertEquals("2.0.4", info.getString("version"));
        assertEquals("student-9", info.getString("idKey"));
        assertEquals("Y", info.getString("use"));
        assertEquals(3, info.length());

        // Input that is not JSON must leave the stored info unchanged, so its string form must
        // equal the one read before the call.
        bridge.setUserInfo("not json");
        assertEquals(info.toString(), new JSONObject(bridge.getUserInfo()).toString());
    }

    @Test
    public void badgeCountsPushesAndClears() {
        Application app = RuntimeEnvironment.getApplication();
        // Seeding NOTICOUNT with 3 shows that getCountBadge reads that preference; the clear then
        // has to bring it to 0.
        RaOnUtility.savePreferenceLong(app, "NOTICOUNT", 3);
        assertEquals(3, bridge.getCountBadge());

        bridge.doClearBadge();
        assertEquals(0, bridge.getCountBadge());
        // get(0) takes the first broadcast of this test's application. The test expects
        // BADGE_COUNT_UPDATE with count 0 and the activity's class name, and no notifications left
        // posted.
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void callCommandsGoToTheCallService() {
        Application app = RuntimeEnvironment.getApplication();
        // doCalling takes JSON with a channelId. The test expects a START command to RemoteService
        // with the id copied into the channelID extra, and getChannelID to return the same id
        // afterwards.
        bridge.doCalling("{\"channelId\":\"lesson-3\"}");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RemoteService.class.getName(), start.getComponent().getClassName());
        assertEquals("START", start.getStringExtra("command"));
        assertEquals("lesson-3", start.getStringExtra("channelID"));
        assertEquals("lesson-3", bridge.getChannelID());

        // The boolean reaches the service as the string "true" in isSpeaker, not as a boolean
        // extra.
        bridge.setChangeSpeakerMode(true);
        Intent speaker = shadowOf(app).getNextStartedService();
        assertEquals("SPEAKERPHONE", speaker.getStringExtra("command"));
        assertEquals("true", speaker.getStringExtra("isSpeaker"));

        // Each getNextStartedService call pops the next intent in start order, so these checks
        // must follow the order of the bridge calls.
        bridge.doCancel();
        assertEquals("CANCEL", shadowOf(app).getNextStartedService().getStringExtra("command"));

        // Stopping vibration is expected to stop RingtoneService outright rather than send it a
        // command.
        bridge.doVibStop();
        assertEquals(RingtoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void toastAndExit() {
        bridge.doToast("수업을 시작합니다");
        // The toast and the finish are expected to be posted to the main thread, so the looper is
        // idled before each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("수업을 시작합니다", ShadowToast.getTextOfLatestToast());

        bridge.onExit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordWaveUploadsTheCallsRecording() {
        // Robolectric records started services without running them, so the START intent the
        // bridge sent is fed by hand to a built RemoteService to get a real call going.
        bridge.doCalling("{\"channelId\":\"lesson-5\"}");
        ServiceController<RemoteService> service = Robolectric.buildService(RemoteService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // A second party joining lesson-5 lets the call connect. The test then waits, up to
        // Host.waitFor's 20 seconds, for a file named after the channel under NATIVEPATH/Download.
        Host.call().build().connect("lesson-5");
        Host.waitFor("the call's recording", () -> new File(CommonPreferences.NATIVEPATH + "/Download/lesson-5").exists());
        bridge.doCancel();
        // The CANCEL intent goes to the same service instance with a new start id, which ends the
        // call before the upload is requested.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);

        // This passes only if the server records a request whose path starts with the upload path
        // for lesson-5.
        bridge.doRecordWave("{\"channelId\":\"lesson-5\"}");
        Host.waitFor("the upload", () -> server.stub.appRequests.stream()
                .anyMatch(request -> request.path.startsWith("/rest/call/uploadRecord?channelId=lesson-5")));
    }
}
