/*
 * Puts all seven update-interval seek bars back to 900 when the reset preference is clicked, then
 * confirms with a long toast. The bars are handed in at construction and kept for the listener's
 * lifetime, so it always acts on those exact preference objects.
 */
package app.ui.settings;

import calravia.monitoredge.R;
import calravia.monitoredge.view.fragments.UpdateTimeFragment;

import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import java.util.Objects;

public final class UpdateIntervalResetListener implements Preference.OnPreferenceClickListener {

    public final UpdateTimeFragment fragment;
    /**
     * All seven bars must be non-null; only the fragment is checked with requireNonNull, so a
     * missing bar fails at its own setValue call with a NullPointerException.
     */
    public final SeekBarPreference firstIntervalPreference;
    public final SeekBarPreference secondIntervalPreference;
    public final SeekBarPreference thirdIntervalPreference;
    public final SeekBarPreference fourthIntervalPreference;
    public final SeekBarPreference fifthIntervalPreference;
    public final SeekBarPreference sixthIntervalPreference;
    public final SeekBarPreference seventhIntervalPreference;

    public UpdateIntervalResetListener(final UpdateTimeFragment fragment, final SeekBarPreference firstIntervalPreference, final SeekBarPreference secondIntervalPreference, final SeekBarPreference thirdIntervalPreference, final SeekBarPreference fourthIntervalPreference, final SeekBarPreference fifthIntervalPreference, final SeekBarPreference sixthIntervalPreference, final SeekBarPreference seventhIntervalPreference) {
        this.fragment = fragment;
        this.firstIntervalPreference = firstIntervalPreference;
        this.secondIntervalPreference = secondIntervalPreference;
        this.thirdIntervalPreference = thirdIntervalPreference;
        this.fourthIntervalPreference = fourthIntervalPreference;
        this.fifthIntervalPreference = fifthIntervalPreference;
        this.sixthIntervalPreference = sixthIntervalPreference;
        this.seventhIntervalPreference = seventhIntervalPreference;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final UpdateTimeFragment fragment = this.fragment;
        final SeekBarPreference firstIntervalPreference = this.firstIntervalPreference;
        final SeekBarPreference secondIntervalPreference = this.secondIntervalPreference;
        final SeekBarPreference thirdIntervalPreference = this.thirdIntervalPreference;
        final SeekBarPreference fourthIntervalPreference = this.fourthIntervalPreference;
        final SeekBarPreference fifthIntervalPreference = this.fifthIntervalPreference;
        final SeekBarPreference sixthIntervalPreference = this.sixthIntervalPreference;
        final SeekBarPreference seventhIntervalPreference = this.seventhIntervalPreference;
        Objects.requireNonNull(fragment);
        // SeekBarPreference.setValue clamps 900 to each bar's min and max and persists the result,
        // but it does not call the preference's change listener, so code that reacts only to user
        // changes does not run.
        firstIntervalPreference.setValue(900);
        secondIntervalPreference.setValue(900);
        thirdIntervalPreference.setValue(900);
        fourthIntervalPreference.setValue(900);
        fifthIntervalPreference.setValue(900);
        sixthIntervalPreference.setValue(900);
        seventhIntervalPreference.setValue(900);
        // requireActivity throws IllegalStateException if the fragment is no longer attached, so
        // the toast needs the fragment still on screen.
        Toast.makeText(fragment.requireActivity(), R.string.text_redefined, Toast.LENGTH_LONG).show();
        return true;
    }


}
