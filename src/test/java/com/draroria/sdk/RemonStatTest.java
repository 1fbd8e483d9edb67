/*
 * Checks the statistics side of a call. With a stat period of 200, a connected call delivers stat
 * reports, a health level and audio levels, and fills an on-screen stat text. It also posts health
 * and quality logs to the test server, with a start log while connected and an end log after
 * close. The second test drives a report's health rating directly from loss and round-trip values.
 */
package com.draroria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroria.sdk.stat.CLiveAudioStatObserver;
import com.draroria.sdk.stat.RemonStatReport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class RemonStatTest {
    @ClassRule
    public static final Host.Server server = new Host.Server();

    private static RemonCall call(Context context) {
        return Host.call().context(context).statPeriod(200).build();
    }

    @Test
    public void completedCallReportsStatsHealthQualityAndAudioLevel() {
        Host.online();
        List<RemonStatReport> reports = new CopyOnWriteArrayList<>();
        List<CLiveAudioStatObserver.AudioLevel> levels = new CopyOnWriteArrayList<>();
        // a is built on an activity so that its stat view goes into a layout belonging to that
        // activity. b only needs the application context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        RemonCall a = call(activity);
        RemonCall b = call(RuntimeEnvironment.getApplication());
        a.enableStatView(true, container);
        a.onStat(reports::add);
        a.onAudioLevel(levels::add);
        // The audio-level observer is added once init fires, before any connect.
        a.onInit(a::addAudioLevelObserver);
        a.connect("stats");
        b.connect("stats");
        Host.waitFor("stat reports", () -> reports.size() >= 2 && !levels.isEmpty());

        RemonStatReport report = reports.get(reports.size() - 1);
        // On the test link nothing is lost, so health is at level 1, the level a report with
        // nothing set also gets.
        assertEquals(1, report.getHealthRating().getLevel());
        assertEquals(1, a.getHealth());
        assertTrue(levels.get(levels.size() - 1).getRemoteOutput() > 0);
        // The stat text starts with the state and a local frame height of 0, read while the call
        // is COMPLETE.
        Host.waitFor("the stat view", () -> ((TextView) container.getChildAt(0)).getText().toString()
                .startsWith("Remon State        : COMPLETE\nLocal_FrameHeight  : 0"));
        Host.waitFor("health and quality logs", () -> server.stub.logs.stream().anyMatch(log -> log.path.equals("/health"))
                && server.stub.logs.stream().anyMatch(log -> log.path.equals("/quality") && log.body.contains("\"qualityType\":\"start\"")));

        a.close();
        // Closing the call posts a quality log whose qualityType is "end".
        Host.waitFor("the end of the quality log", () -> server.stub.logs.stream()
                .anyMatch(log -> log.path.equals("/quality") && log.body.contains("\"qualityType\":\"end\"")));
    }

    @Test
    public void healthIsTheWorstOfLossesAndRoundTrip() {
        RemonStatReport report = new RemonStatReport(null);
        // A report with no values set rates level 1.
        assertEquals(1, report.getHealthRating().getLevel());

        report.setRtt(400);
        // A round trip of 400 alone raises the level to 3.
        assertEquals(3, report.getHealthRating().getLevel());
        report.setRemoteAudioFractionLost(30);
        assertEquals(4, report.getHealthRating().getLevel());
        // The rating's value reads 15 for a remote audio loss of 30, so the value is not the raw
        // loss figure.
        assertEquals(15, report.getHealthRating().getValue());
        report.setLocalVideoFractionLost(100);
        // The worst input decides the level: a local video loss of 100 gives 5, and the loss
        // itself still reads its raw 100.
        assertEquals(5, report.getHealthRating().getLevel());
        assertEquals(100, report.getLocalVideoFractionLost().getValue());
    }
}
