/*
 * Wraps a themed ProgressDialog in an AsyncTask whose background work returns at once. execute
 * shows the dialog on the UI thread in onPreExecute, and the dialog stays up after the task
 * finishes until dismissProgress or cancellation removes it.
 */
package com.draroria.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.draroria.sdk.R;

public class RemonProgressDialog extends AsyncTask <String, String, String>{
    private ProgressDialog progressbar;
    private Context context;

    public RemonProgressDialog(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created only here, so showProgress and dismissProgress do nothing before
        // execute has run.
        progressbar = new ProgressDialog(context, R.style.RemonProgressTheme);
        progressbar.show();
        return;
    }

    public void showProgress() {
        if (progressbar != null) {
            progressbar.show();
        }
    }

    public void dismissProgress() {
        if (progressbar != null && progressbar.isShowing()) {
            progressbar.dismiss();
        }
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Clearing the field makes later show or dismiss calls no-ops.
     */
    @Override
    protected void onCancelled() {
        if (progressbar != null) {
            progressbar.cancel();
            progressbar.dismiss();
            progressbar = null;
        }
        super.onCancelled();
    }

    @Override
    protected String doInBackground(String... s) {
        return "completed";
    }
}
