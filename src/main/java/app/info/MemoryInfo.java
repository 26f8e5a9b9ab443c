/*
 * Adds a total-RAM readout to the stored memory settings. The total comes from ActivityManager and
 * is formatted with the parent's formatBytes flag. recheckSensors hands off to a fresh SensorProbe
 * refresh.
 */
package app.info;

import app.monitor.core.SensorProbe;
import app.sensor.RamSettings;
import app.monitor.settings.SettingsStore;
import app.monitor.panel2.MonitorUtils;

import calravia.monitoredge.R;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryInfo extends RamSettings {
    public MemoryInfo(SettingsStore settingsStore) {
        super(settingsStore);
    }

    public void recheckSensors(Context context) {
        new SensorProbe(context, new SettingsStore(context)).startRefresh(true);
    }

    public String getTotalMemoryText(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService("activity");
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
            // A missing service or a non-positive total both fall back to the localized unknown
            // text.
            if (memoryInfo.totalMem > 0) {
                return MonitorUtils.formatBytes(context, memoryInfo.totalMem, this.formatBytes);
            }
        }
        return context.getString(R.string.text_unknown);
    }
}
