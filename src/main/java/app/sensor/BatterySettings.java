/*
 * Reads the battery display preferences once at construction. The temperature unit, current format
 * and cycle-count support state come from SettingsStore. The cycle path is loaded only when
 * SensorProbe reports support, so it stays null otherwise.
 */
package app.sensor;

import app.monitor.core.SensorProbe;
import app.monitor.settings.SettingsStore;

public class BatterySettings {
    public String cyclesPath;
    public boolean currentFormat;
    public boolean cyclesSupported;
    public boolean tempFahrenheit;

    public BatterySettings(SettingsStore settingsStore) {
        this.tempFahrenheit = ((String) settingsStore.readPreference("key_battery_temp_unit")).equals("fahrenheit");
        // true when the stored preference string is "0".
        this.currentFormat = Integer.parseInt((String) settingsStore.readPreference("key_battery_current_format")) == 0;
        boolean isSupported = SensorProbe.isSupported(Integer.parseInt((String) settingsStore.readPreference("key_battery_cycles_support_state")));
        this.cyclesSupported = isSupported;
        if (isSupported) {
            this.cyclesPath = (String) settingsStore.readPreference("key_battery_cycles_path");
        }
    }
}
