/*
 * Collects an optional email address and the feedback text. When the send action is chosen, it
 * hands both to a FeedbackTask running on the thread pool. The task owns the wait dialog and the
 * network call. This screen keeps a reference to the task so the dialog can be dismissed if the
 * screen is destroyed first.
 */
package net.ralnovik.backbutton.modules.feedback;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import net.ralnovik.backbutton.base.ToolbarActivity;
import net.ralnovik.backbutton.pro.R;

public class FeedbackActivity extends ToolbarActivity {


    EditText emailField;
    EditText contentField;
    /**
     * The most recently started task; it stays null until the first submission that passes the
     * empty-text check.
     */
    FeedbackTask feedbackTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupToolbar();
        setTitle(R.string.feedback);

        emailField = (EditText) findViewById(R.id.edit_email);
        contentField = (EditText) findViewById(R.id.edit_text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send_feedback) {
            submitFeedback();
            return true;
        }
        else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitFeedback() {
        String mail = emailField.getText().toString();
        String feedback = contentField.getText().toString();
        // Only the feedback text is required; an empty email is still sent, as an empty field.
        if (TextUtils.isEmpty(feedback)) {
            Toast.makeText(this, R.string.please_input_feedback_content, Toast.LENGTH_SHORT).show();
            return;
        }
        // A fresh task is needed for each submission because an AsyncTask instance can be executed
        // only once.
        feedbackTask = new FeedbackTask(this, mail, feedback);
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // A request still running outlives this screen; its wait dialog must not.
        if (feedbackTask != null) {
            feedbackTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
