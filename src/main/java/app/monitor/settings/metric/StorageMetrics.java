/*
 * Snapshot of the total, used and free storage display toggles read once from SettingsStore; each
 * key must hold a non-null Boolean or construction throws.
 */
package app.monitor.settings.metric;

import app.info.BasePrefs;
import app.monitor.settings.SettingsStore;

public class StorageMetrics extends BasePrefs {
    public boolean totalStorage;
    public boolean usedStorage;
    public boolean freeStorage;

    public StorageMetrics(SettingsStore store) {
        this.totalStorage = ((Boolean) store.readPreference("key_total_storage")).booleanValue();
        this.usedStorage = ((Boolean) store.readPreference("key_used_storage")).booleanValue();
        this.freeStorage = ((Boolean) store.readPreference("key_free_storage")).booleanValue();
    }
}
