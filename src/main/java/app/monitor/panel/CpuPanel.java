/*
 * Shows CPU frequency, temperature and load in a widget, in one of four frequency modes chosen by
 * model.frequencyMode: 0 lists every core, 1 shows the average, 2 the maximum and 3 one entry per
 * cluster. refresh writes the fixed labels and, in modes 1 to 3, adds empty slots to
 * model.frequencyList; updateFrequencies then reads sysfs frequency files on each update and
 * writes each slot through setCoreLabel. setCoreLabel replaces slots by index, so they must exist
 * before updateFrequencies writes them. Frequencies read are also summed in the model across calls
 * to feed a frequency-usage percent when CPU load is not available.
 */
package app.monitor.panel;

import app.info.CpuInfo;
import app.info.RemoteWidget;
import app.monitor.core.CpuUsageReader;
import app.monitor.core.DeviceInfo;
import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;

import calravia.monitoredge.R;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CpuPanel extends RemoteWidget {

    public final CpuInfo model;

    /**
     * Its readings are used only when model.loadSupported; its computePercent also turns the
     * average frequency into a usage percent.
     */
    public final CpuUsageReader cpuLoad = new CpuUsageReader();

    public final SettingsStore settings;

    /**
     * Writes one frequency text into slot index and decides when to redraw. In list modes, slots
     * other than the last get a trailing newline and return without touching the view, so a pass
     * over N slots redraws once, when the final slot arrives. updateFrequencies writes only slot 0
     * in modes 1 and 2, which always redraw; an unknown mode returns without storing anything.
     */
    public final void setCoreLabel(String value, int index) {
        switch (model.frequencyMode) {
            case 0: // every core
                // In every-core mode the last slot is the highest entry of model.cores, compared
                // as numbers.
                if (index != Integer.parseInt(Collections.max(model.cores, Comparator.comparingInt(Integer::parseInt)))) {
                    model.frequencyList.set(index, value + "\n");
                    return;
                }
                break;
            case 1: // average
            case 2: // maximum
                break;
            case 3: // clusters
                // With selectedCount 3, indexes 0 and 1 are stored as "text\n" and index 2
                // triggers the redraw of all three lines.
                if (index != model.selectedCount - 1) {
                    model.frequencyList.set(index, value + "\n");
                    return;
                }
                break;
            default:
                return;
        }

        model.frequencyList.set(index, value);
        setText(R.id.list_frequencies, MonitorUtils.joinList(model.frequencyList));
    }

    public void refresh() {
        StringBuilder cpuFile = new StringBuilder();

        // Each branch builds the core-name column and, outside mode 0, leaves one frequencyList
        // slot per line for updateFrequencies to fill.
        switch (model.frequencyMode) {
            case 0:
                cpuFile = MonitorUtils.buildCpuText(context, model);
                break;
            case 1:
            case 2:
                cpuFile.append(context.getString(R.string.text_clock));
                model.frequencyList.add("");
                break;
            case 3:
                if (model.clustersSupported) {
                    // A selectedCount of -1 means no cluster count is known yet. A sensor recheck
                    // starts, and one slot is reserved for the unknown text.
                    if (model.selectedCount == -1) {
                        model.recheckSensors(context);

                        cpuFile.append(context.getString(R.string.text_unknown));
                        model.frequencyList.add("");
                    } else {
                        //Carry out updates in update method
                        for (int j = 0; j < model.selectedCount; j++)
                            model.frequencyList.add("");

                        cpuFile = MonitorUtils.buildCoreLabels(context, model.selectedCount, model.coreFormat);
                    }
                } else if (model.legacyClustersSupported) {
                    if (model.selectedCount == -1) {
                        model.recheckSensors(context);

                        cpuFile.append(context.getString(R.string.text_unknown));
                        model.frequencyList.add("");
                    } else {
                        for (int j = 0; j < model.selectedCount; j++)
                            model.frequencyList.add("");

                        cpuFile = MonitorUtils.buildCoreLabels(context, model.selectedCount, model.coreFormat);
                    }
                } else {
                    cpuFile.append(context.getString(R.string.text_unknown));
                    model.frequencyList.add("");
                }

                break;
        }

        setText(R.id.list_cores, String.valueOf(cpuFile));

        String tempLbl;

        // Mode 2 gives one temperature label per cluster, sized by selectedCount; any other mode
        // uses one generic label.
        if (model.tempMode == 2) {
            tempLbl = MonitorUtils.buildTemperatureLabels(context, model.selectedCount, model.coreFormat).toString();
        } else {
            tempLbl = context.getString(R.string.text_temp);
        }

        setText(R.id.label_cpu_temp, tempLbl);
    }

    /**
     * Each readable frequency is added to frequencySum and counted in frequencyCount. These
     * accumulate across calls and are reset only after frequency usage has been computed.
     */
    public void updateFrequencies() {
        switch (model.frequencyMode) {
            case 0: // every core
                // Cores listed in model.cores get a label; other cores are still read and added to
                // the running sum so they count towards frequency usage, but get no label. An
                // unreadable listed core is shown as offline and, like an unreadable unlisted
                // core, is left out of the sum.
                for (int i = 0; i < model.coreCount; i++) {
                    String displayFreq;
                    if (model.cores.contains(String.valueOf(i))) {
                        displayFreq = DeviceInfo.readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
                        if (displayFreq == null) {
                            setCoreLabel("offline", i);
                            continue;
                        }

                        setCoreLabel(MonitorUtils.formatFrequencyString(context, displayFreq), i);
                    } else {
                        displayFreq = DeviceInfo.readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
                        if (displayFreq == null)
                            continue;
                    }

                    model.frequencySum += Integer.parseInt(displayFreq);
                    model.frequencyCount++;
                }
                break;
            case 1: // average
                if (model.clustersSupported) {
                    if (model.selectedCount == -1) {
                        model.recheckSensors(context);
                    } else {
                        // The per-cluster reads are averaged over selectedCount, not over the
                        // number that succeeded: clusters at 1800000 and 2400000 give 4200000 / 2
                        // = 2100000. A total of 0 means no cluster was readable and shows offline.
                        int total = 0;
                        for (int i = 0; i < model.selectedCount; i++) {
                            String curFreqCore = DeviceInfo.readFirstLine(model.clusterPaths.get(i));
                            if (curFreqCore != null) {
                                total += Integer.parseInt(curFreqCore);

                                model.frequencySum += Integer.parseInt(curFreqCore);
                                model.frequencyCount++;
                            }
                        }

                        if (total != 0)
                            setCoreLabel(MonitorUtils.formatFrequencyString(context, String.valueOf(total / model.selectedCount)), 0);
                        else
                            setCoreLabel("offline", 0);
                    }
                } else {
                    // Without cluster paths every core is read directly and the sum is divided by
                    // coreCount, e.g. four cores at 1000000, 1200000, 1400000 and 1600000 give
                    // 5200000 / 4 = 1300000.
                    int sum = 0;
                    for (int i = 0; i < model.coreCount; i++) {
                        String curFreqMulti = DeviceInfo.readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
                        if (curFreqMulti != null) {
                            sum += Integer.parseInt(curFreqMulti);

                            model.frequencySum += Integer.parseInt(curFreqMulti);
                            model.frequencyCount++;
                        }
                    }

                    if (sum != 0)
                        setCoreLabel(MonitorUtils.formatFrequencyString(context, String.valueOf(sum / model.coreCount)), 0);
                    else
                        setCoreLabel("offline", 0);
                }
                break;
            case 2: // maximum
                if (model.clustersSupported) {
                    if (model.selectedCount == -1) {
                        model.recheckSensors(context);
                    } else {
                        // Collects the readable values and shows the largest; an empty list means
                        // nothing was readable.
                        List<Integer> maxFreqList = new ArrayList<>();
                        for (int i = 0; i < model.selectedCount; i++) {
                            String curFreqCore = DeviceInfo.readFirstLine(model.clusterPaths.get(i));
                            if (curFreqCore != null) {
                                maxFreqList.add(Integer.parseInt(curFreqCore));

                                model.frequencySum += Integer.parseInt(curFreqCore);
                                model.frequencyCount++;
                            }
                        }

                        if (maxFreqList.size() != 0)
                            setCoreLabel(MonitorUtils.formatFrequencyString(context, String.valueOf(Collections.max(maxFreqList))), 0);
                        else
                            setCoreLabel("offline", 0);
                    }
                } else {
                    List<Integer> maxFreqMulti = new ArrayList<>();
                    for (int i = 0; i < model.coreCount; i++) {
                        String curFreqMulti = DeviceInfo.readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
                        if (curFreqMulti != null) {
                            maxFreqMulti.add(Integer.parseInt(curFreqMulti));

                            model.frequencySum += Integer.parseInt(curFreqMulti);
                            model.frequencyCount++;
                        }
                    }

                    if (maxFreqMulti.size() == 0)
                        setCoreLabel("offline", 0);
                    else
                        setCoreLabel(MonitorUtils.formatFrequencyString(context, String.valueOf(Collections.max(maxFreqMulti))), 0);
                }
                break;
            case 3: // clusters
                if (model.clustersSupported) {
                    // A cluster count of -1 starts a sensor recheck and skips this frequency pass,
                    // but the temperature and load steps after the switch still run.
                    if (model.selectedCount == -1) {
                        model.recheckSensors(context);
                        break;
                    }

                    for (int i = 0; i < model.selectedCount; i++) {
                        String curFreqList = DeviceInfo.readFirstLine(model.clusterPaths.get(i));

                        if (curFreqList != null) {
                            setCoreLabel(MonitorUtils.formatFrequencyString(context, curFreqList), i);

                            model.frequencySum += Integer.parseInt(curFreqList);
                            model.frequencyCount++;
                        } else {
                            setCoreLabel("offline", i);
                        }
                    }
                } else if (model.legacyClustersSupported) {
                    if (model.selectedCount == -1) {
                        model.recheckSensors(context);
                        break;
                    }

                    for (int i = 0; i < model.selectedCount; i++) {
                        int rangeLower = Integer.parseInt(model.legacyClusterIndexes.get(i));
                        // Each legacy cluster spans the cores from its own start index up to the
                        // next cluster's start, and the last one up to coreCount; with start
                        // indexes "0" and "4" on eight cores the ranges are 0 to 4 and 4 to 8.
                        int rangeHigher = (i == model.selectedCount - 1) ? model.coreCount : Integer.parseInt(model.legacyClusterIndexes.get(i + 1));

                        String curFreqList = model.readCurrentFrequency(rangeLower, rangeHigher);

                        if (curFreqList != null) {
                            setCoreLabel(MonitorUtils.formatFrequencyString(context, curFreqList), i);

                            model.frequencySum += Integer.parseInt(curFreqList);
                            model.frequencyCount++;
                        } else {
                            setCoreLabel("offline", i);
                        }
                    }
                }
                break;
            default:
                break;
        }

        if (model.temperatureSupported) {
            String temperature = model.buildSummary();
            // Temperature is written only when the summary is readable; "UNK" triggers a sensor
            // recheck instead. tempMode 0 writes the per-core list view, any other mode the single
            // temperature view.
            if (!temperature.equals("UNK")) {
                setText(model.tempMode == 0 ? R.id.list_temp_cores : R.id.cpu_temp, temperature);
            } else
                model.recheckSensors(context);
        }

        // CPU load takes precedence; the frequency-based usage is only computed when load is not
        // supported.
        if (model.loadSupported) {
            if (cpuLoad.canReadStats()) {
                setText(R.id.cpu_load, MonitorUtils.appendUnit(cpuLoad.readUsagePercent(), "%"));
            } else {
                model.recheckSensors(context);
            }
        } else if (model.frequencyUsageSupported) {
            // The bounds are stored as preferences and cast to int here.
            int frequencyGlobalMin = (int) settings.readPreference("key_cpu_frequency_avg_min");
            int frequencyGlobalMax = (int) settings.readPreference("key_cpu_frequency_avg_max");

            // A value of -1 marks an unset bound. The zero checks keep the division by
            // frequencyCount below from failing.
            if (frequencyGlobalMin != -1 && frequencyGlobalMax != -1 && model.frequencySum != 0 && model.frequencyCount != 0) {
                // The mean of everything accumulated since the last reset, e.g. 6000000 / 4 =
                // 1500000, is handed with the stored min and max to computePercent; the sum and
                // count are then cleared so the next percent covers only newer reads.
                int clockUsagePercent = cpuLoad.computePercent(model.frequencySum / model.frequencyCount, frequencyGlobalMin, frequencyGlobalMax);
                setText(R.id.cpu_frequency_usage, MonitorUtils.appendUnit(clockUsagePercent, "%"));

                model.frequencySum = 0;
                model.frequencyCount = 0;
            } else {
                model.recheckSensors(context);
            }
        }
    }

    public CpuPanel(Context context, SettingsStore settings) {
        super(context);
        this.settings = settings;
        model = new CpuInfo(settings);
    }
}
