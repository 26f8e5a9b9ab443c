/*
 * Turns /proc/stat into busy percentages by keeping the previous cumulative time counts and
 * comparing each new reading with them. readUsagePercent opens the file, and readAllLines walks it
 * from the start, handing each line and a running index to parseStatLine, which updates the
 * aggregate sample or the per-core list. Samples persist across calls, so each percentage covers
 * the time since the previous read.
 */
package app.monitor.core;

import app.monitor.panel2.MonitorUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class CpuUsageReader {
    public RandomAccessFile statReader;
    public ArrayList<CpuSample> cpuSamples;
    /**
     * Aggregate sample; null until the first read that reaches a cpu line.
     */
    public CpuSample lastSample;

    public static class CpuSample {
        public int percent;
        public long totalJiffies;
        public long idleJiffies;

        public CpuSample() {
            this.percent = 0;
            this.totalJiffies = 0L;
            this.idleJiffies = 0L;
        }

        /**
         * Sums every number after the label as the total and takes parts[4], the idle column of a
         * /proc/stat cpu line, as idle. Busy percent is (Δtotal − Δidle) / Δtotal × 100: stored
         * 1000 and 800 with new 1100 and 850 give (100 − 50) / 100 × 100 = 50.
         */
        public static void update(CpuSample sample, String[] parts) {
            long total = 0L;
            boolean first = true;
            long idle = Long.parseLong(parts[4], 10);
            int count;
            int index;
            for (count = parts.length, index = 0; index < count; ) {
                String str = parts[index];
                // the first field is the "cpu" label
                if (first) {
                    first = false;
                } else {
                    total += Long.parseLong(str, 10);
                }
                index++;
            }
            // When neither count has changed, the float result is NaN, which the int cast turns
            // into 0.
            sample.percent = (int) ((float) ((total - sample.totalJiffies) - (idle - sample.idleJiffies)) / (total - sample.totalJiffies) * 100.0F);
            sample.totalJiffies = total;
            sample.idleJiffies = idle;
        }
    }

    // index -1 is the aggregate "cpu" line, the following indexes are the single cores
    public final void parseStatLine(int index, String line) {
        // Null lines, which readLine returns at end of file, and empty lines are skipped, and so
        // are lines whose first field lacks "cpu".
        if (line != null && line.length() > 0) {
            String[] parts = line.split("[ ]+");
            if (parts[0].contains("cpu")) {
                if (index == -1) {
                    if (this.lastSample == null)
                        this.lastSample = new CpuSample();
                    CpuSample.update(this.lastSample, parts);
                    return;
                }
                if (this.cpuSamples == null)
                    this.cpuSamples = new ArrayList<CpuSample>();
                int i = this.cpuSamples.size();
                // A new core gets a sample appended that is measured against zero counts, so its
                // first percent spans all the time counted so far.
                if (index >= i) {
                    CpuSample cpuSample = new CpuSample();
                    CpuSample.update(cpuSample, parts);
                    this.cpuSamples.add(cpuSample);
                    return;
                }
                CpuSample.update(this.cpuSamples.get(index), parts);
            }
        }
    }

    /**
     * True only if /proc/stat opened. It takes no sample, so the next reading spans the time since
     * the previous one.
     */
    public boolean canReadStats() {
        try {
            this.statReader = new RandomAccessFile("/proc/stat", "r");
            if (this.statReader != null)
                this.statReader.close();
            this.statReader = null;
            return true;
        } catch (Exception exception) {
            this.statReader = null;
            return false;
        }
    }

    /**
     * Gives value's distance from min as a percent of the range, clamped: value 50, min 0, max 200
     * gives 5000 / 200 = 25.
     */
    public int computePercent(int value, int min, int max) {
        int i = Math.abs(max - min);
        if (i == 0)
            return MonitorUtils.clampPercent(0);
        min = Math.abs((value - min) * 100);
        return MonitorUtils.clampPercent(min / i);
    }

    public final void readAllLines() {
        if (this.statReader != null)
            try {
                this.statReader.seek(0L);
                String str;
                // Starts at -1 so the first line, the aggregate one, goes to lastSample and the
                // following lines go to cores 0, 1 and so on.
                int i = -1;
                do {
                    str = this.statReader.readLine();
                    parseStatLine(i, str);
                    i++;
                } while (str != null);
            } catch (IOException e) {
            }
    }

    public int readUsagePercent() {
        try {
            this.statReader = new RandomAccessFile("/proc/stat", "r");
            readAllLines();
            if (this.statReader != null)
                this.statReader.close();
        } catch (Exception exception) {
            this.statReader = null;
        }
        CpuSample sample = lastSample;
        return MonitorUtils.clampPercent(sample != null ? sample.percent : 0);
    }
}
