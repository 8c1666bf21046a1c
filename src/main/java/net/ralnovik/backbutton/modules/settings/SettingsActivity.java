/*
 * Builds the settings screen by tying three switches to boolean keys in the private "settings"
 * preferences, each with its own default for when the key was never written. onCreate must assign
 * settings before the bindSwitch calls, which read from it. One listener serves all switches:
 * bindSwitch leaves the preference key in each switch's tag, and onCheckedChanged saves under that
 * key first, then applies side effects chosen by the view id.
 */
package net.ralnovik.backbutton.modules.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import net.ralnovik.backbutton.app.SpriteService;
import net.ralnovik.backbutton.base.ToolbarActivity;
import net.ralnovik.backbutton.modules.sprite.SpriteManager;
import net.ralnovik.backbutton.pro.R;
import net.ralnovik.backbutton.util.AppHelpers;

/**
 * Switches for the three booleans in the "settings" file that SpriteService reads; each change is
 * saved and takes effect at once.
 */
public class SettingsActivity extends ToolbarActivity implements CompoundButton.OnCheckedChangeListener {
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        setTitle(R.string.settings);

        settings = getSharedPreferences("settings", MODE_PRIVATE);
        bindSwitch(R.id.switch_enabled, "enabled", true);
        bindSwitch(R.id.switch_notification_enable, "notification_enable", true);
        bindSwitch(R.id.switch_notification_hide, "notification_hide", false);
    }

    /**
     * Sets the stored state before attaching the listener, so restoring it at start does not call
     * onCheckedChanged and start or stop the service.
     */
    private void bindSwitch(int id, String key, boolean defaultValue) {
        CompoundButton button = (CompoundButton) findViewById(id);
        button.setChecked(settings.getBoolean(key, defaultValue));
        // onCheckedChanged casts the tag back to String, so any switch wired to this listener
        // needs its key stored here.
        button.setTag(key);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Saved under the key that bindSwitch gave the switch; notification_hide is read by
        // SpriteService on its next start.
        settings.edit().putBoolean((String) button.getTag(), checked).apply();
        switch (button.getId()) {
            case R.id.switch_enabled:
                // Starting an already running service only delivers another start command, and
                // stopping one that is not running does nothing, so repeated toggles need no extra
                // state here.
                Intent service = new Intent(this, SpriteService.class);
                if (checked) {
                    startService(service);
                } else {
                    // SpriteService hides the button as it is destroyed.
                    stopService(service);
                }
                break;
            case R.id.switch_notification_enable:
                if (checked) {
                    AppHelpers.showNotification(getApplicationContext());
                } else {
                    // As SpriteService does with notifications off: the button shows, no notification.
                    AppHelpers.cancelNotification(getApplicationContext());
                    SpriteManager.getInstance(getApplicationContext()).show();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen; every other item gets the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
