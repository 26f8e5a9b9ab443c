/*
 * Click listener that ignores which preference was clicked and passes the activity to
 * MonitorUtils.refreshMonitoring; when no PanelService runs, that call rebinds the shared monitor
 * row instead, as SensorProbeTest checks.
 */
package app.settings.dialogs;

import app.monitor.panel2.MonitorUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

/**
 * Shared by the seven update-time seek bars. The monitors read their interval only when they
 * start, so a click on a bar brings the edge panel up to date: a running PanelService is
 * restarted with the stored intervals. Returns true, the click is handled.
 */
public class PreferenceClickHandler implements Preference.OnPreferenceClickListener {

    /**
     * Used only as the Context for that call.
     */
    public final FragmentActivity activity;

    public PreferenceClickHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        MonitorUtils.refreshMonitoring(activity);
        return true;
    }
}
