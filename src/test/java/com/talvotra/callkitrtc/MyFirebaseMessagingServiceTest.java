/*
 * Hands push messages straight to MyFirebaseMessagingService.onMessageReceived and checks what
 * each act leads to: activities and services started, the NOTICOUNT badge preference, posted
 * notifications and the receipt reports the server records. deliver builds the data map a push
 * carries, with a TTL set relative to now. receipts filters the server's recorded rcvCall requests
 * down to one channel, so tests that share the class-wide server count only their own reports.
 * Reports are polled for with Host.waitFor rather than checked at once.
 */
package com.talvotra.callkitrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;
import testing.Host;

/**
 * Push messages handed to the service as the push host delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /** A push's target; each test has its own channel, so it counts only its own reports. */
    private static final String TARGET = "{\"runtime\":\"23:59\",\"channelId\":\"%s\",\"idxSchedule\":\"210\","
            + "\"bellsec\":\"30\",\"deviceId\":\"device-1\",\"idKey\":\"student-9\"}";
    @ClassRule
    public static final Host.Server server = new Host.Server();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ttlFromNowMs may be negative to build a message that has already expired; -60_000 gives a
     * TTL one minute in the past.
     */
    private static void deliver(String act, String channelId, long ttlFromNowMs) {
        Map<String, String> data = new HashMap<>();
        data.put("act", act);
        data.put("target", String.format(TARGET, channelId));
        data.put("title", "수업 알림");
        data.put("message", "영어 수업");
        // The push host writes the TTL in Seoul time.
        SimpleDateFormat seoul = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting in Asia/Seoul pins the instant whatever zone the test machine uses. For
        // example, now plus 3600000 ms is written as the Seoul wall-clock time one hour ahead.
        seoul.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        data.put("TTL", seoul.format(new Date(System.currentTimeMillis() + ttlFromNowMs)));
        RemoteMessage message = new RemoteMessage.Builder("callkitrtc@fcm.googleapis.com").setData(data).build();
        // setupService creates the service and runs its onCreate before the message is handed
        // over.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Matches the exact rcvCall path and the channelId pair as text in the body, so the body must
     * hold the JSON pair with no space after the colon.
     */
    private static List<StubServer.Record> receipts(String channelId) {
        return server.stub.appRequests.stream().filter(request -> request.path.equals("/rest/call/rcvCall")
                && request.body.contains("\"channelId\":\"" + channelId + "\"")).collect(Collectors.toList());
    }

    @Test
    public void lessonCallRingsOpensTheAppAndReportsReceipt() {
        deliver("study-ready", "lesson-21", 3600_000);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("study-ready", opened.getStringExtra("act"));
        assertEquals(String.format(TARGET, "lesson-21"), opened.getStringExtra("target"));
        assertEquals(RingtoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A study-ready push is expected to raise NOTICOUNT from 0 to 1 and to post notification
        // id 1, whose title is the message text rather than the push title.
        assertEquals(1, RaOnUtility.getPreferenceInt(app, "NOTICOUNT"));
        Notification call = notifications().getNotification(1);
        assertEquals("영어 수업", call.extras.getString(Notification.EXTRA_TITLE));
        // One call push is expected to produce two receipt reports, of which exactly one carries
        // rtnMsg Success together with the target's idKey.
        Host.waitFor("both receipt reports", () -> receipts("lesson-21").size() == 2);
        assertEquals(1, receipts("lesson-21").stream()
                .filter(request -> request.body.contains("\"rtnMsg\":\"Success\"") && request.body.contains("\"idKey\":\"student-9\"")).count());
    }

    @Test
    public void callEndedStopsTheRingingWithoutCounting() {
        deliver("stop-alram", "lesson-22", 3600_000);

        // stop-alram is expected to stop the ringing, post id 1 with a fixed call-ended title, and
        // leave NOTICOUNT at 0.
        assertEquals(RingtoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("통화가 종료되었습니다.", notifications().getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, RaOnUtility.getPreferenceInt(app, "NOTICOUNT"));
    }

    @Test
    public void otherNoticeIsCounted() {
        deliver("notice", "lesson-23", 3600_000);

        // Any other act starts no service but still counts, so NOTICOUNT reads 1.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, RaOnUtility.getPreferenceInt(app, "NOTICOUNT"));
    }

    @Test
    public void expiredMessageIsOnlyReported() {
        // With a TTL one minute in the past, the service is expected to post nothing and open
        // nothing, and to send a single receipt report instead of two.
        deliver("study-ready", "lesson-24", -60_000);

        assertEquals(0, notifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.waitFor("the receipt report", () -> receipts("lesson-24").size() == 1);
    }

    @Test
    public void newTokenIsKept() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        // The new token is expected to be kept in CommonPreferences.DEVICE_TOKEN.
        assertEquals("token-1", CommonPreferences.DEVICE_TOKEN);
    }
}
