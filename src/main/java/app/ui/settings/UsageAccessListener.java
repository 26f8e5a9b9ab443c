/*
 * Opens the system list of apps with usage access when the preference is clicked so the user can
 * grant it to this app; it is started without waiting for a result and the click is reported as
 * handled.
 */
package app.ui.settings;

import calravia.monitoredge.view.fragments.PermissionFragment;

import android.content.Intent;
import android.provider.Settings;

import androidx.preference.Preference;

import java.util.Objects;

public final class UsageAccessListener implements Preference.OnPreferenceClickListener {

    public final PermissionFragment fragment;

    public UsageAccessListener(final PermissionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final PermissionFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        fragment.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        return true;
    }
}
