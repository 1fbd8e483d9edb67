/*
 * Starts RemoteActivity, the call screen, and DeliveryRecieved, the notice screen, with the extras
 * the app gives them. The call screen joins the target's channel on the class's server and writes
 * SDK events to its tvLog view. The test polls that log while a call built by Host acts as the
 * teacher. The notice screen shows a title and a message, and its OK button opens MainActivity
 * with the act and target.
 */
package com.talvotra.callkitrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.draroria.sdk.RemonCall;
import com.draroria.sdk.data.CloseType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testing.Host;

/**
 * The call screen and the notice screen, started as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The second test swaps lesson-41 for lesson-42 by text replacement, so the two call tests use
     * separate channels on the shared server.
     */
    private static final String TARGET = "{\"url\":\"https://webrtc.example\",\"deviceId\":\"device-1\",\"idKey\":\"student-9\","
            + "\"channelId\":\"lesson-41\",\"idxSchedule\":\"410\",\"bellsec\":\"30\"}";
    @ClassRule
    public static final Host.Server server = new Host.Server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void callScreenJoinsTheTargetsChannelAndLogsItsEvents() {
        Intent intent = new Intent(app, RemoteActivity.class).putExtra("act", "study-ready").putExtra("target", TARGET);
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
        TextView log = activity.findViewById(R.id.tvLog);
        // The log must equal exactly these two lines, so any extra entry before the connect makes
        // the wait time out.
        Host.waitFor("init and connect in the log", () -> log.getText().toString().equals("onInit\nonConnect : lesson-41\n"));
        assertEquals("lesson-41", CommonPreferences.CHANNELID);

        RemonCall teacher = Host.call().build();
        // The teacher sends hello only after its own side completes, so the message has a
        // connected call to travel over.
        teacher.onComplete(() -> teacher.sendMessage("hello"));
        teacher.connect("lesson-41");
        Host.waitFor("the teacher's message", () -> log.getText().toString().endsWith("hello\n"));
        // The received message is expected both in the log and as a toast with a receive prefix.
        assertEquals("receive : hello", ShadowToast.getTextOfLatestToast());

        // When the teacher closes, the screen is expected to log the close type OTHER.
        teacher.close();
        Host.waitFor("the close", () -> log.getText().toString().endsWith("onClose : OTHER\n"));
    }

    @Test
    public void leavingTheCallScreenEndsItsCall() {
        Intent intent = new Intent(app, RemoteActivity.class).putExtra("act", "study-ready").putExtra("target", TARGET.replace("lesson-41", "lesson-42"));
        ActivityController<RemoteActivity> screen = Robolectric.buildActivity(RemoteActivity.class, intent).setup();
        List<String> teacher = new CopyOnWriteArrayList<>();
        RemonCall call = Host.call().build();
        call.onComplete(() -> teacher.add("complete"));
        call.onClose(type -> teacher.add("close:" + type));
        call.connect("lesson-42");
        Host.waitFor("the call", () -> teacher.contains("complete"));

        // Pausing, stopping and destroying the screen is expected to end its call, which the
        // teacher sees as a close of type OTHER.
        screen.pause().stop().destroy();
        Host.waitFor("the teacher's side to close", () -> teacher.contains("close:" + CloseType.OTHER));
    }

    @Test
    public void noticeShowsItsMessageAndOkOpensTheApp() {
        Intent intent = new Intent(app, DeliveryRecieved.class).putExtra("title", "안내").putExtra("message", "수업이 변경되었습니다")
                .putExtra("act", "notice").putExtra("target", TARGET);
        DeliveryRecieved notice = Robolectric.buildActivity(DeliveryRecieved.class, intent).setup().get();
        assertEquals("안내", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("수업이 변경되었습니다", ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());

        // OK is expected to start MainActivity with the same act and target and to finish the
        // notice.
        notice.findViewById(R.id.btn_ok).performClick();
        Intent opened = shadowOf(notice).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("notice", opened.getStringExtra("act"));
        assertEquals(TARGET, opened.getStringExtra("target"));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void noticeWithoutExtrasShowsEmptyText() {
        // Built with no extras at all, the notice still sets up and shows an empty title.
        DeliveryRecieved notice = Robolectric.buildActivity(DeliveryRecieved.class).setup().get();
        assertEquals("", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
    }
}
