/*
 * Runs an audio-only RemonCall session as a started service driven by intent commands, and passes
 * each call event to MainActivity as an activity intent. onCreate puts the service in the
 * foreground when a pushed message is held in CommonPreferences.RMESSAGE. onStartCommand hands
 * each intent to processCommand: START builds and connects a call through initRemote, STOP and
 * CANCEL close it, and SPEAKERPHONE changes audio routing using earphoneCheck. setCallback wires
 * the SDK events before connecting. On connect, checkChannel polls the room list every three
 * seconds. The call and channel id are static, so they outlive one service instance.
 */
package com.talvotra.callkitrtc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draroria.sdk.RemonCall;
import com.draroria.sdk.data.Room;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteService extends Service {
    private static final String TAG = "RemoteService *>";

    /**
     * RemonCall 관련 데이터
     */
    private static RemonApplication remonApplication;
    /**
     * Static so the call outlives a single service instance; initRemote replaces it, and STOP and
     * CANCEL close it and set it back to null, so null means no call is open.
     */
    private static RemonCall remonCall;
    /**
     * Channel id of the current call, set by initRemote even when it is null; checkChannel matches
     * each fetched room's id against it.
     */
    private static String _myChannelId;
    private static Boolean _isChannelId = false;

    /**
     * Polling timer owned by checkChannel; each new check replaces it, and each end state of the
     * channel cancels it.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Counts fetch results that found this channel still in WAIT; checkChannel resets it to 0, and
     * so does a COMPLETE result.
     */
    private Integer delaySecond = 0;

    private String mAct = null;
    private String mTarget = null;

    /**
     * Binding throws, so this service is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        Log.i("서비스 테스트", "onCreate()");

        // The cast holds only if RemonApplication is the application class; its config supplies
        // the builder settings in initRemote.
        remonApplication = (RemonApplication) getApplicationContext();

        // Without a held pushed message, startForeground is never called and the service runs as a
        // plain started service.
        if (CommonPreferences.RMESSAGE != null) {
            mAct = CommonPreferences.RMESSAGE.getData().get("act");
            mTarget = CommonPreferences.RMESSAGE.getData().get("target");

            JsonObject mtargetObject = (JsonObject) new JsonParser().parse(mTarget);

            //노티피케이션으로 노티생성
            String channelId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = "service";
                // 채널생성 (Android 8 이상부터는 채널이 없으면 실행되지 않음)
                NotificationChannel channel = new NotificationChannel(channelId, "전환연결", NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.BLUE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);

            }

            // Below API 26 the channel id stays empty; NotificationCompat ignores channel ids on
            // those versions.
            final String CHANNEL_ID = channelId;
            // This differs from RingtoneService's 2020, so the two foreground notifications can be
            // shown side by side.
            final int GROUP_ID = 2021;

            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.putExtra("act", mAct);
            notificationIntent.putExtra("target", mTarget);
            // With NEW_TASK, CLEAR_TASK makes a tap on the notification open MainActivity in a
            // fresh task that carries the message's act and target.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras with the latest message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setOngoing(false)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_large))
                    .setContentTitle(CommonPreferences.RMESSAGE.getData().get("message"))
                    .setContentText("강사님과의 즐거운 수업 시간이 시작됩니다!")
                    .setTicker(CommonPreferences.RMESSAGE.getData().get("title"))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();

            // Keeps the service in the foreground with this notification while the call runs.
            startForeground(GROUP_ID, notification);
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i("서비스 테스트", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("서비스 테스트", "onStartCommand()");

        // intent가 null일 경우 1 리턴
        if (intent == null) {
            // A null intent arrives when the system restarts the service after killing it; there
            // is no command to run, and START_STICKY asks to be restarted again.
            return START_STICKY;
        } else {
            processCommand(intent, flags, startId);
        }

        // Returns the base Service result, which is START_STICKY for apps built against current
        // platforms.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Dispatches on the command extra. The channelID extra is used only by START and isSpeaker
     * only by SPEAKERPHONE, and an unrecognised command does nothing.
     */
    private void processCommand(Intent intent, int flags, int startId) {
        String channelId = intent.getStringExtra("channelID");
        String getCommand = intent.getStringExtra("command");

        Log.i("서비스 테스트", "processCommand()" + getCommand + "|" + channelId);

        if (getCommand.equals("START")) {
            // Replaces any open call with a new one on this channel.
            initRemote(channelId);
        } else if (getCommand.equals("STOP")) {
            // STOP closes the call only while REJECT is "Y" and then resets it to "N", so a STOP
            // with REJECT "N" leaves the call open.
            if (remonCall != null && CommonPreferences.REJECT.equals("Y")) {
                CommonPreferences.REJECT = "N";
                remonCall.close();
                remonCall = null;
            }
        } else if (getCommand.equals("CANCEL")) {
            // An exception raised while closing is caught here, and the user sees a generic
            // end-of-call toast instead of the branch's own.
            try {
                if (remonCall == null) {
                    CommonPreferences.REJECT = "Y";
                    remonCall.close();
                    remonCall = null;

                    MainActivity.doToastAction("수신을 종료합니다.");
                } else {
                    // CANCEL clears REJECT, so a later STOP will not close the next call unless
                    // REJECT is set to "Y" again.
                    CommonPreferences.REJECT = "N";
                    remonCall.close();
                    remonCall = null;

                    MainActivity.doToastAction("수업을 종료합니다.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                MainActivity.doToastAction("전화 연결 종료합니다.");
            }
        } else if (getCommand.equals("SPEAKERPHONE")) {
            String getValue = intent.getStringExtra("isSpeaker");

            Log.i(TAG, "in SPEAKERPHONE, value isSpeaker : " + getValue);

            if (remonCall != null) {
                // Only the exact string "false" takes this branch; any other value goes to the
                // else branch.
                if (getValue.equals("false")) {
                    Log.i(TAG, "in SPEAKERPHONE, getMode : " + remonCall.getMediaManager().getAudioManager().getMode());
                    Log.i(TAG, "in SPEAKERPHONE, isBluetoothScoOn : " + remonCall.getMediaManager().getAudioManager().isBluetoothScoOn());
                    Log.i(TAG, "in SPEAKERPHONE, isSpeakerphoneOn : " + remonCall.getMediaManager().getAudioManager().isSpeakerphoneOn());

                    // Only a connected Bluetooth headset profile sets bit 0x2 in earphoneCheck's
                    // sum. For example, a wired headset plus a Bluetooth headset gives 0x4 + 0x2 =
                    // 6, and 6 & 0x2 = 2, so SCO is started.
                    int getResult = earphoneCheck();
                    boolean hasBlueOut = (getResult & 0x2) == 0x2;

                    if (hasBlueOut == true) {
                        // SCO is switched on in normal mode and the mode is then set to
                        // in-communication, so call audio goes to the headset over the SCO link.
                        remonCall.getMediaManager().getAudioManager().setMode(AudioManager.MODE_NORMAL);
                        remonCall.getMediaManager().getAudioManager().setBluetoothScoOn(true);
                        Log.i(TAG, "in SPEAKERPHONE, setBluetoothScoOn ");

                        remonCall.getMediaManager().getAudioManager().startBluetoothSco();
                        Log.i(TAG, "in SPEAKERPHONE, startBluetoothSco ");

                        remonCall.getMediaManager().getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }

                    // parseBoolean gives false here, so the speakerphone is turned off and the
                    // shared flag records it.
                    CommonPreferences.ISSPEAKERPHONE = Boolean.parseBoolean(getValue);
                    remonCall.setSpeakerphoneOn(CommonPreferences.ISSPEAKERPHONE);

                    Log.i(TAG, "in SPEAKERPHONE, getMode : " + remonCall.getMediaManager().getAudioManager().getMode());
                    Log.i(TAG, "in SPEAKERPHONE, isBluetoothScoOn : " + remonCall.getMediaManager().getAudioManager().isBluetoothScoOn());
                    Log.i(TAG, "in SPEAKERPHONE, isSpeakerphoneOn : " + remonCall.getMediaManager().getAudioManager().isSpeakerphoneOn());
                } else {
                    Log.i(TAG, "in SPEAKERPHONE, getMode : " + remonCall.getMediaManager().getAudioManager().getMode());
                    Log.i(TAG, "in SPEAKERPHONE, isBluetoothScoOn : " + remonCall.getMediaManager().getAudioManager().isBluetoothScoOn());
                    Log.i(TAG, "in SPEAKERPHONE, isSpeakerphoneOn : " + remonCall.getMediaManager().getAudioManager().isSpeakerphoneOn());

                    // Leaving communication mode and stopping SCO takes audio off a Bluetooth
                    // headset before the speakerphone setting is applied.
                    remonCall.getMediaManager().getAudioManager().setMode(AudioManager.MODE_NORMAL);
                    remonCall.getMediaManager().getAudioManager().stopBluetoothSco();

                    // parseBoolean ignores case, so "true" or "TRUE" turns the speakerphone on and
                    // any other string turns it off.
                    CommonPreferences.ISSPEAKERPHONE = Boolean.parseBoolean(getValue);
                    remonCall.setSpeakerphoneOn(CommonPreferences.ISSPEAKERPHONE);

                    Log.i(TAG, "in SPEAKERPHONE, getMode : " + remonCall.getMediaManager().getAudioManager().getMode());
                    Log.i(TAG, "in SPEAKERPHONE, isBluetoothScoOn : " + remonCall.getMediaManager().getAudioManager().isBluetoothScoOn());
                    Log.i(TAG, "in SPEAKERPHONE, isSpeakerphoneOn : " + remonCall.getMediaManager().getAudioManager().isSpeakerphoneOn());
                }
            }
        }
    }

    /**
     * Returns a sum of output flags: 0x4 for each wired headset or headphone device, 0x2 for a
     * connected Bluetooth headset profile, or else 0x1 for a connected A2DP profile. On API 23 and
     * later, two wired devices give 8, which leaves bit 0x2 untouched; processCommand reads only
     * that bit.
     */
    private int earphoneCheck() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int flagHeadOut = 0x0;
        int flagBlueOut = 0x0;

        // Before API 23 getDevices is unavailable, so only the single wired-headset check runs,
        // and it adds at most 0x4.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (audioManager.isWiredHeadsetOn()) {
                flagHeadOut = 0x4;
            }
        } else {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    flagHeadOut += 0x4;
                }
            }
        }

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // HEADSET is tested first, so a device connected on both profiles reports only 0x2.
        // A device without Bluetooth has no adapter and adds no flag.
        if (mBluetoothAdapter != null && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
            flagBlueOut = 0x2;
        } else if (mBluetoothAdapter != null && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED) {
            flagBlueOut = 0x1;
        }
        return flagHeadOut + flagBlueOut;
    }

    /**
     * @Method Desc :  RemonCall 설정 초기화
     **/
    private void initRemote(String channelID) {
        // Closing first keeps at most one call open, because the static field is simply
        // overwritten below.
        if (remonCall != null) {
            remonCall.close();
            remonCall = null;
        }

        // Builds an audio-only call from the application config. Input audio is also saved to a
        // file under NATIVEPATH/Download/<channel id>, limited to 300,000,000 bytes, and the
        // speakerphone starts off.
        remonCall = RemonCall.builder()
                .context(this)
                .key(remonApplication.getConfig().key)
                .serviceId(remonApplication.getConfig().serviceId)
                .isVideoCall(false)
                .audioType(remonApplication.getConfig().audioType)
                .logLevel(remonApplication.getConfig().logLevel)
                .saveInputAudioToFile(true)
                .fileSizeLimitBytes(300000000)
                .aecDumpFilePath(CommonPreferences.NATIVEPATH + File.separator + "Download" + '/' + channelID)
                .speakerPhone("false")
                .restUrl("https://auth.call.draroria.com")
                .build();

        // Callbacks must be registered before connect so that the init and connect events of this
        // call reach MainActivity.
        setCallback();

        remonCall.setAudioEnabled(true);
        remonCall.setMicMute(false);
        remonCall.setDebugMode(true);

        // Stored before connecting because checkChannel, started from the connect callback,
        // compares rooms against it.
        _myChannelId = channelID;

        // With a null channel the call is built and configured but never connected.
        if (channelID != null) {
            remonCall.connect(channelID);
        }
    }

    /**
     * @Method Desc :  RTC Callback
     **/
    private void setCallback() {
        //수신 전화 초기화, 발신 초기화
        remonCall.onInit(() -> {
            // Each callback does its work on a new thread and starts MainActivity with a what
            // code: 1000 on init, 1001 on connect with the id, 1002 on complete, 1003 on close
            // with the close type, 1004 on error with code and description, and 1006 on a message.
            // Stats are only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent startFullScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // NEW_TASK is needed to start an activity from a service context. With
                    // CLEAR_TOP and SINGLE_TOP, a running MainActivity gets the intent through
                    // onNewIntent instead of being recreated.
                    startFullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startFullScreenIntent.putExtra("what", 1000);

                    startActivity(startFullScreenIntent);
                }
            }).start();
        });

        //전화 연결되었을 때 호출
        remonCall.onConnect(id -> {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //수신동안 체크 하면서 채널 상태 확인 WAIT는 대기 , COMPLETE는 종료
                    checkChannel();

                    Intent startFullScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startFullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startFullScreenIntent.putExtra("what", 1001);
                    startFullScreenIntent.putExtra("obj", id);

                    startActivity(startFullScreenIntent);
                }
            }).start();
        });

        //전화 연결 완료되었을 때 호출
        remonCall.onComplete(() -> {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent startFullScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startFullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startFullScreenIntent.putExtra("what", 1002);

                    startActivity(startFullScreenIntent);
                }
            }).start();
        });

        //전화 끊기 콜백
        remonCall.onClose(closeType -> {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, ">>> onClose");

                    Intent startFullScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startFullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startFullScreenIntent.putExtra("what", 1003);
                    // The close type is sent as its enum name so that it fits in a string extra.
                    startFullScreenIntent.putExtra("obj", closeType.name());

                    startActivity(startFullScreenIntent);

                }
            }).start();
        });

        //에러 콜백
        remonCall.onError(error -> {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, ">>> onError");

                    Intent startFullScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startFullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startFullScreenIntent.putExtra("what", 1004);
                    startFullScreenIntent.putExtra("obj", "error code : " + error.getErrorCode() + " / " + error.getDescription());

                    startActivity(startFullScreenIntent);
                }
            }).start();
        });

        //리모트몬스터 통계 콜백
        remonCall.onStat(report -> {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Statistics reports are logged and never passed to MainActivity.
                    Log.d(TAG, "Report >>>" + report.toString());
                }
            }).start();
        });

        //메세지 수신
        remonCall.onMessage(msg -> {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent startFullScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startFullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startFullScreenIntent.putExtra("what", 1006);
                    startFullScreenIntent.putExtra("obj", msg);

                    startActivity(startFullScreenIntent);
                }
            }).start();
        });
    }

    /**
     * @Method Desc :  채널 상태 확인
     **/
    private void checkChannel() {
        Log.d(TAG, "checkChannel >>> checkChannel");

        // A cancelled timer takes no new task, so each check stops the previous timer and starts
        // a new one; each cancel below stops it.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        // Each check restarts the WAIT count, so a new call is judged only on its own polls.
        delaySecond = 0;

        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // fetchCalls asks for the room list. The result arrives in the onFetch
                    // listener, which each tick registers again.
                    remonCall.fetchCalls();

                    remonCall.onFetch(list -> {
                        // This stays false when no fetched room has this channel's id, or when the
                        // matching room's status is neither WAIT nor COMPLETE.
                        Boolean _isWaitChannel = false;

                        try {
                            for (Room room : list) {
                                if (_myChannelId.equals(room.getId())) {
                                    Log.d(TAG, ">>>" + room.getStatus());
                                    Log.d(TAG, _myChannelId + ">>>" + room.getId());

                                    // WAIT counts one more poll and leaves the timer running.
                                    if (room.getStatus().equals("WAIT")) {
                                        _isWaitChannel = true;
                                        delaySecond++;
                                        break;
                                    } else {
                                        // COMPLETE stops polling without notifying: the flag skips
                                        // the missing-channel path, and delaySecond 0 keeps the
                                        // wait path from firing.
                                        if (room.getStatus().equals("COMPLETE")) {
                                            timer.cancel();
                                            _isWaitChannel = true;
                                            delaySecond = 0;
                                            Log.d(TAG, " >>> CHANNEL TIME COMPLETE");
                                            break;
                                        }
                                    }
                                }
                            }

                            // The channel is missing or in another state, so polling stops and
                            // MainActivity is started with what code 9999.
                            if (_isWaitChannel == false) {
                                timer.cancel();
                                Log.d(TAG, " >>> CHANNEL TIME NOT CHANNEL");

                                Intent startFullScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
                                startFullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startFullScreenIntent.putExtra("what", 9999);

                                startActivity(startFullScreenIntent);
                            } else {
                                // The second WAIT result ends polling. With the first tick at 0 ms
                                // and the next at 3000 ms, delaySecond reaches 2 about three
                                // seconds after connect, and MainActivity gets 9999 as in the
                                // missing-channel case.
                                if (delaySecond > 1) {
                                    timer.cancel();
                                    Log.d(TAG, " >>> CHANNEL TIME WAIT CHANNEL");

                                    Intent startFullScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    startFullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startFullScreenIntent.putExtra("what", 9999);

                                    startActivity(startFullScreenIntent);
                                }
                            }
                        } catch (Exception innerException) {
                            // Any exception while reading the list, for example from a null
                            // channel id or status, stops polling instead of repeating on every
                            // tick.
                            if (timer != null) {
                                timer.cancel();
                            }
                            innerException.printStackTrace();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            // Runs the first poll at once and then every 3000 ms on the timer's own thread, until
            // one of the cancels above.
            timer.schedule(timerTask, 0, 3000);
        } catch (Exception e) {
            if (timer != null) {
                timer.cancel();
            }

            e.printStackTrace();
        }

    }
}
