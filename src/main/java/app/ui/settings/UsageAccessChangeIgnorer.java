/*
 * Stateless change listener that turns down every edit of its preference, so only code writing the
 * value directly changes it.
 */
package app.ui.settings;

import androidx.preference.Preference;

public final class UsageAccessChangeIgnorer implements Preference.OnPreferenceChangeListener {
    /**
     * It holds no state, so one shared instance serves every preference that uses it.
     */
    public static final UsageAccessChangeIgnorer INSTANCE = new UsageAccessChangeIgnorer();

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Returning false rejects the change, so the stored preference value stays as it was.
        return false;
    }
}
