/*
 * Stateless change listener, used through one shared instance, that vetoes every edit of the
 * preference it is attached to, whatever the new value.
 */
package app.ui.settings;

import androidx.preference.Preference;

public final class OverlayChangeIgnorer implements Preference.OnPreferenceChangeListener {
    /**
     * It has no fields, so one instance serves every preference it is set on.
     */
    public static final OverlayChangeIgnorer INSTANCE = new OverlayChangeIgnorer();

    /**
     * Returning false rejects the change, so the stored preference value stays as it was.
     */
    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        return false;
    }
}
