/*
 * Shows used, free, buffered and cached memory in a widget, using ActivityManager for the first
 * two and a memory-info read through DeviceInfo for the other two.
 */
package app.monitor.panel;

import app.info.MemoryInfo;
import app.info.RemoteWidget;
import app.monitor.core.DeviceInfo;
import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;

import calravia.monitoredge.R;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryPanel extends RemoteWidget {

    public final MemoryInfo model;

    public void refresh() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);

            // Used memory is total minus available, e.g. 8 GB total and 3 GB available shows 5 GB
            // used.
            setText(R.id.usedMem, MonitorUtils.formatBytes(context, mi.totalMem - mi.availMem, model.formatBytes));
            setText(R.id.freeMem, MonitorUtils.formatBytes(context, mi.availMem, model.formatBytes));

            if (model.buffersSupported || model.cachedSupported) {
                // The reader returns buffers at index 0 and cached at index 1, with -1 for a value
                // it could not get.
                long[] rawMemory = DeviceInfo.readMemInfo(model.formatBytes);
                long bufferData = rawMemory[0];
                long cachedData = rawMemory[1];

                if (bufferData != -1) {
                    setText(R.id.buffersMem, MonitorUtils.formatBytes(context, bufferData, model.formatBytes));
                } else if (model.buffersSupported) {
                    model.recheckSensors(context);
                }

                if (cachedData != -1) {
                    setText(R.id.cachedMem, MonitorUtils.formatBytes(context, cachedData, model.formatBytes));
                } else if (model.cachedSupported) {
                    model.recheckSensors(context);
                }
            }
        }
    }

    public MemoryPanel(Context context, SettingsStore settings){
        super(context);
        model = new MemoryInfo(settings);
    }
}
