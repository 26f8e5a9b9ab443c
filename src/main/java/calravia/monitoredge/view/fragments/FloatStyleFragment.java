package calravia.monitoredge.view.fragments;

import calravia.monitoredge.R;

import app.monitor.settings.SettingsStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import b.k.f;
import b.k.j;

/**
 * The key_equal_float_design flag decides which group gets N(true): the eight shared color
 * preferences or the six per-monitor categories. The other group always gets N(false).
 */
public class FloatStyleFragment extends f
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public SharedPreferences preferences;

    public PreferenceCategory cpuCategory, gpuCategory, memoryCategory,
            networkCategory, storageCategory, batteryCategory;

    public Preference floatTitleColorPref, floatTextColorPref, floatShadowColorPref,
            floatIconColorPref, floatDividerColorPref, titleBarColorPref, closeButtonColorPref,
            windowColorPref;

    public SettingsStore settings;

    @Override
    public void V()
    {
        super.V();
        // Paired with the registration in Z(). Both use the preferences assigned in w0(), so it
        // must be set before either runs.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void Z()
    {
        super.Z();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void w0(Bundle savedInstanceState, String rootKey)
    {
        A0(R.xml.float_style_preferences, rootKey);
        Context context = k0();
        // getSharedPreferences returns one shared instance per name, so the listener sees writes
        // made to this same file.
        preferences = context.getSharedPreferences(j.b(context),
                Context.MODE_PRIVATE);
        settings = new SettingsStore(k0());

        floatTitleColorPref = b("key_title_float_color");
        floatTextColorPref = b("key_text_float_color");
        floatShadowColorPref = b("key_shadow_float_color");
        floatIconColorPref = b("key_icon_float_color");
        floatDividerColorPref = b("key_divider_float_color");
        titleBarColorPref = b("key_title_bar_color");
        closeButtonColorPref = b("key_close_button_color");
        windowColorPref = b("key_window_color");
        cpuCategory = (PreferenceCategory) b("key_cpu_category");
        gpuCategory = (PreferenceCategory) b("key_gpu_category");
        memoryCategory = (PreferenceCategory) b("key_memory_category");
        networkCategory = (PreferenceCategory) b("key_network_category");
        storageCategory = (PreferenceCategory) b("key_storage_category");
        batteryCategory = (PreferenceCategory) b("key_battery_category");

        boolean isEqualDesign = (boolean) settings.readPreference("key_equal_float_design");

        // This is the same branch as in onSharedPreferenceChanged. Both copies must stay
        // identical, or the screen will differ between first load and a later toggle.
        if (!isEqualDesign)
        {
            floatTitleColorPref.N(false);
            floatTextColorPref.N(false);
            floatShadowColorPref.N(false);
            floatIconColorPref.N(false);
            floatDividerColorPref.N(false);
            titleBarColorPref.N(false);
            closeButtonColorPref.N(false);
            windowColorPref.N(false);

            cpuCategory.N(true);
            gpuCategory.N(true);
            memoryCategory.N(true);
            networkCategory.N(true);
            storageCategory.N(true);
            batteryCategory.N(true);
        }
        else
        {
            floatTitleColorPref.N(true);
            floatTextColorPref.N(true);
            floatShadowColorPref.N(true);
            floatIconColorPref.N(true);
            floatDividerColorPref.N(true);
            titleBarColorPref.N(true);
            closeButtonColorPref.N(true);
            windowColorPref.N(true);

            cpuCategory.N(false);
            gpuCategory.N(false);
            memoryCategory.N(false);
            networkCategory.N(false);
            storageCategory.N(false);
            batteryCategory.N(false);
        }

        boolean cpuMon = (boolean) settings.readPreference("key_cpu_monitor");
        boolean gpuMon = (boolean) settings.readPreference("key_gpu_monitor");
        boolean memMon = (boolean) settings.readPreference("key_memory_monitor");
        boolean netMon = (boolean) settings.readPreference("key_network_monitor");
        boolean batMon = (boolean) settings.readPreference("key_battery_monitor");
        boolean fsMon = (boolean) settings.readPreference("key_storage_monitor");

        // This runs after the design branch and independently of it. A category for a disabled
        // monitor has still received N from above.
        if (!cpuMon)
        {
            cpuCategory.H(false);
        }

        if (!gpuMon)
        {
            gpuCategory.H(false);
        }

        if (!memMon)
        {
            memoryCategory.H(false);
        }

        if (!netMon)
        {
            networkCategory.H(false);
        }

        if (!batMon)
        {
            storageCategory.H(false);
        }

        if (!fsMon)
        {
            batteryCategory.H(false);
        }
    }

    /**
     * Only key_equal_float_design is handled here; every other key is ignored. The fields assigned
     * in w0() must exist before the first callback arrives.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if ("key_equal_float_design".equals(key))
        {
            // The value is read back through SettingsStore rather than the sharedPreferences
            // argument. It must be a Boolean, or the cast fails.
            boolean isEqualDesign = (boolean) settings.readPreference(key);

            if (!isEqualDesign)
            {
                floatTitleColorPref.N(false);
                floatTextColorPref.N(false);
                floatShadowColorPref.N(false);
                floatIconColorPref.N(false);
                floatDividerColorPref.N(false);
                titleBarColorPref.N(false);
                closeButtonColorPref.N(false);
                windowColorPref.N(false);

                cpuCategory.N(true);
                gpuCategory.N(true);
                memoryCategory.N(true);
                networkCategory.N(true);
                storageCategory.N(true);
                batteryCategory.N(true);
            }
            else
            {
                floatTitleColorPref.N(true);
                floatTextColorPref.N(true);
                floatShadowColorPref.N(true);
                floatIconColorPref.N(true);
                floatDividerColorPref.N(true);
                titleBarColorPref.N(true);
                closeButtonColorPref.N(true);
                windowColorPref.N(true);

                cpuCategory.N(false);
                gpuCategory.N(false);
                memoryCategory.N(false);
                networkCategory.N(false);
                storageCategory.N(false);
                batteryCategory.N(false);
            }
        }
    }
}
