/*
 * Alerts for an incoming class as a foreground service, lasting bellsec seconds from the pushed
 * message's target JSON. onCreate reads the held message from CommonPreferences.RMESSAGE, posts a
 * full-screen call notification and starts the looping default ringtone. onStartCommand then
 * chooses by ringer mode: vibration in silent and vibrate modes, the ringtone in normal mode. A
 * main-thread Handler ends the alert after bellsec; in normal mode it also opens MainActivity with
 * act "stop-alram". onDestroy stops whatever is still running.
 */
package com.talvotra.callkitrtc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RingtoneService extends Service {
    private static final String TAG = "RingtoneService *>";

    /**
     * Looping default ringtone started in onCreate; null when it could not be prepared.
     */
    MediaPlayer mMediaplayer;
    Vibrator vibrator;

    /**
     * The pending end-of-alert task and its main-thread handler; each start command replaces them,
     * and onDestroy removes the task.
     */
    private Runnable _runnable;
    private Handler _handler;

    String mAct = null;
    String mTarget = null;

    /**
     * Returns null, so clients cannot bind and the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        // Reads the held pushed message without a null check, so RMESSAGE must be set before this
        // service is started.
        mAct = CommonPreferences.RMESSAGE.getData().get("act");
        mTarget = CommonPreferences.RMESSAGE.getData().get("target");

        JsonObject mtargetObject = (JsonObject) new JsonParser().parse(mTarget);

        //노티피케이션으로 노티생성
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "ringservice";
            // 채널생성 (Android 8 이상부터는 채널이 없으면 실행되지 않음)
            NotificationChannel channel = new NotificationChannel(channelId, "알림소리", NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

        }

        final String CHANNEL_ID = channelId;
        // Foreground id 2020, which differs from RemoteService's 2021.
        final int GROUP_ID = 2020;

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.putExtra("act", mAct);
        notificationIntent.putExtra("target", mTarget);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The full-screen intent and PRIORITY_MAX let the notification open MainActivity directly
        // where the platform allows full-screen intents.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_large))
                .setContentTitle(CommonPreferences.RMESSAGE.getData().get("message"))
                .setContentText("즐거운 수업 시간입니다.")
                .setTicker(CommonPreferences.RMESSAGE.getData().get("title"))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_CALL)
                .setFullScreenIntent(pendingIntent, true)
                .setOngoing(true);

        Notification notification = notificationBuilder.build();
        startForeground(GROUP_ID, notification);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears this app's notification with id 1 once the call notification is up.
        manager.cancel(1);

        try {
            mMediaplayer = new MediaPlayer();

            Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            mMediaplayer.setDataSource(this, defaultRingtoneUri);
            mMediaplayer.setAudioStreamType(AudioManager.STREAM_RING);
            // Looping keeps the ringtone going until the bellsec task or onDestroy stops it.
            mMediaplayer.setLooping(true);
            mMediaplayer.prepare();
            // The ringtone starts when the service is created, before onStartCommand checks the
            // ringer mode.
            mMediaplayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Without a ringtone to play, normal mode only waits out bellsec.
            mMediaplayer.release();
            mMediaplayer = null;
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mAct = intent.getStringExtra("act");
        mTarget = intent.getStringExtra("target");

        JsonObject mtargetObject = (JsonObject) new JsonParser().parse(mTarget);
        // toString keeps the quotes of a JSON string, so they are stripped. "bellsec":"30" gives
        // 30, and a bare number 30 gives 30 directly; either way this becomes 30,000 ms below.
        String mBellSec = mtargetObject.get("bellsec").toString().replaceAll("\"", "");

        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A stop still pending from an earlier start is replaced by this start's own.
        if (_handler != null && _runnable != null) _handler.removeCallbacks(_runnable);
        switch (am.getRingerMode()){
            case AudioManager.RINGER_MODE_SILENT:
                // A bellsec of "0" is treated as 1 second, so a zero value still gives a 1000 ms
                // alert; a non-numeric value makes parseLong throw.
                long vibrationTime = Long.parseLong(("0".equals(mBellSec) ? "1" : mBellSec)) * 1000;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    // An amplitude of -1 is VibrationEffect.DEFAULT_AMPLITUDE.
                    vibrator.vibrate(VibrationEffect.createOneShot(vibrationTime,-1));
                    // Repeat index 0 loops this waveform, which replaces the one-shot, until it is
                    // cancelled after bellsec or in onDestroy.
                    vibrator.vibrate(VibrationEffect.createWaveform(new long[]{500, 1000, 500, 2000},0));
                    // The posted task only cancels the vibrator, so nothing is launched in this
                    // mode when time runs out.
                    _runnable = vibrator::cancel;
                    _handler = new Handler(Looper.getMainLooper());
                    _handler.postDelayed(_runnable, vibrationTime);
                }else{
                    // Before API 26, one vibration of bellsec milliseconds covers the whole alert,
                    // so no handler is needed.
                    vibrator.vibrate(vibrationTime);
                }

                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // Vibrate mode behaves exactly like silent mode.
                long vibrationTime2 = Long.parseLong(("0".equals(mBellSec) ? "1" : mBellSec)) * 1000;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    vibrator.vibrate(VibrationEffect.createOneShot(vibrationTime2,-1));
                    vibrator.vibrate(VibrationEffect.createWaveform(new long[]{500, 1000, 500, 2000},0));
                    _runnable = vibrator::cancel;
                    _handler = new Handler(Looper.getMainLooper());
                    _handler.postDelayed(_runnable, vibrationTime2);
                }else{
                    vibrator.vibrate(vibrationTime2);
                }

                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // start on a player that is already playing has no effect, so the ringtone from
                // onCreate simply continues.
                if (mMediaplayer != null) mMediaplayer.start();

                if ("0".equals(mBellSec)) mBellSec = "1";

                final long mBellTime = Long.parseLong(mBellSec) * 1000;

                // After bellsec the ringtone stops and MainActivity is opened with act
                // "stop-alram" and the same target.
                _runnable = new Runnable() {
                    public void run() {
                        try {
                            if (mMediaplayer != null) mMediaplayer.stop();
                            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);

                            notificationIntent.putExtra("act", "stop-alram");
                            notificationIntent.putExtra("target", mTarget);
                            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            getApplicationContext().startActivity(notificationIntent);
                        } catch (Exception ex) {
                            // Failures from stopping the player or launching the activity are only
                            // logged, so they do not propagate out of the main-thread handler.
                            ex.printStackTrace();
                        }
                    }
                };

                _handler = new Handler(Looper.getMainLooper());
                _handler.postDelayed(_runnable, mBellTime);
                break;
        }

        // Act and target come only with a pushed message, so a killed service is not restarted
        // without them.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels vibration, frees the player and drops the pending task, so a service stopped
        // before bellsec runs out does not later stop a released player or open MainActivity.
        if (vibrator != null) vibrator.cancel();
        if (mMediaplayer != null) {
            mMediaplayer.stop();
            mMediaplayer.release();
        }
        if (_handler != null && _runnable != null) _handler.removeCallbacks(_runnable);
        super.onDestroy();
    }
}
