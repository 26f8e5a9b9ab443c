/*
 * Snapshot of the nine battery display toggles, read once from SettingsStore at construction;
 * later changes in the store are not seen by an existing instance.
 */
package app.monitor.settings.metric;

import app.info.BasePrefs;
import app.monitor.settings.SettingsStore;

public class BatteryMetrics extends BasePrefs {
    public boolean totalBattery;
    public boolean availableBattery;
    public boolean levelBattery;
    public boolean temperatureBattery;
    public boolean healthBattery;
    public boolean cyclesBattery;
    public boolean sourceBattery;
    public boolean currentBattery;
    public boolean voltageBattery;

    /**
     * Each key must hold a Boolean: any other type throws ClassCastException, and a null result
     * throws NullPointerException on unboxing, so no instance is built.
     */
    public BatteryMetrics(SettingsStore store) {
        this.totalBattery = ((Boolean) store.readPreference("key_total_battery")).booleanValue();
        this.availableBattery = ((Boolean) store.readPreference("key_available_battery")).booleanValue();
        this.levelBattery = ((Boolean) store.readPreference("key_level_battery")).booleanValue();
        this.temperatureBattery = ((Boolean) store.readPreference("key_temperature_battery")).booleanValue();
        this.healthBattery = ((Boolean) store.readPreference("key_health_battery")).booleanValue();
        this.cyclesBattery = ((Boolean) store.readPreference("key_cycles_battery")).booleanValue();
        this.sourceBattery = ((Boolean) store.readPreference("key_source_battery")).booleanValue();
        this.currentBattery = ((Boolean) store.readPreference("key_current_battery")).booleanValue();
        this.voltageBattery = ((Boolean) store.readPreference("key_voltage_battery")).booleanValue();
    }
}
