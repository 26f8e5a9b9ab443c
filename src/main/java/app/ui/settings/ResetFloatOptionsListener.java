/*
 * Resets the stored positions of the floating windows through FloatOptionsFragment when the
 * preference is clicked, then shows a short confirmation toast.
 */
package app.ui.settings;

import calravia.monitoredge.R;
import calravia.monitoredge.view.fragments.FloatOptionsFragment;

import android.widget.Toast;

import androidx.preference.Preference;

public final class ResetFloatOptionsListener implements Preference.OnPreferenceClickListener {

    public final FloatOptionsFragment fragment;

    public ResetFloatOptionsListener(final FloatOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final FloatOptionsFragment fragment = this.fragment;
        // Static call that needs only a context, so the reset does not depend on the fragment's
        // own fields.
        FloatOptionsFragment.resetWindowPositions(fragment.requireContext());
        Toast.makeText(fragment.requireContext(), R.string.text_redefined, Toast.LENGTH_SHORT).show();
        return true;
    }
}
