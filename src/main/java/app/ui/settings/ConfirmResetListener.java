/*
 * Handles a click on the reset preference by asking for confirmation in an alert dialog, whose OK
 * button hands off to ResetSettingsDialogListener and whose cancel button does nothing.
 */
package app.ui.settings;

import calravia.monitoredge.R;
import calravia.monitoredge.view.fragments.HeaderFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

public final class ConfirmResetListener implements Preference.OnPreferenceClickListener {

    public final HeaderFragment fragment;

    public ConfirmResetListener(final HeaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final HeaderFragment fragment = this.fragment;
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.requireContext());
        dialogBuilder.setTitle(R.string.text_are_you_sure);
        final ResetSettingsDialogListener resetListener = new ResetSettingsDialogListener(fragment);
        dialogBuilder.setPositiveButton(android.R.string.ok, resetListener);
        dialogBuilder.setNegativeButton(android.R.string.cancel, CancelDialogListener.INSTANCE);
        dialogBuilder.create();

        // Showing is skipped while the activity is finishing, since the dialog needs a live
        // window; the click still counts as handled.
        if (!fragment.requireActivity().isFinishing())
            dialogBuilder.create().show();
        return true;
    }
}
