/*
 * Shows an audio call screen for a channel. onCreate takes the channel id from the target JSON
 * extra, builds an audio-only call object bound to the local and remote renderer views, using the
 * service id and key from the application config. It then registers callbacks and connects to that
 * channel. Each callback appends a line to an on-screen log, and onDestroy closes the call.
 */
package com.talvotra.callkitrtc;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.talvotra.callkitrtc.databinding.ActivityRemoteBinding;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draroria.sdk.RemonCall;

import org.webrtc.RendererCommon;

public class RemoteActivity extends AppCompatActivity {

    private RemonApplication remonApplication;

    private boolean isSpeakerOn = true;
    private ActivityRemoteBinding mBinding;
    private RemonCall remonCall;
    private String connectChId;
    private String mPriorLog = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_remote);

        remonApplication = (RemonApplication) getApplicationContext();
        Intent intent = getIntent();

        String target   = null;

        // target is read only when an act extra is present. Otherwise connectChId stays null, and
        // null is what connect receives.
        if (intent.getStringExtra("act") !=null){
            target = intent.getStringExtra("target");

            JsonParser parser = new JsonParser();
            // target must be a JSON object holding all six keys below. Gson's get returns null for
            // a missing key, and toString on that throws and ends onCreate.
            JsonObject jsonObject = (JsonObject) parser.parse(target);

            String  url        = jsonObject.get("url").toString().replaceAll("\"","");
            String  deviceId   = jsonObject.get("deviceId").toString().replaceAll("\"","");
            String  idKey      = jsonObject.get("idKey").toString().replaceAll("\"","");
            String  channelId  = jsonObject.get("channelId").toString().replaceAll("\"","");
            String  idxSchedule=jsonObject.get("idxSchedule").toString().replaceAll("\"","");
            String  bellsec    = jsonObject.get("bellsec").toString().replaceAll("\"","");

            // Published in CommonPreferences.CHANNELID for other code, and also kept as the
            // channel this screen connects to.
            CommonPreferences.CHANNELID = channelId;
            connectChId = CommonPreferences.CHANNELID;
        }

        remonCall = RemonCall.builder()
                .context(RemoteActivity.this)
                .isVideoCall(false)
                .localView(mBinding.surfRendererLocal)
                .remoteView(mBinding.surfRendererRemote)
                .serviceId(remonApplication.getConfig().getServiceId())
                .key(remonApplication.getConfig().getKey())
                .restUrl("https://auth.call.draroria.com")
                .build();

        // The callbacks are registered before connect, so events raised by the connection reach
        // them.
        setCallback();
        remonCall.connect(connectChId);

    }

    private void setCallback() {
        remonCall.onInit(() -> {
            addLog("onInit");
        });

        remonCall.onMessage((message) -> {
            addLog(message);
            // Each incoming message is both added to the log and shown briefly as a toast.
            Toast.makeText(this, "receive : " + message, Toast.LENGTH_SHORT).show();
        });

        remonCall.onConnect((message) -> {
            addLog("onConnect : " + message);
        });

        remonCall.onComplete(() -> {
            // Once the connection completes, both renderers switch to aspect fill.
            mBinding.surfRendererLocal.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            mBinding.surfRendererRemote.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

        });

        remonCall.onClose((type) -> {
            addLog("onClose : " + type.toString());

        });

        remonCall.onError((exception) -> {
            addLog("error code : " + exception.getErrorCode() + " / " + exception.getDescription());

        });

        remonCall.onStat((stat) -> {
            addLog("Receive report - fps : " + stat.getHealthRating().getLevel());
        });
    }


    private void addLog(String log) {
        // The log string keeps growing and the whole text is set on every entry. Scrolling to the
        // view's bottom keeps the newest line visible.
        mPriorLog += log + "\n";
        mBinding.tvLog.setText(mPriorLog);
        mBinding.scvLog.scrollTo(0, mBinding.scvLog.getBottom());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent is replaced; the running call and its channel stay as they are.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the call screen ends its call.
        remonCall.close();
    }
}
