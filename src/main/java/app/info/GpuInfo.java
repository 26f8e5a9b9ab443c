package app.info;

import app.sensor.GpuSettings;
import app.monitor.settings.SettingsStore;

/**
 * Adds only a needsRecheck flag, which is false until assigned.
 */
public class GpuInfo extends GpuSettings {
    public boolean needsRecheck;

    public GpuInfo(SettingsStore settingsStore) {
        super(settingsStore);
    }
}
