package net.ralnovik.backbutton.base;

import android.support.v7.app.AppCompatActivity;

import com.analytics.agent.AnalyticsAgent;

public class ToolbarActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics session covers exactly the resumed time.
        AnalyticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }
}
