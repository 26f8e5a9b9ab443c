/*
 * Sends the user to the system page for this app's draw-over-other-apps permission when the
 * preference is clicked.
 */
package app.ui.settings;

import calravia.monitoredge.view.fragments.PermissionFragment;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import java.util.Objects;

public final class OverlayPermissionListener implements Preference.OnPreferenceClickListener {

    public final PermissionFragment fragment;

    public OverlayPermissionListener(final PermissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final Fragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        // The package: URI narrows the settings page to this app instead of the full list of apps.
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + fragment.requireActivity().getPackageName()));
        // Request code 1 lets the fragment's result callback tell this return apart from other
        // activities it starts.
        fragment.startActivityForResult(intent, 1);
        return true;
    }
}
