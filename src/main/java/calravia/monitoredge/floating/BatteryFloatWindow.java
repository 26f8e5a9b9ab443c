/*
 * Shows a floating overlay window with battery statistics, filled from two sources on the main
 * thread. onWindowCreating builds the settings store, panel controller, label holder and battery
 * model. createLayoutParams loads the per-window settings that set the position and the polling
 * interval. populateWindow inflates the layout, binds the labels and registers an
 * ACTION_BATTERY_CHANGED receiver for level, status, voltage, temperature, health and plug source.
 * BatteryPoller reads the instantaneous current and the cycle count on a timer. onWindowClosing
 * stops the timer and unregisters the receiver.
 */
package calravia.monitoredge.floating;

import app.monitor.core.DeviceInfo;
import app.monitor.core.SensorProbe;
import app.info.BatteryInfo;
import app.refresh.BatteryRefresher;
import app.monitor.settings.SettingsStore;
import app.monitor.settings2.WindowSettings;
import app.monitor.settings.view.BatteryViews;
import app.monitor.panel2.MonitorUtils;
import app.overlay.StandOutWindow;
import app.overlay.OverlayPanel;
import app.overlay.window.WindowView;

import calravia.monitoredge.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BatteryFloatWindow
  extends StandOutWindow {

    /**
     * The settings store, controller, label holder and battery model are all created in
     * onWindowCreating. The other overrides dereference them, so they rely on that method having
     * run first.
     */
    public SettingsStore dataSource;
    public OverlayPanel controller;
    public BatteryViews labels;
    public BatteryInfo batteryInfo;
    public BroadcastReceiver br;
    /**
     * The handler is bound to the main looper, so the refresher and poller it runs can touch the
     * TextViews directly.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable runnable;

    @Override
    public void populateWindow(int id, WindowView window, FrameLayout content) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.battery_layout, content, true);
        // Both the controller and the MetricBinder below use the labels, so every label and value
        // view is looked up before they receive them.
        controller.bindViews(window);
        labels.totalLabel = (TextView) content.findViewById(R.id.text_label_total_battery);
        labels.availableLabel = (TextView) content.findViewById(R.id.text_label_free_battery);
        labels.levelLabel = (TextView) content.findViewById(R.id.text_label_level);
        labels.temperatureLabel = (TextView) content.findViewById(R.id.text_label_temperature);
        labels.healthLabel = (TextView) content.findViewById(R.id.text_label_health);
        labels.cyclesLabel = (TextView) content.findViewById(R.id.text_label_cycles);
        labels.sourceLabel = (TextView) content.findViewById(R.id.text_label_source);
        labels.currentLabel = (TextView) content.findViewById(R.id.text_label_current);
        labels.voltageLabel = (TextView) content.findViewById(R.id.text_label_voltage);
        labels.totalValue = (TextView) content.findViewById(R.id.totalBattery);
        labels.availableValue = (TextView) content.findViewById(R.id.freeBattery);
        labels.levelValue = (TextView) content.findViewById(R.id.levelBattery);
        labels.temperatureValue = (TextView) content.findViewById(R.id.temperatureBattery);
        labels.healthValue = (TextView) content.findViewById(R.id.healthBattery);
        labels.cyclesValue = (TextView) content.findViewById(R.id.cyclesBattery);
        labels.sourceValue = (TextView) content.findViewById(R.id.sourceBattery);
        labels.currentValue = (TextView) content.findViewById(R.id.currentBattery);
        labels.voltageValue = (TextView) content.findViewById(R.id.voltageBattery);
        controller.binding = labels;
        new OverlayPanel.MetricBinder(batteryInfo, labels, dataSource).bind(id);
        // BatteryRefresher is posted once here; only BatteryPoller reschedules itself.
        handler.post(new BatteryRefresher(this));
        // The design capacity is truncated to whole mAh and stored before the receiver is
        // registered. The receiver uses it to estimate the remaining charge, and it is also shown
        // at once as the total.
        this.batteryInfo.designCapacity = (int)this.batteryInfo.getDesignCapacity(getApplicationContext());
        String formattedValue = MonitorUtils.appendUnit(this.batteryInfo.designCapacity, "mAh");
        this.labels.totalValue.setText(formattedValue);
        this.br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                batteryInfo.chargeStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                String healthText = batteryInfo.getHealthText(context, intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));
                String plugText = batteryInfo.getPlugText(context, intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
                // Scales design capacity by the reported fraction. For example, capacity 4000,
                // level 50 and scale 100 give 4000 × 0.5 = 2000 mAh.
                int charge = (int)(batteryInfo.designCapacity * ((float)level / (float)scale));
                // While charging or full, the estimated mAh figure is replaced by a status string.
                // The mAh value appears only in other states.
                if (batteryInfo.chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                    labels.availableValue.setText(context.getString(R.string.text_charging));
                } else if (batteryInfo.chargeStatus == BatteryManager.BATTERY_STATUS_FULL) {
                    labels.availableValue.setText(context.getString(R.string.text_full));
                } else {
                    labels.availableValue.setText(MonitorUtils.appendUnit(charge, "mAh"));
                }

                labels.voltageValue.setText(MonitorUtils.appendUnit(MonitorUtils.formatMilli(voltage), "V"));
                labels.temperatureValue.setText(MonitorUtils.formatTemperature(temperature, batteryInfo.tempFahrenheit));
                // The percentage comes from batteryInfo rather than from the level and scale
                // extras read above.
                labels.levelValue.setText(MonitorUtils.appendUnit(batteryInfo.getCapacityPercent(getApplicationContext()), "%"));
                labels.healthValue.setText(healthText);
                labels.sourceValue.setText(plugText);
            }
        };
        final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering it delivers the last known
        // battery state right away, then further updates as they occur.
        getApplicationContext().registerReceiver(br, ifilter);
        this.runnable = new BatteryPoller();
        handler.post(runnable);

    }

    /**
     * Timer task that refreshes the current and cycle count values, then schedules its next run
     * through the shared handler.
     */
    public class BatteryPoller
            implements Runnable {
        BatteryPoller() {
        }

        public void run() {
            // If the battery service is unavailable, both label updates are skipped, but the next
            // run is still scheduled below.
            BatteryManager manager = (BatteryManager) getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
            if (manager != null) {
                int property = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                // 0 and Integer.MIN_VALUE mean the current is not reported
                int current = property == 0 || property == Integer.MIN_VALUE ? 0 : property;
                BatteryFloatWindow.this.labels.currentValue.setText(MonitorUtils.formatCurrent(current, BatteryFloatWindow.this.batteryInfo.currentFormat));
                if (BatteryFloatWindow.this.batteryInfo.cyclesSupported) {
                    // A null read from the cycles file is treated the same as the literal "UNK".
                    // In either case the label keeps its old text and a SensorProbe refresh is
                    // started instead.
                    String ocycles = DeviceInfo.readFirstLine(BatteryFloatWindow.this.batteryInfo.cyclesPath);
                    if (ocycles == null) {
                        ocycles = "UNK";
                    }
                    if (!ocycles.equals("UNK")) {
                        BatteryFloatWindow.this.labels.cyclesValue.setText(ocycles);
                    } else {
                        Context context = BatteryFloatWindow.this.getApplicationContext();
                        new SensorProbe(context, new SettingsStore(context)).startRefresh(true);
                    }
                }
            }
            // The poller reposts the instance held in the runnable field, not this. This keeps
            // onWindowClosing's removeCallbacks on that same instance effective. The delay is the
            // per-window updateTime, which requires createLayoutParams to have filled
            // controller.settings.
            BatteryFloatWindow.this.handler.postDelayed(BatteryFloatWindow.this.runnable, BatteryFloatWindow.this.controller.settings.updateTime);
        }
    }

    @Override
    public StandOutLayoutParams createLayoutParams(int id) {

        // WindowSettings is built per window id, and this is where controller.settings is assigned
        // for the rest of the class to read.
        controller.settings = new WindowSettings(new SettingsStore(getApplicationContext()), id);

        // With position saving on, the saved coordinates for the current orientation are used. In
        // landscape these are landscapeX and landscapeY, otherwise portraitX and portraitY.
        if (this.controller.settings.savePosition) {
            int lx = this.controller.settings.landscapeX;
            int ly = this.controller.settings.landscapeY;
            int px = this.controller.settings.portraitX;
            int py = this.controller.settings.portraitY;
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            return new StandOutLayoutParams(id, this.controller.getWindowWidth(), WindowManager.LayoutParams.WRAP_CONTENT, isLandscape ? lx : px, isLandscape ? ly : py, this.controller.settings.touchableMode);
        }
        // Without a saved position, the extreme coordinates Integer.MAX_VALUE and
        // Integer.MIN_VALUE are passed instead. The width and touch mode stay the same as in the
        // saved-position case.
        return new StandOutLayoutParams(id, this.controller.getWindowWidth(), WindowManager.LayoutParams.WRAP_CONTENT, Integer.MAX_VALUE, Integer.MIN_VALUE, this.controller.settings.touchableMode);
    }

    @Override
    public int getIconId() {
        // Returning 0 supplies no icon resource when the binder's showIcon flag is off.
        return this.controller.binder.showIcon ? R.drawable.ic_battery_icon : 0;
    }

    @Override
    public int getAppId() {
        return 986;
    }

    @Override
    public String getAppName() {
        return getString(R.string.title_battery);
    }

    @Override
    public void onWindowClosing() {
        // Removing the runnable stops both a pending poll and any future one, since the poller
        // only reschedules itself when it runs.
        if (this.runnable != null) {
            handler.removeCallbacks(this.runnable);
        }
        // The receiver is unregistered only once, and the field is cleared afterward.
        // Unregistering a receiver that is already unregistered throws IllegalArgumentException.
        if (this.br != null)
            getApplicationContext().unregisterReceiver(this.br);
        this.br = null;
    }

    @Override
    public void onWindowCreating(int id) {
        this.dataSource = new SettingsStore(getApplicationContext());
        this.controller = new OverlayPanel(getApplicationContext(), dataSource, id);
        this.labels = new BatteryViews();
        this.batteryInfo = new BatteryInfo(this.dataSource);
    }
}
