/*
 * Runs a one-to-many cast against the test server. One client creates a cast, a second joins it
 * and lists the casts, and closing the creator ends the cast for both. Some callbacks go on the
 * builder and others are set after build. All of them record strings into a list the test waits
 * on.
 */
package com.draroria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draroria.sdk.data.Room;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class RemonCastTest {
    @ClassRule
    public static final Host.Server server = new Host.Server();

    private static RemonCast cast(List<String> events) {
        RemonCast cast = new RemonCast.Builder()
                .context(RuntimeEnvironment.getApplication())
                .serviceId(Host.SERVICE_ID)
                .key(Host.KEY)
                .isVideoCall(false)
                .restUrl("https://auth.call.draroria.com")
                .onCreate(id -> events.add("create:" + id))
                .onJoin(() -> events.add("join"))
                .onClose(() -> events.add("close"))
                .build();
        // These two callbacks are set on the built cast rather than on the builder.
        cast.onComplete(() -> events.add("complete"));
        cast.onFetch(rooms -> {
            for (Room room : rooms) {
                events.add("room:" + room.getId() + ":" + room.getStatus());
            }
        });
        return cast;
    }

    @Test
    public void casterCreatesViewerJoinsBothComplete() {
        List<String> caster = new CopyOnWriteArrayList<>();
        List<String> viewer = new CopyOnWriteArrayList<>();
        RemonCast casting = cast(caster);
        casting.create("concert");
        Host.waitFor("the caster to complete", () -> caster.contains("create:concert") && caster.contains("complete"));
        // getId gives back the id that was passed to create.
        assertEquals("concert", casting.getId());

        RemonCast viewing = cast(viewer);
        viewing.join("concert");
        Host.waitFor("the viewer to join and complete", () -> viewer.contains("join") && viewer.contains("complete"));
        // A viewer that joins gets onJoin, never the create callback.
        assertTrue(!viewer.contains("create:concert"));

        viewing.fetchCasts();
        // Once both sides are connected, the listed cast shows status COMPLETE.
        Host.waitFor("the cast in the list", () -> viewer.contains("room:concert:COMPLETE"));

        casting.close();
        // Only the creator closes, yet the viewer gets its close callback too.
        Host.waitFor("both to close", () -> caster.contains("close") && viewer.contains("close"));
    }
}
