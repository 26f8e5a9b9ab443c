/*
 * Settings screen for how often the panel and each monitored section refresh, shown as seven seek
 * bars. A section's bar is disabled when its monitor is off, and the panel bar is disabled only
 * when all six monitors are off. The reset row gets every bar so it can act on all of them, and
 * one click handler is shared by all seven bars. On every resume, an update notice dialog is shown
 * again for as long as the stored read flag stays false.
 */
package calravia.monitoredge.view.fragments;

import calravia.monitoredge.R;

import app.settings.dialogs.PreferenceClickHandler;
import app.ui.settings.CancelUpdateTimeListener;
import app.ui.settings.ReadUpdateMessageListener;
import app.ui.settings.UpdateIntervalResetListener;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;

import androidx.preference.PreferenceFragmentCompat;

public class UpdateTimeFragment extends PreferenceFragmentCompat {
    /**
     * Assigned in onCreatePreferences, which runs before onResume reads from it.
     */
    public SettingsStore settingsStore;

    // Show the update notice until it has been read
    @Override
    public void onResume() {
        super.onResume();
        // The flag is unboxed from the stored Object, so it must be a non-null Boolean.
        boolean isUpdateMessageShown = (boolean) settingsStore.readPreference("key_read_message_update");
        if (!isUpdateMessageShown) {
            AlertDialog updateMessageDialog;
            // The dialog theme follows the current dark or light mode. The dialog is built fresh
            // on each resume, and nothing here stops it from appearing again until the flag is
            // set.
            if (MonitorUtils.isDarkTheme(requireContext())) {
                updateMessageDialog = new AlertDialog.Builder(requireActivity(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar).create();
            } else {
                updateMessageDialog = new AlertDialog.Builder(requireActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar).create();
            }

            updateMessageDialog.setIcon(R.drawable.ic_warning);
            updateMessageDialog.setTitle(getString(R.string.title_attention));
            updateMessageDialog.setMessage(getString(R.string.message_update));
            // The OK button and the cancel action each get their own listener; the OK listener
            // holds this fragment.
            updateMessageDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new ReadUpdateMessageListener(this));
            updateMessageDialog.setOnCancelListener(CancelUpdateTimeListener.INSTANCE);
            // Skips showing the dialog while the activity is finishing, so no dialog window is
            // attached to an activity that is being torn down.
            if (!requireActivity().isFinishing()) {
                updateMessageDialog.show();
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.update_time_preferences, rootKey);

        settingsStore = new SettingsStore(requireContext());
        // A single handler bound to the activity serves clicks on all seven seek bars.
        PreferenceClickHandler preferenceClickHandler = new PreferenceClickHandler(requireActivity());
        boolean isCpuEnabled = (boolean) settingsStore.readPreference("key_cpu_monitor");
        boolean isGpuEnabled = (boolean) settingsStore.readPreference("key_gpu_monitor");
        boolean isMemoryEnabled = (boolean) settingsStore.readPreference("key_memory_monitor");
        boolean isNetworkEnabled = (boolean) settingsStore.readPreference("key_network_monitor");
        boolean isBatteryEnabled = (boolean) settingsStore.readPreference("key_battery_monitor");
        boolean isStorageEnabled = (boolean) settingsStore.readPreference("key_storage_monitor");

        SeekBarPreference panelTimePreference = findPreference("key_panel_update_time");
        SeekBarPreference cpuTimePreference = findPreference("key_cpu_update_time");
        SeekBarPreference gpuTimePreference = findPreference("key_gpu_update_time");
        SeekBarPreference memoryTimePreference = findPreference("key_memory_update_time");
        SeekBarPreference networkTimePreference = findPreference("key_network_update_time");
        SeekBarPreference storageTimePreference = findPreference("key_storage_update_time");
        SeekBarPreference batteryTimePreference = findPreference("key_battery_update_time");

        // These checks only disable bars; a bar whose monitor is on keeps the enabled state from
        // the XML.
        if (!isCpuEnabled) {
            cpuTimePreference.setEnabled(false);
        }
        if (!isGpuEnabled) {
            gpuTimePreference.setEnabled(false);
        }
        if (!isMemoryEnabled) {
            memoryTimePreference.setEnabled(false);
        }
        if (!isNetworkEnabled) {
            networkTimePreference.setEnabled(false);
        }
        if (!isStorageEnabled) {
            storageTimePreference.setEnabled(false);
        }
        if (!isBatteryEnabled) {
            batteryTimePreference.setEnabled(false);
        }
        // The panel bar stays usable if any one monitor is on. For example, with only the battery
        // monitor on, the panel bar and the battery bar are enabled and the other five are
        // disabled.
        if (!isCpuEnabled && !isGpuEnabled && !isMemoryEnabled && !isNetworkEnabled && !isBatteryEnabled && !isStorageEnabled) {
            panelTimePreference.setEnabled(false);
        }

        Preference resetTimePreference = findPreference("key_reset_time");

        // The reset listener is given all seven bars, including disabled ones, in the order panel,
        // cpu, gpu, memory, network, storage, battery.
        resetTimePreference.setOnPreferenceClickListener(
                new UpdateIntervalResetListener(this, panelTimePreference, cpuTimePreference, gpuTimePreference, memoryTimePreference, networkTimePreference, storageTimePreference, batteryTimePreference));

        panelTimePreference.setOnPreferenceClickListener(preferenceClickHandler);
        cpuTimePreference.setOnPreferenceClickListener(preferenceClickHandler);
        gpuTimePreference.setOnPreferenceClickListener(preferenceClickHandler);
        memoryTimePreference.setOnPreferenceClickListener(preferenceClickHandler);
        networkTimePreference.setOnPreferenceClickListener(preferenceClickHandler);
        storageTimePreference.setOnPreferenceClickListener(preferenceClickHandler);
        batteryTimePreference.setOnPreferenceClickListener(preferenceClickHandler);
    }
}
