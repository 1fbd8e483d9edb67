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
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import testing.Host;

/**
 * Push messages handed to the service as the push host delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private static final String TARGET = "{\"runtime\":\"23:59\",\"channelId\":\"lesson-21\",\"idxSchedule\":\"210\","
            + "\"bellsec\":\"30\",\"deviceId\":\"device-1\",\"idKey\":\"student-9\"}";
    @ClassRule
    public static final Host.Server server = new Host.Server();
    private final Application app = RuntimeEnvironment.getApplication();

    private static void deliver(String act, long ttlFromNowMs) {
        Map<String, String> data = new HashMap<>();
        data.put("act", act);
        data.put("target", TARGET);
        data.put("title", "수업 알림");
        data.put("message", "영어 수업");
        data.put("TTL", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + ttlFromNowMs)));
        RemoteMessage message = new RemoteMessage.Builder("callkitrtc@fcm.googleapis.com").setData(data).build();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static long receipts() {
        return server.stub.appRequests.stream().filter(request -> request.path.equals("/rest/call/rcvCall")).count();
    }

    @Test
    public void lessonCallRingsOpensTheAppAndReportsReceipt() {
        long before = receipts();
        int requests = server.stub.appRequests.size();
        deliver("study-ready", 3600_000);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("study-ready", opened.getStringExtra("act"));
        assertEquals(TARGET, opened.getStringExtra("target"));
        assertEquals(RingtoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, RaOnUtility.getPreferenceInt(app, "NOTICOUNT"));
        Notification call = notifications().getNotification(1);
        assertEquals("영어 수업", call.extras.getString(Notification.EXTRA_TITLE));
        Host.waitFor("both receipt reports", () -> receipts() == before + 2);
        assertEquals(1, server.stub.appRequests.subList(requests, server.stub.appRequests.size()).stream()
                .filter(request -> request.body.contains("\"rtnMsg\":\"Success\"") && request.body.contains("\"idKey\":\"student-9\"")).count());
    }

    @Test
    public void callEndedStopsTheRingingWithoutCounting() {
        deliver("stop-alram", 3600_000);

        assertEquals(RingtoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("통화가 종료되었습니다.", notifications().getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, RaOnUtility.getPreferenceInt(app, "NOTICOUNT"));
    }

    @Test
    public void otherNoticeIsCounted() {
        deliver("notice", 3600_000);

        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, RaOnUtility.getPreferenceInt(app, "NOTICOUNT"));
    }

    @Test
    public void expiredMessageIsOnlyReported() {
        long before = receipts();
        deliver("study-ready", -60_000);

        assertEquals(0, notifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.waitFor("the receipt report", () -> receipts() == before + 1);
    }

    @Test
    public void newTokenIsKept() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", CommonPreferences.DEVICE_TOKEN);
    }
}
