package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.draroria.sdk.RemonCall;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubserver.StubServer;

/**
 * What the tests need of the host: the stand-in server with the app's service id and key, a
 * validated network, and a wait that keeps the main looper running.
 */
public final class Host {
    public static final String SERVICE_ID = "talvotra-callkitrtc";
    public static final String KEY = "callkitrtc-service-key";

    private Host() {
    }

    /**
     * The stand-in server, started before a test class and stopped after it.
     */
    public static class Server extends ExternalResource {
        public StubServer stub;

        @Override
        protected void before() throws Exception {
            stub = new StubServer(Collections.singletonMap(SERVICE_ID, KEY));
            stub.start();
        }

        @Override
        protected void after() {
            try {
                stub.stop();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The device is online over Wi-Fi, as NetUtils checks it.
     */
    public static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /**
     * A call built as the app's RemoteService builds one: audio only, on the app's service.
     */
    public static RemonCall.Builder call() {
        return RemonCall.builder().context(RuntimeEnvironment.getApplication()).serviceId(SERVICE_ID).key(KEY)
                .isVideoCall(false).restUrl("https://auth.call.draroria.com");
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
