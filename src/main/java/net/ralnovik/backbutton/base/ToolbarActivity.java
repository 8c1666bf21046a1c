/*
 * Base activity that reports resume and pause to the analytics agent and offers setupToolbar for
 * subclasses whose layout has a toolbar.
 */
package net.ralnovik.backbutton.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.analytics.agent.AnalyticsAgent;

import net.ralnovik.backbutton.pro.R;

public class ToolbarActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    /**
     * The layout's toolbar as the action bar, its home button shown as a back arrow.
     */
    protected void setupToolbar() {
        // Must run after setContentView, since the toolbar is looked up in the inflated layout,
        // and findViewById returns null when the layout has no such id.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar activityBar = getSupportActionBar();
        if (activityBar != null) {
            activityBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace_white_24dp);
            activityBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
