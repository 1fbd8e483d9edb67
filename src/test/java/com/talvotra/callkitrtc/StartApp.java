package com.talvotra.callkitrtc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import testing.Host;

/**
 * Starts the app in its host, as Android would: the stand-in server, the manifest's Application,
 * then the launcher activity up to resumed; prints what the screen holds.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @ClassRule
    public static final Host.Server server = new Host.Server();

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("activity: " + activity.getClass().getName() + " (resumed: " + activity.getLifecycle().getCurrentState() + ")");
        System.out.println("title: " + activity.getTitle());
        System.out.println("web view URL: " + webView.getLastLoadedUrl());
        Object bridge = webView.getJavascriptInterface(MainActivity.JS_INTERFACE_NAME);
        System.out.println("JavaScript interface: window." + MainActivity.JS_INTERFACE_NAME + " -> " + bridge.getClass().getName());
        assertTrue(bridge instanceof JavaScriptInterface);
    }
}
