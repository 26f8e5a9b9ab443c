/*
 * Robolectric tests of PanelService driven through ServiceController. Each test starts the service
 * with an action and a "restart" extra through start, which also runs the first tick queued on the
 * service's handler thread. The test then advances that thread's looper to trigger later ticks.
 * Assertions read the shared monitor row through PanelTestSupport and the settings through
 * SettingsStore. tearDown stops monitoring so that no tick from one test runs in the next.
 */
package calravia.monitoredge.panel;

import static calravia.monitoredge.edge.PanelTestSupport.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import app.monitor.core.CpuUsageReader;
import app.monitor.settings.SettingsStore;
import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;
import calravia.monitoredge.edge.PanelTestSupport;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** PanelService's rules: update timing, the list refresh period, restarts and the all-off stop. */
@RunWith(RobolectricTestRunner.class)
public class PanelServiceTest {

    private Application app;
    private SettingsStore settings;
    /**
     * Set by start and kept so that tearDown can stop the service's thread; null in a test that
     * never started the service.
     */
    private ServiceController<PanelService> controller;

    @Before
    public void setUp() {
        app = PanelTestSupport.prepare();
        settings = new SettingsStore(app);
        // Network and battery start pollers and receivers of their own; these rules need neither.
        settings.writePreference("key_network_monitor", false);
        settings.writePreference("key_battery_monitor", false);
    }

    /** Ends the panel thread, so that it does not tick on in later tests. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.get().stopMonitoring(false);
        }
    }

    @Test
    public void updateTimeBelowTheFloorIsRaisedTo500AndTicksFollowIt() {
        // 300 is below the 500 ms floor that the test name states.
        settings.writePreference("key_panel_update_time", 300);
        PanelService service = start(CocktailMonitor.START_MONITOR, false).get();
        ShadowLooper panelThread = shadowOf(service.handlerThread.getLooper());

        assertEquals(500, settings.readPreference("key_panel_update_time"));
        // start already ran the first tick, so the only task queued is the next tick, exactly 500
        // ms after the current fake time.
        assertEquals(SystemClock.uptimeMillis() + 500, panelThread.getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void rowIsRebuiltFromSettingsOnlyAfterAFullRefreshPeriod() {
        // 900 ms ticks give a 5000 ms refresh period, counted from the start.
        PanelService service = start(CocktailMonitor.START_MONITOR, false).get();
        ShadowLooper panelThread = shadowOf(service.handlerThread.getLooper());
        // Changed after start, so the row shows it only once a rebuild reads settings again.
        settings.writePreference("key_total_memory", false);

        // With ticks at 900, 1800, 2700, 3600 and 4500 ms, none reaches 5000, so memory is still
        // shown. The tick at 5400 ms is the first past the period, and it hides the row.
        panelThread.idleFor(Duration.ofMillis(4500));
        assertEquals(View.VISIBLE, visibility(PanelTestSupport.row(app), R.id.totalMem));
        panelThread.idleFor(Duration.ofMillis(900));
        assertEquals(View.GONE, visibility(PanelTestSupport.row(app), R.id.totalMem));
    }

    @Test
    public void cpuLoadIsTheBusyShareSinceThePreviousTick() {
        settings.writePreference("key_cpu_load_support_state", "1"); // /proc/stat is readable here
        PanelService service = start(CocktailMonitor.START_MONITOR, false).get();
        // The sample fields are read again after the tick, so the deltas below are correct only if
        // the reader updates this same object in place.
        CpuUsageReader.CpuSample sample = service.cpuMonitor.cpuLoad.lastSample;
        long total = sample.totalJiffies;
        long idle = sample.idleJiffies;
        // A 300 ms busy loop in real time: the fake clock does not move, but the kernel's jiffy
        // counters do.
        long end = System.nanoTime() + 300_000_000L;
        while (System.nanoTime() < end) {
            // this thread keeps a core busy until the next tick
        }
        shadowOf(service.handlerThread.getLooper()).idleFor(Duration.ofMillis(900));
        // The share between the samples the first and the second tick took
        total = sample.totalJiffies - total;
        idle = sample.idleJiffies - idle;
        // Truncated integer percent. For example, total 100 and idle 60 give (40 / 100) × 100 =
        // 40, and the row must read "40 %".
        int busyShare = (int) ((float) (total - idle) / total * 100.0F);
        assertTrue(busyShare > 0);
        assertEquals(busyShare + " %", PanelTestSupport.text(PanelTestSupport.row(app), R.id.cpu_load));
    }

    @Test
    public void restartWithoutTheExtraKeepsTheRunningTask() {
        ServiceController<PanelService> service = start(CocktailMonitor.START_MONITOR, false);
        Runnable task = service.get().mRunnable;
        // startId 2 marks a second start command to the same running service.
        service.withIntent(intent(CocktailMonitor.RESTART_MONITOR, false)).startCommand(0, 2);
        assertSame(task, service.get().mRunnable);
    }

    @Test
    public void aTickOfAReplacedOrStoppedTaskNeitherReschedulesNorCreatesPanels() {
        ServiceController<PanelService> service = start(CocktailMonitor.START_MONITOR, false);
        Runnable replaced = service.get().mRunnable;
        // With restart true the service replaces its task, so the old Runnable must not post
        // itself again when it runs.
        service.withIntent(intent(CocktailMonitor.RESTART_MONITOR, true)).startCommand(0, 2);
        // A tick of the old task that was still running on the old thread
        replaced.run();
        assertFalse(service.get().mHandler.hasCallbacks(replaced));
        Runnable stopped = service.get().mRunnable;
        // After a stop, a late tick of the last task must not rebuild the monitors that the stop
        // cleared.
        service.get().stopMonitoring(true);
        stopped.run();
        assertNull(service.get().cpuMonitor);
        assertNull(service.get().storageMonitor);
    }

    @Test
    public void aChosenVolumeThatIsNotThereShowsNoStorageRow() {
        // Defaults are loaded first, so only the volume choice differs from a normal setup.
        settings.loadDefaults();
        settings.writePreference("key_volumes_storage", new TreeSet<>(Arrays.asList("3")));
        PanelService service = start(CocktailMonitor.START_MONITOR, false).get();
        assertTrue(service.storageMonitor.presenter.stateIndexes.isEmpty());
        assertEquals(View.GONE, visibility(PanelTestSupport.row(app), R.id.storage0));
    }

    @Test
    public void withEveryMonitorOffTheServiceShowsTheStopNotificationAndEnds() {
        for (String key : new String[]{"key_cpu_monitor", "key_gpu_monitor", "key_memory_monitor", "key_storage_monitor"}) {
            settings.writePreference(key, false);
        }
        PanelService service = start(CocktailMonitor.START_MONITOR, false).get();

        // 989898 is the notification id the service posts its stop notice under.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(989898);
        assertEquals("Monitoring stopped", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.mRunnable);
    }

    private ServiceController<PanelService> start(String action, boolean restart) {
        // Flags 0 and startId 1, for a first start.
        controller = Robolectric.buildService(PanelService.class, intent(action, restart)).create().startCommand(0, 1);
        // The guard skips idling when the service created no thread.
        if (controller.get().handlerThread != null) {
            shadowOf(controller.get().handlerThread.getLooper()).idle(); // the first tick, run at once
        }
        return controller;
    }

    private Intent intent(String action, boolean restart) {
        // The service reads the "restart" extra to decide whether a restart replaces the running
        // task.
        return new Intent(app, PanelService.class).setAction(action).putExtra("restart", restart);
    }
}
