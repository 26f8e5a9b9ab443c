package app.sensor;

import app.monitor.settings.SettingsStore;

/**
 * Reads RAM display preferences at construction. formatBytes is true for the stored value "0". The
 * buffers and cached flags are true only for the stored value 1, checked directly rather than
 * through SensorProbe.
 */
public class RamSettings {
    public boolean formatBytes;
    public boolean buffersSupported;
    public boolean cachedSupported;

    public RamSettings(SettingsStore settingsStore) {
        this.formatBytes = Integer.parseInt((String) settingsStore.readPreference("key_format_bytes")) == 0;
        this.buffersSupported = Integer.parseInt((String) settingsStore.readPreference("key_ram_buffers_support_state")) == 1;
        this.cachedSupported = Integer.parseInt((String) settingsStore.readPreference("key_ram_cached_support_state")) == 1;
    }
}
