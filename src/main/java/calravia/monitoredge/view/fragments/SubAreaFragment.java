package calravia.monitoredge.view.fragments;

import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.SwitchPreferenceCompat;

import app.monitor.settings.SettingsStore;

import b.k.f;
import b.k.j;

/**
 * Sub-area button settings. Only the five keys listed in onSharedPreferenceChanged trigger a panel
 * update.
 */
public class SubAreaFragment extends f implements SharedPreferences.OnSharedPreferenceChangeListener {
    public SharedPreferences sharedPreferences;

    // Stop listening for preference changes
    @Override
    public void V() {
        D = true;
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    // Listen for preference changes again
    @Override
    public void Z() {
        D = true;
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void w0(Bundle bundle, String rootKey) {
        A0(R.xml.sub_area_preferences, rootKey);
        sharedPreferences = k0().getSharedPreferences(j.b(k0()), 0);
        SettingsStore settingsStore = new SettingsStore(k0());

        SwitchPreferenceCompat deviceCarePreference = b("key_show_device_care_button");
        // The support state is stored as a string. "1" means supported; any other number means
        // not. A null or non-numeric value makes parseInt throw NumberFormatException.
        boolean isDeviceCareSupported = Integer.parseInt((String) settingsStore.readPreference("key_device_care_support_state")) == 1;
        if (isDeviceCareSupported) {
            deviceCarePreference.N(true);
        } else {
            deviceCarePreference.N(false);
            // An unsupported device gets false in both calls, not just the first one.
            deviceCarePreference.H(false);
        }

        // A null package keeps the title, summary and icon from the XML. One exact package name
        // selects the device care texts and icon; any other value selects the smart manager ones.
        String deviceCarePackage = (String) settingsStore.readPreference("key_device_care_package");
        if (deviceCarePackage != null) {
            if (deviceCarePackage.equals("com.samsung.android.lool")) {
                deviceCarePreference.M(y(R.string.text_device_care));
                deviceCarePreference.L(y(R.string.summary_show_device_care_button));
                deviceCarePreference.J(R.drawable.ic_device_care);
            } else {
                deviceCarePreference.M(y(R.string.text_smart_manager));
                deviceCarePreference.L(y(R.string.summary_show_smart_manager_button));
                deviceCarePreference.J(R.drawable.ic_smart_manager);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            // All five keys fall through to the same single widget update.
            case "key_show_float_mode_button":
            case "key_show_device_care_button":
            case "key_show_rate_us_button":
            case "key_show_sub_area_divider":
            case "key_sub_area_divider_color":
                CocktailMonitor cocktailMonitor = new CocktailMonitor();
                Context context = k0();
                cocktailMonitor.updateWidget(context);
                break;
            default:
                break;
        }
    }
}
