/*
 * Snapshot of the three CPU display toggles read from SettingsStore at construction; each key must
 * hold a non-null Boolean or the cast or unboxing throws.
 */
package app.monitor.settings.metric;

import app.info.BasePrefs;
import app.monitor.settings.SettingsStore;

public class CpuMetrics extends BasePrefs {
    public boolean cpuLoad;
    public boolean cpuFrequencyUsage;
    public boolean cpuTemp;

    public CpuMetrics(SettingsStore store) {
        this.cpuLoad = ((Boolean) store.readPreference("key_cpu_load")).booleanValue();
        this.cpuFrequencyUsage = ((Boolean) store.readPreference("key_cpu_frequency_usage")).booleanValue();
        this.cpuTemp = ((Boolean) store.readPreference("key_cpu_temp")).booleanValue();
    }
}
