/*
 * Builds the settings screen whose checkboxes decide which label/value pairs appear on the edge
 * panel, and pushes each change to that panel. onCreatePreferences inflates the layout and creates
 * the settings store, panel monitor and view writer. It then disables categories and checkboxes
 * based on stored monitor flags, sensor support codes and the data mode. While the fragment is
 * resumed, onSharedPreferenceChanged maps a changed key to a pair of view ids, applyVisibility
 * writes the stored boolean for that key into the panel's RemoteViews, and CocktailMonitor is told
 * the list changed. The fields set in onCreatePreferences are used by every later callback, so it
 * must run first.
 */
package calravia.monitoredge.view.fragments;

import app.monitor.panel2.MonitorUtils;
import app.monitor.panel2.PanelViews;
import app.monitor.settings.SettingsStore;
import app.monitor.core.SensorProbe;

import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * Preference screen for the per-item visibility switches of the monitor panel. It listens for
 * changes to the named preference file opened in onCreatePreferences.
 */
public class VisibilityFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Only onCreatePreferences assigns this field. onPause and onResume dereference it, so calling either before onCreatePreferences throws
     * NullPointerException.
     */
    public SharedPreferences preferences;
    /**
     * Reads stored values by key for both setup and change handling; callers cast the result to
     * boolean for flags and to String for numeric codes and modes.
     */
    public SettingsStore settings;
    /**
     * Receives notifyListChanged after every visibility write, so the panel picks up the new
     * layout.
     */
    public CocktailMonitor monitor;
    /**
     * Writes one visibility value to a label view and a value view inside the panel's RemoteViews.
     */
    public PanelViews visibilityWriter;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Every findPreference call below looks up a key in this inflated layout; findPreference
        // returns null for a key the layout lacks, and the next call on that result throws
        // NullPointerException.
        setPreferencesFromResource(R.xml.visibility_layout_preferences, s);
        Context context = requireContext();

        // The listener is attached only to the default preferences file. Keys written to any
        // other preference file never reach onSharedPreferenceChanged.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // All flags, support codes and modes below are read through this store, as are the values
        // applyVisibility reads later.
        settings = new SettingsStore(getContext());
        monitor = new CocktailMonitor();
        visibilityWriter = new PanelViews(requireContext());

        // The six category preferences are looked up once and are used only to be disabled when
        // their monitor flag is off.
        Preference categoryCPU = findPreference("key_cpu_category");
        Preference categoryGPU = findPreference("key_gpu_category");
        Preference categoryMemory = findPreference("key_memory_category");
        Preference categoryNetwork = findPreference("key_network_category");
        Preference categoryStorage = findPreference("key_storage_category");
        Preference categoryBattery = findPreference("key_battery_category");

        // Each value is unboxed to a primitive boolean, so a stored null throws
        // NullPointerException and a non-Boolean value throws ClassCastException before any
        // category is touched.
        boolean cpuEnabled = (boolean) settings.readPreference("key_cpu_monitor");
        boolean gpuEnabled = (boolean) settings.readPreference("key_gpu_monitor");
        boolean memoryEnabled = (boolean) settings.readPreference("key_memory_monitor");
        boolean networkEnabled = (boolean) settings.readPreference("key_network_monitor");
        boolean storageEnabled = (boolean) settings.readPreference("key_storage_monitor");
        boolean batteryEnabled = (boolean) settings.readPreference("key_battery_monitor");

        // A category is passed to setEnabled(false) only when its monitor flag is false. Enabled categories
        // are left as the layout defines them.
        if (!cpuEnabled) {
            categoryCPU.setEnabled(false);
        }

        if (!gpuEnabled) {
            categoryGPU.setEnabled(false);
        }

        if (!memoryEnabled) {
            categoryMemory.setEnabled(false);
        }

        if (!networkEnabled) {
            categoryNetwork.setEnabled(false);
        }

        if (!storageEnabled) {
            categoryStorage.setEnabled(false);
        }

        if (!batteryEnabled) {
            categoryBattery.setEnabled(false);
        }

        // Support codes are stored as text and parsed here; text that is not a valid integer makes
        // parseInt throw NumberFormatException, which ends the remaining setup.
        int cpuTempCode = Integer.parseInt((String)settings.readPreference("key_cpu_temperature_support_state"));
        int cpuLoadCode = Integer.parseInt((String)settings.readPreference("key_cpu_load_support_state"));
        int cpuFrequencyCode = Integer.parseInt((String)settings.readPreference("key_cpu_frequency_usage_support_state"));

        int gpuTempCode = Integer.parseInt((String)settings.readPreference("key_gpu_temperature_support_state"));
        int gpuClockCode = Integer.parseInt((String)settings.readPreference("key_gpu_clock_support_state"));
        int gpuLoadCode = Integer.parseInt((String)settings.readPreference("key_gpu_load_support_state"));

        int cyclesBatteryCode = Integer.parseInt((String)settings.readPreference("key_battery_cycles_support_state"));

        int buffersMemoryCode = Integer.parseInt((String)settings.readPreference("key_ram_buffers_support_state"));
        int cachedMemoryCode = Integer.parseInt((String)settings.readPreference("key_ram_cached_support_state"));

        // Each block below runs only for a code SensorProbe reports as unsupported. The matching
        // checkbox gets a summary message, and setDefaultValue, setChecked and setEnabled all get false.
        if (SensorProbe.isUnsupported(cyclesBatteryCode)) {
            // Disabling a checkbox also sets it unchecked and sets its default to false, so the
            // stored flag is false and the panel hides the pair for an unsupported sensor.
            CheckBoxPreference cycles = (CheckBoxPreference) findPreference("key_cycles_battery");
            cycles.setSummary(getString(R.string.text_unsupported_device));
            cycles.setDefaultValue(false);
            cycles.setChecked(false);
            cycles.setEnabled(false);
        }

        if (SensorProbe.isUnsupported(cpuTempCode)) {
            CheckBoxPreference temperature = (CheckBoxPreference) findPreference("key_cpu_temp");
            temperature.setSummary(getString(R.string.text_unsupported_device));
            temperature.setDefaultValue(false);
            temperature.setChecked(false);
            temperature.setEnabled(false);
        }

        if (SensorProbe.isUnsupported(cpuLoadCode)) {
            CheckBoxPreference load = (CheckBoxPreference) findPreference("key_cpu_load");
            // CPU load and CPU frequency usage use the root-necessary summary, while the other
            // unsupported sensors use the unsupported-device summary.
            load.setSummary(getString(R.string.text_root_necessary));
            load.setDefaultValue(false);
            load.setChecked(false);
            load.setEnabled(false);
        }

        if (SensorProbe.isUnsupported(cpuFrequencyCode)) {
            CheckBoxPreference usage = (CheckBoxPreference) findPreference("key_cpu_frequency_usage");
            usage.setSummary(getString(R.string.text_root_necessary));
            usage.setDefaultValue(false);
            usage.setChecked(false);
            usage.setEnabled(false);
        } else if (SensorProbe.isSupported(cpuFrequencyCode) && SensorProbe.isSupported(cpuLoadCode)) {
            CheckBoxPreference usage = (CheckBoxPreference) findPreference("key_cpu_frequency_usage");
            usage.setSummary(getString(R.string.text_cpu_frequency_disabled));
            usage.setDefaultValue(false);
            usage.setChecked(false);
            usage.setEnabled(false);
        }

        // When all three GPU codes are unsupported, all three GPU checkboxes are disabled in one
        // branch; otherwise each code is checked on its own below.
        if (SensorProbe.isUnsupported(gpuTempCode) && SensorProbe.isUnsupported(gpuClockCode) && SensorProbe.isUnsupported(gpuLoadCode)) {
            CheckBoxPreference temperature = (CheckBoxPreference) findPreference("key_gpu_temp");
            temperature.setSummary(getString(R.string.text_unsupported_device));
            temperature.setDefaultValue(false);
            temperature.setChecked(false);
            temperature.setEnabled(false);

            CheckBoxPreference clock = (CheckBoxPreference) findPreference("key_gpu_clock");
            clock.setSummary(getString(R.string.text_unsupported_device));
            clock.setDefaultValue(false);
            clock.setChecked(false);
            clock.setEnabled(false);

            CheckBoxPreference load = (CheckBoxPreference) findPreference("key_gpu_load");
            load.setSummary(getString(R.string.text_unsupported_device));
            load.setDefaultValue(false);
            load.setChecked(false);
            load.setEnabled(false);
        } else {
            // Each GPU metric is judged separately here, so for example an unsupported clock code
            // with supported temperature and load codes disables only the clock checkbox.
            if (SensorProbe.isUnsupported(gpuTempCode)) {
                CheckBoxPreference temperature = (CheckBoxPreference) findPreference("key_gpu_temp");
                temperature.setSummary(getString(R.string.text_unsupported_device));
                temperature.setDefaultValue(false);
                temperature.setChecked(false);
                temperature.setEnabled(false);
            }

            if (SensorProbe.isUnsupported(gpuClockCode)) {
                CheckBoxPreference clock = (CheckBoxPreference) findPreference("key_gpu_clock");
                clock.setSummary(getString(R.string.text_unsupported_device));
                clock.setDefaultValue(false);
                clock.setChecked(false);
                clock.setEnabled(false);
            }

            if (SensorProbe.isUnsupported(gpuLoadCode)) {
                CheckBoxPreference load = (CheckBoxPreference) findPreference("key_gpu_load");
                load.setSummary(getString(R.string.text_unsupported_device));
                load.setDefaultValue(false);
                load.setChecked(false);
                load.setEnabled(false);
            }
        }

        // The buffers and cached memory checkboxes each follow their own support code, with the
        // same disabled and unchecked treatment as the sensors above.
        if (SensorProbe.isUnsupported(buffersMemoryCode)) {
            CheckBoxPreference buffers = (CheckBoxPreference) findPreference("key_buffers_memory");
            buffers.setSummary(getString(R.string.text_unsupported_device));
            buffers.setDefaultValue(false);
            buffers.setChecked(false);
            buffers.setEnabled(false);
        }

        if (SensorProbe.isUnsupported(cachedMemoryCode)) {
            CheckBoxPreference cached = (CheckBoxPreference) findPreference("key_cached_memory");
            cached.setSummary(getString(R.string.text_unsupported_device));
            cached.setDefaultValue(false);
            cached.setChecked(false);
            cached.setEnabled(false);
        }

        // Data mode is parsed from a string like the support codes. Modes 0, 1 and any negative
        // value apply setEnabled(false) to the four Wi-Fi and mobile total checkboxes. Higher modes leave
        // them untouched.
        int currentDataMode = Integer.parseInt((String) settings.readPreference("key_data_mode"));
        // For example, a stored mode of 1 disables all four total checkboxes, while a stored mode
        // of 2 leaves them enabled.
        if (currentDataMode <= 1) {
            CheckBoxPreference totalRxWifi = (CheckBoxPreference) findPreference("key_total_receive_wifi");
            CheckBoxPreference totalTxWifi = (CheckBoxPreference) findPreference("key_total_transmit_wifi");
            CheckBoxPreference totalRxMobile = (CheckBoxPreference) findPreference("key_total_receive_mobile");
            CheckBoxPreference totalTxMobile = (CheckBoxPreference) findPreference("key_total_transmit_mobile");
            totalRxWifi.setEnabled(false);
            totalTxWifi.setEnabled(false);
            totalRxMobile.setEnabled(false);
            totalTxMobile.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        // super.onPause() runs before the listener is removed, mirroring onResume.
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        // The listener is registered here and removed in onPause, so changes are handled only between
        // those two calls.
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Runs for each changed key in the default preferences while the fragment is resumed. It picks
     * the label and value view ids for the key, then applies the stored visibility and notifies
     * the monitor. The new value is read back through SettingsStore, not from the
     * SharedPreferences passed in.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        // Every case either assigns both ids and breaks or returns early, so both ids are always
        // assigned by the time the shared tail after the switch runs.
        int labelViewId;
        int valueViewId;

        switch (key) {
            case "key_cpu_temp":
                // The temperature mode is read again on each change, so switching modes takes
                // effect the next time the checkbox is toggled. For example, mode 3 toggles the
                // per-core list, while mode 1 toggles the cpu_temp pair.
                int cpuTempMode = Integer.parseInt((String)settings.readPreference("key_cpu_temp_mode"));
                // Modes other than 1 and 2 show the per-core temperature list instead
                if (cpuTempMode != 1 && cpuTempMode != 2) {
                    // The list id is passed as both label and value because this mode has a single
                    // list view instead of a label/value pair.
                    applyVisibility(R.id.list_temp_cores, R.id.list_temp_cores, key);
                    // This branch returns before the shared tail, so it sends its own notification
                    // here.
                    monitor.notifyListChanged(getContext());
                    return;
                }
                labelViewId = R.id.cpu_temp;
                valueViewId = R.id.label_cpu_temp;
                break;
            case "key_cpu_load":
                labelViewId = R.id.cpu_load;
                valueViewId = R.id.label_cpu_load;
                break;
            case "key_cpu_frequency_usage":
                labelViewId = R.id.cpu_frequency_usage;
                valueViewId = R.id.label_cpu_frequency_usage;
                break;
            case "key_used_storage":
                // One storage checkbox controls five pairs. Indices 0 to 3 are applied here and
                // index 4 goes through the shared tail, and all five read the same key, so they
                // always end up with the same visibility.
                applyVisibility(R.id.label_u0_storage, R.id.u0Storage, key);
                applyVisibility(R.id.label_u1_storage, R.id.u1Storage, key);
                applyVisibility(R.id.label_u2_storage, R.id.u2Storage, key);
                applyVisibility(R.id.label_u3_storage, R.id.u3Storage, key);

                labelViewId = R.id.label_u4_storage;
                valueViewId = R.id.u4Storage;
                break;
            case "key_free_storage":
                applyVisibility(R.id.label_f0_storage, R.id.f0Storage, key);
                applyVisibility(R.id.label_f1_storage, R.id.f1Storage, key);
                applyVisibility(R.id.label_f2_storage, R.id.f2Storage, key);
                applyVisibility(R.id.label_f3_storage, R.id.f3Storage, key);

                labelViewId = R.id.label_f4_storage;
                valueViewId = R.id.f4Storage;
                break;
            case "key_total_storage":
                applyVisibility(R.id.label_t0_storage, R.id.t0Storage, key);
                applyVisibility(R.id.label_t1_storage, R.id.t1Storage, key);
                applyVisibility(R.id.label_t2_storage, R.id.t2Storage, key);
                applyVisibility(R.id.label_t3_storage, R.id.t3Storage, key);

                labelViewId = R.id.label_t4_storage;
                valueViewId = R.id.t4Storage;
                break;
            case "key_current_battery":
                labelViewId = R.id.currentBattery;
                valueViewId = R.id.text_label_current;
                break;
            case "key_total_battery":
                labelViewId = R.id.totalBattery;
                valueViewId = R.id.text_label_total_battery;
                break;
            case "key_available_battery":
                labelViewId = R.id.freeBattery;
                valueViewId = R.id.text_label_free_battery;
                break;
            case "key_source_battery":
                labelViewId = R.id.sourceBattery;
                valueViewId = R.id.text_label_source;
                break;
            case "key_health_battery":
                labelViewId = R.id.healthBattery;
                valueViewId = R.id.text_label_health;
                break;
            case "key_temperature_battery":
                labelViewId = R.id.temperatureBattery;
                valueViewId = R.id.text_label_temperature;
                break;
            case "key_voltage_battery":
                labelViewId = R.id.voltageBattery;
                valueViewId = R.id.text_label_voltage;
                break;
            case "key_cycles_battery":
                labelViewId = R.id.cyclesBattery;
                valueViewId = R.id.text_label_cycles;
                break;
            case "key_level_battery":
                labelViewId = R.id.levelBattery;
                valueViewId = R.id.text_label_level;
                break;
            case "key_gpu_clock":
                labelViewId = R.id.gpu_clock;
                valueViewId = R.id.label_gpu_clock;
                break;
            case "key_gpu_load":
                labelViewId = R.id.gpu_load;
                valueViewId = R.id.label_gpu_load;
                break;
            case "key_gpu_temp":
                labelViewId = R.id.gpu_temp;
                valueViewId = R.id.label_gpu_temp;
                break;
            case "key_total_memory":
                labelViewId = R.id.totalMem;
                valueViewId = R.id.text_label_total;
                break;
            case "key_used_memory":
                labelViewId = R.id.usedMem;
                valueViewId = R.id.text_label_used;
                break;
            case "key_free_memory":
                labelViewId = R.id.freeMem;
                valueViewId = R.id.text_label_free;
                break;
            case "key_buffers_memory":
                labelViewId = R.id.buffersMem;
                valueViewId = R.id.text_label_buffers;
                break;
            case "key_cached_memory":
                labelViewId = R.id.cachedMem;
                valueViewId = R.id.text_label_cached;
                break;
            case "key_receive_network":
                labelViewId = R.id.rx;
                valueViewId = R.id.text_label_down;
                break;
            case "key_transmit_network":
                labelViewId = R.id.tx;
                valueViewId = R.id.text_label_up;
                break;
            case "key_total_receive":
                labelViewId = R.id.totalRx;
                valueViewId = R.id.text_label_total_rx;
                break;
            case "key_total_transmit":
                labelViewId = R.id.totalTx;
                valueViewId = R.id.text_label_total_tx;
                break;
            case "key_total_receive_wifi":
                labelViewId = R.id.totalRxWifi;
                valueViewId = R.id.text_label_total_rx_wifi;
                break;
            case "key_total_transmit_wifi":
                labelViewId = R.id.totalTxWifi;
                valueViewId = R.id.text_label_total_tx_wifi;
                break;
            case "key_total_receive_mobile":
                labelViewId = R.id.totalRxMobile;
                valueViewId = R.id.text_label_total_rx_mobile;
                break;
            case "key_total_transmit_mobile":
                labelViewId = R.id.totalTxMobile;
                valueViewId = R.id.text_label_total_tx_mobile;
                break;
            // Keys not listed here, such as category, mode or support-state keys, change no view
            // and send no notification.
            default:
                return;
        }

        // The key is passed as a String, so applyVisibility looks up the stored boolean for it
        // rather than taking the value directly.
        applyVisibility(labelViewId, valueViewId, key);
        // Notification comes after the views are written, so the monitor sees the updated
        // RemoteViews.
        monitor.notifyListChanged(getContext());
    }

    /**
     * Takes either a Boolean, which is used as the visibility directly, or any other object, whose
     * String.valueOf form is used as a settings key and read as a boolean. For example,
     * Boolean.FALSE hides the pair without a lookup, while "key_cpu_load" reads that stored flag
     * and fails the unboxing cast if it is missing or not Boolean.
     */
    public final void applyVisibility(int labelViewId, int valueViewId, Object object) {
        boolean visible;
        if (object instanceof Boolean) {
            visible = (boolean)object;
        } else {
            visible = (boolean) settings.readPreference(String.valueOf(object));
        }

        // RemoteViews are fetched from MonitorUtils on every call instead of being cached, and the
        // same visibility is applied to both ids.
        visibilityWriter.setPairVisibility(labelViewId, valueViewId, visible, MonitorUtils.getRemoteViews(requireContext()));
    }
}
