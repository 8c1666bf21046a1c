/*
 * Settings screen for the sprite's three triggers: long click, gesture up and gesture down. Each
 * row shows the action stored for its key in the "settings" preferences, and a click opens a popup
 * whose GestureMenuListener saves the new code and relabels the row. While this app's
 * accessibility service is off, a delayed snackbar links to the system settings and the rate
 * button stays hidden; onResume dismisses the snackbar and restores the button once the service is
 * on.
 */
package net.ralnovik.backbutton.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;

import net.ralnovik.backbutton.base.BaseFragment;
import net.ralnovik.backbutton.modules.feedback.FeedbackActivity;
import net.ralnovik.backbutton.pro.R;
import net.ralnovik.backbutton.util.AppHelpers;

public class SpriteFragment extends BaseFragment implements View.OnClickListener {
    private TextView longClickText;
    private TextView gestureDownText;
    private TextView gestureUpText;
    /**
     * Held so onResume can dismiss the prompt after the user returns from settings.
     */
    private Snackbar setupSnackbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!AppHelpers.isAccessibilityServiceEnabled(getContext())) {
            // The Handler uses the looper of the calling thread, here the main thread, and the
            // prompt appears after one second through SetupPromptTask.
            new Handler().postDelayed(new SetupPromptTask(this), 1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        root.findViewById(R.id.long_click_root).setOnClickListener(this);
        longClickText = (TextView) root.findViewById(R.id.long_click_sub_view);
        root.findViewById(R.id.gesture_up_root).setOnClickListener(this);
        gestureUpText = (TextView) root.findViewById(R.id.gesture_up_sub_view);
        root.findViewById(R.id.gesture_down_root).setOnClickListener(this);
        gestureDownText = (TextView) root.findViewById(R.id.gesture_down_sub_view);
        // The file "settings" is shared with SpriteService and GestureMenuListener.
        SharedPreferences settings = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults when nothing is stored: long click and gesture up show Home (1), gesture down
        // shows Recents (2).
        setActionText(longClickText, settings.getInt("default_long_click", 1));
        setActionText(gestureUpText, settings.getInt("default_gesture_up", 1));
        setActionText(gestureDownText, settings.getInt("default_gesture_down", 2));
        // The rate button is wired only when the service is on; otherwise it is GONE.
        if (AppHelpers.isAccessibilityServiceEnabled(getContext())) {
            root.findViewById(R.id.btn_rate).setOnClickListener(this);
        } else {
            root.findViewById(R.id.btn_rate).setVisibility(View.GONE);
        }
        return root;
    }

    // The stored action index selects the label: none, home, recents, notification, hide
    private void setActionText(TextView textView, int action) {
        // The stored code indexes the array directly, so it must be 0 to 4; for example 3 selects
        // pull_down_notification. Any other value throws ArrayIndexOutOfBoundsException.
        textView.setText(new int[]{R.string.none, R.string.home, R.string.recents, R.string.pull_down_notification, R.string.hide_back_button}[action]);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                shareApp();
                break;
            case R.id.action_feedback:
                sendFeedback();
                break;
        }
        // Share and feedback fall through to the superclass, so its result, not true, is returned
        // for them too.
        return super.onOptionsItemSelected(item);
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The store link carries this package name through %s.
        intent.putExtra(Intent.EXTRA_TEXT, String.format("I just downloaded the BackButton, and it's great. you can get it here. https://play.google.com/store/apps/details?id=%s", getContext().getPackageName()));
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_to)));
    }

    private void sendFeedback() {
        // An email client is tried first; when starting it throws, FeedbackActivity opens instead.
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "I have a suggestion (1.4.1.pro)");
            email.setType("message/rfc822");
            startActivity(email);
        } catch (Exception e) {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The rate button has this listener only once the service is enabled, set either in
            // onCreateView or in onResume.
            case R.id.btn_rate:
                AnalyticsAgent.onEvent(getContext().getApplicationContext(), "rate_us");
                rateApp();
                // The toast shows even when the store could not be opened.
                Toast.makeText(getActivity(), R.string.rate_us_desc, Toast.LENGTH_SHORT).show();
                return;
            case R.id.gesture_up_root:
                openGestureUpMenu();
                return;
            case R.id.gesture_down_root:
                openGestureDownMenu();
                return;
            case R.id.long_click_root:
                // Only the long-click row logs an analytics event, named buy_pro, before its menu
                // opens.
                AnalyticsAgent.onEvent(getContext().getApplicationContext(), "buy_pro");
                openLongClickMenu();
                return;
            default:
                return;
        }
    }

    private void openLongClickMenu() {
        showActionMenu(longClickText, "default_long_click");
    }

    private void openGestureDownMenu() {
        showActionMenu(gestureDownText, "default_gesture_down");
    }

    private void openGestureUpMenu() {
        showActionMenu(gestureUpText, "default_gesture_up");
    }

    private void showActionMenu(TextView textView, String key) {
        // The popup is anchored to the row's label, and the listener writes back to that same
        // label and preference key.
        PopupMenu menu = new PopupMenu(getContext(), textView);
        menu.getMenuInflater().inflate(R.menu.menu_gesture_action, menu.getMenu());
        menu.setOnMenuItemClickListener(new GestureMenuListener(this, textView, key));
        menu.show();
    }

    private void rateApp() {
        try {
            // Starting the store intent can throw, for instance with no app for market links; the
            // error is ignored.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only acts while the setup prompt is on screen, as when the user comes back from the
        // settings screen it opened.
        if (this.setupSnackbar != null && this.setupSnackbar.isShown()) {
            if (AppHelpers.isAccessibilityServiceEnabled(getContext())) {
                this.setupSnackbar.dismiss();
                // The view can be gone, so both button calls sit behind this check; setting the
                // listener here matches what onCreateView does for an enabled service.
                if (getView() != null) {
                    getView().findViewById(R.id.btn_rate).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.btn_rate).setOnClickListener(this);
                }
            }
        }
    }

    final void showSetupSnackbar() {
        // The screen may have been left before the delayed prompt is due.
        if (getView() == null) {
            return;
        }
        // The prompt stays until dismissed or acted on.
        Snackbar snackbar = Snackbar.make(getView(), R.string.setup_accessibility_message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.to_enable, new OpenSettingsListener(this));
        snackbar.show();
        this.setupSnackbar = snackbar;
    }
}
