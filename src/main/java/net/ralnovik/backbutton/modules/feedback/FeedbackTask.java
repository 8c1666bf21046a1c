/*
 * Sends one feedback submission as a form POST off the main thread, with a wait dialog around it.
 * onPreExecute shows the dialog on the UI thread, and doInBackground builds and posts the payload
 * on a worker thread. onPostExecute then dismisses the dialog and reports the outcome back on the
 * UI thread.
 */
package net.ralnovik.backbutton.modules.feedback;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import net.ralnovik.backbutton.pro.R;
import net.ralnovik.backbutton.util.AppHelpers;

class FeedbackTask extends AsyncTask<Void, Void, String> {
    ProgressDialog progressDialog;
    final FeedbackActivity activity;

    final String mail;
    final String content;

    FeedbackTask(FeedbackActivity activity, String mail, String content) {
        this.activity = activity;
        this.mail = mail;
        this.content = content;
    }

    @Override
    protected String doInBackground(Void... params) {
        return sendFeedback(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.waiting));
    }

    protected String sendFeedback(Void... params) {
        String url = "http://feedback.example/lock4whatsapp/feedback";
        // Email and text are percent-encoded so that an & or = typed by the user cannot split the
        // form fields; the package name is inserted as is.
        String payload = String.format("mail=%s&content=%s&package=%s", Uri.encode(mail), Uri.encode(content), activity.getPackageName());
        return AppHelpers.postRequest(url, payload.getBytes());
    }

    protected void handleResult(String result) {
        progressDialog.dismiss();
        // A null result (the request failed) and an empty response body both count as failure. The
        // screen then stays open so the user can send again.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(activity, R.string.network_failed, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(activity, R.string.thank_for_feedback, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
