/*
 * Background check that re-probes monitored resources through SensorProbe, opens a float window
 * for each resource whose refresh returns true, and refreshes the panel if any did. When the
 * stored Android version, platform version from MonitorUtils.getSamsungPlatformVersion, and
 * resources version 98 all still match, refreshes follow forceRestart. Otherwise every refresh is
 * forced and the current versions are stored. SensorProbe.sEnabled is raised for the probes, and
 * it is cleared together with refreshRunning at the end.
 */
package app.monitor.core;

import calravia.monitoredge.edge.CocktailMonitor;
import calravia.monitoredge.panel.PanelService;
import calravia.monitoredge.view.FloatActivity;

import android.content.Context;
import android.os.Build;

import app.monitor.panel2.MonitorUtils;

public final class ResourceCheckTask implements Runnable {
    public final boolean forceRestart;
    public final SensorProbe owner;

    public ResourceCheckTask(SensorProbe owner, boolean forceRestart) {
        this.owner = owner;
        this.forceRestart = forceRestart;
    }

    @Override
    public final void run() {
        SensorProbe sensor = owner;
        boolean restart = forceRestart;
        boolean verified = (Boolean) sensor.store.readPreference("key_verified_resources_support");
        if (!verified || restart) {
            // Probing is enabled for a first run or a forced one; otherwise the matching-version
            // branch leaves the flag as it was.
            SensorProbe.sEnabled = true;
        }
        int resourcesVersion = (Integer) sensor.store.readPreference("key_current_version_resources_support");
        int androidVersion = (Integer) sensor.store.readPreference("key_android_version");
        // The double is held in the store as its raw long bits.
        double oneUiVersion = Double.longBitsToDouble((Long) sensor.store.readPreference("key_one_ui_version"));
        boolean checkAgain = false;
        // The ids passed to launchFloatWindow are the ones WindowSettings maps to the battery
        // (986), memory (983), CPU (981) and GPU (982) keys.
        if (androidVersion == Build.VERSION.SDK_INT && oneUiVersion == MonitorUtils.getSamsungPlatformVersion(sensor.context) && resourcesVersion == 98) {
            // Each refresh sits in its own if, so all five are called even after one returns true.
            if (sensor.refreshBatteryCycles(restart)) {
                FloatActivity.launchFloatWindow(sensor.context, 986);
                checkAgain = true;
            }
            if (sensor.refreshRam(restart)) {
                FloatActivity.launchFloatWindow(sensor.context, 983);
                checkAgain = true;
            }
            if (sensor.refreshCpu(restart)) {
                FloatActivity.launchFloatWindow(sensor.context, 981);
                checkAgain = true;
            }
            if (sensor.refreshGpu(restart)) {
                FloatActivity.launchFloatWindow(sensor.context, 982);
                checkAgain = true;
            }
            if (sensor.refreshDeviceCare(restart)) {
                checkAgain = true;
            }
        } else {
            SensorProbe.sEnabled = true;
            checkAgain = sensor.refreshBatteryCycles(true);
            if (checkAgain) {
                FloatActivity.launchFloatWindow(sensor.context, 986);
            }
            if (sensor.refreshRam(true)) {
                FloatActivity.launchFloatWindow(sensor.context, 983);
                checkAgain = true;
            }
            if (sensor.refreshCpu(true)) {
                FloatActivity.launchFloatWindow(sensor.context, 981);
                checkAgain = true;
            }
            if (sensor.refreshGpu(true)) {
                FloatActivity.launchFloatWindow(sensor.context, 982);
                checkAgain = true;
            }
            if (sensor.refreshDeviceCare(true)) {
                checkAgain = true;
            }
            // Versions are written only after every forced refresh has run, so if a refresh
            // throws, the next run still sees a mismatch and forces again.
            sensor.store.writePreference("key_android_version", Build.VERSION.SDK_INT);
            sensor.store.writePreference("key_one_ui_version", MonitorUtils.getSamsungPlatformVersion(sensor.context));
            sensor.store.writePreference("key_current_version_resources_support", Integer.valueOf(98));
        }
        if (!verified) {
            sensor.store.writePreference("key_verified_resources_support", Boolean.TRUE);
        }
        // Both flags are cleared after the probes, whichever branch ran.
        SensorProbe.refreshRunning = false;
        SensorProbe.sEnabled = false;
        if (checkAgain) {
            CocktailMonitor monitor = new CocktailMonitor();
            Context context = sensor.context;
            // A running PanelService is restarted with RESTART_MONITOR; otherwise the list views,
            // the widget and the list notification are refreshed directly.
            if (monitor.isServiceRunning(context, PanelService.class.getName())) {
                monitor.startPanelService(context, CocktailMonitor.RESTART_MONITOR, true);
            } else {
                monitor.refreshListViews(context);
                monitor.updateWidget(context);
                monitor.notifyListChanged(context);
            }
        }
    }
}
