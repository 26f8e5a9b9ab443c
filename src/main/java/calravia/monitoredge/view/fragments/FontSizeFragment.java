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

import b.k.f;
import b.k.j;

/**
 * The panel font size is applied through PanelViews as soon as it changes. Each per-window size
 * preference gets H(false) when its monitor is off.
 */
public class FontSizeFragment extends f
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public SettingsStore settings;

    public SharedPreferences preferences;

    public PanelViews fontSizeSetter;

    @Override
    public void V()
    {
        super.V();
        // Paired with the registration in Z(). preferences is assigned in w0() and must be set
        // before either runs.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void Z()
    {
        super.Z();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
    {
        // Other keys, including the per-window sizes, are not handled here.
        if (key.equals("key_font_size_panel"))
        {
            CocktailMonitor monitor = new CocktailMonitor();
            // The stored value is a String and is parsed here; a non-numeric value throws
            // NumberFormatException. The size is set before notifyListChanged is called.
            fontSizeSetter.setFontSize(MonitorUtils.getRemoteViews(k0()),
                    Integer.parseInt((String) settings.readPreference(key)));
            monitor.notifyListChanged(k0());
        }
    }

    @Override
    public void w0(Bundle savedInstanceState, String rootKey)
    {
        A0(R.xml.font_size_preferences, rootKey);
        settings = new SettingsStore(k0());
        Context context = k0();
        preferences = context.getSharedPreferences(j.b(context),
                Context.MODE_PRIVATE);

        // Must be created here, before any change callback, because the listener uses it without a
        // null check.
        fontSizeSetter = new PanelViews(k0());
        boolean cpuMon = (boolean) settings.readPreference("key_cpu_monitor");
        boolean gpuMon = (boolean) settings.readPreference("key_gpu_monitor");
        boolean memMon = (boolean) settings.readPreference("key_memory_monitor");
        boolean netMon = (boolean) settings.readPreference("key_network_monitor");
        boolean batMon = (boolean) settings.readPreference("key_battery_monitor");
        boolean fsMon = (boolean) settings.readPreference("key_storage_monitor");

        // With every monitor off, both categories get H(false) and the per-window preferences are
        // never looked up.
        if (!cpuMon && !gpuMon && !memMon && !netMon && !batMon && !fsMon)
        {
            b("key_panel_category").H(false);
            b("key_window_category").H(false);
        }
        else
        {
            Preference cpuWindowPref, gpuWindowPref, memoryWindowPref, networkWindowPref,
                    storageWindowPref, batteryWindowPref;

            cpuWindowPref = b("key_font_size_cpu_window");
            gpuWindowPref = b("key_font_size_gpu_window");
            memoryWindowPref = b("key_font_size_memory_window");
            networkWindowPref = b("key_font_size_network_window");
            storageWindowPref = b("key_font_size_storage_window");
            batteryWindowPref = b("key_font_size_battery_window");

            if (!cpuMon)
            {
                cpuWindowPref.H(false);
            }

            if (!gpuMon)
            {
                gpuWindowPref.H(false);
            }

            if (!memMon)
            {
                memoryWindowPref.H(false);
            }

            if (!netMon)
            {
                networkWindowPref.H(false);
            }

            if (!fsMon)
            {
                storageWindowPref.H(false);
            }

            if (!batMon)
            {
                batteryWindowPref.H(false);
            }
        }
    }
}
