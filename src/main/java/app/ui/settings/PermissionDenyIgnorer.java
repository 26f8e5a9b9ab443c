package app.ui.settings;

import calravia.monitoredge.view.fragments.PermissionFragment;

import androidx.preference.Preference;

public final class PermissionDenyIgnorer implements Preference.OnPreferenceChangeListener {
    public static final PermissionDenyIgnorer INSTANCE = new PermissionDenyIgnorer();

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Returning false rejects the change, so the stored preference value stays as it was.
        int flag = PermissionFragment.DEFAULT_FLAG;
        return false;
    }
}
