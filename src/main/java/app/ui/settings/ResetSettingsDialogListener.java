/*
 * Runs the confirmed full settings reset: it wipes the stored preferences, reloads defaults,
 * refreshes the sensor data and the edge panel views, then recreates the activity so the screen is
 * built again from the restored values.
 */
package app.ui.settings;

import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;
import calravia.monitoredge.view.fragments.HeaderFragment;

import android.content.DialogInterface;
import android.widget.Toast;

import app.monitor.core.SensorProbe;
import app.monitor.settings.SettingsStore;

import java.util.Objects;

public final class ResetSettingsDialogListener implements DialogInterface.OnClickListener {

    public final HeaderFragment fragment;

    public ResetSettingsDialogListener(final HeaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final HeaderFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        dialog.dismiss();
        // Unregistered first so that clearing and refilling the preferences does not fire the
        // fragment's change callback for each key.
        fragment.preferences.unregisterOnSharedPreferenceChangeListener(fragment);
        final SettingsStore settings = fragment.settings;
        settings.prefs.edit().clear().apply();
        settings.loadDefaults();
        // Created only after loadDefaults, so the refresh starts from the restored values rather
        // than the cleared ones.
        final SensorProbe probe = new SensorProbe(fragment.requireContext(), new SettingsStore(fragment.requireContext()));
        probe.startRefresh(false);
        final CocktailMonitor edge = new CocktailMonitor();
        edge.refreshListViews(fragment.requireContext());
        edge.updateWidget(fragment.requireContext());
        edge.notifyListChanged(fragment.requireContext());

        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.text_settings_redefined), Toast.LENGTH_SHORT).show();
        // Kept last, since recreating the activity tears down this fragment and its views.
        fragment.requireActivity().recreate();
    }

}
