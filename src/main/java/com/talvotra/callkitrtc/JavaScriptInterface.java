/*
 * Bridge object whose @JavascriptInterface methods can be called by page script in a WebView, and
 * those calls arrive on a WebView background thread rather than the UI thread. Each method reads
 * or stores values through RaOnUtility preferences, CommonPreferences and BadgeUtils, or forwards
 * to static MainActivity methods. The Activity must be supplied through the constructor or
 * setmActivity before preference or version calls, since those dereference it.
 */
package com.talvotra.callkitrtc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {
    private Activity mActivity;
    private WebView mWebView;

    public JavaScriptInterface(Activity c, WebView v) {
        setmActivity(c, v);
    }

    public Context getmActivity() { return mActivity; }

    public void setmActivity(Activity c, WebView v) {
        this.mActivity = c;
        this.mWebView = v;
    }

    @JavascriptInterface
    public String getVersionName() {
        // Falls back to the compiled version name when the installed-package lookup throws
        // NameNotFoundException; otherwise the installed versionName wins.
        String versionName = BuildConfig.VERSION_NAME;
        try {
            versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException exception){
            return versionName;
        }
        return versionName;
    }

    @JavascriptInterface
    public String getUserInfo() {
        return RaOnUtility.getPreferences(mActivity, CommonPreferences.SHARED_PREFERENCES_NAME);
    }

    @JavascriptInterface
    public int getCountBadge() {
        return RaOnUtility.getPreferenceInt(mActivity, "NOTICOUNT");
    }

    @JavascriptInterface
    public String getChannelID() { return CommonPreferences.CHANNELID; }

    @JavascriptInterface
    public void setChangeSpeakerMode(boolean mode) {
        MainActivity.doSpeakerPhone(mode);
    }

    @JavascriptInterface
    public void setUserInfo(String param) {
        // Malformed JSON is logged and leaves json null, so nothing is written.
        JSONObject json = null;
        HashMap<String, String> map = new HashMap<>();

        try {
            json = new JSONObject(param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (json == null) {
            return;
        }

        Iterator<String> itr = json.keys();
        String key;
        Object value;

        while (itr.hasNext()) {
            key = itr.next();
            try {
                value = json.get(key);

                // Only version, idKey and use are copied, and version's own value is replaced by
                // getVersionName. Example: {"idKey":42,"use":true,"x":1} stores idKey "42" and use
                // "true" and skips x.
                if (key.equals("version"))
                    map.put("version", getVersionName());
                if (key.equals("idKey"))
                    map.put("idKey", value.toString());
                if (key.equals("use"))
                    map.put("use", value.toString());

                // Saved once per key with the map built so far, so the last pass stores every kept
                // entry; an empty object saves nothing.
                RaOnUtility.setPreferences(mActivity, CommonPreferences.SHARED_PREFERENCES_NAME, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void doCalling(String parameters) {
        MainActivity.remoteConnectCall(parameters);
    }

    @JavascriptInterface
    public void doCancel() {
        MainActivity.remoteDisconnectCall();
    }

    @JavascriptInterface
    public void doVibStop(){
        MainActivity.doVibrator();
    }

    @JavascriptInterface
    public void doToast(String param) {
        MainActivity.doToastAction(param);
    }

    @JavascriptInterface
    public void doClearBadge() {
        // Resets the stored count before clearing the launcher badge.
        RaOnUtility.savePreferenceLong(mActivity, "NOTICOUNT", 0);
        BadgeUtils.clearBadge(mActivity);
    }

    @JavascriptInterface
    public void onExit() { MainActivity.doExit(); }

    @JavascriptInterface
    public void doRecordWave(String param) { MainActivity.doRecordWave(param); }
}
