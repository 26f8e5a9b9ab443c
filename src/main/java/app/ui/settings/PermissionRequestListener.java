/*
 * Clicking the preference either asks at runtime for the phone-state permission or, once
 * MonitorUtils reports it as held, opens this app's system details page so the user can review it
 * there. The details intent is set up differently for each platform level before it is started.
 */
package app.ui.settings;

import calravia.monitoredge.view.fragments.PermissionFragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.monitor.panel2.MonitorUtils;

public final class PermissionRequestListener implements Preference.OnPreferenceClickListener {

    public final PermissionFragment fragment;

    public PermissionRequestListener(final PermissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final Fragment fragment = this.fragment;
        if (!MonitorUtils.hasPhoneStatePermission(fragment.requireContext())) {
            // Request code 2 lets the fragment's permission callback recognise the answer to this
            // request.
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                final String[] permissions = {"android.permission.READ_PHONE_STATE"};
                fragment.requestPermissions(permissions, 2);
            }
        } else {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final String packageName = fragment.requireActivity().getPackageName();
            // Above API 26 the page opens in a new task; at exactly 26 only the package URI is
            // set; below 26 the extras app_package and app_uid are added as well.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                intent.setData(Uri.fromParts("package", packageName, null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                intent.setData(Uri.fromParts("package", packageName, null));
            } else {
                intent.setData(Uri.fromParts("package", packageName, null));
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", android.os.Process.myUid());
            }
            fragment.startActivity(intent);
        }
        return true;
    }
}
