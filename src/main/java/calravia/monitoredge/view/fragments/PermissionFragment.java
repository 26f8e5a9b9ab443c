/*
 * Shows three switches for usage access, drawing over other apps, and phone state. The switches
 * follow the real grant state rather than the stored switch value. onCreatePreferences binds each
 * switch to a shared change listener and to its own click listener, which holds this fragment.
 * onResume sets every switch from the system each time the screen returns. A permission result
 * with request code 2 shows a toast when the first result is a denial.
 */
package calravia.monitoredge.view.fragments;

import calravia.monitoredge.R;

import app.ui.settings.OverlayChangeIgnorer;
import app.ui.settings.PhoneStateChangeIgnorer;
import app.ui.settings.UsageAccessChangeIgnorer;
import app.ui.settings.OverlayPermissionListener;
import app.ui.settings.PermissionRequestListener;
import app.ui.settings.UsageAccessListener;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.preference.SwitchPreferenceCompat;

import app.monitor.panel2.MonitorUtils;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Permission switches. Listeners set in onCreatePreferences handle taps, and onResume brings the
 * switches back in line with the actual grants.
 */
public class PermissionFragment extends PreferenceFragmentCompat {
    public SwitchPreferenceCompat dataUsagePreference;
    public SwitchPreferenceCompat overlapPreference;
    public SwitchPreferenceCompat phoneStatePreference;

    // Reflect the current permission states in the switches
    @Override
    public void onResume() {
        super.onResume();
        // These are re-read on every resume, because a grant can be changed in system settings
        // while this screen is in the background.
        boolean hasUsageStats = MonitorUtils.hasUsageStatsPermission(requireContext());
        boolean hasPhoneState = MonitorUtils.hasPhoneStatePermission(requireContext());
        // Settings.canDrawOverlays exists from API level 23, so this screen relies on the app
        // running at that level or higher.
        boolean hasOverlapPermission = Settings.canDrawOverlays(requireContext());

        dataUsagePreference.setChecked(hasUsageStats);
        overlapPreference.setChecked(hasOverlapPermission);
        phoneStatePreference.setChecked(hasPhoneState);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.permission_preferences, rootKey);

        dataUsagePreference = findPreference("key_permission_data_usage");
        overlapPreference = findPreference("key_permission_overlap");
        phoneStatePreference = findPreference("key_permission_phone_state");

        // Change listeners are singleton instances shared across calls, while the click listeners
        // below are created for each fragment because they keep a reference to it.
        dataUsagePreference.setOnPreferenceChangeListener(UsageAccessChangeIgnorer.INSTANCE);
        overlapPreference.setOnPreferenceChangeListener(OverlayChangeIgnorer.INSTANCE);
        phoneStatePreference.setOnPreferenceChangeListener(PhoneStateChangeIgnorer.INSTANCE);

        dataUsagePreference.setOnPreferenceClickListener(new UsageAccessListener(this));
        overlapPreference.setOnPreferenceClickListener(new OverlayPermissionListener(this));
        phoneStatePreference.setOnPreferenceClickListener(new PermissionRequestListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 2 is handled; results for any other code are dropped. The code is
            // the one passed to the permission request.
            case 2:
                // An empty grantResults means the request was interrupted, so nothing is shown.
                // Only the first result is checked, and a grant produces no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    //permission denied
                    Toast.makeText(requireActivity(), getString(R.string.text_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                return;
        }
    }
}
