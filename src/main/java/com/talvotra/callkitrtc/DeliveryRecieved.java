/*
 * Full-screen notice shown even over the lock screen: it displays a title and message passed in
 * the launching intent and offers one OK button. Pressing OK opens MainActivity with the intent's
 * act and target extras and closes this screen. The device call state is read once at creation.
 */
package com.talvotra.callkitrtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class DeliveryRecieved extends Activity {
    private static final String TAG = "DeliveryRecieved";
    /**
     * Static, so these are shared by every instance and outlive any single activity.
     */
    private static MediaPlayer mMediaplayer = null;
    private static Vibrator vibrator = null;

    private String mTitle = null;
    private String mMessage = null;
    private String mAct = null;
    private String mTarget = null;
    private String mCallback = null;

    private TextView mTitleView;
    private TextView mContentView;
    private Button mLeftButton;
    private Button mRightButton;

    private TelephonyManager mTelephonyManager = null;
    /**
     * Holds IDLE until onCreate replaces it with the state read at launch.
     */
    private int mInitialCallState = TelephonyManager.CALL_STATE_IDLE;

    private Context mContext;
    private Integer unOpenCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These window flags wake the screen, show this activity above the keyguard, and keep the
        // display on while it is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        setContentView(R.layout.activity_noti);

        mContext = this;

        // TELEPHONY_SERVICE is a static Context constant reached through an instance; the value
        // equals Context.TELEPHONY_SERVICE.
        mTelephonyManager = (TelephonyManager) getSystemService(getApplicationContext().TELEPHONY_SERVICE);
        mInitialCallState = mTelephonyManager.getCallState();

        Intent intent = getIntent();
        // Missing extras come back as null, which TextView.setText displays as empty text.
        mTitle = intent.getStringExtra("title");
        mMessage = intent.getStringExtra("message");

        mAct = intent.getStringExtra("act");
        mTarget = intent.getStringExtra("target");

        mCallback = intent.getStringExtra("callback");
        // Defaults to 0 when the intent has no oCount extra.
        unOpenCount = intent.getIntExtra("oCount", 0);

        mTitleView = (TextView) findViewById(R.id.tv_title);
        mTitleView.setText(mTitle);

        mContentView = (TextView) findViewById(R.id.tv_content);
        mContentView.setText(mMessage);

        mRightButton = (Button) findViewById(R.id.btn_ok);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(rightListener);
    }

    /**
     * Sends a GET through a newly created Volley queue; the response body is ignored and failures
     * only print a stack trace.
     */
    private void sendGETRequest(String url) {
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(getRequest);
    }

    Runnable irun = new Runnable() {
        @Override
        public void run() {
            finish();
            // Ends this activity and every activity below it in the task that shares its affinity.
            finishAffinity();
        }
    };

    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("act", mAct);
            intent.putExtra("target", mTarget);
            mContext.startActivity(intent);
            // Zero animations make the switch to MainActivity immediate; finishing afterwards
            // keeps Back from returning to this notice.
            overridePendingTransition(0, 0);

            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the Runnable reference when the activity is destroyed.
        if(irun != null) {
            irun = null;
        }
    }
}
