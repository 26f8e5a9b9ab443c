package app.sensor;

import app.monitor.core.SensorProbe;
import app.monitor.settings.SettingsStore;
import app.monitor.panel2.MonitorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads CPU display preferences and sensor paths once at construction. CpuInfo reads these fields
 * when it builds its text.
 */
public class CpuSettings {
    public boolean coreFormat;
    public int frequencyMode;
    public int tempMode;
    public boolean tempFahrenheit;
    public List<String> cores = new ArrayList();
    public List<String> tempPaths;
    public List<String> clusterPaths;
    public List<String> legacyClusterIndexes;
    public boolean temperatureSupported;
    public boolean loadSupported;
    public boolean frequencyUsageSupported;
    public boolean clustersSupported;
    public boolean legacyClustersSupported;
    public int thermalType;
    public int coreCount;
    public int tempCount;
    public int selectedCount;

    public CpuSettings(SettingsStore settingsStore) {
        this.frequencyMode = Integer.parseInt((String) settingsStore.readPreference("key_cpu_frequency_mode"));
        this.tempMode = Integer.parseInt((String) settingsStore.readPreference("key_cpu_temp_mode"));
        this.coreFormat = Integer.parseInt((String) settingsStore.readPreference("key_format_cores")) == 0;
        this.tempFahrenheit = ((String) settingsStore.readPreference("key_cpu_temp_unit")).equals("fahrenheit");
        // The cores come from a stored set, so the list order follows that set's iteration order.
        this.cores = new ArrayList(MonitorUtils.parseStringSet(settingsStore.readPreference("key_cpu_cores")));
        // Lists start empty, so unsupported features leave empty lists rather than null.
        this.tempPaths = new ArrayList();
        this.clusterPaths = new ArrayList();
        this.legacyClusterIndexes = new ArrayList();
        int parseInt = Integer.parseInt((String) settingsStore.readPreference("key_cpu_temperature_support_state"));
        int parseInt2 = Integer.parseInt((String) settingsStore.readPreference("key_cpu_clusters_support_state"));
        int parseInt3 = Integer.parseInt((String) settingsStore.readPreference("key_cpu_clusters_legacy_support_state"));
        int parseInt4 = Integer.parseInt((String) settingsStore.readPreference("key_cpu_frequency_usage_support_state"));
        int parseInt5 = Integer.parseInt((String) settingsStore.readPreference("key_cpu_load_support_state"));
        this.temperatureSupported = SensorProbe.isSupported(parseInt);
        this.loadSupported = SensorProbe.isSupported(parseInt5);
        this.frequencyUsageSupported = SensorProbe.isSupported(parseInt4);
        this.clustersSupported = SensorProbe.isSupported(parseInt2);
        this.legacyClustersSupported = SensorProbe.isSupported(parseInt3);
        // Read as an Integer, unlike the string-encoded states around it. CpuInfo treats 1, 2 and
        // -1 as distinct cases.
        this.thermalType = ((Integer) settingsStore.readPreference("key_cpu_thermal_type")).intValue();
        if (this.clustersSupported) {
            this.clusterPaths = new ArrayList(MonitorUtils.parseStringList(settingsStore.readPreference("key_path_cpu_clusters")));
        }
        if (this.legacyClustersSupported) {
            this.legacyClusterIndexes = new ArrayList(MonitorUtils.parseStringList(settingsStore.readPreference("key_cpu_clusters_legacy_index")));
        }
        if (this.temperatureSupported) {
            this.tempPaths = new ArrayList(MonitorUtils.parseStringList(settingsStore.readPreference("key_path_cpu_temp")));
        }
        // Used as the end of the last cluster and as the core count that selectedCount compares
        // against.
        this.coreCount = Runtime.getRuntime().availableProcessors();
        this.tempCount = this.tempPaths.size();
        // Cluster support wins, then legacy support. Otherwise, temperature paths count only when
        // there is more than one path and the number differs from coreCount, and every other case
        // gives -1. For example, with 8 cores and no cluster support, 2 temperature paths give 2,
        // while 8 paths give -1.
        this.selectedCount = this.clustersSupported ? this.clusterPaths.size() : (!this.legacyClustersSupported ? (!this.temperatureSupported || this.tempPaths.size() == this.coreCount || this.tempPaths.size() <= 1) ? -1 : this.tempPaths.size() : this.legacyClusterIndexes.size());
    }
}
