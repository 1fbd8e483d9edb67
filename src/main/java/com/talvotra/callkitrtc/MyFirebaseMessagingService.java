/*
 * Handles incoming push messages for class-call alerts. onMessageReceived reads act, target and
 * callback from the data map, parses target as JSON, posts a receipt report to
 * CommonPreferences.WEBRTC[0], and passes the message on to sendNotification only while its TTL
 * time has not passed. sendNotification drops messages whose runtime is more than five minutes in
 * the past. For study-ready it raises MainActivity, posts an incoming-call notification and starts
 * RingtoneService; for stop-alram it stops that service and posts a call-ended notice; any other
 * act only bumps the counter. Every message that passes the runtime check ends with a success
 * report to the same URL. New FCM tokens are kept in CommonPreferences.DEVICE_TOKEN.
 */
package com.talvotra.callkitrtc;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService *>";

    private KeyguardManager km = null;
    private KeyguardManager.KeyguardLock keyLock = null;

    @SuppressLint("StaticFieldLeak")
    private static PowerManager.WakeLock sCpuWakeLock;
    @SuppressLint("StaticFieldLeak")
    private static Vibrator vibrator;
    private static MediaPlayer mMediaplayer;

    /**
     * Both onMessageReceived and sendNotification set these from the current message's data map,
     * so they hold only the latest message's values.
     */
    private String mAct     = null;
    private String mTarget  = null;
    private String mCallback= null;
    private String mRunTime = null;

    private int mInitialCallState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Only onMessageReceived fills these fields; sendNotification declares locals with the same
     * names that hide them.
     */
    private String channelId = null;
    private String idxSchedule = null;
    /**
     *   fcm 에 보낼때 data 배열안 쪽에 act, target, callback 은 보내주시기 바랍니다.
     * */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        JSONObject datas = null;
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        /**
         *  remoteMessage.getData() 에는 fcm data 부분의 파라미터들이 들어옵니다.
         *
         * */
        try{
            Log.d(TAG, "act: " + remoteMessage.getData().get("act"));
            Log.d(TAG, "target: " + remoteMessage.getData().get("target"));
            Log.d(TAG, "callback: " + remoteMessage.getData().get("callback"));

            // A missing key yields null here. Nothing fails until target is parsed, or until act
            // is compared in sendNotification.
            mAct = remoteMessage.getData().get("act");
            mTarget = remoteMessage.getData().get("target");
            mCallback = remoteMessage.getData().get("callback");

            JsonParser parser = new JsonParser();
            // target must parse to a JSON object. A null or non-object value throws, and the catch
            // below ends handling with nothing sent or shown.
            JsonObject jsonObject = (JsonObject) parser.parse(mTarget);

            // Gson's toString keeps the JSON quotes, so both quotes and colons are stripped:
            // "09:30" becomes 0930, which sendNotification later reads as the number 930.
            mRunTime = jsonObject.get("runtime").toString().replace(":","").replace("\"","");


            channelId   = jsonObject.get("channelId").toString().replaceAll("\"","");
            idxSchedule = jsonObject.get("idxSchedule").toString().replaceAll("\"","");

            datas = new JSONObject();
            datas.put("channelId", channelId);
            datas.put("idxSchedule", idxSchedule);

            // The receipt report goes out before the TTL is read. It is therefore sent even when
            // the TTL is missing, unparsable or already past and no notification follows.
            sendPOSTRequest(CommonPreferences.WEBRTC[0], datas, "rcvCall");

            // Stored before sendNotification runs, so the stop-alram branch there reads this same
            // message back from RMESSAGE.
            CommonPreferences.RMESSAGE = remoteMessage;

            TimeZone mTimeZone  = TimeZone.getTimeZone("Asia/Seoul");
            // TTL must be text in the form yyyy-MM-dd HH:mm:ss, read as Seoul time. A null or
            // differently shaped value makes parse throw, and the catch skips the notification.
            String mTTL = remoteMessage.getData().get("TTL");
            Log.d(TAG, "ttl: " + mTTL);

            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mFormat.setTimeZone(mTimeZone);
            Date mDate = mFormat.parse(mTTL);

            // TTL is read as Seoul time, whatever the device's zone. The Seoul zone on these
            // calendars does not change the result, because compareTo compares instants.
            Calendar push_ttl = Calendar.getInstance(mTimeZone);
            push_ttl.setTime(mDate);

            Calendar current_calendar = Calendar.getInstance(mTimeZone);
            Log.d(TAG, "current_calendar: " + mFormat.format(current_calendar.getTime()));
            Log.d(TAG, "push_ttl: " + mFormat.format(push_ttl.getTime()));

            int compareResult = current_calendar.compareTo(push_ttl);

            // A result of zero or less means the current instant is at or before the TTL. A TTL
            // one minute ahead passes; one a second behind is dropped silently.
            if (compareResult <= 0){
                sendNotification(remoteMessage);
            }

        }catch(Exception e){
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /** Create a notification to inform the user that server has sent a message.
     * */
    private void sendNotification(RemoteMessage remoteMessage) {
        JSONObject datas = null;

        // Four-digit hour and minute, so the result can be compared with runtime as a plain
        // integer.
        SimpleDateFormat format = new SimpleDateFormat("HHmm");

        Date time = new Date();
        // This uses the device's default zone, unlike the Seoul-based TTL check above.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time); // Time이 현재 시간으로 초기화 되어있음.
        calendar.add(Calendar.MINUTE, -5); // 5분전 시간으로 셋팅.
        // Taking five minutes off the clock gives a grace period. At 09:27 on the clock this
        // yields "0922".
        String now_HHmm = format.format(calendar.getTime());

        // A stored counter that is incremented and saved for study-ready and for any unrecognised
        // act, but not for stop-alram. It is passed to MainActivity as the oCount extra.
        int ocountText = RaOnUtility.getPreferenceInt(this, "NOTICOUNT");
        // The channel ids below are built from this shared value, not from the counter read above,
        // so saving that counter does not change them.
        String NOTICOUNT = String.valueOf(CommonPreferences.NOTICOUNT);
        try{

            mAct = remoteMessage.getData().get("act");
            mTarget = remoteMessage.getData().get("target");
            mCallback = remoteMessage.getData().get("callback");

            JsonParser parser = new JsonParser();
            JsonObject jsonObject = (JsonObject) parser.parse(mTarget);

            mRunTime = jsonObject.get("runtime").toString().replace(":","").replace("\"","");

            // Example: runtime "09:30" gives 930 and now_HHmm 0922 gives 922. Since 922 <= 930 the
            // alert proceeds; runtime 09:20 at the same moment would be dropped. A non-numeric
            // runtime throws here and ends handling.
            if (Integer.parseInt(now_HHmm) <= Integer.parseInt(mRunTime)){

                String NOTI_ID;
                String CH_NAME;

                // A missing act makes this comparison throw. The catch then skips every
                // notification and the final report.
                if(mAct.equals("study-ready")){
                    NOTI_ID = "study-ready" + NOTICOUNT;
                    CH_NAME = "수업 알림";

                    ocountText = ocountText + 1;
                    RaOnUtility.savePreferenceLong(this,
                            "NOTICOUNT",
                            ocountText);

                }else if (mAct.equals("stop-alram")) {
                    NOTI_ID = "stop-alram" + NOTICOUNT;
                    CH_NAME = "진동 알림";

                }else{

                    NOTI_ID = "push-notice" + NOTICOUNT;
                    CH_NAME = "안내 알림";

                    ocountText = ocountText + 1;
                    RaOnUtility.savePreferenceLong(this,
                            "NOTICOUNT",
                            ocountText);
                }

                // bellsec must exist in target; otherwise this lookup throws before any
                // notification or report.
                String bellsec = jsonObject.get("bellsec").toString().replaceAll("\"","");


                /**
                 *  받은 act 가 study-ready 면 수업알림 체크가 된 상태로 판단하고 수업 알림을 띄어 줍니다.
                 * */
                if (mAct.equals("study-ready")) {

                    CommonPreferences.RMESSAGE = remoteMessage;

                    // True only when the screen is interactive and the keyguard is not restricting
                    // input. A locked or dark device takes the wake-up path below.
                    if (isScreenOn(this))
                    {

                        // On Android 8 and later the channel must exist before the builder below
                        // can post to NOTI_ID.
                        createNotificationChannel(NOTI_ID, CH_NAME);
                        // 화면 켜져 있음
                        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);

                        intent.putExtra("act", mAct);
                        intent.putExtra("target", mTarget);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                        // The activity is started directly, and the same intent also backs the
                        // notification's content and full-screen actions.
                        this.getApplicationContext().startActivity(intent);

                        // Request code 1 with FLAG_UPDATE_CURRENT makes each later pending intent
                        // for MainActivity reuse this one, with its extras replaced by the newest
                        // ones.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Builder notificationBuilder =
                                new NotificationCompat.Builder(this, NOTI_ID)
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_large))
                                        .setShowWhen(true)
                                        .setContentTitle(remoteMessage.getData().get("message"))
                                        .setContentText("강사님과 즐거운 수업 시간이 시작됩니다!!")
                                        .setTicker(remoteMessage.getData().get("title"))
                                        .setAutoCancel(true)
                                        .setOngoing(true)
                                        .setCategory(Notification.CATEGORY_CALL)
                                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                        .setContentIntent(pendingIntent)
                                        .setFullScreenIntent(pendingIntent,true)
                                        .setPriority(NotificationCompat.PRIORITY_MAX);

                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
                        // Every notification in this method uses id 1, so each post replaces
                        // whatever alert was showing before.
                        notificationManager.notify(1, notificationBuilder.build());

                    }
                    else{

                        createNotificationLockChannel(NOTI_ID, CH_NAME);
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

                        // On Android 10 and later this branch does not start the activity
                        // directly. The full-screen intent of the notification is what brings
                        // MainActivity up.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                            PowerManager.WakeLock mHGRsetWakeLock = pm.newWakeLock (PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "yogi:WakeLock");
                            // The lock is released right after it is acquired, so the ten-second
                            // timeout only caps how long it could be held.
                            mHGRsetWakeLock.acquire(10000);
                            mHGRsetWakeLock.release();
                            Intent notificationRun = new Intent(MyFirebaseMessagingService.this, MainActivity.class);

                            // Only this branch adds the launcher category, and only this branch
                            // and the locked stop-alram branch pass title, message and oCount.
                            notificationRun.addCategory(Intent.CATEGORY_LAUNCHER);
                            notificationRun.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            notificationRun.putExtra("title", remoteMessage.getData().get("title"));
                            notificationRun.putExtra("message", remoteMessage.getData().get("message"));
                            notificationRun.putExtra("act", mAct);
                            notificationRun.putExtra("target", mTarget);
                            notificationRun.putExtra("oCount", ocountText);

                            PendingIntent pendingIntent  = PendingIntent.getActivity(this, 1, notificationRun, PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Builder notificationBuilder =
                                    new NotificationCompat.Builder(this, NOTI_ID)
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_large))
                                            .setShowWhen(true)
                                            .setContentTitle(remoteMessage.getData().get("message"))
                                            .setContentText("강사님과 즐거운 수업 시간이 시작됩니다~!")
                                            .setTicker(remoteMessage.getData().get("title"))
                                            .setAutoCancel(true)
                                            .setOngoing(true)
                                            .setPriority(Notification.PRIORITY_HIGH)
                                            .setCategory(Notification.CATEGORY_CALL)
                                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                            .setContentIntent(pendingIntent)
                                            .setFullScreenIntent(pendingIntent,true);

                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
                            notificationManager.notify(1, notificationBuilder.build());

                        }
                        else {
                            // Before Android 10 a screen-bright lock with ACQUIRE_CAUSES_WAKEUP
                            // lights the screen. The activity is then started directly below.
                            PowerManager.WakeLock mHGRsetWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "yogi:WakeLock");
                            mHGRsetWakeLock.acquire(10000);
                            mHGRsetWakeLock.release();

                            Intent notificationRun = new Intent(this.getApplicationContext(), MainActivity.class);

                            notificationRun.putExtra("act", mAct);
                            notificationRun.putExtra("target", mTarget);
                            notificationRun.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                            this.getApplicationContext().startActivity(notificationRun);


                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationRun, PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Builder notificationBuilder =
                                    new NotificationCompat.Builder(this, NOTI_ID)
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_large))
                                            .setShowWhen(true)
                                            .setContentTitle(remoteMessage.getData().get("message"))
                                            .setContentText("강사님과 즐거운 수업 시간이 시작됩니다-!")
                                            .setTicker(remoteMessage.getData().get("title"))
                                            .setAutoCancel(true)
                                            .setOngoing(true)
                                            .setCategory(Notification.CATEGORY_CALL)
                                            .setPriority(Notification.PRIORITY_HIGH)
                                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                            .setContentIntent(pendingIntent)
                                            .setFullScreenIntent(pendingIntent,true);

                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
                            notificationManager.notify(1, notificationBuilder.build());

                        }
                    }

                    // RingtoneService is started after the notification in every study-ready
                    // branch. The stop-alram branch stops it with an intent naming the same class.
                    Intent serviceIntent = new Intent(this.getApplicationContext(), RingtoneService.class);
                    serviceIntent.putExtra("act", mAct);
                    serviceIntent.putExtra("target", mTarget);
                    startService(serviceIntent);

                }

                // stop-alram starts MainActivity in both screen states, then shares the code
                // below: it stops the ringtone and posts the call-ended notice.
                if ( mAct.equals("stop-alram")) {


                    if(isScreenOn(this))
                    {
                        // 화면 켜져 있음
                        createNotificationChannel(NOTI_ID, CH_NAME);
                        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);

                        intent.putExtra("act", mAct);
                        intent.putExtra("target", mTarget);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                        this.getApplicationContext().startActivity(intent);

                    }
                    else
                    {
                        // The channel is created here so that the call-ended notification built
                        // below has a channel on this path as well.
                        createNotificationLockChannel(NOTI_ID,CH_NAME);
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

                            Log.d(TAG, " SDK_INT P" + Build.VERSION.SDK_INT);

                            PowerManager.WakeLock mHGRsetWakeLock = pm.newWakeLock (PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "yogi:WakeLock");
                            mHGRsetWakeLock.acquire(10000);

                            mHGRsetWakeLock.release();
                        }
                        else {

                            PowerManager.WakeLock mHGRsetWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "yogi:WakeLock");
                            mHGRsetWakeLock.acquire(10000);


                            mHGRsetWakeLock.release();
                        }

                        // Unlike the study-ready path, this branch starts the activity directly
                        // even on Android 10 and later.
                        Intent notificationRun = new Intent(this, MainActivity.class);

                        notificationRun.putExtra("title", remoteMessage.getData().get("title"));
                        notificationRun.putExtra("message", remoteMessage.getData().get("message"));
                        notificationRun.putExtra("act", mAct);
                        notificationRun.putExtra("target", mTarget);
                        notificationRun.putExtra("oCount", ocountText);

                        notificationRun.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                        this.getApplicationContext().startActivity(notificationRun);

                    }

                    Intent serviceIntent = new Intent(this.getApplicationContext(), RingtoneService.class);
                    stopService(serviceIntent);

                    Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
                    // RMESSAGE was set to this same message in onMessageReceived, so act and
                    // target here match the stop message.
                    intent.putExtra("act", (String)CommonPreferences.RMESSAGE.getData().get("act"));
                    intent.putExtra("target", (String)CommonPreferences.RMESSAGE.getData().get("target"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // This notice has neither ongoing nor full-screen flags, so tapping it or
                    // swiping it away dismisses it. Because it shares id 1, it replaces the
                    // incoming-call notification.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,NOTI_ID)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_large))
                            .setShowWhen(true)
                            .setContentTitle("통화가 종료되었습니다.")
                            .setContentText("")
                            .setTicker(CommonPreferences.RMESSAGE.getData().get("title"))
                            .setAutoCancel(true)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setContentIntent(pendingIntent)
                            .setPriority(Notification.PRIORITY_HIGH);

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
                    notificationManager.notify(1, notificationBuilder.build());

                }

                // Reached for every act once the runtime check passes. Each of these four keys
                // must exist in target, or the lookup throws and the report is not sent.
                String deviceId  = jsonObject.get("deviceId").toString().replaceAll("\"","");
                String idKey     = jsonObject.get("idKey").toString().replaceAll("\"","");
                String channelId = jsonObject.get("channelId").toString().replaceAll("\"","");
                String idxSchedule = jsonObject.get("idxSchedule").toString().replaceAll("\"","");


                datas = new JSONObject();
                datas.put("deviceId", deviceId);
                datas.put("idKey", idKey);
                datas.put("channelId", channelId);
                datas.put("idxSchedule", idxSchedule);
                // rtnCode 1 with rtnMsg Success is what marks this second rcvCall post, unlike the
                // first post that carried only channelId and idxSchedule.
                datas.put("rtnCode", 1);
                datas.put("rtnMsg", "Success");

                sendPOSTRequest(CommonPreferences.WEBRTC[0], datas, "rcvCall");

            }

        }catch(Exception e){
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }

    }

    /**
     * The channel uses high importance, green lights, no vibration and public lock-screen
     * visibility. Below Android 8 the method does nothing, since channels do not exist there.
     */
    private void createNotificationChannel(String channelId, String channelName) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("CARROT Call 전화 알림 채널");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds a channel with the same settings as createNotificationChannel. The two methods differ
     * only in which branch, screen on or locked, calls them.
     */
    private void createNotificationLockChannel(String channelId, String channelName) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("CARROT Call 전화 알림 채널");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Called when the FCM registration token is updated, including when it is
     * initially generated.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Other code reads the latest token from this static field.
        CommonPreferences.DEVICE_TOKEN = token;

        sendRegistrationToServer(token);
    }

    /**
     * Hook for sending the token to a server; currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Returns true when the screen is on and the keyguard is not restricting input. A lit but
     * locked screen, or a dark one, returns false.
     */
    public static boolean isScreenOn(Context context) {
        KeyguardManager kgMgr = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // currentLocked feeds only the log lines. The return statement queries the keyguard again
        // and also checks PowerManager.isInteractive.
        boolean currentLocked = kgMgr.inKeyguardRestrictedInputMode();
        if (currentLocked) {
            Log.d(TAG, "Lock");
            // 잠겨 있음
        } else {
            Log.d(TAG, "No Lock");
            // 잠겨 있지 않음
        }
        return !kgMgr.inKeyguardRestrictedInputMode() && ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /**
     * Sends datas as a JSON body by POST. The call returns at once, the response text is ignored,
     * and only errors are printed.
     */
    private void sendPOSTRequest(String url, JSONObject datas, String action) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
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
                // The body is the JSON text of datas, encoded with the platform's default charset.
                return datas.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        // A new queue is created for every request, so requests from different calls do not share
        // a queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }

}
