/*
 * Decides which hardware metrics this device can report by probing sysfs and procfs files,
 * /proc/meminfo and the package manager. Each result is saved in the SettingsStore as a support
 * state of 1 (found) or 2 (not found), together with the chosen file path or list and an enable
 * flag. The refresh methods read the cached states and call the matching detect method, either
 * always (force) or only for a state still at 0, and report whether any state changed. Detect
 * methods write their own results, and putSupported switches a toggle on only when the feature was
 * not previously supported. startRefresh runs the whole check through a ResourceCheckTask on a
 * background thread.
 */
package app.monitor.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import app.monitor.settings.SettingsStore;
import app.thermal.SensorDescriptor;
import app.thermal.SensorMatch;
import app.thermal.ThermalLevel;
import app.thermal.ThermalSensors;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Detects which sensors exist on this device and which metrics can be monitored, caching the
 * results into preferences.
 */
public class SensorProbe {

    /**
     * Indicates whether a detection process is currently running. When {@code true}, any other
     * calls to {@link #startRefresh(boolean)} will be ignored.
     */
    public static boolean refreshRunning;

    public static boolean sEnabled;

    /**
     * Packages of known Device Care apps.
     */
    public final String[] deviceCarePackages = {
            "com.samsung.android.lool",
            "com.samsung.android.sm_cn"
    };

    /**
     * List of default system paths for battery cycle count.
     */
    public final String[] batteryCyclePaths = {
            "/sys/class/power_supply/battery/battery_cycle",
            "/sys/class/power_supply/bat0/cycle_count",
            "/sys/class/power_supply/battery/cycle_count"
    };

    /**
     * Default paths of CPU thermal sensors listed in the order of use.
     */
    public final String[] cpuTempPaths = new String[]{
            "/sys/class/hwmon/hwmon0/device/temperature",
            "/proc/mtktscpu/mtktscpu_temperature",
    };

    /**
     * Default paths of GPU thermal sensors listed in the order of use.
     */
    public final String[] gpuTempPaths = new String[]{
            "/sys/class/kgsl/kgsl-3d0/temp",
            "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/temp",
            "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/temp",
            "/sys/devices/fdc00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/temp",
            "/sys/devices/soc.0/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/temp",
            "/sys/devices/soc.0/1c00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/temp",
            "/sys/devices/platform/kgsl-2d0.0/kgsl/kgsl-2d0/temp",
    };

    /**
     * Default paths of GPU clock sensors listed in the order of use.
     */
    public final String[] gpuClockPaths = new String[]{
            "/sys/class/kgsl/kgsl-3d0/clock_mhz",
            "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/clock_mhz",
            "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/clock_mhz",
            "/sys/devices/fdc00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/clock_mhz",
            "/sys/devices/soc.0/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/clock_mhz",
            "/sys/devices/soc.0/1c00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/clock_mhz",
            "/sys/devices/platform/kgsl-2d0.0/kgsl/kgsl-2d0/clock_mhz",
            "/sys/class/kgsl/kgsl-3d0/gpuclk",
            "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/gpuclk",
            "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpuclk",
            "/sys/devices/fdc00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpuclk",
            "/sys/devices/soc.0/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpuclk",
            "/sys/devices/soc.0/1c00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpuclk",
            "/sys/devices/platform/kgsl-2d0.0/kgsl/kgsl-2d0/gpuclk",
            "/sys/class/misc/mali0/device/clock",
            "/sys/class/misc/mali0/device/devfreq/gpufreq/cur_freq",
            "/sys/class/devfreq/gpufreq/cur_freq",
            "/sys/devices/platform/mali.0/clock",
            "/sys/devices/14ac0000.mali/clock",
            "/sys/devices/13900000.mali/clock",
            "/sys/devices/11800000.mali/clock",
            "/sys/devices/platform/18500000.mali/clock",
            "/sys/devices/platform/17500000.mali/clock",
            "/sys/module/mali/parameters/gpu_cur_freq",
            "/sys/class/misc/mali0/device/devfreq/ff9a0000.gpu/cur_freq",
            "/sys/devices/platform/e82c0000.mali/devfreq/e82c0000.mali/cur_freq",
            "/sys/devices/platform/11800000.mali/devfreq/devfreq0/cur_freq",
            "/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/frequency",
            "/sys/devices/platform/dfrgx/devfreq/dfrgx/cur_freq",
            "/sys/class/devfreq/dfrgx/cur_freq",
    };

    /**
     * Default paths of GPU load sensors listed in the order of use.
     */
    public final String[] gpuLoadPaths = new String[]{
            "/sys/class/kgsl/kgsl-3d0/gpu_busy_percentage",
            "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/gpu_busy_percentage",
            "/sys/devices/platform/kgsl-2d0.0/kgsl/kgsl-2d0/gpu_busy_percentage",
            "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpu_busy_percentage",
            "/sys/devices/fdc00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpu_busy_percentage",
            "/sys/devices/soc.0/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpu_busy_percentage",
            "/sys/devices/soc.0/1c00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpu_busy_percentage",
            "/sys/class/kgsl/kgsl-3d0/gpubusy",
            "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/gpubusy",
            "/sys/devices/platform/kgsl-2d0.0/kgsl/kgsl-2d0/gpubusy",
            "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpubusy",
            "/sys/devices/fdc00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpubusy",
            "/sys/devices/soc.0/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpubusy",
            "/sys/devices/soc.0/1c00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpubusy",
            "/sys/class/misc/mali0/device/utilization",
            "/sys/devices/platform/mali.0/utilization",
            "/sys/devices/14ac0000.mali/utilization",
            "/sys/devices/13900000.mali/utilization",
            "/sys/devices/11800000.mali/utilization",
            "/sys/devices/platform/18500000.mali/utilization",
            "/sys/devices/platform/17500000.mali/utilization",
            "/sys/devices/platform/mali.0/load",
            "/sys/class/misc/mali0/device/devfreq/ff9a0000.gpu/load",
            "/sys/devices/platform/e82c0000.mali/devfreq/e82c0000.mali/load",
            "/sys/devices/platform/11800000.mali/devfreq/devfreq0/load",
    };

    /**
     * Application-specific preferences.
     */
    public final SettingsStore store;

    /**
     * Needed to interact with Android.
     */
    public final Context context;

    /**
     * Create a new sensor probe.
     *
     * @param applicationContext Context used to look up installed packages.
     * @param store              Application-specific preferences.
     */
    public SensorProbe(Context applicationContext, SettingsStore store) {
        this.store = store;
        // Kept for detectDeviceCare, which reaches the PackageManager through
        // getApplicationContext() on this context.
        this.context = applicationContext;
    }

    /**
     * Checks whether a supported state corresponds to the supplied one.
     *
     * @param state Support state.
     * @return {@code true} if the supplied state is supported.
     */
    public static boolean isSupported(int state) {
        // Only 1 counts as supported. A state of 0, which the refresh methods treat as not yet
        // detected, returns false here just like 2.
        return state == 1;
    }

    /**
     * Checks whether an unsupported state corresponds to the supplied one.
     *
     * @param state Support state.
     * @return {@code true} if the supplied state is not supported.
     */
    public static boolean isUnsupported(int state) {
        // Both 0 and 2 count as unsupported, so putSupported enables a toggle on the first
        // successful detection and also when a feature earlier recorded as absent turns up. A
        // state of 1 returns false and leaves the stored toggle alone.
        return state == 2 || state == 0;
    }

    /**
     * Checks for changes in battery cycle count hardware.
     *
     * @param force true to force detection regardless of whether it has been performed before.
     * @return true if cycle count details has changed since it was last detected.
     */
    public final boolean refreshBatteryCycles(boolean force) {
        boolean cyclesChanged = false;
        // States are stored as Strings and parsed here. The cast and Integer.parseInt assume the
        // preference holds the decimal text of an integer; any other text makes parseInt throw
        // NumberFormatException.
        int stateBattery =
                Integer.parseInt((String) store.readPreference("key_battery_cycles_support_state"));
        // A forced refresh always re-runs detection. Otherwise only a cached 0 triggers it, so
        // results of 1 or 2 stay fixed until a forced run. Example: a cached 2 with force false
        // returns false without reading any file.
        if (force) {
            // detectBatteryCycles writes the new state, path and toggle itself. The comparison
            // here only decides the return value.
            if (detectBatteryCycles(stateBattery) != stateBattery) cyclesChanged = true;
        } else {
            if (stateBattery == 0) {
                if (detectBatteryCycles(stateBattery) != stateBattery) cyclesChanged = true;
            }
        }
        return cyclesChanged;
    }

    /**
     * Checks for changes in CPU hardware.
     *
     * @param force {@code true} to force detection regardless of whether it has been performed
     *              before.
     * @return true if CPU details has changed since they were last detected.
     */
    public final boolean refreshCpu(boolean force) {
        boolean cpuChanged = false;
        // All four states are read before any detection runs because the detect methods overwrite
        // these same preferences. The local copies are the "before" values used for the change
        // comparison.
        int tempState =
                Integer.parseInt((String) store.readPreference("key_cpu_temperature_support_state"));
        int stateCpuClusters =
                Integer.parseInt((String) store.readPreference("key_cpu_clusters_support_state"));
        int stateCpuClustersLegacy =
                Integer.parseInt((String) store.readPreference("key_cpu_clusters_legacy_support_state"));
        int stateCpuFrequency =
                Integer.parseInt((String) store.readPreference("key_cpu_frequency_usage_support_state"));
        int stateCpuLoad =
                Integer.parseInt((String) store.readPreference("key_cpu_load_support_state"));
        if (force) {
            int stateCpu = tempState;
            // Passing true makes the fixed-path fallback search cpuTempPaths. It also makes a zone
            // match that finds only a GPU sensor report 2 for the CPU.
            if (detectThermalSensors(true, stateCpu) != stateCpu) cpuChanged = true;
            // The returned array holds the new modern-cluster state at index 0 and the legacy
            // state at index 1. Each entry is compared separately, so a change in either one marks
            // the CPU as changed.
            int[] stateArray = detectCpuClusters(stateCpuClusters, stateCpuClustersLegacy);
            if (stateArray[0] != stateCpuClusters) cpuChanged = true;
            if (stateArray[1] != stateCpuClustersLegacy) cpuChanged = true;
            // detectCpuFrequency takes no previous state and always rewrites its preference. Any
            // result that differs from the cached value counts as a change.
            if (detectCpuFrequency() != stateCpuFrequency) cpuChanged = true;
            if (detectCpuLoad(stateCpuLoad) != stateCpuLoad) cpuChanged = true;

            // This check uses the states just returned by detection. When neither cluster layout
            // is usable, a stored frequency mode of 3 is reset to 0; every other mode value is
            // left unchanged.
            if (SensorProbe.isUnsupported(stateArray[0]) &&
                    SensorProbe.isUnsupported(stateArray[1])) {
                int option = Integer.parseInt((String) (store.readPreference("key_cpu_frequency_mode")));
                if (option == 3) store.writePreference("key_cpu_frequency_mode", String.valueOf(0));
            }
        } else {
            int stateCpu = tempState;
            if (stateCpu == 0) {
                if (detectThermalSensors(true, stateCpu) != stateCpu) cpuChanged = true;
            }
            int[] stateArray;
            // Cluster detection runs when either of the two cluster states is still 0, and that
            // single call updates both of them.
            if (stateCpuClusters == 0 || stateCpuClustersLegacy == 0) {
                stateArray = detectCpuClusters(stateCpuClusters, stateCpuClustersLegacy);
                if (stateArray[0] != stateCpuClusters) cpuChanged = true;
                if (stateArray[1] != stateCpuClustersLegacy) cpuChanged = true;
            }
            if (stateCpuFrequency == 0) {
                if (detectCpuFrequency() != stateCpuFrequency) cpuChanged = true;
            }
            if (stateCpuLoad == 0) {
                if (detectCpuLoad(stateCpuLoad) != stateCpuLoad) cpuChanged = true;
            }

            // The states are read again from the store because stateArray is assigned only when
            // detection ran. Reading the store gives current values whether or not detection
            // happened in this call.
            stateCpuClusters =
                    Integer.parseInt((String) store.readPreference("key_cpu_clusters_support_state"));
            stateCpuClustersLegacy =
                    Integer.parseInt((String) store.readPreference("key_cpu_clusters_legacy_support_state"));
            if (SensorProbe.isUnsupported(stateCpuClusters) &&
                    SensorProbe.isUnsupported(stateCpuClustersLegacy)) {
                int option = Integer.parseInt((String) (store.readPreference("key_cpu_frequency_mode")));
                if (option == 3) store.writePreference("key_cpu_frequency_mode", String.valueOf(0));
            }
        }
        return cpuChanged;
    }

    /**
     * Detects CPU clusters.
     *
     * @param clustersState Cached value of current clusters detection state.
     * @param legacyState   Cached value of current clusters detection state in legacy mode.
     * @return both new cluster detection state and legacy state.
     */
    public final int[] detectCpuClusters(int clustersState, int legacyState) {
        // The array starts from the cached values, so an entry keeps its passed-in value when the
        // branch that would set it is not reached. For example, with fewer than two readable
        // policy directories both entries are returned unchanged, except that a first entry of 0
        // or 2 is rewritten as 2 at the end.
        int[] newClustersState = new int[2];  //newClustersState = clusters detection state and legacy state
        newClustersState[0] = clustersState;
        newClustersState[1] = legacyState;
        ArrayList<String> cpusAtModernStorage = new ArrayList<>();
        ArrayList<String> cpusAtLegacyStorage = new ArrayList<>();
        // listFiles() returns null when the directory is missing or cannot be listed. In that case
        // all modern and legacy detection is skipped.
        File directory = new File("/sys/devices/system/cpu/cpufreq");
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) { //detect CPU clusters from modern storage
                if (file.isDirectory()) {
                    // Any directory whose absolute path contains "policy" counts as one cluster,
                    // but only if its scaling_cur_freq file can be read.
                    if (file.getAbsolutePath().contains("policy")) {
                        String freqPath = file.getAbsolutePath() + "/scaling_cur_freq";
                        String freq = DeviceInfo.readFirstLine(freqPath);
                        // An unreadable frequency file removes the directory from both lists.
                        // Because of this, the two lists can only grow together.
                        if (freq == null) continue;
                        cpusAtModernStorage.add(freqPath);
                        //get each cluster's storage id from policy*
                        Pattern pattern = Pattern.compile("policy(\\d*)");
                        Matcher matcher = pattern.matcher(freqPath);
                        if (matcher.find()) {
                            String storageId = matcher.group(1);
                            cpusAtLegacyStorage.add(storageId);
                        }
                    }
                }
            }
            if (!cpusAtModernStorage.isEmpty()) {
                // At least two clusters are required. A single readable policy leaves index 0 at
                // its passed-in value, and the end of the method turns a 0 or 2 into a stored 2.
                if (cpusAtModernStorage.size() >= 2) {
                    // The sort compares Strings, so ".../policy10/..." sorts before
                    // ".../policy2/...". With single-digit policy numbers the order is the same as
                    // numeric order.
                    Collections.sort(cpusAtModernStorage, String::compareTo);
                    store.writePreference(
                            "key_path_cpu_clusters",
                            cpusAtModernStorage
                    );
                    store.writePreference(
                            "key_cpu_clusters_support_state",
                            String.valueOf(1)
                    );
                    newClustersState[0] = 1;
                    //detect from legacy storage
                    if (cpusAtLegacyStorage.size() >= 2) {
                        Collections.sort(cpusAtLegacyStorage, String::compareTo);
                        store.writePreference(
                                "key_cpu_clusters_legacy_index",
                                cpusAtLegacyStorage
                        );
                        store.writePreference(
                                "key_cpu_clusters_legacy_support_state",
                                String.valueOf(1)
                        );
                        newClustersState[1] = 1;
                    } else {
                        // The fallback groups cores by their cpuinfo_max_freq, reading the files
                        // of core 0 up to availableProcessors()-1 and skipping any file it cannot
                        // read.
                        cpusAtLegacyStorage.clear();
                        ArrayList<String> cpuCoresMax = new ArrayList<>();
                        int cores = Runtime.getRuntime().availableProcessors();  // number of cores
                        for (int core = 0; core < cores; core++) {
                            String coreMax = (DeviceInfo.readFirstLine("/sys/devices/system/cpu/cpu" +
                                    core + "/cpufreq/cpuinfo_max_freq"));
                            if (coreMax != null) cpuCoresMax.add(coreMax);
                        }
                        if (!cpuCoresMax.isEmpty()) {
                            // The HashSet removes repeated frequencies and the sort then fixes
                            // their order. The sort is on the text, so "998400" comes after
                            // "1800000".
                            ArrayList<String> uniqueFrequencies = new ArrayList<>(new HashSet<>(cpuCoresMax)); //remove duplicates
                            // sort unique frequencies, get indices of each unique frequency found from cpuCoresMax list
                            Collections.sort(uniqueFrequencies);
                            // Grouping is accepted only with at least two distinct maximum
                            // frequencies and a distinct count different from the core count.
                            // Example: 8 cores, four at 1800000 and four at 2400000, gives 2
                            // distinct values, and the legacy index becomes ["0","4"].
                            if (uniqueFrequencies.size() >= 2 && uniqueFrequencies.size() !=
                                    cores) {
                                for (int core = 0; core < uniqueFrequencies.size(); core++) {
                                    // indexOf returns the position of the first core with that
                                    // maximum frequency. That position equals the core number only
                                    // while every earlier core's file was readable, because
                                    // unreadable cores were skipped when the list was filled.
                                    String cpuGroup =
                                            (String.valueOf(cpuCoresMax.indexOf(uniqueFrequencies.get(core))));
                                    cpusAtLegacyStorage.add(cpuGroup);
                                }

                                // These indices are also sorted as text, so on a device with 10 or
                                // more cores "12" would come before "4".
                                Collections.sort(cpusAtLegacyStorage);
                                store.writePreference(
                                        "key_cpu_clusters_legacy_index",
                                        cpusAtLegacyStorage
                                );
                                store.writePreference(
                                        "key_cpu_clusters_legacy_support_state",
                                        String.valueOf(1)
                                );
                                newClustersState[1] = 1;
                            } else {
                                // When no grouping applies, the legacy index is set to
                                // store.getSerializedState() instead of a list, and the legacy
                                // state becomes 2.
                                store.writePreference(
                                        "key_cpu_clusters_legacy_index",
                                        store.getSerializedState()
                                );
                                store.writePreference(
                                        "key_cpu_clusters_legacy_support_state",
                                        String.valueOf(2)
                                );
                                newClustersState[1] = 2;
                            }
                        } else {
                            store.writePreference(
                                    "key_cpu_clusters_legacy_index",
                                    store.getSerializedState()
                            );
                            store.writePreference(
                                    "key_cpu_clusters_legacy_support_state",
                                    String.valueOf(2)
                            );
                            newClustersState[1] = 2;
                        }
                    }

                }
            }
        }
        // A first entry still at 0 or 2 here is stored as 2 and its path list is replaced, so a
        // non-forced refresh will not probe clusters again. A passed-in 1 that finds no clusters
        // is left as it is.
        if (newClustersState[0] == 2 || newClustersState[0] == 0) {
            store.writePreference(
                    "key_path_cpu_clusters",
                    store.getSerializedState()
            );
            store.writePreference(
                    "key_cpu_clusters_support_state",
                    String.valueOf(2)
            );
        }
        return newClustersState;
    }

    /**
     * Identifies and stores the thermal sensors of the device.
     *
     * @param isCpu        {@code true} when called for CPU thermal sensors, {@code false} when
     *                     called for GPU thermal sensors.
     * @param currentState Current state of the thermal sensor detection.
     * @return 1 if the thermal sensor detection was successful, 2 if it was not.
     */
    public final int detectThermalSensors(boolean isCpu, int currentState) {
        /* Each entry will have a type and temperature path, we iterate via sensors path and set type
           and temperature paths. */
        HashMap<String, SensorDescriptor> sensorHashMap = new HashMap<>();
        // Each descriptor holds a zone path prefix that the zone index is appended to, the file
        // that holds the sensor name, the file that holds the temperature, and a zone count of -1.
        // Whatever isCpu is, a successful zone match below writes both the CPU and GPU temperature
        // keys. The fixed-path fallback touches only the side that isCpu selects.
        sensorHashMap.put("/sys/class/thermal",
                new SensorDescriptor("/sys/class/thermal/thermal_zone", "/type", "/temp", -1));
        sensorHashMap.put("/sys/devices/virtual/thermal",
                new SensorDescriptor("/sys/devices/virtual/thermal/thermal_zone", "/type", "/temp", -1));
        sensorHashMap.put("/sys/class/hwmon",
                new SensorDescriptor("/sys/class/hwmon/hwmon", "/name", "/temp1_input", -1));
        sensorHashMap.put("/sys/devices/virtual/hwmon",
                new SensorDescriptor("/sys/devices/virtual/hwmon/hwmon", "/name", "/temp1_input", -1));
        /* Use the first location that holds at least one readable sensor. */
        SensorDescriptor sensorDescriptor = null;
        // HashMap iteration order is not specified. When several locations hold readable sensors,
        // the one picked is whichever the map yields first, not the order the entries were put in.
        for (Map.Entry<String, SensorDescriptor> sensorSearch : sensorHashMap.entrySet()) {
            String sensorPath = sensorSearch.getKey();
            // list() returns null for a missing or unreadable directory, and such a location is
            // skipped. Otherwise the number of entries becomes the upper bound on zone indices.
            String[] zoneArray = new File(sensorPath).list();
            if (zoneArray != null) {
                SensorDescriptor candidate = sensorSearch.getValue();
                boolean sensorFound = false;
                // Indices are probed by appending them to the prefix, for example
                // "/sys/class/thermal/thermal_zone" + 3 + "/type". Entries that are not numbered
                // zones raise the count, but an index with no zone simply fails to read.
                for (int sensor = 0; sensor < zoneArray.length; sensor++) {
                    String sensorBase = candidate.path + sensor;
                    String sensorName = DeviceInfo.readFirstLine(sensorBase + candidate.type);
                    String sensorTemp = DeviceInfo.readFirstLine(sensorBase + candidate.label);
                    // A zone qualifies only when both its name file and its temperature file read
                    // as non-null. One such zone is enough to choose the location.
                    if (sensorName != null && sensorTemp != null) {
                        sensorFound = true;
                        break;
                    }
                }
                if (sensorFound) {
                    // The directory entry count bounds the zone scan below. It stays -1 when no
                    // location qualified, and that skips the whole zone-matching block.
                    candidate.zoneCount = zoneArray.length;
                    sensorDescriptor = candidate;
                    break;
                }
            }
        }
        if (sensorDescriptor == null) {
            // This placeholder keeps zoneCount at -1, which skips the zone-matching block and goes
            // straight to the fixed-path fallback.
            sensorDescriptor = new SensorDescriptor(null, null, null, -1);
        }

        if (sensorDescriptor.zoneCount != -1) {
            ArrayList<String> tempZoneArray = new ArrayList<>(); //temporary list for zones
            ArrayList<String> tempZonePaths = new ArrayList<>(); //temporary list for temperature file paths
            LinkedHashMap<String, String> tempMap = new LinkedHashMap<>(); //temporary list for type and temperature paths
            // Every index is scanned again and each readable zone is mapped from its name to its
            // temperature path. LinkedHashMap keeps zone order, and a name repeated by a later
            // zone replaces the earlier zone's path.
            for (int sensor = 0; sensor < sensorDescriptor.zoneCount; sensor++) {
                String sensorBase = sensorDescriptor.path + sensor;
                String sensorType = DeviceInfo.readFirstLine(sensorBase + sensorDescriptor.type);
                String tempPath = sensorBase + sensorDescriptor.label;
                String tempValue = DeviceInfo.readFirstLine(tempPath);
                if (sensorType != null && tempValue != null) {
                    tempMap.put(sensorType, tempPath);
                }
            }
            String socId = null;  // get SOC ID from device
            // The first SoC id path that can be read wins. socId stays null when none of them can
            // be read.
            for (String ids : DeviceInfo.SOC_ID_PATHS) {
                socId = DeviceInfo.readFirstLine(ids);
                if (socId != null)
                    break;
            }
            int socThermalId;
            // The id is chosen in priority order: the board-id table keyed by socId, then the
            // table keyed by Build.BOARD, then the presence of particular sensor names in tempMap.
            // -1 means no match. An id from a table that has no case in the switch below gets an
            // empty list.
            if (socId != null && ThermalSensors.getBoardIdLevels().containsKey(socId))
                socThermalId = ThermalSensors.getBoardIdLevels().get(socId);
            else if (Build.BOARD != null && ThermalSensors.getUniversalSocLevels().containsKey(Build.BOARD))
                socThermalId = ThermalSensors.getUniversalSocLevels().get(Build.BOARD);
            else if (tempMap.containsKey(ThermalSensors.getCoreSensorNames().get(5)))
                socThermalId = 123;
            else if (tempMap.containsKey(ThermalSensors.getClusterSensorNames().get(0)))
                socThermalId = 124;
            else if (tempMap.containsKey("exynos-therm"))
                socThermalId = 1000;
            else if (tempMap.containsKey("little0_thermal"))
                socThermalId = 1006;
            else if (tempMap.containsKey("little_thermal"))
                socThermalId = 1009;
            else if (tempMap.containsKey("mtktscpu"))
                socThermalId = 0;
            else
                socThermalId = -1;
            // fill temporary lists, and evaluate thermal zones for detected SOC
            boolean successQuery = false;
            // Matching needs a known id and at least one readable zone. If either is missing,
            // successQuery stays false and the fixed-path fallback runs.
            if (socThermalId != -1 && !tempMap.isEmpty()) {
                List<String> sensorList;
                int cores = Runtime.getRuntime().availableProcessors();
                switch (socThermalId) {  //build a temporary list with sensor names for the current SOC being evaluated
                    case 0:
                        sensorList = Collections.singletonList("mtktscpu");
                        break;
                    case 100:
                        // For some ids the list depends on availableProcessors(), so the same id
                        // can give lists of different lengths on devices with different core
                        // counts.
                        if (Runtime.getRuntime().availableProcessors() > 2) {
                            // A name may appear more than once. Each appearance adds the same
                            // temperature path again, so here one sensor's path fills the first
                            // four slots.
                            sensorList = Arrays.asList("tsens_tz_sensor5", "tsens_tz_sensor5",
                                    "tsens_tz_sensor5", "tsens_tz_sensor5", "tsens_tz_sensor2");
                        } else {
                            sensorList = Arrays.asList("tsens_tz_sensor5", "tsens_tz_sensor5",
                                    "tsens_tz_sensor2");
                        }
                        break;
                    case 101:
                        if (Runtime.getRuntime().availableProcessors() > 2) {
                            sensorList = Arrays.asList("tsens_tz_sensor3", "tsens_tz_sensor4",
                                    "tsens_tz_sensor3", "tsens_tz_sensor4", "tsens_tz_sensor2");
                        } else {
                            sensorList = Arrays.asList("tsens_tz_sensor3", "tsens_tz_sensor4",
                                    "tsens_tz_sensor2");
                        }
                        break;
                    case 102:
                        sensorList = Arrays.asList("tsens_tz_sensor5", "tsens_tz_sensor5",
                                "tsens_tz_sensor4", "tsens_tz_sensor4", "tsens_tz_sensor2");
                        break;
                    case 103:
                        sensorList = Arrays.asList("apc1-cpu0-usr", "apc1-cpu1-usr", "apc1-cpu2-usr",
                                "apc1-cpu3-usr", "gpu0-usr", "tsens_tz_sensor5", "tsens_tz_sensor6",
                                "tsens_tz_sensor7", "tsens_tz_sensor8", "tsens_tz_sensor9");
                        break;
                    case 104:
                        if (Runtime.getRuntime().availableProcessors() > 2) {
                            sensorList = Arrays.asList("tsens_tz_sensor5", "tsens_tz_sensor5",
                                    "tsens_tz_sensor2", "tsens_tz_sensor2", "tsens_tz_sensor3");
                        } else {
                            sensorList = Arrays.asList("tsens_tz_sensor5", "tsens_tz_sensor2",
                                    "tsens_tz_sensor3");
                        }
                        break;
                    case 105:
                        if (Runtime.getRuntime().availableProcessors() > 4) {
                            sensorList = Arrays.asList("tsens_tz_sensor5", "tsens_tz_sensor6",
                                    "tsens_tz_sensor7", "tsens_tz_sensor8", "tsens_tz_sensor9", "tsens_tz_sensor9",
                                    "tsens_tz_sensor9", "tsens_tz_sensor9", "tsens_tz_sensor10");
                        } else {
                            sensorList = Arrays.asList("tsens_tz_sensor5", "tsens_tz_sensor6",
                                    "tsens_tz_sensor7", "tsens_tz_sensor8", "tsens_tz_sensor10");
                        }
                        break;
                    case 106:
                        sensorList = Arrays.asList("apc0-cpu0-usr", "apc0-cpu1-usr", "apc0-cpu2-usr",
                                "apc0-cpu3-usr", "apc1-cpu0-usr", "apc1-cpu1-usr", "apc1-cpu2-usr", "apc1-cpu3-usr",
                                "gpu0-usr", "tsens_tz_sensor9", "tsens_tz_sensor10", "tsens_tz_sensor11",
                                "tsens_tz_sensor12", "tsens_tz_sensor4", "tsens_tz_sensor5", "tsens_tz_sensor6",
                                "tsens_tz_sensor7", "tsens_tz_sensor15");
                        break;
                    case 107:
                        sensorList = Arrays.asList("tsens_tz_sensor5", "tsens_tz_sensor6",
                                "tsens_tz_sensor7", "tsens_tz_sensor8", "tsens_tz_sensor9");
                        break;
                    case 108:
                        if (Runtime.getRuntime().availableProcessors() > 6) {
                            sensorList = Arrays.asList("tsens_tz_sensor9", "tsens_tz_sensor9",
                                    "tsens_tz_sensor9", "tsens_tz_sensor9", "tsens_tz_sensor4", "tsens_tz_sensor5",
                                    "tsens_tz_sensor6", "tsens_tz_sensor7", "tsens_tz_sensor10");
                        } else {
                            sensorList = Arrays.asList("tsens_tz_sensor9", "tsens_tz_sensor9",
                                    "tsens_tz_sensor4", "tsens_tz_sensor5", "tsens_tz_sensor6", "tsens_tz_sensor7",
                                    "tsens_tz_sensor10");
                        }
                        break;
                    case 109:
                        sensorList = Arrays.asList("tsens_tz_sensor7", "tsens_tz_sensor7",
                                "tsens_tz_sensor9", "tsens_tz_sensor10", "tsens_tz_sensor13", "tsens_tz_sensor14",
                                "tsens_tz_sensor12");
                        break;
                    case 110:
                        sensorList = Arrays.asList("tsens_tz_sensor7", "tsens_tz_sensor8",
                                "tsens_tz_sensor9", "tsens_tz_sensor10", "tsens_tz_sensor13", "tsens_tz_sensor14",
                                "tsens_tz_sensor15", "tsens_tz_sensor6", "tsens_tz_sensor12");
                        break;
                    case 111:
                        sensorList = Arrays.asList("tsens_tz_sensor4", "tsens_tz_sensor6",
                                "tsens_tz_sensor9", "tsens_tz_sensor11", "tsens_tz_sensor15");
                        break;
                    case 112:
                        sensorList = Arrays.asList("tsens_tz_sensor1", "tsens_tz_sensor2",
                                "tsens_tz_sensor3", "tsens_tz_sensor4", "tsens_tz_sensor7", "tsens_tz_sensor8",
                                "tsens_tz_sensor9", "tsens_tz_sensor10", "tsens_tz_sensor12");
                        break;
                    case 113:
                        sensorList = Arrays.asList("cpuss-0-usr", "cpuss-0-usr", "cpuss-0-usr",
                                "cpuss-0-usr", "cpu-1-0-usr", "cpu-1-1-usr", "cpu-1-2-usr", "cpu-1-3-usr",
                                "gpu-usr");
                        break;
                    case 114:
                        sensorList = Arrays.asList("cpuss-2-usr", "cpuss-2-usr", "cpuss-2-usr",
                                "cpuss-2-usr", "cpu-1-0-usr", "cpu-1-1-usr", "cpu-1-2-usr", "cpu-1-3-usr",
                                "gpu-usr");
                        break;
                    case 115:
                        sensorList = Arrays.asList("cpuss-2-usr", "cpuss-2-usr", "cpuss-1-usr",
                                "cpuss-1-usr", "cpuss-0-usr", "cpuss-0-usr", "cpu-1-0-usr", "cpu-1-2-usr",
                                "gpu-usr");
                        break;
                    case 116:
                        sensorList = Arrays.asList("cpuss-0-usr", "cpuss-1-usr", "cpuss-0-usr",
                                "cpuss-1-usr", "gpu-usr");
                        break;
                    case 117:
                        if (Runtime.getRuntime().availableProcessors() > 4) {
                            sensorList = Arrays.asList("apc1-cpu0-usr", "apc1-cpu1-usr", "apc1-cpu2-usr",
                                    "apc1-cpu3-usr", "cpuss0-usr", "cpuss0-usr", "cpuss0-usr", "cpuss0-usr",
                                    "gpu-usr");
                        } else {
                            sensorList = Arrays.asList("apc1-cpu0-usr", "apc1-cpu1-usr", "apc1-cpu2-usr",
                                    "apc1-cpu3-usr", "gpu-usr");
                        }
                        break;
                    case 118:
                        sensorList = Arrays.asList("tsens_tz_sensor3", "tsens_tz_sensor4",
                                "tsens_tz_sensor5", "tsens_tz_sensor6", "tsens_tz_sensor7", "tsens_tz_sensor7",
                                "tsens_tz_sensor7", "tsens_tz_sensor7", "tsens_tz_sensor8");
                        break;
                    case 119:
                        sensorList = Arrays.asList("cpuss0-usr", "cpuss0-usr", "cpuss0-usr", "cpuss0-usr",
                                "apc1-cpu0-usr", "apc1-cpu1-usr", "apc1-cpu2-usr", "apc1-cpu3-usr", "gpu0-usr");
                        break;
                    case 120:
                        sensorList = Arrays.asList("cpuss-0-usr", "cpuss-0-usr", "cpuss-0-usr",
                                "cpuss-0-usr", "cpu-1-0-usr", "cpu-1-1-usr", "cpu-1-2-usr", "cpu-1-3-usr",
                                "gpu-usr", "tsens_tz_sensor1", "tsens_tz_sensor1", "tsens_tz_sensor1",
                                "tsens_tz_sensor1", "tsens_tz_sensor3", "tsens_tz_sensor4", "tsens_tz_sensor5",
                                "tsens_tz_sensor6", "tsens_tz_sensor8");
                        break;
                    case 121:
                        sensorList = Arrays.asList("cpu0-silver-usr", "cpu1-silver-usr", "cpu2-silver-usr",
                                "cpu3-silver-usr", "cpu4-silver-usr", "cpu5-silver-usr", "cpu0-gold-usr",
                                "cpu1-gold-usr", "gpu0-usr");
                        break;
                    case 122:
                        sensorList = Arrays.asList("cpu0-silver-usr", "cpu1-silver-usr", "cpu2-silver-usr",
                                "cpu3-silver-usr", "cpu0-gold-usr", "cpu1-gold-usr", "cpu2-gold-usr",
                                "cpu3-gold-usr", "gpu0-usr");
                        break;
                    case 123:
                        sensorList = ThermalSensors.getCoreSensorNames();
                        break;
                    case 124:
                        sensorList = ThermalSensors.getClusterSensorNames();
                        break;
                    case 1000:
                        sensorList = Collections.singletonList("exynos-therm");
                        break;
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1007:
                        sensorList = Arrays.asList("therm_zone0", "therm_zone1", "therm_zone2");
                        break;
                    case 1006:
                        sensorList = Arrays.asList("little0_thermal", "little1_thermal",
                                "gpu_thermal", "g3d_thermal");
                        break;
                    case 1008:
                        sensorList = Arrays.asList("mngs_thermal", "apo_thermal", "gpu_thermal");
                        break;
                    case 1009:
                        sensorList = Arrays.asList("big_thermal", "mid_thermal", "little_thermal",
                                "gpu_thermal", "g3d_thermal");
                        break;
                    default:
                        sensorList = new ArrayList<>();
                }
                if (!sensorList.isEmpty()) {
                    // Only names present in tempMap are kept, in list order. Example: id 104 on a
                    // four-core device with all three names present gives five paths: sensor5
                    // twice, sensor2 twice and sensor3 once.
                    for (String label : sensorList) {  //Filter found sensors from device using the proper sensors list
                        if (tempMap.containsKey(label)) {
                            successQuery = true;
                            tempZoneArray.add(label);
                            tempZonePaths.add(tempMap.get(label));
                        }
                    }
                }
            }
            if (successQuery) {
                // The current mode and both support states are read before any of them is
                // overwritten. putSupported needs these previous values to decide whether to
                // enable a toggle.
                int cpuModeOption = Integer.parseInt((String)
                        store.readPreference("key_cpu_temp_mode"));
                int gpuTempState = Integer.parseInt((String)
                        store.readPreference("key_gpu_temperature_support_state"));
                int cpuTempState = Integer.parseInt((String)
                        store.readPreference("key_cpu_temperature_support_state"));
                // With exactly one matched zone, lookupSensor decides whether that zone is the GPU
                // sensor. If it is, the zone becomes the GPU path and CPU temperature is marked
                // unsupported. If not, the zone becomes the CPU path and GPU temperature is marked
                // unsupported.
                if (tempZonePaths.size() == 1) {
                    SensorMatch query = ThermalSensors.lookupSensor(socThermalId, tempZoneArray);
                    if (query.found) {
                        store.writePreference(
                                "key_gpu_temperature_support_state",
                                String.valueOf(1)
                        );
                        putSupported("key_gpu_temp", gpuTempState);
                        store.writePreference(
                                "key_path_gpu_temp",
                                tempZonePaths.get(0)
                        );
                        store.writePreference(
                                "key_cpu_temperature_support_state",
                                String.valueOf(2)
                        );
                        store.writePreference("key_cpu_temp", false);
                        store.writePreference(
                                "key_path_cpu_temp",
                                store.getSerializedState()
                        );
                        // A CPU thermal type of -1 goes with the CPU-unsupported state written
                        // just above. A mode of 0 or 2 is then changed to 1.
                        store.writePreference(
                                "key_cpu_thermal_type",
                                -1
                        );
                        if (cpuModeOption == 0 || cpuModeOption == 2) {
                            store.writePreference(
                                    "key_cpu_temp_mode",
                                    String.valueOf(1)
                            );
                        }
                        // A CPU call reports 2 because no CPU zone was found. A GPU call reports
                        // 1.
                        if (isCpu) return 2;
                        return 1;
                    } else {
                        // The single zone is treated as the CPU sensor and stored as a one-element
                        // path list with thermal type 0.
                        store.writePreference(
                                "key_cpu_temperature_support_state",
                                String.valueOf(1)
                        );
                        putSupported("key_cpu_temp", cpuTempState);
                        store.writePreference(
                                "key_path_cpu_temp",
                                tempZonePaths
                        );
                        store.writePreference(
                                "key_cpu_thermal_type",
                                0
                        );
                        if (cpuModeOption == 0 || cpuModeOption == 2) {
                            store.writePreference(
                                    "key_cpu_temp_mode",
                                    String.valueOf(1)
                            );
                        }
                        store.writePreference(
                                "key_gpu_temperature_support_state",
                                String.valueOf(2)
                        );
                        store.writePreference("key_gpu_temp", false);
                        store.writePreference(
                                "key_path_gpu_temp",
                                null
                        );
                        // A GPU call returns 2 here. A CPU call falls through to the final return
                        // of 1.
                        if (!isCpu) return 2;
                    }
                } else {
                    int trustedQuery;
                    // With several zones, lookupSensor's index picks the GPU zone. That entry is
                    // removed from both lists so the remaining paths are all CPU zones. Example:
                    // nine paths with the GPU at index 8 leave eight CPU paths.
                    SensorMatch query = ThermalSensors.lookupSensor(socThermalId, tempZoneArray);
                    if (query.found) {
                        trustedQuery = 1;
                        store.writePreference(
                                "key_gpu_temperature_support_state",
                                String.valueOf(1)
                        );
                        putSupported("key_gpu_temp", gpuTempState);
                        store.writePreference(
                                "key_path_gpu_temp",
                                tempZonePaths.get(query.index)
                        );
                        tempZoneArray.remove(query.index);
                        tempZonePaths.remove(query.index);
                    } else {
                        // trustedQuery records whether a GPU zone was found, so that a GPU call
                        // can report 2 at the end even though CPU zones were stored.
                        trustedQuery = 0;
                        store.writePreference(
                                "key_gpu_temperature_support_state",
                                String.valueOf(2)
                        );
                        store.writePreference("key_gpu_temp", false);
                        store.writePreference(
                                "key_path_gpu_temp",
                                null
                        );
                    }
                    ThermalLevel thermalLevel;
                    // This groups the ids into ThermalLevel values: 1 for 100 to 124, 0 for 0 and
                    // 1000 to 1006, 2 for 1007 to 1009, and -1 for any other id.
                    switch (socThermalId) {   // CPU thermal type for the evaluated SOC
                        case 100:
                        case 101:
                        case 102:
                        case 103:
                        case 104:
                        case 105:
                        case 106:
                        case 107:
                        case 108:
                        case 109:
                        case 110:
                        case 111:
                        case 112:
                        case 113:
                        case 114:
                        case 115:
                        case 116:
                        case 117:
                        case 118:
                        case 119:
                        case 120:
                        case 121:
                        case 122:
                        case 123:
                        case 124:
                            thermalLevel = new ThermalLevel(1);
                            break;
                        case 0:
                        case 1000:
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1005:
                        case 1006:
                            thermalLevel = new ThermalLevel(0);
                            break;
                        case 1007:
                        case 1008:
                        case 1009:
                            thermalLevel = new ThermalLevel(2);
                            break;
                        default:
                            thermalLevel = new ThermalLevel(-1);
                    }
                    // Because && binds tighter than ||, this reads as (level 1 and path count
                    // different from the core count) or (level 2 with fewer than two paths).
                    // Example: level 1 on 8 cores with 7 CPU paths keeps only the first path,
                    // stores mode 1 and type 0.
                    if (thermalLevel.level == 1 && tempZonePaths.size() != Runtime.getRuntime().availableProcessors()
                            || thermalLevel.level == 2 && tempZonePaths.size() < 2) {
                        // not enough zones for this type, keep only the first one
                        store.writePreference(
                                "key_cpu_temp_mode",
                                String.valueOf(1)
                        );
                        // Clearing the subList view removes the entries from tempZonePaths itself.
                        // The call is valid because this branch started with at least two zones
                        // and removed at most one, so at least one path remains.
                        tempZonePaths.subList(1, tempZonePaths.size()).clear();
                        // Re-reading the mode here lets the check below see the 1 that was just
                        // written.
                        cpuModeOption = Integer.parseInt((String)
                                store.readPreference("key_cpu_temp_mode"));
                        store.writePreference(
                                "key_cpu_thermal_type",
                                0
                        );
                    } else {
                        store.writePreference(
                                "key_cpu_thermal_type",
                                thermalLevel.level
                        );
                    }
                    // A mode of 2 with level 1, or a mode of 0 with level 2, is reset to 1. Other
                    // combinations keep the stored mode.
                    if (cpuModeOption == 2 && thermalLevel.level == 1 || cpuModeOption == 0 && thermalLevel.level == 2) {
                        store.writePreference(
                                "key_cpu_temp_mode",
                                String.valueOf(1)
                        );
                    }
                    store.writePreference(
                            "key_cpu_temperature_support_state",
                            String.valueOf(1)
                    );
                    putSupported("key_cpu_temp", cpuTempState);
                    store.writePreference(
                            "key_path_cpu_temp",
                            tempZonePaths
                    );
                    // Only a GPU call that found no GPU zone returns 2. Every other outcome of
                    // this branch returns 1, including a GPU call.
                    if (!isCpu && trustedQuery == 0) return 2;
                }
                return 1;
            }
        }
        // we couldn't find the zone we were looking for, we'll try for the first one that exists
        // and give up if none exist
        if (isCpu) {
            // This fallback runs when no location had readable zones, no id matched, or no listed
            // name was present. The first readable path in cpuTempPaths becomes a one-element path
            // list.
            List<String> tempZonePaths = new ArrayList<>();
            String thermalSensorName = null;
            for (String path : cpuTempPaths) {
                thermalSensorName = DeviceInfo.readFirstLine(path);
                if (thermalSensorName != null) {
                    tempZonePaths.add(path);
                    // write detection state
                    store.writePreference(
                            "key_cpu_temperature_support_state",
                            String.valueOf(1)
                    );
                    // currentState is used only in this fallback. The zone branch reads the
                    // previous states from the store itself.
                    putSupported("key_cpu_temp", currentState);
                    store.writePreference(
                            "key_path_cpu_temp",
                            tempZonePaths
                    );
                    store.writePreference(
                            "key_cpu_thermal_type",
                            0
                    );
                    break;
                }
            }
            // The mode is read and reset to 1 whether or not a fallback path was found.
            int cpuModeOption = Integer.parseInt((String)
                    store.readPreference("key_cpu_temp_mode"));
            if (cpuModeOption == 0 || cpuModeOption == 2) {
                store.writePreference(
                        "key_cpu_temp_mode",
                        String.valueOf(1)
                );
            }
            // thermalSensorName is non-null only after the loop breaks on a readable path, so null
            // here means every candidate failed.
            if (thermalSensorName == null) {
                // write detection state in order to maintain support state
                store.writePreference("key_cpu_temp", false);
                store.writePreference(
                        "key_cpu_temperature_support_state",
                        String.valueOf(2)
                );
                store.writePreference(
                        "key_path_cpu_temp",
                        store.getSerializedState()
                );
                store.writePreference(
                        "key_cpu_thermal_type",
                        -1
                );
                return 2;
            }
            return 1;
        } //GPU
        else {
            // The first readable path in gpuTempPaths is stored as a single path rather than a
            // list. The CPU keys are not touched.
            for (String path : gpuTempPaths) {
                String thermalSensorName = DeviceInfo.readFirstLine(path);
                if (thermalSensorName != null) {
                    // write detection state
                    store.writePreference(
                            "key_gpu_temperature_support_state",
                            String.valueOf(1)
                    );
                    putSupported("key_gpu_temp", currentState);
                    store.writePreference(
                            "key_path_gpu_temp",
                            path
                    );
                    return 1;
                }
            }
            // write detection state in order to maintain support state
            store.writePreference("key_gpu_temp", false);
            store.writePreference(
                    "key_gpu_temperature_support_state",
                    String.valueOf(2)
            );
            store.writePreference(
                    "key_path_gpu_temp",
                    null
            );
            return 2;
        }
    }

    /**
     * Detects (and if necessary updates) the CPU frequency state, which comprises the minimum and
     * maximum frequencies that the processor can go.
     *
     * @return the new state of the CPU frequency detection - which may, in most cases, not differ
     *         from the old one.
     */
    public final int detectCpuFrequency() {
        int newState;
        // Values are parsed as they are read. A line that is not a plain integer makes
        // Integer.parseInt throw NumberFormatException, which this method does not catch.
        ArrayList<Integer> cpuCoresMax = new ArrayList<>();
        ArrayList<Integer> cpuCoresMin = new ArrayList<>();
        int cores = Runtime.getRuntime().availableProcessors();  // number of cores
        for (int core = 0; core < cores; core++) {
            String coreMax = (DeviceInfo.readFirstLine(
                    "/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_max_freq"));
            if (coreMax != null) cpuCoresMax.add(Integer.parseInt(coreMax));
            String coreMin = (DeviceInfo.readFirstLine(
                    "/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_min_freq"));
            if (coreMin != null) cpuCoresMin.add(Integer.parseInt(coreMin));
        }

        // Both lists must hold at least one readable core. Otherwise frequency usage is switched
        // off and the state becomes 2.
        if (!cpuCoresMax.isEmpty() && !cpuCoresMin.isEmpty()) {
            int minFreq = 0;
            int maxFreq = 0;
            // The averages are taken over distinct values, not per core. Example: four cores at a
            // maximum of 1800000 and four at 2400000 store (1800000 + 2400000) / 2 = 2100000,
            // whatever the number of cores in each group.
            ArrayList<Integer> uniqueClustersMin = new ArrayList<>(new HashSet<>(cpuCoresMin));
            ArrayList<Integer> uniqueClustersMax = new ArrayList<>(new HashSet<>(cpuCoresMax));
            for (int freq : uniqueClustersMin) minFreq += freq;
            for (int freq : uniqueClustersMax) maxFreq += freq;
            // A total of zero (all readable values are 0) counts as unsupported. Otherwise the
            // integer division truncates, so averaging 1 and 2 gives 1.
            if (minFreq != 0 && maxFreq != 0) {
                minFreq = minFreq / uniqueClustersMin.size();
                store.writePreference(
                        "key_cpu_frequency_avg_min",
                        minFreq
                );
                maxFreq = maxFreq / uniqueClustersMax.size();
                store.writePreference(
                        "key_cpu_frequency_avg_max",
                        maxFreq
                );
                newState = 1;
            } else {
                newState = 2;
                store.writePreference(
                        "key_cpu_frequency_usage",
                        false
                );
            }
        } else {
            newState = 2;
            store.writePreference(
                    "key_cpu_frequency_usage",
                    false
            );
        }
        // The state is written on every path through the method, and it is the value refreshCpu
        // compares against its cached copy.
        store.writePreference(
                "key_cpu_frequency_usage_support_state",
                String.valueOf(newState)
        );
        return newState;
    }

    /**
     * Detects (and if necessary updates) the CPU usage state.
     *
     * @param oldState Last determined usage state.
     * @return the new state of CPU usage detection.
     */
    public final int detectCpuLoad(int oldState) {
        int newState;
        //try load check
        CpuUsageReader cpuReader = new CpuUsageReader();
        // Support depends only on whether CpuUsageReader reports that it can read its statistics.
        // No load value is stored here.
        boolean success = cpuReader.canReadStats();
        if (success) {
            store.writePreference(
                    "key_cpu_load_support_state",
                    String.valueOf(1)
            );
            newState = 1;
            // putSupported receives the previous state. The toggle is switched on only when the
            // previous state was 0 or 2, and a toggle that was already supported keeps its stored
            // value.
            putSupported("key_cpu_load", oldState);
        } else {
            newState = 2;
            store.writePreference(
                    "key_cpu_load_support_state",
                    String.valueOf(2)
            );
            store.writePreference("key_cpu_load", false);
        }
        return newState;
    }

    /**
     * Detects (and if necessary updates) the battery cycle count state.
     *
     * @param oldState Last determined cycle count state.
     * @return the new state of battery cycle count detection.
     */
    public final int detectBatteryCycles(int oldState) {
        // The paths are tried in array order and the first one that can be read is stored. A later
        // readable path is never checked.
        for (String path : batteryCyclePaths) {
            String cycleStr;
            cycleStr = DeviceInfo.readFirstLine(path);
            if (cycleStr != null) {
                store.writePreference(
                        "key_battery_cycles_support_state",
                        String.valueOf(1)
                );
                // The toggle key "key_cycles_battery" is different from the state and path keys.
                // All three must be kept in step when one is renamed.
                putSupported("key_cycles_battery", oldState);
                store.writePreference(
                        "key_battery_cycles_path",
                        path
                );
                return 1;
            }
        }
        //read not possible, write detection state in order to maintain support state
        store.writePreference("key_cycles_battery", false);
        store.writePreference(
                "key_battery_cycles_support_state",
                String.valueOf(2)
        );
        store.writePreference(
                "key_battery_cycles_path",
                null
        );
        return 2;
    }

    /**
     * Checks for changes in Device Care availability.
     *
     * @param force {@code true} to force detection regardless of whether it has been performed
     *              before.
     * @return {@code true} if Device Care details have changed since they were last detected.
     */
    public final boolean refreshDeviceCare(boolean force) {
        boolean deviceCareChanged = false;
        int state =
                Integer.parseInt((String) store.readPreference("key_device_care_support_state"));
        if (force) {
            // Same gating as the other refresh methods: forced runs always detect, and otherwise
            // only a cached 0 leads to a package lookup.
            if (detectDeviceCare(state) != state) deviceCareChanged = true;
        } else {
            if (state == 0) {
                if (detectDeviceCare(state) != state) deviceCareChanged = true;
            }
        }
        return deviceCareChanged;
    }

    /**
     * Finds an installed Device Care app.
     *
     * @param oldState Device Care's last known state.
     * @return {@code 1} if Device Care has been found, {@code 2} if not.
     */
    public final int detectDeviceCare(int oldState) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        for (String packageId : deviceCarePackages) {
            // A package counts as found when the PackageManager returns a launch intent for it.
            // The array is scanned in order and the first hit is stored.
            Intent launchIntent = pm.getLaunchIntentForPackage(packageId);
            if (launchIntent != null) {
                store.writePreference(
                        "key_device_care_support_state",
                        String.valueOf(1)
                );
                store.writePreference(
                        "key_device_care_package",
                        packageId
                );
                // putSupported runs after the state and package are written, using the previous
                // state, so a newly found app switches its button preference on.
                putSupported("key_show_device_care_button", oldState);
                return 1;
            }
        }
        //write detection state in order to maintain support state
        store.writePreference(
                "key_device_care_support_state",
                String.valueOf(2)
        );
        store.writePreference(
                "key_device_care_package",
                null
        );
        store.writePreference("key_show_device_care_button", false);
        return 2;
    }

    /**
     * Detects GPU clock frequency states.
     *
     * @param oldState Last determined clock frequency state.
     * @return the new state of GPU clock frequency detection.
     */
    public final int detectGpuClock(int oldState) {
        // The list is scanned in order and the first readable path wins. The value read is only
        // checked for null and is not parsed.
        for (String path : gpuClockPaths) {
            String freq = DeviceInfo.readFirstLine(path);
            if (freq != null) {
                store.writePreference(
                        "key_gpu_clock_support_state",
                        String.valueOf(1)
                );
                putSupported("key_gpu_clock", oldState);
                store.writePreference(
                        "key_path_gpu_clock",
                        path
                );
                return 1;
            }
        }
        //write detection state in order to maintain support state
        store.writePreference("key_gpu_clock", false);
        store.writePreference(
                "key_gpu_clock_support_state",
                String.valueOf(2)
        );
        store.writePreference(
                "key_path_gpu_clock",
                null
        );
        return 2;
    }

    /**
     * Checks for changes in GPU hardware.
     *
     * @param force {@code true} to force detection regardless of whether it has been performed
     *              before.
     * @return {@code true} if GPU details has changed since they were last detected.
     */
    public final boolean refreshGpu(boolean force) {
        boolean gpuChanged = false;
        int gpuState =
                Integer.parseInt((String) store.readPreference("key_gpu_temperature_support_state"));
        int gpuClockState =
                Integer.parseInt((String) store.readPreference("key_gpu_clock_support_state"));
        int gpuLoadState =
                Integer.parseInt((String) store.readPreference("key_gpu_load_support_state"));
        if (force) {
            // A forced run calls detectThermalSensors with isCpu false. A zone match there also
            // rewrites the CPU temperature keys, but refreshCpu's cached copies are not updated by
            // this call.
            if (detectThermalSensors(false, gpuState) != gpuState) gpuChanged = true;
            if (detectGpuClock(gpuClockState) != gpuClockState) gpuChanged = true;
            if (detectGpuLoad(gpuLoadState) != gpuLoadState) gpuChanged = true;
        } else {
            if (gpuState == 0) {
                if (detectThermalSensors(false, gpuState) != gpuState) gpuChanged = true;
            }
            if (gpuClockState == 0) {
                if (detectGpuClock(gpuClockState) != gpuClockState) gpuChanged = true;
            }
            if (gpuLoadState == 0) {
                if (detectGpuLoad(gpuLoadState) != gpuLoadState) gpuChanged = true;
            }
        }
        // The monitor flag is recomputed only when some GPU state changed. A run with no changes
        // leaves the stored flag as it was.
        if (gpuChanged) {
            gpuState = Integer.parseInt((String)
                    store.readPreference("key_gpu_temperature_support_state"));
            gpuClockState = Integer.parseInt((String)
                    store.readPreference("key_gpu_clock_support_state"));
            gpuLoadState =
                    Integer.parseInt((String) store.readPreference("key_gpu_load_support_state"));
            // we'll only monitor if either sensor are available
            if (gpuState == 1 || gpuClockState == 1 ||
                    gpuLoadState == 1) {
                store.writePreference("key_gpu_monitor", true);
            } else {
                store.writePreference("key_gpu_monitor", false);

            }

        }
        return gpuChanged;
    }

    /**
     * Detects GPU load states.
     *
     * @param oldState Last determined load state.
     * @return the new state of GPU load detection.
     */
    public final int detectGpuLoad(int oldState) {
        // The paths are tried in array order and the first readable one is stored with state 1.
        for (String path : gpuLoadPaths) {
            String loadStr;
            loadStr = DeviceInfo.readFirstLine(path);
            if (loadStr != null) {
                store.writePreference("key_gpu_load_support_state",
                        String.valueOf(1));
                putSupported("key_gpu_load", oldState);
                store.writePreference("key_path_gpu_load",
                        path);
                return 1;
            }
        }
        //write detection state in order to maintain support state
        store.writePreference("key_gpu_load",
                false);
        store.writePreference("key_gpu_load_support_state",
                String.valueOf(2));
        store.writePreference("key_path_gpu_load",
                null);
        return 2;
    }

    /**
     * Checks for changes in RAM hardware.
     *
     * @param force {@code true} to force detection regardless of whether it has been performed
     *              before.
     * @return {@code true} if memory details has changed since they were last detected.
     */
    public final boolean refreshRam(boolean force) {
        boolean totalChanged = false;
        int stateBuffers =
                Integer.parseInt((String) store.readPreference("key_ram_buffers_support_state"));
        int stateCached =
                Integer.parseInt((String) store.readPreference("key_ram_cached_support_state"));
        if (force) {
            // The array passes the buffers state at index 0 and the cached state at index 1, the
            // same order detectMemInfo returns them in.
            int[] stateArray = detectMemInfo(new int[]{stateBuffers, stateCached});
            if (stateBuffers != stateArray[0] || stateCached != stateArray[1]) totalChanged = true;
        } else {
            // Detection runs when either RAM state is still 0, and the one call updates both.
            if (stateBuffers == 0 || stateCached == 0) {
                int[] stateArray = detectMemInfo(new int[]{stateBuffers, stateCached});
                if (stateBuffers != stateArray[0] || stateCached != stateArray[1])
                    totalChanged = true;
            }
        }
        return totalChanged;
    }

    /**
     * Detects (and if necessary updates) the RAM information state, which comprises
     * buffers and cached memory.
     *
     * @param oldState Last determined states.
     * @return the new states of RAM detection.
     */
    public final int[] detectMemInfo(int[] oldState) {
        // The pattern matches letters, a colon and digits. find() starts at the line's first
        // match, so "SwapCached:    0 kB" yields the key "SwapCached". The exact comparisons below
        // therefore do not count it as "Cached".
        Pattern pattern = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");
        String key;
        String value;
        int[] newState = new int[2];  //newState = buffers, cached
        // Both entries start at 2. Only the presence of a "Buffers" or "Cached" line raises an
        // entry to 1, and the numbers themselves are ignored.
        newState[0] = 2;
        newState[1] = 2;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    key = matcher.group(1);
                    value = matcher.group(2);
                    if (key != null && value != null) {
                        //get the values we need
                        if (key.equalsIgnoreCase("Buffers")) {
                            newState[0] = 1;
                        }
                        if (key.equalsIgnoreCase("Cached")) {
                            newState[1] = 1;
                        }
                    }
                }
            } //end of while
            reader.close();
        } catch (IOException ioe) {
            // An IOException resets both entries to 2, even if one key had already been seen
            // before the failure.
            newState[0] = 2;
            newState[1] = 2;
        }
        // after parsing meminfo, save the detected states
        if (newState[0] != 2) {
            // The previous states from the caller decide whether each toggle is switched on. A
            // feature already at 1 keeps its stored toggle.
            putSupported("key_buffers_memory", oldState[0]);
            store.writePreference(
                    "key_ram_buffers_support_state",
                    String.valueOf(1)
            );
        } else {
            store.writePreference("key_buffers_memory", false);
            store.writePreference(
                    "key_ram_buffers_support_state",
                    String.valueOf(2)
            );
        }
        if (newState[1] != 2) {
            putSupported("key_cached_memory", oldState[1]);
            store.writePreference(
                    "key_ram_cached_support_state",
                    String.valueOf(1)
            );
        } else {
            store.writePreference("key_cached_memory", false);
            store.writePreference(
                    "key_ram_cached_support_state",
                    String.valueOf(2)
            );
        }
        return newState;
    }

    /**
     * Enables the given preference if the supplied state is {@code 0} or {@code 2}.
     *
     * @param preference Preference key to store.
     * @param state      Previous support state of the feature.
     */
    public final void putSupported(String preference, int state) {
        // A feature previously at 1 keeps whatever toggle value is stored, so re-detection does
        // not overwrite it. A previous state of 0 or 2 switches it on.
        if (SensorProbe.isUnsupported(state)) store.writePreference(preference, true);
    }

    /**
     * Checks whether this device supports GPU monitoring.
     *
     * @return {@code true} if at least one of the available GPU sensors (temperature, clock, load)
     *         is supported and {@code false} if not.
     */
    public boolean isGpuSupported() {
        // retrieve support state
        int gpuState =
                Integer.parseInt((String) store.readPreference("key_gpu_temperature_support_state"));
        // Only the cached states are read; no detection runs, so a device that has never been
        // probed (all states 0) returns false.
        int gpuClockState =
                Integer.parseInt((String) store.readPreference("key_gpu_clock_support_state"));
        int gpuLoadState =
                Integer.parseInt((String) store.readPreference("key_gpu_load_support_state"));
        return SensorProbe.isSupported(gpuState) || SensorProbe.isSupported(gpuClockState) || SensorProbe.isSupported(gpuLoadState);
    }

    /**
     * Runs the detection checks on a background thread unless a run is already in progress.
     *
     * @param force If {@code true}, detection runs regardless of earlier results.
     */
    public void startRefresh(boolean force) {
        // refreshRunning is static, so the guard covers every instance. This class never sets it
        // back to false. Each accepted call creates a single-thread executor, shut down once the
        // task has run.
        if (!refreshRunning) {
            refreshRunning = true;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // The task receives this probe and the force flag.
            executor.execute(new ResourceCheckTask(this, force));
            // shutdown() does not cancel the task already submitted. The task still runs, after
            // which the executor's thread ends and no further tasks are accepted.
            executor.shutdown();
        }
    }
}
