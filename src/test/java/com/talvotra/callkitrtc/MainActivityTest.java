/*
 * Checks how MainActivity starts up and how it hands push and call events from intents to its
 * page. It covers the WebView's first load, the registered bridge, the channel preferences taken
 * from a push's target, and JavaScript that is evaluated only after the page reports it has
 * finished loading. Each test builds its own activity, and no server rule is used.
 */
package com.talvotra.callkitrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A push target in JSON; its channelId and idxSchedule are expected to end up in
     * CommonPreferences.CHANNELID and IDXSCHEDULE.
     */
    private static final String TARGET = "{\"channelId\":\"lesson-7\",\"idxSchedule\":\"77\",\"bellsec\":\"5\"}";

    @Test
    public void opensTheErrorPageWithTheBridgeWhenThereIsNoHomeUrl() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));

        // With no home URL set, the activity is expected to load ERR_HOME, and Error.html must
        // exist among the assets.
        assertEquals(CommonPreferences.ERR_HOME, webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) instanceof JavaScriptInterface);
        assertNotNull(activity.getAssets().open("Error.html"));
        assertTrue(CommonPreferences.NATIVEPATH.length() > 0);
    }

    @Test
    public void pushAndCallEventsReachThePageOnceItHasLoaded() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("act", "study-ready").putExtra("target", TARGET);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push).setup();
        WebView webView = controller.get().findViewById(R.id.webView);
        assertEquals("lesson-7", CommonPreferences.CHANNELID);
        assertEquals("77", CommonPreferences.IDXSCHEDULE);
        // Nothing may be evaluated before onPageFinished, because the push event is held until the
        // page can receive it.
        assertEquals(null, shadowOf(webView).getLastEvaluatedJavascript());

        // Calling the client's onPageFinished by hand plays the page finishing its load, which
        // should release the held push as an onNativeEvent call that starts with its act.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, CommonPreferences.ERR_HOME);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("onNativeEvent({\"act\":\"study-ready\""));

        // Once the page has loaded, a later intent with an int what and a string obj is expected
        // to go straight to onNativeEvent, with what written as a JSON number.
        controller.newIntent(new Intent().putExtra("what", 1001).putExtra("obj", "lesson-7"));
        assertEquals("onNativeEvent({\"what\":1001,\"obj\":\"lesson-7\"})", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void callEndedStopsTheRinging() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // An act of stop-alram that arrives through onNewIntent is expected to stop
        // RingtoneService.
        controller.newIntent(new Intent().putExtra("act", "stop-alram").putExtra("target", TARGET));
        assertEquals(RingtoneService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
