/*
 * Shows the floating-window style screen and switches between shared color preferences and
 * per-monitor categories as key_equal_float_design changes. onCreatePreferences loads the XML,
 * caches the eight color preferences and six categories in public fields, applies the visibility
 * split, then disables each category whose monitor flag is off. onResume registers the fragment as
 * a SharedPreferences listener and onPause removes it, so the handler, which repeats the same
 * visibility split, runs only between them. Enabled state is set at creation only; the handler
 * changes visibility alone.
 */
package calravia.monitoredge.view.fragments;

import calravia.monitoredge.R;

import app.monitor.settings.SettingsStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * The key_equal_float_design flag decides which group gets setVisible(true): the eight shared color
 * preferences or the six per-monitor categories. The other group always gets setVisible(false).
 */
public class FloatStyleFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Default SharedPreferences of the context; the listener is registered on and removed from
     * this same instance.
     */
    public SharedPreferences preferences;

    /**
     * Each is cast from findPreference, so the XML keys must name PreferenceCategory elements.
     */
    public PreferenceCategory cpuCategory, gpuCategory, memoryCategory,
            networkCategory, storageCategory, batteryCategory;

    /**
     * The eight shared color preferences; they must all exist in the XML, as both visibility
     * branches call setVisible on each without a null check.
     */
    public Preference floatTitleColorPref, floatTextColorPref, floatShadowColorPref,
            floatIconColorPref, floatDividerColorPref, titleBarColorPref, closeButtonColorPref,
            windowColorPref;

    public SettingsStore settings;

    @Override
    public void onPause()
    {
        // super.onPause() runs first, then the listener is removed, so no callback arrives once
        // paused.
        super.onPause();
        // Paired with the registration in onResume(). Both use the preferences assigned in onCreatePreferences(), so it
        // must be set before either runs.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume()
    {
        // Registration follows super.onResume(), so callbacks begin only once the fragment is
        // resumed.
        super.onResume();
        // A change stored while paused produces no callback here, and onResume does not reapply
        // the visibility split.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.float_style_preferences, rootKey);
        Context context = requireContext();
        // Assigned here so onResume and onPause, which run later in the lifecycle, have an
        // instance to register on.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        settings = new SettingsStore(requireContext());

        floatTitleColorPref = findPreference("key_title_float_color");
        floatTextColorPref = findPreference("key_text_float_color");
        floatShadowColorPref = findPreference("key_shadow_float_color");
        floatIconColorPref = findPreference("key_icon_float_color");
        floatDividerColorPref = findPreference("key_divider_float_color");
        titleBarColorPref = findPreference("key_title_bar_color");
        closeButtonColorPref = findPreference("key_close_button_color");
        windowColorPref = findPreference("key_window_color");
        // gpuCategory is hidden or shown like the others; GPU support is not checked on this
        // screen.
        cpuCategory = (PreferenceCategory) findPreference("key_cpu_category");
        gpuCategory = (PreferenceCategory) findPreference("key_gpu_category");
        memoryCategory = (PreferenceCategory) findPreference("key_memory_category");
        networkCategory = (PreferenceCategory) findPreference("key_network_category");
        storageCategory = (PreferenceCategory) findPreference("key_storage_category");
        batteryCategory = (PreferenceCategory) findPreference("key_battery_category");

        // readPreference returns Object; the boolean cast needs a Boolean result, as null fails on
        // unboxing and any other type fails the cast.
        boolean isEqualDesign = (boolean) settings.readPreference("key_equal_float_design");

        // Same split as onSharedPreferenceChanged; the two blocks must stay identical so a
        // recreated screen matches one updated live.
        if (!isEqualDesign)
        {
            // Hiding the shared colors only changes visibility; their stored values are left as
            // they are.
            floatTitleColorPref.setVisible(false);
            floatTextColorPref.setVisible(false);
            floatShadowColorPref.setVisible(false);
            floatIconColorPref.setVisible(false);
            floatDividerColorPref.setVisible(false);
            titleBarColorPref.setVisible(false);
            closeButtonColorPref.setVisible(false);
            windowColorPref.setVisible(false);

            // Example: design flag false shows all six categories, each of which may then be
            // disabled below.
            cpuCategory.setVisible(true);
            gpuCategory.setVisible(true);
            memoryCategory.setVisible(true);
            networkCategory.setVisible(true);
            storageCategory.setVisible(true);
            batteryCategory.setVisible(true);
        }
        else
        {
            floatTitleColorPref.setVisible(true);
            floatTextColorPref.setVisible(true);
            floatShadowColorPref.setVisible(true);
            floatIconColorPref.setVisible(true);
            floatDividerColorPref.setVisible(true);
            titleBarColorPref.setVisible(true);
            closeButtonColorPref.setVisible(true);
            windowColorPref.setVisible(true);

            cpuCategory.setVisible(false);
            gpuCategory.setVisible(false);
            memoryCategory.setVisible(false);
            networkCategory.setVisible(false);
            storageCategory.setVisible(false);
            batteryCategory.setVisible(false);
        }

        // Read once per creation; the change handler ignores these keys, so later changes reach
        // this screen only when it is rebuilt.
        boolean cpuMon = (boolean) settings.readPreference("key_cpu_monitor");
        boolean gpuMon = (boolean) settings.readPreference("key_gpu_monitor");
        boolean memMon = (boolean) settings.readPreference("key_memory_monitor");
        boolean netMon = (boolean) settings.readPreference("key_network_monitor");
        boolean batMon = (boolean) settings.readPreference("key_battery_monitor");
        boolean fsMon = (boolean) settings.readPreference("key_storage_monitor");

        // This runs after the design branch and independently of it. A category for a disabled
        // monitor has still received setVisible from above.
        if (!cpuMon)
        {
            // Nothing in this class calls setEnabled(true), so a category is only ever disabled
            // here, never re-enabled.
            cpuCategory.setEnabled(false);
        }

        if (!gpuMon)
        {
            gpuCategory.setEnabled(false);
        }

        if (!memMon)
        {
            memoryCategory.setEnabled(false);
        }

        if (!netMon)
        {
            networkCategory.setEnabled(false);
        }

        if (!batMon)
        {
            batteryCategory.setEnabled(false);
        }

        if (!fsMon)
        {
            storageCategory.setEnabled(false);
        }
    }

    /**
     * Only key_equal_float_design is handled here; every other key is ignored. The fields assigned
     * in onCreatePreferences() must exist before the first callback arrives.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // The literal-first equals returns false for a null key instead of throwing.
        if ("key_equal_float_design".equals(key))
        {
            // Reads the new value through SettingsStore rather than from the sharedPreferences
            // argument.
            boolean isEqualDesign = (boolean) settings.readPreference(key);

            if (!isEqualDesign)
            {
                floatTitleColorPref.setVisible(false);
                floatTextColorPref.setVisible(false);
                floatShadowColorPref.setVisible(false);
                floatIconColorPref.setVisible(false);
                floatDividerColorPref.setVisible(false);
                titleBarColorPref.setVisible(false);
                closeButtonColorPref.setVisible(false);
                windowColorPref.setVisible(false);

                cpuCategory.setVisible(true);
                gpuCategory.setVisible(true);
                memoryCategory.setVisible(true);
                networkCategory.setVisible(true);
                storageCategory.setVisible(true);
                batteryCategory.setVisible(true);
            }
            else
            {
                floatTitleColorPref.setVisible(true);
                floatTextColorPref.setVisible(true);
                floatShadowColorPref.setVisible(true);
                floatIconColorPref.setVisible(true);
                floatDividerColorPref.setVisible(true);
                titleBarColorPref.setVisible(true);
                closeButtonColorPref.setVisible(true);
                windowColorPref.setVisible(true);

                cpuCategory.setVisible(false);
                gpuCategory.setVisible(false);
                memoryCategory.setVisible(false);
                networkCategory.setVisible(false);
                storageCategory.setVisible(false);
                batteryCategory.setVisible(false);
            }
        }
    }
}
