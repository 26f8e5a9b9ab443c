/*
 * Stateless change listener that refuses every new value for the preference it is attached to; it
 * is used through one shared instance.
 */
package app.ui.settings;

import androidx.preference.Preference;

public final class PhoneStateChangeIgnorer implements Preference.OnPreferenceChangeListener {
    /**
     * It holds no state, so this single instance can be set on any number of preferences.
     */
    public static final PhoneStateChangeIgnorer INSTANCE = new PhoneStateChangeIgnorer();

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Returning false rejects the change, so the stored preference value stays as it was.
        return false;
    }
}
