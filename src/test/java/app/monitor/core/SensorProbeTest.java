/*
 * Robolectric tests for the resource probe and its link to the edge panel service. They fake the
 * running-service list, the log of started services and an installed device-care launcher.
 * SensorProbe is driven either through PanelService creation, where the probe runs on its own
 * thread and is awaited by polling, or by calling ResourceCheckTask and refreshDeviceCare
 * directly. The assertions read the stored preferences and the intents the probe sent.
 */
package app.monitor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;
import app.monitor.settings.SettingsStoreTest;

import calravia.monitoredge.floating.BatteryFloatWindow;
import calravia.monitoredge.floating.CpuFloatWindow;
import calravia.monitoredge.floating.GpuFloatWindow;
import calravia.monitoredge.floating.MemoryFloatWindow;
import calravia.monitoredge.panel.PanelService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SensorProbeTest {

    /**
     * Same text as CocktailMonitor.RESTART_MONITOR; the probe's restart request must carry it.
     */
    private static final String RESTART = "calravia.monitoredge.action.RESTART_MONITOR";
    /**
     * The support-state keys that a full probe must leave at "1" or "2".
     */
    private static final String[] STATES = {"key_battery_cycles_support_state", "key_ram_buffers_support_state",
            "key_ram_cached_support_state", "key_cpu_temperature_support_state", "key_cpu_clusters_support_state",
            "key_cpu_frequency_usage_support_state", "key_cpu_load_support_state", "key_gpu_temperature_support_state",
            "key_gpu_clock_support_state", "key_gpu_load_support_state", "key_device_care_support_state"};

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsStore store;

    @Before
    public void setUp() {
        // Prepared with SettingsStoreTest's helper before the store is built.
        SettingsStoreTest.mountExternalDirs(app);
        store = new SettingsStore(app);
        // The flag is static, so without this reset a value left by another test would carry into
        // this one.
        SensorProbe.refreshRunning = false;
    }

    @After
    public void tearDown() {
        // The cached row views are static too; clearing them means a later test sees none until it
        // builds them.
        MonitorUtils.cachedViews = null;
    }

    private void panelServiceRuns(boolean running) {
        // Only the service component is filled in, and the running-service check compares its
        // class name.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, PanelService.class);
        // An empty list makes the panel look stopped, and a one-item list makes it look running.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class))
                .setServices(running ? Collections.singletonList(info) : new ArrayList<>());
    }

    private Intent startedService(Class<?> cls) {
        // Returns the first started intent aimed at cls, in start order, or null; intents without
        // a component are skipped.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    private void installDeviceCare() {
        // Registering a launcher intent for the package lets getLaunchIntentForPackage find it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.samsung.android.lool");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "com.samsung.android.lool";
        resolveInfo.activityInfo.name = "com.samsung.android.lool.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolveInfo);
    }

    @Test
    public void firstPanelStartProbesStoresVersionsAndRestartsThePanelThroughItsOwnAction() throws Exception {
        panelServiceRuns(true);
        // Creating the service starts the probe; no start command is delivered yet.
        ServiceController<PanelService> panel = Robolectric.buildService(PanelService.class).create();
        // The probe runs on its own thread; its last act is the panel's restart request.
        Intent restart = null;
        // Polls every 20 ms for up to 30 seconds and stops as soon as a PanelService intent
        // appears.
        for (long end = System.currentTimeMillis() + 30_000; restart == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            try {
                restart = startedService(PanelService.class);
            } catch (ConcurrentModificationException busy) {
                // the probe was adding a request just then
            }
        }
        assertNotNull("the probe never restarted the panel", restart);
        assertEquals(RESTART, restart.getAction());
        assertTrue(restart.getBooleanExtra("restart", false));
        // The running flag is down again by the time the restart request is seen.
        assertFalse(SensorProbe.refreshRunning);
        for (String key : STATES) {
            String state = (String) store.readPreference(key);
            assertTrue(key + "=" + state, state.equals("1") || state.equals("2"));
        }
        // The probe records the current SDK level; the next test changes it to force a full probe.
        assertEquals(android.os.Build.VERSION.SDK_INT, store.readPreference("key_android_version"));
        assertEquals(98, store.readPreference("key_current_version_resources_support"));
        assertEquals(Boolean.TRUE, store.readPreference("key_verified_resources_support"));
        // Every state left 0, so each changed resource's window was sent its show request.
        for (Class<?> window : new Class<?>[]{CpuFloatWindow.class, GpuFloatWindow.class,
                MemoryFloatWindow.class, BatteryFloatWindow.class}) {
            assertNotNull(window.getSimpleName(), startedService(window));
        }

        // PanelService acts on that action: with every monitor off it shows the stop notice and stops.
        for (String monitor : new String[]{"cpu", "gpu", "memory", "network", "storage", "battery"}) {
            store.writePreference("key_" + monitor + "_monitor", false);
        }
        // Delivers the captured restart intent with flags 0 and start id 1.
        panel.withIntent(restart).startCommand(0, 1);
        assertTrue(shadowOf(panel.get()).isStoppedBySelf());
    }

    @Test
    public void aChangedVersionForcesEveryCheckOtherwiseOnlyUnknownStatesAreProbed() {
        panelServiceRuns(true);
        SensorProbe probe = new SensorProbe(app, store);
        // Runs on the test thread, so the results can be checked at once; with no launcher
        // installed the state becomes "2".
        new ResourceCheckTask(probe, false).run();
        assertEquals("2", store.readPreference("key_device_care_support_state"));
        // Cleared so the next null check sees only requests from the next run.
        shadowOf(app).clearStartedServices();

        // Device Care appears later: a known state is not probed again, so nothing changes.
        installDeviceCare();
        new ResourceCheckTask(probe, false).run();
        assertEquals("2", store.readPreference("key_device_care_support_state"));
        // With no state change, no restart request is sent.
        assertNull(startedService(PanelService.class));

        // After a system update every check runs again, the new state is found and the panel restarts.
        store.writePreference("key_android_version", 1);
        new ResourceCheckTask(probe, false).run();
        // The launcher is now found: the state becomes "1", its package is stored and the panel is
        // asked to restart.
        assertEquals("1", store.readPreference("key_device_care_support_state"));
        assertEquals("com.samsung.android.lool", store.readPreference("key_device_care_package"));
        assertEquals(android.os.Build.VERSION.SDK_INT, store.readPreference("key_android_version"));
        assertEquals(RESTART, startedService(PanelService.class).getAction());
    }

    @Test
    public void aFeatureIsSwitchedOnWhenFirstFoundButAUsersChoiceIsKept() {
        SensorProbe probe = new SensorProbe(app, store);
        // Without a launcher the call still returns true, and the button stays off.
        assertTrue(probe.refreshDeviceCare(false));
        assertEquals(Boolean.FALSE, store.readPreference("key_show_device_care_button"));

        installDeviceCare();
        // Once the launcher is found, the button is switched on.
        assertTrue(probe.refreshDeviceCare(true));
        assertEquals(Boolean.TRUE, store.readPreference("key_show_device_care_button"));

        store.writePreference("key_show_device_care_button", false);
        // A button the user turned off stays off, and the call returns false.
        assertFalse(probe.refreshDeviceCare(true));
        assertEquals(Boolean.FALSE, store.readPreference("key_show_device_care_button"));
    }

    @Test
    public void refreshMonitoringRestartsARunningPanelElseRebindsTheRow() {
        // With no panel running there is no start request, but the row views are built and cached.
        panelServiceRuns(false);
        MonitorUtils.refreshMonitoring(app);
        assertNull(startedService(PanelService.class));
        assertNotNull(MonitorUtils.cachedViews);

        panelServiceRuns(true);
        // With the panel running, the same call sends RESTART_MONITOR with restart set.
        MonitorUtils.refreshMonitoring(app);
        Intent restart = startedService(PanelService.class);
        assertEquals(RESTART, restart.getAction());
        assertTrue(restart.getBooleanExtra("restart", false));
    }
}
