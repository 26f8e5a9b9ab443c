/*
 * Reads GPU display preferences once at construction. The temperature unit and three support
 * states are parsed from string preferences and checked through SensorProbe. Each sysfs path is
 * loaded only when its own sensor is supported, so unsupported paths stay null.
 */
package app.sensor;

import app.monitor.core.SensorProbe;
import app.monitor.settings.SettingsStore;

public class GpuSettings {
    public boolean tempFahrenheit;
    public boolean clockSupported;
    public boolean tempSupported;
    public boolean loadSupported;
    public String tempPath;
    public String clockPath;
    public String loadPath;

    public GpuSettings(SettingsStore settingsStore) {
        tempFahrenheit = ((String) settingsStore.readPreference("key_gpu_temp_unit")).equals("fahrenheit");
        int parseInt = Integer.parseInt((String) settingsStore.readPreference("key_gpu_temperature_support_state"));
        int parseInt2 = Integer.parseInt((String) settingsStore.readPreference("key_gpu_clock_support_state"));
        int parseInt3 = Integer.parseInt((String) settingsStore.readPreference("key_gpu_load_support_state"));
        clockSupported = SensorProbe.isSupported(parseInt2);
        tempSupported = SensorProbe.isSupported(parseInt);
        loadSupported = SensorProbe.isSupported(parseInt3);
        if (tempSupported) {
            tempPath = (String) settingsStore.readPreference("key_path_gpu_temp");
        }
        if (clockSupported) {
            clockPath = (String) settingsStore.readPreference("key_path_gpu_clock");
        }
        if (loadSupported) {
            loadPath = (String) settingsStore.readPreference("key_path_gpu_load");
        }
    }
}
