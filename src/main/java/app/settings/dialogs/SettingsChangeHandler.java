/*
 * Change listener that rewrites a preference's summary: it branches on the preference type, reads
 * the new value before it is stored, and builds the text from the preference's own entry arrays.
 */
package app.settings.dialogs;

import app.monitor.settings.SettingsStore;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import java.util.Set;

/**
 * Binds a preference's summary to its value. A list shows the chosen entry, and a multi-select
 * list the chosen entries in list order, joined by ", ". Other preferences keep their summary.
 * HeaderFragment also calls it directly once, so the stored cores show before any change.
 * Always returns true, so the new value is saved. The summaries need only the preference, so the
 * owning fragment and its store that callers pass are not kept.
 */
public class SettingsChangeHandler implements Preference.OnPreferenceChangeListener {

    /**
     * Both arguments are dropped, so either may be null.
     */
    public SettingsChangeHandler(Fragment fragment, SettingsStore settings) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // The value must be a String; one that is not among the entry values gives -1 and a
            // null summary.
            int index = listPreference.findIndexOfValue((String) newValue);
            // Entries may carry line breaks around the text (key_data_mode); the summary drops them.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index].toString().trim() : null);
        } else if (preference instanceof MultiSelectListPreference) {
            MultiSelectListPreference multiPreference = (MultiSelectListPreference) preference;
            // A multi-select value arrives as a set, compared below against each entry value's
            // text.
            Set<?> values = (Set<?>) newValue;
            CharSequence[] entries = multiPreference.getEntries();
            CharSequence[] entryValues = multiPreference.getEntryValues();
            StringBuilder summary = new StringBuilder();
            // Walking entryValues instead of the set fixes the order: with values 0, 1, 2 labelled
            // A, B, C and the set {2, 0}, the summary is "A, C". If either array is null, the loop
            // is skipped.
            for (int i = 0; entries != null && entryValues != null && i < entryValues.length; i++) {
                if (values.contains(entryValues[i].toString())) {
                    if (summary.length() > 0) {
                        summary.append(", ");
                    }
                    summary.append(entries[i]);
                }
            }
            // An empty selection sets an empty summary, not null.
            preference.setSummary(summary);
        }
        return true;
    }
}
