package app.ui.settings;

import calravia.monitoredge.view.fragments.PermissionFragment;

import androidx.preference.Preference;

public final class PermissionChangeIgnorer implements Preference.OnPreferenceChangeListener {
    public static final PermissionChangeIgnorer INSTANCE = new PermissionChangeIgnorer();

    /**
     * Returning false rejects the change, so the stored preference value stays as it was.
     */
    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        int flag = PermissionFragment.DEFAULT_FLAG;
        return false;
    }
}
