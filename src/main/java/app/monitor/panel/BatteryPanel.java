/*
 * Shows battery figures in a widget. refresh reads the design capacity, shows it as the total, and
 * registers a receiver for battery-change broadcasts whose handler fills the charge, voltage,
 * temperature, level, health and power-source labels each time the system sends new values.
 * updateCurrent is a separate poll for the instantaneous current and, when supported, the
 * charge-cycle count; an unreadable cycle count starts a SensorProbe refresh. Both methods write
 * through setText of RemoteWidget and read the shared model.
 */
package app.monitor.panel;

import app.info.BatteryInfo;
import app.info.RemoteWidget;
import app.monitor.core.DeviceInfo;
import app.monitor.core.SensorProbe;
import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;

import calravia.monitoredge.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryPanel extends RemoteWidget {

    public final BatteryInfo model;

    public BroadcastReceiver receiver;

    /**
     * Registers a battery receiver that injects the values it obtains into the panel.
     */
    public void refresh() {
        // The design capacity is truncated to int. The receiver
        // below scales it by the battery level.
        model.designCapacity = (int) model.getDesignCapacity(context);

        setText(R.id.totalBattery, MonitorUtils.appendUnit(model.designCapacity, "mAh"));

        // An earlier receiver is unregistered first, so repeated refresh calls leave only one
        // receiver updating the labels; both calls go through the application context so the
        // unregister matches the context used to register.
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int plugLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int plugScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // The charge status (EXTRA_STATUS), not the health. The switch
                // below reads it.
                model.chargeStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int plugVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                int plugTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

                String plugHealth = model.getHealthText(context,
                        intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));

                String plugPowerSource = model.getPlugText(context,
                        intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));

                // The float cast keeps the ratio from truncating: with designCapacity 4000, level
                // 50 and scale 100, 50/100 as ints would give 0, while the float ratio 0.5 gives
                // 2000 mAh.
                int chargeLevel = (int) (model.designCapacity * ((float) plugLevel / plugScale));

                String chargeResult;

                // While charging or full a status word replaces the mAh figure; any other status,
                // including -1 when the extra is absent, shows the computed charge.
                switch (model.chargeStatus) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        chargeResult = context.getString(R.string.text_charging);
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        chargeResult = context.getString(R.string.text_full);
                        break;
                    default:
                        chargeResult = MonitorUtils.appendUnit(chargeLevel, "mAh");
                        break;
                }

                setText(R.id.freeBattery, chargeResult);
                setText(R.id.voltageBattery, MonitorUtils.appendUnit(MonitorUtils.formatMilli(plugVoltage), "V"));
                setText(R.id.temperatureBattery, MonitorUtils.formatTemperature(plugTemperature, model.tempFahrenheit));
                // The outer class's context is named explicitly because the onReceive parameter
                // shadows it; the percent comes from the model, not from EXTRA_LEVEL.
                setText(R.id.levelBattery, MonitorUtils.appendUnit(model.getCapacityPercent(BatteryPanel.this.context), "%"));
                setText(R.id.healthBattery, plugHealth);
                setText(R.id.sourceBattery, plugPowerSource);
            }
        };

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // soon after registering, not only on the next change.
        context.getApplicationContext().registerReceiver(receiver, batteryFilter);
    }

    public void updateCurrent() {
        BatteryManager bm = (BatteryManager) context.getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {
            int current = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

            // Integer.MIN_VALUE means the property is not available
            setText(R.id.currentBattery, MonitorUtils.formatCurrent(
                    current == 0 || current == Integer.MIN_VALUE ? 0 : current, model.currentFormat));

            if (model.cyclesSupported) {
                String cycle = DeviceInfo.readFirstLine(model.cyclesPath);
                // A null read is mapped to "UNK" so a missing file and an "UNK" text take the same
                // branch, which starts a sensor probe instead of writing the label.
                if (cycle == null)
                    cycle = "UNK";

                if (!cycle.equals("UNK")) {
                    setText(R.id.cyclesBattery, cycle);
                } else {
                    new SensorProbe(context, new SettingsStore(context)).startRefresh(true);
                }
            }
        }
    }

    public BatteryPanel(Context context, SettingsStore settings) {
        super(context);
        model = new BatteryInfo(settings);
    }
}
