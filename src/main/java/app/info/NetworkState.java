/*
 * Holds network display preferences read at construction, plus received and transmitted totals
 * that other code assigns. hasTraffic reports whether those totals hold real values.
 */
package app.info;

import app.monitor.settings.SettingsStore;

public class NetworkState {
    public boolean formatBytes;
    public int dataMode;
    public long rxTotal;
    public long txTotal;
    public boolean usesBits;

    public NetworkState(SettingsStore settingsStore) {
        this.formatBytes = Integer.parseInt((String) settingsStore.readPreference("key_format_bytes")) == 0;
        this.usesBits = Integer.parseInt((String) settingsStore.readPreference("key_network_unit")) == 0;
        this.dataMode = Integer.parseInt((String) settingsStore.readPreference("key_data_mode"));
    }

    public boolean hasTraffic() {
        // Returns false only when both totals are -1. A single -1 still counts as traffic.
        return (this.rxTotal == -1 && this.txTotal == -1) ? false : true;
    }
}
