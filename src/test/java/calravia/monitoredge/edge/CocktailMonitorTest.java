/*
 * Drives the edge panel end to end under Robolectric. Each test sends the broadcast a host would
 * send to CocktailMonitor. It then takes the service intent started in reply from the shadow's
 * queue and hands it to a PanelService controller itself. setUp binds one panel id to the provider
 * and fixes the reported memory, so the row's figures are known in advance. addPanel is the shared
 * add-and-tick step and keeps its controller, so that tearDown can stop the panel thread. The
 * tests cover what the pushed panel shows, the stop on hiding, a settings change restarting the
 * monitor task, and which side-area items appear.
 */
package calravia.monitoredge.edge;

import static calravia.monitoredge.edge.PanelTestSupport.text;
import static calravia.monitoredge.edge.PanelTestSupport.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RemoteViewsService;

import app.monitor.settings.SettingsStore;
import calravia.monitoredge.R;
import calravia.monitoredge.panel.PanelService;
import calravia.monitoredge.view.SettingsActivity;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The three jobs of the edge panel, each from the host's broadcast to CocktailMonitor. */
@RunWith(RobolectricTestRunner.class)
public class CocktailMonitorTest {

    private static final int PANEL = 7;

    private Application app;
    private SettingsStore settings;
    private ShadowAppWidgetManager host;
    private ServiceController<PanelService> controller;

    @Before
    public void setUp() {
        // PanelTestSupport.prepare returns the application that every test here uses.
        app = PanelTestSupport.prepare();
        settings = new SettingsStore(app);
        host = shadowOf(AppWidgetManager.getInstance(app));
        host.bindAppWidgetId(PANEL, new ComponentName(app, CocktailMonitor.class));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8L << 30 is 8589934592 bytes and 3L << 30 is 3221225472 bytes; the used figure is their
        // difference, 5 GiB, which the row prints as "5.00 GB".
        memory.totalMem = 8L << 30;
        memory.availMem = 3L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    /** Ends the panel thread, so that it does not tick on in later tests. */
    @After
    public void tearDown() {
        // Null when a test never added the panel, as in the side-area test, which calls
        // updateWidget directly.
        if (controller != null) {
            controller.get().stopMonitoring(false);
        }
    }

    @Test
    public void hostAddsThePanel_panelIsPushedAndTheServiceShowsLiveValues() {
        // Written before the add, so the very first push already carries them.
        settings.writePreference("key_panel_color", 0xFF102030);
        settings.writePreference("key_show_rate_us_button", false);

        addPanel();

        View panel = host.getViewFor(PANEL);
        // The colour written as a setting comes back as the panel root's ColorDrawable.
        assertEquals(0xFF102030, ((ColorDrawable) panel.findViewById(R.id.panel_root).getBackground()).getColor());
        assertEquals(View.VISIBLE, visibility(panel, R.id.button_float_mode));
        assertEquals(View.GONE, visibility(panel, R.id.button_rate_us));
        assertEquals("Monitoring", panelNotification().extras.getString(Notification.EXTRA_TITLE));

        // The first tick filled the row the host reads through MonitorListService.
        RemoteViewsService.RemoteViewsFactory list = Robolectric.buildService(MonitorListService.class).create().get()
                .onGetViewFactory(new Intent(app, MonitorListService.class));
        assertEquals(1, list.getCount());
        // apply with a null parent inflates a detached row view.
        View row = list.getViewAt(0).apply(app, null);
        // 8 GB total minus 3 GB free gives 5 GB used, printed with two decimals.
        assertEquals("5.00 GB", text(row, R.id.usedMem));
        assertEquals("3.00 GB", text(row, R.id.freeMem));
        assertEquals("8.00 GB", text(row, R.id.totalMem));
        // The first line of the cores text names the first core.
        assertEquals("cpu0", text(row, R.id.list_cores).split("\n")[0]);
    }

    @Test
    public void hostHidesThePanel_serviceStopsWithTheStopNotification() {
        ServiceController<PanelService> service = addPanel();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PanelService.class);
        // The shadow otherwise lists no running services; the hide is sent while PanelService is
        // listed as running.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        // An explicit broadcast to CocktailMonitor carrying the panel id and the hide state.
        app.sendBroadcast(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_VISIBILITY_CHANGED)
                .setComponent(new ComponentName(app, CocktailMonitor.class))
                .putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_ID, PANEL)
                .putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_VISIBILITY, SlookCocktailProvider.COCKTAIL_VISIBILITY_HIDE));
        ShadowLooper.idleMainLooper();

        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(CocktailMonitor.STOP_MONITOR, stop.getAction());
        // Start id 2 follows the first start's id 1.
        service.withIntent(stop).startCommand(0, 2);
        assertEquals("Monitoring stopped", panelNotification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // After the stop no monitor task is kept.
        assertNull(service.get().mRunnable);
    }

    @Test
    public void settingsChangeReachesTheRunningPanel() {
        ServiceController<PanelService> service = addPanel();
        // Kept to show that the restart replaces the task with a new object.
        Runnable firstTask = service.get().mRunnable;

        // On the settings screen the memory monitor is switched off, after a new panel colour.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.writePreference("key_panel_color", 0xFF405060);
        settings.writePreference("key_memory_monitor", false);
        // Runs what the preference changes posted, which queues the restart service intent.
        ShadowLooper.idleMainLooper();

        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(CocktailMonitor.RESTART_MONITOR, restart.getAction());
        assertTrue(restart.getBooleanExtra("restart", false));
        service.withIntent(restart).startCommand(0, 3);
        assertNotSame(firstTask, service.get().mRunnable);
        // Runs the first tick of the new task, so that the checks below see the new settings.
        shadowOf(service.get().handlerThread.getLooper()).idle();

        // With the memory monitor off, the service keeps no memoryMonitor, and the row hides the
        // memory section but still shows the CPU section.
        assertNull(service.get().memoryMonitor);
        assertEquals(View.GONE, visibility(PanelTestSupport.row(app), R.id.memory_layout));
        assertEquals(View.VISIBLE, visibility(PanelTestSupport.row(app), R.id.cpu_layout));
        View panel = host.getViewFor(PANEL);
        assertEquals(0xFF405060, ((ColorDrawable) panel.findViewById(R.id.panel_root).getBackground()).getColor());
        // A restart leaves the service running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void sideAreaFollowsItsSettingsAndShowsDeviceCareOnlyWhenItCanBeOpened() {
        // A package is set but not yet installed, so the device-care button stays hidden.
        settings.writePreference("key_device_care_package", "com.samsung.android.lool");
        settings.writePreference("key_show_sub_area_divider", false);
        // updateWidget is called directly, with no service involved; each call pushes new views to
        // the host.
        CocktailMonitor monitor = new CocktailMonitor();
        monitor.updateWidget(app);
        assertEquals(View.GONE, visibility(host.getViewFor(PANEL), R.id.button_device_care));
        assertEquals(View.GONE, visibility(host.getViewFor(PANEL), R.id.sub_area_divider));

        ComponentName deviceCare = new ComponentName("com.samsung.android.lool", "com.samsung.android.lool.MainActivity");
        // Adding an activity with a MAIN/LAUNCHER filter makes the package launchable, which is
        // what lets the button show.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(deviceCare);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(deviceCare, launcher);
        settings.writePreference("key_show_sub_area_divider", true);
        monitor.updateWidget(app);
        assertEquals(View.VISIBLE, visibility(host.getViewFor(PANEL), R.id.button_device_care));
        assertEquals(View.VISIBLE, visibility(host.getViewFor(PANEL), R.id.sub_area_divider));

        // Its own setting turned off hides the button even though the package can now be opened.
        settings.writePreference("key_show_device_care_button", false);
        monitor.updateWidget(app);
        assertEquals(View.GONE, visibility(host.getViewFor(PANEL), R.id.button_device_care));
    }

    /** The host adds the panel; the service it starts is created, handed the start and ticks once. */
    private ServiceController<PanelService> addPanel() {
        app.sendBroadcast(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_UPDATE)
                .putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_IDS, new int[]{PANEL}));
        ShadowLooper.idleMainLooper();
        // Exactly one intent is taken from the queue; its component has to be PanelService.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CocktailMonitor.START_MONITOR, start.getAction());
        assertEquals(PanelService.class.getName(), start.getComponent().getClassName());
        controller = Robolectric.buildService(PanelService.class, start).create().startCommand(0, 1);
        // Idling the service's own looper runs the first tick here instead of leaving it pending.
        shadowOf(controller.get().handlerThread.getLooper()).idle(); // the first tick, run at once
        return controller;
    }

    private Notification panelNotification() {
        // Reads the notification posted under id 989898 from the shadow NotificationManager.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(989898);
    }
}
