package calravia.monitoredge.view.fragments;

import calravia.monitoredge.R;

import app.ui.settings.PermissionChangeIgnorer;
import app.ui.settings.PermissionDenyIgnorer;
import app.ui.settings.PermissionRecheckIgnorer;
import app.ui.settings.OverlayPermissionListener;
import app.ui.settings.PermissionRequestListener;
import app.ui.settings.UsageAccessListener;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.preference.SwitchPreferenceCompat;

import app.monitor.panel2.MonitorUtils;

import b.k.f;

/**
 * Permission switches. The f_3 and g listeners attached in w0 handle taps, and Z brings the
 * switches back in line with the actual grants.
 */
public class PermissionFragment extends f {
    public static final int DEFAULT_FLAG = 0;

    public SwitchPreferenceCompat dataUsagePreference;
    public SwitchPreferenceCompat overlapPreference;
    public SwitchPreferenceCompat phoneStatePreference;

    // Reflect the current permission states in the switches
    @Override
    public void Z() {
        D = true;
        // Queried on every call rather than stored, so a grant or revoke made in system settings
        // is picked up.
        boolean hasUsageStats = MonitorUtils.hasUsageStatsPermission(k0());
        boolean hasPhoneState = MonitorUtils.hasPhoneStatePermission(k0());
        boolean hasOverlapPermission = Settings.canDrawOverlays(k0());

        dataUsagePreference.Q(hasUsageStats);
        overlapPreference.Q(hasOverlapPermission);
        phoneStatePreference.Q(hasPhoneState);
    }

    @Override
    public void w0(Bundle bundle, String rootKey) {
        A0(R.xml.permission_preferences, rootKey);

        dataUsagePreference = b("key_permission_data_usage");
        overlapPreference = b("key_permission_overlap");
        phoneStatePreference = b("key_permission_phone_state");

        dataUsagePreference.f_3 = PermissionRecheckIgnorer.INSTANCE;
        overlapPreference.f_3 = PermissionChangeIgnorer.INSTANCE;
        phoneStatePreference.f_3 = PermissionDenyIgnorer.INSTANCE;

        dataUsagePreference.g = new UsageAccessListener(this);
        overlapPreference.g = new OverlayPermissionListener(this);
        phoneStatePreference.g = new PermissionRequestListener(this);
    }

    @Override
    public void Y(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled, and only its first result is checked. An empty result
        // array shows no message, and any other code is ignored.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    //permission denied
                    Toast.makeText(j0(), y(R.string.text_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                return;
        }
    }
}
