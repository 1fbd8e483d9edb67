package com.draroria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draroria.sdk.stat.CLiveAudioStatObserver;
import com.draroria.sdk.stat.RemonStatReport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class RemonStatTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static RemonCall call() {
        return RemonCall.builder()
                .context(RuntimeEnvironment.getApplication())
                .serviceId(Host.SERVICE_ID)
                .key(Host.KEY)
                .isVideoCall(false)
                .statPeriod(200)
                .restUrl("https://auth.call.draroria.com")
                .build();
    }

    @Test
    public void completedCallReportsStatsHealthQualityAndAudioLevel() {
        Host.online();
        List<RemonStatReport> reports = new CopyOnWriteArrayList<>();
        List<CLiveAudioStatObserver.AudioLevel> levels = new CopyOnWriteArrayList<>();
        RemonCall a = call();
        RemonCall b = call();
        a.onStat(reports::add);
        a.onAudioLevel(levels::add);
        a.onInit(a::addAudioLevelObserver);
        a.connect("stats");
        b.connect("stats");
        Host.waitFor("stat reports", () -> reports.size() >= 2 && !levels.isEmpty());

        RemonStatReport report = reports.get(reports.size() - 1);
        assertEquals(1, report.getHealthRating().getLevel());
        assertEquals(1, a.getHealth());
        assertTrue(levels.get(levels.size() - 1).getRemoteOutput() > 0);
        Host.waitFor("health and quality logs", () -> server.logs.stream().anyMatch(log -> log.path.equals("/health"))
                && server.logs.stream().anyMatch(log -> log.path.equals("/quality") && log.body.contains("\"qualityType\":\"start\"")));

        a.close();
        Host.waitFor("the end of the quality log", () -> server.logs.stream()
                .anyMatch(log -> log.path.equals("/quality") && log.body.contains("\"qualityType\":\"end\"")));
    }
}
