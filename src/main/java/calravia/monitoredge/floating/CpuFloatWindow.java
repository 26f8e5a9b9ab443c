package calravia.monitoredge.floating;

import app.monitor.core.CpuUsageReader;
import app.monitor.core.DeviceInfo;
import app.info.CpuInfo;
import app.refresh.CpuRefresher;
import app.monitor.settings.SettingsStore;
import app.monitor.panel2.MonitorUtils;
import app.monitor.settings2.WindowSettings;
import app.monitor.settings.view.CpuViews;

import calravia.monitoredge.R;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.overlay.OverlayPanel;
import app.overlay.StandOutWindow;
import app.overlay.window.WindowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Floating window showing CPU frequencies, temperature and either load or frequency usage. It
 * refreshes itself on the main-thread handler every windowHelper.settings.updateTime.
 */
public class CpuFloatWindow extends StandOutWindow {

    /**
     * The refresher, the updater and their reschedules all go through this main-looper handler, so
     * view updates happen on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public CpuInfo cpuState;
    public CpuViews cpuViews;
    public OverlayPanel windowHelper;

    public Runnable updateTask;
    public SettingsStore prefs;

    /**
     * Writes one frequency row and redraws the joined list only after the last row of the pass.
     * Every row but the last gets a trailing newline so the joined text shows one row per line.
     * The index must already exist in frequencyList, or set() throws. Modes outside 0 to 3 change
     * nothing.
     */
    public static void setCoreValue(CpuFloatWindow window, String value, int index) {
        switch (window.cpuState.frequencyMode) {
            // The last row in mode 0 is the core with the highest number in cores.
            case 0:
                if (index == Integer.parseInt(Collections.max(window.cpuState.cores, Comparator.comparingInt(Integer::parseInt)))) {
                    window.cpuState.frequencyList.set(index, value);
                    // Only the last row falls through to the redraw; earlier rows return without
                    // touching the view.
                    break;
                } else {
                    window.cpuState.frequencyList.set(index, value + "\n");
                    return;
                }
            // Modes 1 and 2 use a single row, so every write redraws.
            case 1:
            case 2:
                window.cpuState.frequencyList.set(index, value);
                break;
            case 3:
                // The last row in mode 3 is cluster selectedCount - 1.
                if (index == window.cpuState.selectedCount - 1) {
                    window.cpuState.frequencyList.set(index, value);
                    break;
                } else {
                    window.cpuState.frequencyList.set(index, value + "\n");
                    return;
                }
            default:
                return;
        }
        // One setText per pass, not one per core, because earlier rows return before this line.
        window.cpuViews.fixedValue.setText(MonitorUtils.joinList(window.cpuState.frequencyList));
    }

    @Override
    public void populateWindow(int window, WindowView view, FrameLayout frameLayout) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The layout is attached to frameLayout, so the findViewById calls below search the
        // inflated layout.
        inflater.inflate(R.layout.cpu_layout, frameLayout, true);

        this.windowHelper.bindViews(view);

        this.cpuViews.temperatureLabel = frameLayout.findViewById(R.id.label_cpu_temp);
        this.cpuViews.loadLabel = frameLayout.findViewById(R.id.label_cpu_load);
        this.cpuViews.frequencyLabel = frameLayout.findViewById(R.id.label_cpu_frequency_usage);
        this.cpuViews.fixedLabel = frameLayout.findViewById(R.id.list_cores);
        this.cpuViews.fixedValue = frameLayout.findViewById(R.id.list_frequencies);
        this.cpuViews.temperatureText = frameLayout.findViewById(R.id.list_temp_cores);
        this.cpuViews.temperatureValue = frameLayout.findViewById(R.id.cpu_temp);
        this.cpuViews.loadValue = frameLayout.findViewById(R.id.cpu_load);
        this.cpuViews.frequencyValue = frameLayout.findViewById(R.id.cpu_frequency_usage);

        // The helper gets the populated views, so every lookup must finish before this line.
        this.windowHelper.binding = this.cpuViews;

        new OverlayPanel.MetricBinder(this.cpuState, this.cpuViews, this.prefs).bind(window);

        // Launch the refresher task
        this.handler.post(new CpuRefresher(this));

        StringBuilder text = new StringBuilder();

        // Sizes frequencyList to match the rows setCoreValue will later write: one slot for modes
        // 1 and 2, selectedCount slots for known clusters, and one slot when clusters are unknown.
        switch (this.cpuState.frequencyMode) {
            case 0:
                text = MonitorUtils.buildCpuText(getApplicationContext(), this.cpuState);
                break;
            case 1:
            case 2:
                text.append(getString(R.string.text_clock));
                this.cpuState.frequencyList.add("");
                break;
            case 3:
                if (this.cpuState.clustersSupported) {
                    // A selectedCount of -1 means the cluster count is unknown. The window then
                    // shows the unknown label with a single slot.
                    if (this.cpuState.selectedCount != -1) {
                        for (int i = 0; i < this.cpuState.selectedCount; ++i) {
                            this.cpuState.frequencyList.add("");
                        }

                        // Format each core in the cluster
                        text = MonitorUtils.buildCoreLabels(getApplicationContext(), this.cpuState.selectedCount, this.cpuState.coreFormat);
                        break;
                    } else {
                        this.cpuState.recheckSensors(getApplicationContext());

                        text.append(getString(R.string.text_unknown));
                        this.cpuState.frequencyList.add("");
                    }
                } else if (this.cpuState.legacyClustersSupported) {
                    if (this.cpuState.selectedCount != -1) {
                        for (int i = 0; i < this.cpuState.selectedCount; ++i) {
                            this.cpuState.frequencyList.add("");
                        }

                        // Format each core in the cluster
                        text = MonitorUtils.buildCoreLabels(getApplicationContext(), this.cpuState.selectedCount, this.cpuState.coreFormat);
                    } else {
                        this.cpuState.recheckSensors(getApplicationContext());

                        text.append(getString(R.string.text_unknown));
                        this.cpuState.frequencyList.add("");
                    }
                } else {
                    text.append(getString(R.string.text_unknown));
                    this.cpuState.frequencyList.add("");
                }
                break;
        }

        this.cpuViews.fixedLabel.setText(String.valueOf(text));

        // Only tempMode 2 replaces the temperature label, with one label per core. Other modes
        // keep the label from the layout.
        switch (this.cpuState.tempMode) {
            case 2:
                // Build the temperature labels string
                text = MonitorUtils.buildTemperatureLabels(getApplicationContext(), this.cpuState.selectedCount, this.cpuState.coreFormat);
                this.cpuViews.temperatureLabel.setText(text.toString());
                break;
        }

        // Kept in a field so onWindowClosing can cancel it and the runnable can reschedule itself.
        this.updateTask = new CpuUpdater();

        // Launch the update task.
        this.handler.post(this.updateTask);
    }

    @Override
    public StandOutLayoutParams createLayoutParams(int window) {
        Objects.requireNonNull(this.windowHelper);
        this.windowHelper.settings = new WindowSettings(new SettingsStore(getApplicationContext()), window);

        // The saved position is stored separately for each orientation. The one matching the
        // current configuration is used.
        if (this.windowHelper.settings.savePosition) {
            int landscapeX = this.windowHelper.settings.landscapeX;
            int landscapeY = this.windowHelper.settings.landscapeY;
            int portraitX = this.windowHelper.settings.portraitX;
            int portraitY = this.windowHelper.settings.portraitY;

            boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            return new StandOutLayoutParams(window, this.windowHelper.getWindowWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, (isLandscape) ? landscapeX : portraitX,
                    (isLandscape) ? landscapeY : portraitY,
                    this.windowHelper.settings.touchableMode);
        }

        // Without a saved position the window opens at 0, 0.
        return new StandOutLayoutParams(window, this.windowHelper.getWindowWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0,
                this.windowHelper.settings.touchableMode);
    }

    @Override
    public int getIconId() {
        // Returns 0, meaning no icon, unless the helper flag is set.
        return (this.windowHelper.binder.showIcon) ? R.drawable.ic_cpu_icon : 0;
    }

    @Override
    public int getAppId() {
        // Fixed value. GpuFloatWindow returns 982, so the two windows never share it.
        return 981;
    }

    @Override
    public String getAppName() {
        return getString(R.string.title_cpu);
    }

    @Override
    public void onWindowClosing() {
        // The null check covers a call before populateWindow has created the task. Only the update loop is
        // cancelled here.
        if (this.updateTask != null) {
            this.handler.removeCallbacks(this.updateTask);
        }
    }

    @Override
    public void onWindowCreating(int window) {
        this.prefs = new SettingsStore(getApplicationContext());
        this.windowHelper = new OverlayPanel(getApplicationContext(), this.prefs, window);
        this.cpuViews = new CpuViews();
        this.cpuState = new CpuInfo(this.prefs);
    }

    /**
     * One update pass. Each mode also adds the frequencies it reads to cpuState.frequencySum and
     * counts them in cpuState.frequencyCount, for the frequency-usage percentage below.
     */
    public class CpuUpdater implements Runnable {

        /**
         * One reader per updater, reused on every pass.
         */
        public final CpuUsageReader reader = new CpuUsageReader();

        @Override
        public void run() {
            switch (cpuState.frequencyMode) {
                case 0:
                    // Read and format current CPU frequencies
                    for (int i = 0; i < cpuState.coreCount; ++i) {
                        String currentFreq;

                        // Listed cores display their frequency. Unlisted cores are still read,
                        // only to feed the total.
                        if (cpuState.cores.contains(String.valueOf(i))) {
                            currentFreq = DeviceInfo.readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
                            // An unreadable core shows "offline" and is left out of frequencySum and
                            // frequencyCount.
                            if (currentFreq == null) {
                                // Set text to offline due to null pointer
                                setCoreValue(CpuFloatWindow.this, "offline", i);
                                continue;
                            }

                            // Format text as a frequency string
                            setCoreValue(CpuFloatWindow.this, MonitorUtils.formatFrequencyString(
                                    getApplicationContext(), currentFreq), i);
                        } else {
                            // Core is not listed, but its frequency still counts towards the total
                            currentFreq = DeviceInfo.readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
                            if (currentFreq == null) {
                                continue;
                            }
                        }

                        // Add each frequency to a total and then divide it
                        cpuState.frequencySum = Integer.parseInt(currentFreq) + cpuState.frequencySum;

                        // Increment number of read cores
                        ++cpuState.frequencyCount;
                    }
                    break;
                case 1:
                    // Sum of readable frequencies, shown as a single averaged row.
                    int average = 0;

                    if (cpuState.clustersSupported) {
                        if (cpuState.selectedCount != -1) {
                            // Read SoC cluster for core values
                            for (int i = 0; i < cpuState.selectedCount; ++i) {
                                // Read current CPU frequency
                                String currentFrequency = DeviceInfo.readFirstLine(cpuState.clusterPaths.get(i));
                                if (currentFrequency == null) {
                                    continue;
                                }

                                // Parse the string into an integer. Avoid repeated parsing.
                                int currentInteger = Integer.parseInt(currentFrequency);

                                // Add integer to the average to be divided
                                average += currentInteger;

                                // Add each row to a total and then divide it
                                cpuState.frequencySum += currentInteger;

                                // Increment number of clusters
                                ++cpuState.frequencyCount;
                            }

                            // A zero sum, meaning nothing was readable or every value was 0, shows
                            // "offline".
                            if (average != 0) {
                                // Find average (total frequency divided by number of clusters)
                                average = average / cpuState.selectedCount;

                                // Format text as a frequency string
                                setCoreValue(CpuFloatWindow.this, MonitorUtils.formatFrequencyString(
                                        getApplicationContext(), String.valueOf(average)), 0);
                            } else {
                                // Set text to offline due to null pointer
                                setCoreValue(CpuFloatWindow.this, "offline", 0);
                            }
                            break;
                        } else {
                            // Unknown cluster count: nothing is written this pass.
                            cpuState.recheckSensors(getApplicationContext());
                            break;
                        }
                    } else {
                        for (int i = 0; i < cpuState.coreCount; ++i) {
                            // Read current CPU frequency
                            String currentFrequency = DeviceInfo.readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
                            if (currentFrequency == null) {
                                continue;
                            }

                            // Parse the string into an integer. Avoid repeated parsing.
                            int currentInteger = Integer.parseInt(currentFrequency);

                            // Add integer to the average to be divided
                            average += currentInteger;

                            // Add each row to a total and then divide it
                            cpuState.frequencySum += currentInteger;

                            // Increment number of cores
                            ++cpuState.frequencyCount;
                        }

                        if (average != 0) {
                            // Find average (total frequency divided by number of cores)
                            average = average / cpuState.coreCount;

                            // Format text as a frequency string
                            setCoreValue(CpuFloatWindow.this, MonitorUtils.formatFrequencyString(
                                    getApplicationContext(), String.valueOf(average)), 0);
                        } else {
                            // Set text to offline due to null pointer
                            setCoreValue(CpuFloatWindow.this, "offline", 0);
                        }
                    }
                    break;
                case 2:
                    // Only successfully read values are kept. The row shows the highest one.
                    List<Integer> values = new ArrayList<>();

                    if (cpuState.clustersSupported) {
                        if (cpuState.selectedCount != -1) {
                            // Read SoC cluster for core values
                            for (int i = 0; i < cpuState.selectedCount; ++i) {
                                // Read current CPU frequency
                                String currentFrequency = DeviceInfo.readFirstLine(cpuState.clusterPaths.get(i));
                                if (currentFrequency == null) {
                                    continue;
                                }

                                // Parse the string into an integer. Avoid repeated parsing.
                                int currentInteger = Integer.parseInt(currentFrequency);

                                // Add integer to the list to be returned as max value
                                values.add(currentInteger);

                                // Add each row to a total and then divide it
                                cpuState.frequencySum += currentInteger;

                                // Increment number of clusters
                                ++cpuState.frequencyCount;
                            }

                            // An empty list means no cluster was readable, so the row shows
                            // "offline".
                            if ((values.size()) != 0) {
                                // Format text as a frequency string
                                setCoreValue(CpuFloatWindow.this, MonitorUtils.formatFrequencyString(getApplicationContext(),
                                        String.valueOf(Collections.max(values))), 0);
                            } else {
                                // Set text to offline due to null pointer
                                setCoreValue(CpuFloatWindow.this, "offline", 0);
                            }
                        } else {
                            cpuState.recheckSensors(getApplicationContext());
                        }
                    } else {
                        for (int i = 0; i < cpuState.coreCount; ++i) {
                            // Read current CPU frequency
                            String currentFrequency = DeviceInfo.readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
                            if (currentFrequency == null) {
                                continue;
                            }

                            // Parse the string into an integer. Avoid repeated parsing.
                            int currentInteger = Integer.parseInt(currentFrequency);

                            // Add integer to the list to be returned as max value
                            values.add(currentInteger);

                            // Add each row to a total and then divide it
                            cpuState.frequencySum += currentInteger;

                            // Increment number of cores
                            ++cpuState.frequencyCount;
                        }

                        if ((values.size()) == 0) {
                            // Set text to offline due to null pointer
                            setCoreValue(CpuFloatWindow.this, "offline", 0);
                        } else {
                            // Format text as a frequency string
                            setCoreValue(CpuFloatWindow.this, MonitorUtils.formatFrequencyString(getApplicationContext(),
                                    String.valueOf(Collections.max(values))), 0);
                        }
                    }
                    break;
                // One row per cluster. An unreadable cluster shows "offline" but the remaining
                // clusters are still written.
                case 3:
                    if (cpuState.clustersSupported) {
                        if (cpuState.selectedCount != -1) {
                            for (int i = 0; i < cpuState.selectedCount; ++i) {
                                // Read current CPU frequency
                                String currentFrequency = DeviceInfo.readFirstLine(cpuState.clusterPaths.get(i));
                                if (currentFrequency != null) {
                                    // Format text as a frequency string
                                    setCoreValue(CpuFloatWindow.this, MonitorUtils.formatFrequencyString(getApplicationContext(), currentFrequency), i);

                                    // Add each frequency to a total and then divide it
                                    cpuState.frequencySum += Integer.parseInt(currentFrequency);

                                    // Increment number of clusters
                                    ++cpuState.frequencyCount;
                                } else {
                                    // Set text to offline due to null pointer
                                    setCoreValue(CpuFloatWindow.this, "offline", i);
                                }
                            }
                        } else {
                            cpuState.recheckSensors(getApplicationContext());
                        }
                    } else if (cpuState.legacyClustersSupported) {
                        if (cpuState.selectedCount != -1) {
                            for (int i = 0; i < cpuState.selectedCount; ++i) {
                                // Read the current cluster start as integer
                                int coreStart = Integer.parseInt(cpuState.legacyClusterIndexes.get(i));
                                int coreEnd;

                                // Read the current cluster end as integer
                                if (i == (cpuState.selectedCount - 1)) {
                                    coreEnd = cpuState.coreCount;
                                } else {
                                    coreEnd = Integer.parseInt(cpuState.legacyClusterIndexes.get(i + 1));
                                }

                                // Read SoC cluster for core values
                                String currentFrequency = cpuState.readCurrentFrequency(coreStart, coreEnd);
                                if (currentFrequency != null) {
                                    // Format text as a frequency string
                                    setCoreValue(CpuFloatWindow.this, MonitorUtils.formatFrequencyString(getApplicationContext(), currentFrequency), i);

                                    // Add each frequency to a total and then divide it
                                    cpuState.frequencySum += Integer.parseInt(currentFrequency);

                                    // Increment number of clusters
                                    ++cpuState.frequencyCount;
                                } else {
                                    // Set text to offline due to null pointer
                                    setCoreValue(CpuFloatWindow.this, "offline", i);
                                }
                            }
                        } else {
                            cpuState.recheckSensors(getApplicationContext());
                        }
                    }
                    break;
            }

            // Read and format current CPU temperature
            if (cpuState.temperatureSupported) {
                String temperatureText = cpuState.buildSummary();

                if (!temperatureText.equals("UNK")) {
                    // Select temperature view based on the temperature mode
                    TextView text = (cpuState.tempMode == 0) ? cpuViews.temperatureText : cpuViews.temperatureValue;

                    // Set the temperature string to view
                    text.setText(temperatureText);
                } else {
                    cpuState.recheckSensors(getApplicationContext());
                }
            }

            // Load takes priority. Frequency usage is computed only when load is not supported.
            if (cpuState.loadSupported) {
                if (this.reader.canReadStats()) {
                    // Read CPU usage percentage
                    String usage = String.valueOf(reader.readUsagePercent());
                    usage = MonitorUtils.appendUnit(usage, "%");

                    // Set the formatted usage string to view
                    cpuViews.loadValue.setText(usage);
                } else {
                    cpuState.recheckSensors(getApplicationContext());
                }
            } else if (cpuState.frequencyUsageSupported) {
                int min = (int) prefs.readPreference("key_cpu_frequency_avg_min");
                int max = (int) prefs.readPreference("key_cpu_frequency_avg_max");

                // A stored minimum or maximum of -1 means the range is not set, so no percentage
                // is computed.
                if (min == -1 || max == -1) {
                    cpuState.recheckSensors(getApplicationContext());
                } else if (cpuState.frequencySum != 0 && cpuState.frequencyCount != 0) {
                    String usage = String.valueOf(reader.computePercent(cpuState.frequencySum / cpuState.frequencyCount, min, max));
                    usage = MonitorUtils.appendUnit(usage, "%");

                    cpuViews.frequencyValue.setText(usage);

                    // Reset after use so the next pass averages only its own reads.
                    cpuState.frequencySum = 0;
                    cpuState.frequencyCount = 0;
                } else {
                    cpuState.recheckSensors(getApplicationContext());
                }
            }
            // Post the update task into the update loop
            handler.postDelayed(updateTask, windowHelper.settings.updateTime);
        }
    }
}
