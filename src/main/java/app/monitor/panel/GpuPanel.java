/*
 * Reads the GPU temperature, load and clock from the sysfs paths held in GpuInfo and writes each
 * readable value to its label on every refresh.
 */
package app.monitor.panel;

import app.info.GpuInfo;
import app.info.RemoteWidget;
import app.monitor.core.DeviceInfo;
import app.monitor.core.SensorProbe;
import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;

import calravia.monitoredge.R;

import android.content.Context;

public class GpuPanel extends RemoteWidget {

    public final GpuInfo model;

    public void refresh() {
        // Each unreadable sensor sets needsRecheck. That way at most one SensorProbe starts per
        // refresh, however many reads fail.
        if (model.tempSupported) {
            String temperatureValue = DeviceInfo.readPaddedLine(model.tempPath);
            // A null read becomes "UNK", so a missing file and an "UNK" text both mark the model
            // for a recheck rather than writing the label.
            if (temperatureValue == null)
                temperatureValue = "UNK";

            if (!temperatureValue.equals("UNK")) {
                setText(R.id.gpu_temp, MonitorUtils.formatTemperature(temperatureValue, model.tempFahrenheit));
            } else {
                model.needsRecheck = true;
            }
        }

        if (model.loadSupported) {
            String loadValue = DeviceInfo.readFirstLine(model.loadPath);
            if (loadValue == null)
                loadValue = "UNK";

            if (!loadValue.equals("UNK")) {
                setText(R.id.gpu_load, MonitorUtils.formatGpuUsage(model.loadPath, loadValue));
            } else {
                model.needsRecheck = true;
            }
        }

        if (model.clockSupported) {
            String clockValue = DeviceInfo.readFirstLine(model.clockPath);
            if (clockValue == null)
                clockValue = "UNK";

            if (!clockValue.equals("UNK")) {
                setText(R.id.gpu_clock, MonitorUtils.formatClockString(context, clockValue));
            } else {
                model.needsRecheck = true;
            }
        }

        if (model.needsRecheck) {
            // The flag is cleared before the probe starts so the next refresh begins with no
            // pending recheck.
            model.needsRecheck = false;
            new SensorProbe(context, new SettingsStore(context)).startRefresh(true);
        }
    }

    public GpuPanel(Context context, SettingsStore settings) {
        super(context);
        model = new GpuInfo(settings);
    }
}
