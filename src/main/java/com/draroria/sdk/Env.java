/*
 * Gathers the device facts that go into log entries. init replaces the model-only default of
 * device with maker plus model, records the network operator name and reads the country, and the
 * getters hand these out later.
 */
package com.draroria.sdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Facts about the device that go into the SDK's logs; filled once by init.
 */
public class Env {
    public static int osVersion = Build.VERSION.SDK_INT;
    public static String device = Build.MODEL;
    private static String carrier = null;
    private static String location = null;

    public static void init(Context context) {
        device = Build.MANUFACTURER + " " + Build.MODEL;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service or an empty operator name, carrier keeps its earlier value,
        // which is null until a name has been seen.
        String operator = (tm == null) ? null : tm.getNetworkOperatorName();
        if (operator != null && !operator.isEmpty()) {
            carrier = operator;
        }
        location = Locale.getDefault().getCountry();
    }

    public static String getCarrier() {
        return carrier;
    }

    public static String getLocation() {
        return location;
    }
}
