/*
 * Runs RemonCall clients against the test server from Host.Server. The tests cover two peers
 * meeting in one channel, trading a message and closing, and a connect made while init results are
 * still queued for the main thread. They also cover three ways init fails. Each client records its
 * callbacks as short strings in its own list, and each test waits on what those lists contain
 * rather than on timing.
 */
package com.draroria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draroria.sdk.data.CloseType;
import com.draroria.sdk.data.Room;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class RemonCallTest {
    @ClassRule
    public static final Host.Server server = new Host.Server();

    /** A call built as RemoteService builds it, recording its events. */
    private static RemonCall call(List<String> events, String key) {
        // The default REST URL; the three-argument form lets a test point at a port nothing
        // answers on.
        return call(events, key, "https://auth.call.draroria.com");
    }

    private static RemonCall call(List<String> events, String key, String restUrl) {
        // Callbacks go on the builder: build() starts the REST init, whose failure can come at once.
        return Host.call().key(key).restUrl(restUrl)
                .onInit(() -> events.add("init"))
                .onConnect(id -> events.add("connect:" + id))
                .onComplete(() -> events.add("complete"))
                .onMessage(message -> events.add("message:" + message))
                .onClose(type -> events.add("close:" + type))
                .onError(e -> events.add("error:" + e.getErrorCode()))
                .onFetch(rooms -> {
                    // Each fetched room becomes one entry, e.g. "room:lesson-1:WAIT".
                    for (Room room : rooms) {
                        events.add("room:" + room.getId() + ":" + room.getStatus());
                    }
                })
                .build();
    }

    @Test
    public void twoPeersConnectTalkAndClose() {
        List<String> a = new CopyOnWriteArrayList<>();
        List<String> b = new CopyOnWriteArrayList<>();
        RemonCall caller = call(a, Host.KEY);
        RemonCall callee = call(b, Host.KEY);
        caller.connect("lesson-1");
        // The caller is alone in the channel, yet it still gets onConnect with the channel id.
        Host.waitFor("the caller to wait in the channel", () -> a.contains("connect:lesson-1"));
        caller.fetchCalls();
        // Before the callee joins, the fetched room reports status WAIT.
        Host.waitFor("the waiting room", () -> a.contains("room:lesson-1:WAIT"));

        callee.connect("lesson-1");
        Host.waitFor("both sides to complete", () -> a.contains("complete") && b.contains("complete"));
        // init is always the caller's first event, recorded before connect and complete.
        assertEquals("init", a.get(0));
        assertTrue(b.contains("connect:lesson-1"));
        // One fetch may come back before the server marks the room complete. The condition
        // therefore fetches again on each check until COMPLETE appears.
        Host.waitFor("the room to complete", () -> {
            if (!a.contains("room:lesson-1:COMPLETE")) {
                caller.fetchCalls();
            }
            return a.contains("room:lesson-1:COMPLETE");
        });

        caller.sendMessage("hello");
        Host.waitFor("the message", () -> b.contains("message:hello"));

        caller.close();
        // The closing side gets MINE and the other side gets OTHER.
        Host.waitFor("both sides to close", () -> a.contains("close:" + CloseType.MINE) && b.contains("close:" + CloseType.OTHER));
    }

    @Test
    public void connectingWhileInitIsStillPostedToTheMainThreadCompletes() throws InterruptedException {
        List<String> a = new CopyOnWriteArrayList<>();
        List<String> b = new CopyOnWriteArrayList<>();
        RemonCall caller = call(a, Host.KEY);
        RemonCall callee = call(b, Host.KEY);
        // The REST init and the socket finish off the main thread, which is not run meanwhile.
        Thread.sleep(2000);
        caller.connect("lesson-6");
        callee.connect("lesson-6");
        Host.waitFor("both sides to complete", () -> a.contains("complete") && b.contains("complete"));
    }

    @Test
    public void wrongKeyOrUnreachableServerEndsInTheRestInitError() {
        List<String> events = new CopyOnWriteArrayList<>();
        RemonCall call = call(events, "not-the-key");
        call.connect("lesson-2");
        // A key the server rejects ends in error 4204 and then a close of type UNKNOWN, and init
        // never fires.
        Host.waitFor("the init error", () -> events.contains("error:4204"));
        Host.waitFor("the close", () -> events.contains("close:" + CloseType.UNKNOWN));
        assertTrue(!events.contains("init"));

        List<String> unreachable = new CopyOnWriteArrayList<>();
        // Nothing answers on port 1, so the REST init fails with 4203 instead.
        call(unreachable, Host.KEY, "https://auth.call.draroria.com:1").connect("lesson-2");
        Host.waitFor("the transport error", () -> unreachable.contains("error:4203"));

        // A key too short to be one is refused before any request, and the call closes.
        List<String> invalid = new CopyOnWriteArrayList<>();
        // connect is never called: building alone is enough to produce 4101 and the close.
        call(invalid, "ab");
        Host.waitFor("the invalid key's error and close", () -> invalid.contains("error:4101") && invalid.contains("close:" + CloseType.UNKNOWN));
    }
}
