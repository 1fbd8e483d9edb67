/*
 * Process-wide mutable static fields shared by the app: fixed asset and preference-file names,
 * call and audio-routing state, the last received push message, device identifiers and
 * notification settings. Any class reads and writes them directly, and nothing here persists them,
 * so values set at runtime reset when the process restarts.
 */
package com.talvotra.callkitrtc;

import com.google.firebase.messaging.RemoteMessage;

public class CommonPreferences {
    public static final String ERR_HOME = "file:///android_asset/Error.html";
    public static final String SHARED_PREFERENCES_NAME = "carrotenglish.rawebrtc";
    public static final String URL_APP = "";
    public static final String URL_HOME = "";
    public static final String URL_HOST = "";
    public static final String URL_LOGIN = "";

    public static String CHANNELID = "";
    public static String IDXSCHEDULE = "";
    public static String REJECT = "N";

    // Call Mode : Speaker, Bluetooth, WiredHeadset
    public static Boolean ISSPEAKERPHONE = false;
    /**
     * Boxed Boolean, like ISSPEAKERPHONE above, so assigning null makes any later unboxing read
     * throw NullPointerException.
     */
    public static Boolean ISBLUETOOTHA2DP = false;
    public static Boolean ISBLUETOOTHSCO = false;
    public static Boolean ISWIREDHEADSET = false;
    public static int AMMODE = 0;

    // RemoteMessage SaveVar.
    public static RemoteMessage RMESSAGE;

    public static String NATIVEPATH = "";
    public static String DEVICE_TOKEN = "";
    public static String ADID = "";
    public static String MACADDRESS = "";
    public static String IMEI = "";
    /**
     * Copied from the build's version name when this class initializes.
     */
    public static String VERSION = BuildConfig.VERSION_NAME;
    public static int NOTICOUNT = 0;
    public static String NOTI_SOUND = "F";
    public static String NOTIFICATION_SOUND = "Y";

    public static String SERVER_DATE = "2019-01-01 00:00:00";

    // WEBRTC API URL
    public static String[] WEBRTC = {
            "https://webrtc.example/rest/call/rcvCall",
            "https://webrtc.example/rest/call/getStatus",
            "https://webrtc.example/rest/call/chkDevice",
            "https://webrtc.example/rest/call/uploadRecord"
    };
}
