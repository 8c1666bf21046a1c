/*
 * Shows the about screen inside the shared toolbar layout, titled from resources. It closes when
 * the toolbar's up arrow is pressed.
 */
package net.ralnovik.backbutton.modules.about;

import android.os.Bundle;
import android.view.MenuItem;

import net.ralnovik.backbutton.base.ToolbarActivity;
import net.ralnovik.backbutton.pro.R;

public class AboutActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setupToolbar();
        setTitle(R.string.about);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this screen, which returns to whatever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
