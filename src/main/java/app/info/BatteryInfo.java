/*
 * Adds live battery readouts to the stored battery settings. It reads the charge percentage from
 * the system BatteryManager, turns health and plug codes into localized strings, and reads the
 * rated capacity by reflection. Each method stands alone and takes a Context to reach system
 * services or string resources.
 */
package app.info;

import calravia.monitoredge.R;
import app.sensor.BatterySettings;
import app.monitor.settings.SettingsStore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.BatteryManager;

public class BatteryInfo extends BatterySettings {
    public int chargeStatus;
    public int designCapacity;

    public BatteryInfo(SettingsStore settingsStore) {
        super(settingsStore);
    }

    public int getCapacityPercent(Context context) {
        // Returns -1 only when no BatteryManager is available; BATTERY_PROPERTY_CAPACITY is the
        // charge percentage.
        BatteryManager batteryManager = (BatteryManager) context.getSystemService("batterymanager");
        if (batteryManager != null) {
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return -1;
    }

    public String getHealthText(Context context, int health) {
        // Codes follow the BatteryManager health constants: 1 unknown, 2 good, 3 overheat, 4 dead,
        // 5 overvoltage and 7 cold. Any other value, including 6, falls through to the unspecified
        // text.
        return context.getString(health != 1 ? health != 2 ? health != 3 ? health != 4 ? health != 5 ? health != 7 ? R.string.text_unspecified : R.string.text_cold : R.string.text_overvoltage : R.string.text_dead : R.string.text_overheat : R.string.text_good : R.string.text_unknown);
    }

    public String getPlugText(Context context, int plug) {
        // Codes 1, 2 and 4 are the AC, USB and wireless plug constants. Any other value, such as 0
        // when unplugged, yields the generic battery title.
        return context.getString(plug != 1 ? plug != 2 ? plug != 4 ? R.string.title_battery : R.string.text_wireless : R.string.text_usb_port : R.string.text_ac_charger);
    }

    // Reads the rated capacity through the hidden PowerProfile class; 0 when unavailable.
    @SuppressLint("PrivateApi")
    public double getDesignCapacity(Context context) {
        double capacity = 0.0d;
        try {
            // If the class, constructor or method is missing, or the result is not a Double, the
            // exception is swallowed and capacity stays 0.
            Object newInstance = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context.getApplicationContext());
            Object invoke = Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity", new Class[0]).invoke(newInstance, new Object[0]);
            if (invoke != null) {
                capacity = ((Double) invoke).doubleValue();
            }
        } catch (Exception unused) {
        }
        return capacity;
    }
}
