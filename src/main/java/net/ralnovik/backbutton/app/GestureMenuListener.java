/*
 * Handles a choice from the gesture-action popup: shows the chosen label in the target view and
 * saves the action's code under the given key in the "settings" preferences, which SpriteFragment
 * reads back when it builds its view.
 */
package net.ralnovik.backbutton.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import net.ralnovik.backbutton.pro.R;

class GestureMenuListener implements PopupMenu.OnMenuItemClickListener {
    final String prefKey;
    final SpriteFragment fragment;
    final TextView target;

    GestureMenuListener(SpriteFragment fragment, TextView target, String prefKey) {
        this.fragment = fragment;
        this.target = target;
        this.prefKey = prefKey;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The editor is opened before the switch, so an unmatched item id still reaches apply()
        // with nothing written.
        SharedPreferences.Editor editor = fragment.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        switch (item.getItemId()) {
            // Codes must match SpriteFragment's label array order: none 0, home 1, recents 2,
            // notification 3, hide 4.
            case R.id.item_home:
                this.target.setText(R.string.home);
                editor.putInt(this.prefKey, 1);
                break;
            case R.id.item_hide_back_button:
                this.target.setText(R.string.hide_back_button);
                editor.putInt(this.prefKey, 4);
                break;
            case R.id.item_none:
                this.target.setText(R.string.none);
                editor.putInt(this.prefKey, 0);
                break;
            case R.id.item_recents:
                this.target.setText(R.string.recents);
                editor.putInt(this.prefKey, 2);
                break;
            case R.id.item_show_notification:
                this.target.setText(R.string.pull_down_notification);
                editor.putInt(this.prefKey, 3);
                break;
        }
        // apply() writes asynchronously, and returning true marks the click as handled.
        editor.apply();
        return true;
    }
}
