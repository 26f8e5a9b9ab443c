/*
 * Shows the font size screen and pushes panel font size changes out immediately.
 * onCreatePreferences loads the XML, creates the SettingsStore, default SharedPreferences and
 * PanelViews it keeps in fields, then disables categories or individual window preferences from
 * the six monitor flags. Between onResume and onPause the fragment listens to SharedPreferences,
 * and a change to key_font_size_panel sets the size on the panel's RemoteViews through PanelViews
 * and then calls CocktailMonitor.notifyListChanged.
 */
package calravia.monitoredge.view.fragments;

import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;

import app.monitor.panel2.MonitorUtils;
import app.monitor.panel2.PanelViews;
import app.monitor.settings.SettingsStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * The panel font size is applied through PanelViews as soon as it changes. Each per-window size
 * preference gets setEnabled(false) when its monitor is off.
 */
public class FontSizeFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public SettingsStore settings;

    public SharedPreferences preferences;

    /**
     * Created once in onCreatePreferences and reused by every font size change.
     */
    public PanelViews fontSizeSetter;

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume(). preferences is assigned in onCreatePreferences() and must be set
        // before either runs.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The handler uses settings and fontSizeSetter, both set in onCreatePreferences before
        // onResume can run.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
    {
        // key is dereferenced directly, so a null key throws NullPointerException; other keys are
        // ignored.
        if (key.equals("key_font_size_panel"))
        {
            CocktailMonitor monitor = new CocktailMonitor();
            // The panel size is stored as a String, e.g. "14" becomes 14; a non-numeric value
            // throws NumberFormatException before anything is set.
            fontSizeSetter.setFontSize(MonitorUtils.getRemoteViews(requireContext()),
                    Integer.parseInt((String) settings.readPreference(key)));
            // Runs after setFontSize returns; a fresh CocktailMonitor is built for each change.
            monitor.notifyListChanged(requireContext());
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.font_size_preferences, rootKey);
        settings = new SettingsStore(requireContext());
        Context context = requireContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        fontSizeSetter = new PanelViews(requireContext());
        // Flags are read once; toggling a monitor elsewhere takes effect here only when the screen
        // is rebuilt.
        boolean cpuMon = (boolean) settings.readPreference("key_cpu_monitor");
        boolean gpuMon = (boolean) settings.readPreference("key_gpu_monitor");
        boolean memMon = (boolean) settings.readPreference("key_memory_monitor");
        boolean netMon = (boolean) settings.readPreference("key_network_monitor");
        boolean batMon = (boolean) settings.readPreference("key_battery_monitor");
        boolean fsMon = (boolean) settings.readPreference("key_storage_monitor");

        // With every monitor off, both categories get setEnabled(false) and the per-window preferences are
        // never looked up.
        if (!cpuMon && !gpuMon && !memMon && !netMon && !batMon && !fsMon)
        {
            findPreference("key_panel_category").setEnabled(false);
            findPreference("key_window_category").setEnabled(false);
        }
        else
        {
            // Example: with only cpuMon and memMon on, both categories stay enabled and the gpu,
            // network, storage and battery window preferences are disabled.
            Preference cpuWindowPref, gpuWindowPref, memoryWindowPref, networkWindowPref,
                    storageWindowPref, batteryWindowPref;

            // Looked up only in this branch; each key must exist in the XML, as setEnabled is
            // called without a null check.
            cpuWindowPref = findPreference("key_font_size_cpu_window");
            gpuWindowPref = findPreference("key_font_size_gpu_window");
            memoryWindowPref = findPreference("key_font_size_memory_window");
            networkWindowPref = findPreference("key_font_size_network_window");
            storageWindowPref = findPreference("key_font_size_storage_window");
            batteryWindowPref = findPreference("key_font_size_battery_window");

            if (!cpuMon)
            {
                cpuWindowPref.setEnabled(false);
            }

            if (!gpuMon)
            {
                gpuWindowPref.setEnabled(false);
            }

            if (!memMon)
            {
                memoryWindowPref.setEnabled(false);
            }

            if (!netMon)
            {
                networkWindowPref.setEnabled(false);
            }

            if (!fsMon)
            {
                storageWindowPref.setEnabled(false);
            }

            if (!batMon)
            {
                batteryWindowPref.setEnabled(false);
            }
        }
    }
}
