/*
 * Builds CPU text from the sysfs paths and modes that CpuSettings prepares. buildSummary reads
 * each temperature file and lays the values out as per-core lines, a single average or per-cluster
 * averages, depending on tempMode and thermalType. readCurrentFrequency scans a range of core
 * directories for the first readable frequency. recheckSensors hands off to a fresh SensorProbe,
 * which refreshes the stored support states that later instances read.
 */
package app.info;

import app.monitor.core.DeviceInfo;
import app.monitor.core.SensorProbe;
import app.sensor.CpuSettings;
import app.monitor.settings.SettingsStore;
import app.monitor.panel2.MonitorUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CpuInfo extends CpuSettings {
    public final boolean tempEnabled;
    public final List<String> frequencyList = new ArrayList();
    public int frequencyCount;
    public int frequencySum;

    public CpuInfo(SettingsStore settingsStore) {
        super(settingsStore);
        // Unlike the string preferences read by the parent, this one is cast straight to Boolean.
        this.tempEnabled = ((Boolean) settingsStore.readPreference("key_cpu_temp")).booleanValue();
    }

    public void recheckSensors(Context context) {
        // A new SensorProbe and SettingsStore are built on each call, so this instance's fields
        // keep their old values until a new CpuInfo is constructed.
        new SensorProbe(context, new SettingsStore(context)).startRefresh(true);
    }

    public String buildSummary() {
        StringBuilder sb = new StringBuilder();
        // Mode 0 lists the selected cores, mode 1 gives one overall average, and mode 2 gives
        // per-path or per-cluster values. If nothing was appended, "UNK" is returned.
        int mode = this.tempMode;
        if (mode == 0) {
            if (this.thermalType == 1) {
                for (int core = 0; core < this.tempCount; core++) {
                    // Only cores listed in cores are shown; no newline follows the highest core
                    // number in cores.
                    if (this.cores.contains(String.valueOf(core))) {
                        // Core numbers index tempPaths directly, so this assumes one path per core
                        // in core order.
                        String reading = DeviceInfo.readPaddedLine(this.tempPaths.get(core));
                        if (reading != null) {
                            String formatted = MonitorUtils.formatTemperature(reading, this.tempFahrenheit);
                            // The comparison is numeric, so "10" ranks above "9". The maximum is
                            // recomputed on every shown core.
                            int highestCore = Integer.parseInt(Collections.max(this.cores, Comparator.comparingInt(Integer::parseInt)));
                            sb.append(formatted);
                            if (core != highestCore) {
                                sb.append("\n");
                            }
                        }
                    }
                }
            }
        } else if (mode == 1) {
            if (this.thermalType != -1) {
                int sum = 0;
                for (String path : this.tempPaths) {
                    String reading = DeviceInfo.readPaddedLine(path);
                    if (reading != null) {
                        sum += Integer.parseInt(reading);
                    }
                }
                // The average divides by tempCount, the number of paths, whether or not each read
                // succeeded. For example, 40000 and 42000 with a third read failing gives 82000 /
                // 3 = 27333. A zero sum appends nothing.
                if (sum != 0 && this.tempCount != 0) {
                    sb.append(MonitorUtils.formatTemperature(String.valueOf(sum / this.tempCount), this.tempFahrenheit));
                }
            }
        } else if (mode == 2) {
            int type = this.thermalType;
            if (type == 2) {
                for (int index = 0; index < this.tempCount; index++) {
                    String reading = DeviceInfo.readPaddedLine(this.tempPaths.get(index));
                    if (reading != null) {
                        String formatted = MonitorUtils.formatTemperature(reading, this.tempFahrenheit);
                        int last = this.tempCount - 1;
                        sb.append(formatted);
                        if (index != last) {
                            sb.append("\n");
                        }
                    }
                }
            } else if (type == 1) {
                // Average the temperatures of each cluster, from the last cluster to the first.
                for (int cluster = this.selectedCount - 1; cluster >= 0; cluster--) {
                    // The last cluster ends at coreCount, and the others end at the next cluster's
                    // start index. With indexes ["0","4"] and 8 cores, cluster 1 covers cores 4–7
                    // and cluster 0 covers cores 0–3.
                    int clusterEnd = cluster == this.selectedCount - 1 ? this.coreCount : Integer.parseInt(this.legacyClusterIndexes.get(cluster + 1));
                    int clusterStart = Integer.parseInt(this.legacyClusterIndexes.get(cluster));
                    int clusterSum = 0;
                    for (int core = clusterEnd - 1; core >= clusterStart; core--) {
                        String reading = DeviceInfo.readPaddedLine(this.tempPaths.get(core));
                        if (reading != null) {
                            clusterSum += Integer.parseInt(reading);
                        }
                    }
                    // The divisor is the number of cores in the cluster, so with 4 cores summing
                    // to 160000 the average is 40000. A zero sum skips the cluster entirely.
                    String clusterText = clusterSum != 0 ? MonitorUtils.formatTemperature(String.valueOf(clusterSum / (clusterEnd - clusterStart)), this.tempFahrenheit) : null;
                    if (clusterText != null) {
                        sb.append(clusterText);
                        // Clusters are appended from last to first, so cluster 0 comes last and
                        // gets no trailing newline.
                        if (cluster != 0) {
                            sb.append("\n");
                        }
                    }
                }
            }
        }
        return sb.length() == 0 ? "UNK" : sb.toString();
    }

    /**
     * Tries cpu<from> up to cpu<to-1> in turn and returns the first non-null line. It returns null
     * if every read fails or if from >= to.
     */
    public String readCurrentFrequency(int from, int to) {
        while (from < to) {
            String frequency = DeviceInfo.readFirstLine("/sys/devices/system/cpu/cpu" + from + "/cpufreq/scaling_cur_freq");
            if (frequency != null) {
                return frequency;
            }
            from++;
        }
        return null;
    }
}
