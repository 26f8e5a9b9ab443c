package app.info;

import app.sensor.GpuSettings;
import app.monitor.settings.SettingsStore;

/**
 * Adds only an enabled flag, which is false until assigned.
 */
public class GpuInfo extends GpuSettings {
    public boolean enabled;

    public GpuInfo(SettingsStore settingsStore) {
        super(settingsStore);
    }
}
