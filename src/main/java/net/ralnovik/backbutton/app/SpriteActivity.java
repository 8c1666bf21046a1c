/*
 * Main screen with a toolbar and a navigation drawer. The drawer's items share the app, send
 * feedback, open the store page, or start the settings and about screens, and every selection
 * closes the drawer. The toolbar's home button opens or closes the drawer, or pops the fragment
 * back stack when the drawer is locked closed, and Back closes an open drawer before anything
 * else.
 */
package net.ralnovik.backbutton.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;

import net.ralnovik.backbutton.base.ToolbarActivity;
import net.ralnovik.backbutton.modules.about.AboutActivity;
import net.ralnovik.backbutton.modules.feedback.FeedbackActivity;
import net.ralnovik.backbutton.modules.settings.SettingsActivity;
import net.ralnovik.backbutton.pro.R;

public class SpriteActivity extends ToolbarActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up the toolbar and drawer.
        setContentView(R.layout.activity_main);
        initViews();
        setTitle(R.string.app_name_pro);
    }

    private void initViews() {
        // initViews does its own toolbar setup rather than calling setupToolbar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.design_navigation_view);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The home button shows a menu icon instead of the back arrow that
            // ToolbarActivity.setupToolbar uses.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_share:
                shareApp();
                break;
            case R.id.action_feedback:
                sendFeedback();
                break;
            case R.id.action_rate:
                rateApp();
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
        // Runs for unmatched items too, and true is returned for every item.
        drawerLayout.closeDrawer(navigationView);
        return true;
    }

    private void rateApp() {
        AnalyticsAgent.onEvent(getApplicationContext(), "rate_us");
        // Opening the store can throw, for instance when no app handles market links; the failure
        // is ignored and the toast below still shows.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (Exception e) {
        }
        Toast.makeText(this, R.string.rate_us_desc, Toast.LENGTH_SHORT).show();
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, String.format("I just downloaded the BackButton, and it's great. you can get it here. https://play.google.com/store/apps/details?id=%s", getPackageName()));
        intent.setType("text/plain");
        // The chooser lets the user pick the share target each time.
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_to)));
    }

    private void sendFeedback() {
        // If no app takes the email intent, startActivity throws and the in-app FeedbackActivity
        // opens instead.
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Suggestion with Back Button V(1.4.1.pro)");
            email.setType("message/rfc822");
            startActivity(email);
        } catch (Exception e) {
            startActivity(new Intent(this, FeedbackActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Order matters: a drawer locked closed turns home into a back-stack pop, and this
                // is checked before the drawer's open or closed state.
                if (drawerLayout.getDrawerLockMode(navigationView) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    getSupportFragmentManager().popBackStack();
                    break;
                } else if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView);
                    break;
                } else {
                    drawerLayout.openDrawer(navigationView);
                    break;
                }
            default:
                // Other items go to the superclass, whose result is returned.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
