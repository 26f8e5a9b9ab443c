/*
 * Robolectric tests of the foreground notifications posted by the CPU float window service and the
 * panel service: their ids, channels, channel groups, flags, titles and actions. setUp mounts the
 * external directories, sets SensorProbe.refreshRunning so the services do not start their probe,
 * and clears MonitorUtils.receiver. tearDown resets the probe flag and MonitorUtils.cachedViews,
 * which are static and shared between tests. The float test presses the touch action and checks
 * that both the preference and the posted notification change.
 */
package app.monitor.panel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import app.monitor.core.SensorProbe;
import app.monitor.settings.SettingsStore;
import app.monitor.settings.SettingsStoreTest;

import calravia.monitoredge.R;
import calravia.monitoredge.floating.CpuFloatWindow;
import calravia.monitoredge.panel.PanelService;
import calravia.monitoredge.view.FloatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        SettingsStoreTest.mountExternalDirs(app);
        // The services' background sensor probe is another job's; keep it from starting here.
        SensorProbe.refreshRunning = true;
        MonitorUtils.receiver = null;
    }

    @After
    public void tearDown() {
        SensorProbe.refreshRunning = false;
        MonitorUtils.cachedViews = null;
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void aFloatWindowPostsTheFloatNotificationWhoseTouchActionTogglesTheWindows() throws Exception {
        // Marking the touch notice as read makes the touch action toggle at once, with no dialog.
        new SettingsStore(app).writePreference("key_read_message_touchable_mode", true);
        ServiceController<CpuFloatWindow> window = Robolectric.buildService(CpuFloatWindow.class).create();

        // Creating the service is enough for it to go foreground with notification id 98.
        assertEquals(98, shadowOf(window.get()).getLastForegroundNotificationId());
        Notification floating = shadowOf(manager).getNotification(98);
        assertEquals("com.calravia.monitor.floating", floating.getChannelId());
        assertEquals("floating_01", manager.getNotificationChannel("com.calravia.monitor.floating").getGroup());
        // FLAG_NO_CLEAR keeps the notification from being cleared while the window runs.
        assertTrue((floating.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals(text(R.string.title_float_mode), floating.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text(R.string.text_menu), floating.actions[0].title.toString());
        // The menu action's saved intent targets FloatActivity directly.
        Intent menu = shadowOf(floating.actions[0].actionIntent).getSavedIntent();
        assertEquals(FloatActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(text(R.string.text_disable_touch), floating.actions[1].title.toString());

        // The broadcast is handled on the main looper; after idling, the preference is false and
        // id 98 is posted again with the opposite label.
        floating.actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, new SettingsStore(app).readPreference("key_touchable_mode"));
        Notification updated = shadowOf(manager).getNotification(98);
        assertEquals(text(R.string.text_enable_touch), updated.actions[1].title.toString());
    }

    @Test
    public void thePanelServiceShowsThePanelNotificationAndReplacesItWithTheStopNotification() {
        ServiceController<PanelService> panel = Robolectric.buildService(PanelService.class).create();
        // The panel service uses its own id, 989898, so its notification does not replace the
        // float one.
        assertEquals(989898, shadowOf(panel.get()).getLastForegroundNotificationId());
        Notification running = shadowOf(manager).getNotification(989898);
        assertEquals("com.calravia.monitor.panel", running.getChannelId());
        assertEquals("panel_01", manager.getNotificationChannel("com.calravia.monitor.panel").getGroup());
        assertEquals(text(R.string.title_notification), running.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((running.flags & Notification.FLAG_NO_CLEAR) != 0);

        // The stop action reposts the same id on a minimum-importance stop channel, clearable and
        // auto-cancelling, and the service stops itself.
        panel.withIntent(new Intent("calravia.monitoredge.action.STOP_MONITOR")).startCommand(0, 1);
        Notification stopped = shadowOf(manager).getNotification(989898);
        assertEquals("com.calravia.monitor.stop", stopped.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_MIN, manager.getNotificationChannel("com.calravia.monitor.stop").getImportance());
        assertEquals(text(R.string.title_notification_stop), stopped.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, stopped.flags & Notification.FLAG_NO_CLEAR);
        assertNotEquals(0, stopped.flags & Notification.FLAG_AUTO_CANCEL);
        assertTrue(shadowOf(panel.get()).isStoppedBySelf());

        // Android 8.0 drops a notification without a channel
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to O to check that createStopNotification sets a channel; it is
        // static, so it is restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            assertEquals("com.calravia.monitor.stop", MonitorUtils.createStopNotification(app).getChannelId());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
