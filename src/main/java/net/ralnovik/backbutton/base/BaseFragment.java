/*
 * Base fragment that reports page start and end to the analytics agent on resume and pause, under
 * each subclass's runtime class name.
 */
package net.ralnovik.backbutton.base;

import android.support.v4.app.Fragment;

import com.analytics.agent.AnalyticsAgent;

public class BaseFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(getClass().getName());
    }
}
