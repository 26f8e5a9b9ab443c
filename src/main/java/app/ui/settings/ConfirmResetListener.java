package app.ui.settings;

import calravia.monitoredge.R;
import calravia.monitoredge.view.fragments.HeaderFragment;

import androidx.appcompat.app.AlertController;
import androidx.preference.Preference;

public final class ConfirmResetListener implements Preference.OnPreferenceClickListener {

    public final HeaderFragment fragment;

    public ConfirmResetListener(final HeaderFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Asks for confirmation before wiping all settings. Only the OK button runs
     * ResetSettingsDialogListener, so a stray tap changes nothing.
     */
    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final HeaderFragment fragment = this.fragment;
        final b.b.c.f.a_2 dialogBuilder = new b.b.c.f.a_2(fragment.k0());
        dialogBuilder.b(R.string.text_are_you_sure);
        final ResetSettingsDialogListener resetListener = new ResetSettingsDialogListener(fragment);
        final AlertController.b_2 params = dialogBuilder.a;
        params.g = params.a.getText(android.R.string.ok);
        params.h = resetListener;
        params.i = params.a.getText(android.R.string.cancel);
        dialogBuilder.a.j = CancelDialogListener.INSTANCE;
        dialogBuilder.a();

        // Skipped once isFinishing() reports true, so no dialog opens while the host is closing.
        if (!fragment.j0().isFinishing())
            dialogBuilder.a().show();
        return true;
    }
}
