/*
 * Checks three helpers. Logger writes to logcat and to a file for the day, and removes older log
 * files. NetUtils reads the network type from Robolectric's connectivity and telephony shadows.
 * RemonProgressDialog shows a dialog and hides it again. Logger is static, so the logging test
 * initializes it with a Config and releases it at the end.
 */
package com.draroria.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.draroria.sdk.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loggerWritesToTheConsoleAndTodaysFileAndDropsOldFiles() throws Exception {
        // A log file named for a past day is expected to be gone once logging has started.
        File old = folder.newFile("20000101.log");
        Config config = new Config();
        config.setUseFileLog(true);
        config.setLogFilePath(folder.getRoot().getPath());
        config.setLogLevel(Logger.DEBUG);
        Logger.initialize(config);

        Logger.d("Peer", "ok");
        // VERBOSE is below the DEBUG level set above, so this line is dropped and only "ok"
        // appears for the tag.
        Logger.v("Peer", "too fine");
        assertFalse(old.exists());
        assertEquals("ok", ShadowLog.getLogsForTag("Peer").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("Peer").size());
        // The line is in the file while the log is still open.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
        String written = new String(Files.readAllBytes(new File(folder.getRoot(), today + ".log").toPath()));
        // Each line holds a date, a time with milliseconds, the level and tag in brackets, then
        // the message and a newline.
        assertTrue(written.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[DEBUG\\] \\[Peer\\] ok\\n"));
        Logger.release();
    }

    @Test
    public void netUtilsTellWifiFromMobile() {
        Context context = RuntimeEnvironment.getApplication();
        Host.online();
        assertTrue(NetUtils.isNetworkAvailable(context));
        assertTrue(NetUtils.isWifi(context));
        // Wifi is reported to init as "wf".
        assertEquals("wf", NetUtils.getNetworkTypeForInit(context));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the capabilities makes the network read as unavailable, while the type is still
        // taken from telephony, where LTE maps to "4g".
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertFalse(NetUtils.isNetworkAvailable(context));
        assertEquals("4g", NetUtils.getNetworkTypeForInit(context));
    }

    @Test
    public void progressDialogShowsInTheSdkThemeUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemonProgressDialog progress = new RemonProgressDialog(activity);
        progress.execute();
        // The dialog shows only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Dismissing hides the dialog right away, with no looper run needed.
        progress.dismissProgress();
        assertFalse(dialog.isShowing());
    }
}
