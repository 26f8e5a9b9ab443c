/*
 * Settings screen for the sub area buttons and divider. The device care row is shown only when the
 * stored support state is 1, and its title, summary and icon are picked from the stored package
 * name. While the fragment is resumed, any change to one of five listed keys triggers a full
 * widget update.
 */
package calravia.monitoredge.view.fragments;

import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.SwitchPreferenceCompat;

import app.monitor.settings.SettingsStore;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

public class SubAreaFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public SharedPreferences sharedPreferences;

    // Stop listening for preference changes
    @Override
    public void onPause() {
        super.onPause();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    // Listen for preference changes again
    @Override
    public void onResume() {
        super.onResume();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.sub_area_preferences, rootKey);
        // Must be assigned here, because onResume and onPause register and unregister this same
        // instance.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        SettingsStore settingsStore = new SettingsStore(requireContext());

        SwitchPreferenceCompat deviceCarePreference = findPreference("key_show_device_care_button");
        // The support state is stored as a String and parsed. For example "1" shows the row, while
        // "0" hides it and also disables it. A non-numeric or missing value makes Integer.parseInt
        // throw NumberFormatException.
        boolean isDeviceCareSupported = Integer.parseInt((String) settingsStore.readPreference("key_device_care_support_state")) == 1;
        if (isDeviceCareSupported) {
            deviceCarePreference.setVisible(true);
        } else {
            deviceCarePreference.setVisible(false);
            deviceCarePreference.setEnabled(false);
        }

        // When no package is stored, the row keeps the title, summary and icon from the XML.
        String deviceCarePackage = (String) settingsStore.readPreference("key_device_care_package");
        if (deviceCarePackage != null) {
            // Only an exact match on this package name picks the device care text and icon. Any
            // other non-null value gets the smart manager variant.
            if (deviceCarePackage.equals("com.samsung.android.lool")) {
                deviceCarePreference.setTitle(getString(R.string.text_device_care));
                deviceCarePreference.setSummary(getString(R.string.summary_show_device_care_button));
                deviceCarePreference.setIcon(R.drawable.ic_device_care);
            } else {
                deviceCarePreference.setTitle(getString(R.string.text_smart_manager));
                deviceCarePreference.setSummary(getString(R.string.summary_show_smart_manager_button));
                deviceCarePreference.setIcon(R.drawable.ic_smart_manager);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The five keys share one branch that rebuilds the whole widget; every other key is
        // ignored.
        switch (key) {
            case "key_show_float_mode_button":
            case "key_show_device_care_button":
            case "key_show_rate_us_button":
            case "key_show_sub_area_divider":
            case "key_sub_area_divider_color":
                CocktailMonitor cocktailMonitor = new CocktailMonitor();
                Context context = requireContext();
                cocktailMonitor.updateWidget(context);
                break;
            default:
                break;
        }
    }
}
