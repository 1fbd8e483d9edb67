/*
 * Hosts the web app in a WebView and passes native events to it as onNativeEvent calls. Intents
 * that create or reach the activity become a JSON event, and events that arrive before the page
 * has finished loading wait in mPendingEvents until onPageFinished runs them. The static methods
 * act through the application instance, a main-thread Handler and the static sActivity, so they
 * need no reference to this activity; call control goes to RemoteService as command intents.
 */
package com.talvotra.callkitrtc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web app's screen: a WebView on URL_HOME (or the bundled error page) with
 * JavaScriptInterface as its bridge. Pushes, the ringing and the call service reach the page
 * through the intents that start or reach this activity, handed on as onNativeEvent({...}).
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity *>";
    public static final String JS_INTERFACE_NAME = "Android";

    /**
     * Set in onCreate and cleared in onDestroy only when it still points to the destroyed
     * instance, so a newer activity created in the meantime is not dropped.
     */
    private static MainActivity sActivity;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private WebView mWebView;
    private boolean mPageLoaded = false;
    private final List<String> mPendingEvents = new ArrayList<>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sActivity = this;
        File storage = getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so internal files
        // are used instead; recordings are looked up under Download in this path.
        CommonPreferences.NATIVEPATH = (storage != null ? storage : getFilesDir()).getAbsolutePath();
        new File(CommonPreferences.NATIVEPATH, "Download").mkdirs();

        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new JavaScriptInterface(this, mWebView), JS_INTERFACE_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset on every load, the error page included, so events sent during a reload are
                // queued instead of run on a half loaded page.
                mPageLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPageLoaded = true;
                // Queued events run in arrival order, then the list is cleared so a later load
                // does not replay them.
                for (String event : mPendingEvents) {
                    view.evaluateJavascript(event, null);
                }
                mPendingEvents.clear();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main frame failures switch pages, and a failure of the error page itself is
                // left alone, since loading it again would repeat the failure in a loop.
                if (request.isForMainFrame() && !CommonPreferences.ERR_HOME.equals(request.getUrl().toString())) {
                    view.loadUrl(CommonPreferences.ERR_HOME);
                }
            }
        });
        mWebView.loadUrl(CommonPreferences.URL_HOME.isEmpty() ? CommonPreferences.ERR_HOME : CommonPreferences.URL_HOME);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one that created the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (sActivity == this) {
            sActivity = null;
        }
        super.onDestroy();
    }

    /**
     * "act"/"target" come from a push, the ringing or the notice screen; "what"/"obj" are the
     * call events of RemoteService.
     */
    private void handleIntent(Intent intent) {
        JSONObject event = new JSONObject();
        try {
            // what takes priority over act, and an intent with neither sends nothing; what 2 with
            // obj x reaches the page as onNativeEvent({"what":2,"obj":"x"}).
            if (intent.hasExtra("what")) {
                event.put("what", intent.getIntExtra("what", 0));
                event.put("obj", intent.getStringExtra("obj"));
            } else if (intent.getStringExtra("act") != null) {
                String act = intent.getStringExtra("act");
                String target = intent.getStringExtra("target");
                event.put("act", act);
                event.put("target", target);
                if ("study-ready".equals(act) && target != null) {
                    // The incoming lesson call: the page reads its channel through getChannelID.
                    JsonObject targetObject = (JsonObject) new JsonParser().parse(target);
                    // The target must be a JSON object with channelId and idxSchedule; both are
                    // stored before the event reaches the page.
                    CommonPreferences.CHANNELID = targetObject.get("channelId").getAsString();
                    CommonPreferences.IDXSCHEDULE = targetObject.get("idxSchedule").getAsString();
                } else if ("stop-alram".equals(act)) {
                    // Stops the ringing, and the event is still passed on to the page afterwards.
                    doVibrator();
                }
            } else {
                return;
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
            return;
        }
        // JSONObject's text is a JSON object, which the page receives as a JavaScript object
        // literal argument.
        sendToPage("onNativeEvent(" + event + ")");
    }

    private void sendToPage(String script) {
        if (mPageLoaded) {
            mWebView.evaluateJavascript(script, null);
        } else {
            mPendingEvents.add(script);
        }
    }

    private static void startRemoteService(Intent intent) {
        intent.setClass(RemonApplication.getInstance(), RemoteService.class);
        RemonApplication.getInstance().startService(intent);
    }

    public static void doSpeakerPhone(boolean isSpeaker) {
        startRemoteService(new Intent().putExtra("command", "SPEAKERPHONE").putExtra("isSpeaker", String.valueOf(isSpeaker)));
    }

    /**
     * parameters is the page's JSON, e.g. {"channelId":"lesson-1"}.
     */
    public static void remoteConnectCall(String parameters) {
        try {
            // CHANNELID is set before the service starts; on bad JSON or no channelId it is left
            // as it was and no START is sent.
            CommonPreferences.CHANNELID = new JSONObject(parameters).getString("channelId");
        } catch (JSONException e) {
            Log.w(TAG, "remoteConnectCall: no channelId in " + parameters);
            return;
        }
        startRemoteService(new Intent().putExtra("command", "START").putExtra("channelID", CommonPreferences.CHANNELID));
    }

    public static void remoteDisconnectCall() {
        startRemoteService(new Intent().putExtra("command", "CANCEL"));
    }

    /**
     * Stops the ringing and vibration of an incoming call.
     */
    public static void doVibrator() {
        RemonApplication.getInstance().stopService(new Intent(RemonApplication.getInstance(), RingtoneService.class));
    }

    public static void doToastAction(String text) {
        // Posted to the main looper because a Toast needs a thread with a Looper, while callers
        // may be on any thread.
        sMainHandler.post(() -> Toast.makeText(RemonApplication.getInstance(), text, Toast.LENGTH_SHORT).show());
    }

    public static void doExit() {
        sMainHandler.post(() -> {
            // The activity may be gone by the time the post runs; otherwise finishAffinity closes
            // it and the activities below it in its task that share its affinity.
            if (sActivity != null) {
                sActivity.finishAffinity();
            }
        });
    }

    /**
     * Uploads the recording of a call (RemoteService records it under NATIVEPATH/Download/<channel>)
     * to WEBRTC[3]; param is the page's JSON with the channelId, or empty for the current channel.
     */
    public static void doRecordWave(String param) {
        String channelId = CommonPreferences.CHANNELID;
        try {
            // optString keeps the current CHANNELID when the key is missing, and an empty or non
            // JSON param throws and keeps it too.
            channelId = new JSONObject(param).optString("channelId", channelId);
        } catch (JSONException e) {
            Log.d(TAG, "doRecordWave: no channelId in " + param);
        }
        File record = new File(CommonPreferences.NATIVEPATH + File.separator + "Download" + '/' + channelId);
        byte[] body;
        try {
            // A missing or unreadable recording stops here and nothing is uploaded.
            body = Files.readAllBytes(record.toPath());
        } catch (IOException e) {
            Log.w(TAG, "doRecordWave: no recording at " + record);
            return;
        }
        String url = CommonPreferences.WEBRTC[3] + "?channelId=" + channelId + "&idxSchedule=" + CommonPreferences.IDXSCHEDULE;
        // The response is ignored and failures are only printed, so the caller learns nothing of
        // the outcome.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/octet-stream";
            }
        };
        RequestQueue queue = Volley.newRequestQueue(RemonApplication.getInstance());
        queue.add(request);
    }
}
