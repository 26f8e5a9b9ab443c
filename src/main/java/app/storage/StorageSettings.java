/*
 * Reads storage preferences at construction. It keeps the selected volume names from a stored set
 * and turns the stored path list into a File array. The array has the same length and order as
 * that list.
 */
package app.storage;

import app.monitor.settings.SettingsStore;
import app.monitor.panel2.MonitorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageSettings {
    public boolean formatBytes;
    public List<String> volumeStorages = new ArrayList<>();
    public File[] storagePaths;

    public StorageSettings(SettingsStore settingsStore) {
        formatBytes = Integer.parseInt((String) settingsStore.readPreference("key_format_bytes")) == 0;
        volumeStorages = new ArrayList<>(MonitorUtils.parseStringSet(settingsStore.readPreference("key_volumes_storage")));
        ArrayList arrayList = new ArrayList(MonitorUtils.parseStringList(settingsStore.readPreference("key_storage_paths")));
        this.storagePaths = new File[arrayList.size()];
        // Each File only wraps the stored string. Nothing here checks that the path exists.
        for (int i = 0; i < arrayList.size(); i++) {
            this.storagePaths[i] = new File((String) arrayList.get(i));
        }
    }
}
