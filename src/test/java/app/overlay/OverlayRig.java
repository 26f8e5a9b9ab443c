/*
 * Fixture that floating-window tests create in setUp and close with tearDown. The constructor
 * resets the static state that StandOutWindow and MonitorUtils keep across tests in one JVM. It
 * also grants overlay drawing and loads settings defaults. Robolectric only queues started service
 * intents, so deliver plays the system's part: it keeps one ServiceController per service class
 * and builds a fresh one when the previous instance stopped itself. pickOption and drag act the
 * way a user would on the activity and on a window. tearDown destroys the services still running
 * and puts the sensor flag back.
 */
package app.overlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.monitor.settings.SettingsStoreTest;
import app.monitor.core.SensorProbe;
import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;
import app.overlay.window.WindowView;
import calravia.monitoredge.view.FloatActivity;

/**
 * Shared ground for the floating-window tests: a device where the app may draw overlays and its
 * storage is mounted, no window or receiver left by an earlier test, and the system's part of
 * handing each service intent the app starts to its one running service.
 */
public final class OverlayRig {
    public final Application app = RuntimeEnvironment.getApplication();
    public final SettingsStore prefs;
    /**
     * One controller per service class, as the system runs one instance per service; entries
     * remain after a service stops itself, so service() and tearDown still reach them.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Field initialisers run before the constructor body, so this holds the flag's value from
     * before the rig sets it to true; tearDown restores it.
     */
    private final boolean sensorCheckRunning = SensorProbe.refreshRunning;

    public OverlayRig() {
        ShadowSettings.setCanDrawOverlays(true);
        SettingsStoreTest.mountExternalDirs(app);
        // Windows shown by an earlier test stay in this static registry unless cleared, and would
        // be found by the same id.
        StandOutWindow.registry.mWindowsByClass.clear();
        MonitorUtils.receiver = null;
        MonitorUtils.dialog = null;
        // Marks the sensor check as running (until tearDown), so no background thread probes this
        // machine's sensors and opens windows in the middle of a test.
        SensorProbe.refreshRunning = true;
        prefs = new SettingsStore(app);
        // Defaults are loaded so that settings reads in the tests see first-run values.
        prefs.loadDefaults();
    }

    /** Delivers every started service intent, creating a service that is not running. */
    public void deliver() {
        Intent intent;
        // Repeats until the shadow's queue of started services is empty, so intents started while
        // one is being handled are delivered in the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls;
            try {
                // The intent's explicit component names the service class; a name not on the test
                // classpath fails the test.
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> controller = services.get(cls);
            // A service that stopped itself is gone as far as the system is concerned, so the next
            // intent gets a new instance; the old controller is destroyed before it is replaced.
            if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                if (controller != null) controller.destroy();
                controller = Robolectric.buildService(cls, intent).create();
                services.put(cls, controller);
            }
            // Every delivery uses flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
            // Runs what onStartCommand posted, such as adding windows, before the next intent or
            // the caller's checks.
            ShadowLooper.idleMainLooper();
        }
    }

    public <T extends Service> T service(Class<T> cls) {
        // Fails with a NullPointerException if no intent for cls has been delivered yet.
        return cls.cast(services.get(cls).get());
    }

    public WindowView window(Class<? extends StandOutWindow> cls, int id) {
        // Null when no window with this id is registered for the class.
        return StandOutWindow.registry.getWindow(id, cls);
    }

    /** Opens FloatActivity as the user does and picks the option with this label. */
    public FloatActivity pickOption(int label) {
        // setup takes the activity through create, start and resume, so its dialog is up and the
        // latest dialog is taken as the options list.
        FloatActivity activity = Robolectric.buildActivity(FloatActivity.class).setup().get();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        String wanted = app.getString(label);
        for (int i = 0; i < options.getListView().getCount(); i++) {
            // Items are matched by their string form against the label's resource text; the first
            // match is clicked.
            if (wanted.equals(String.valueOf(options.getListView().getItemAtPosition(i)))) {
                shadowOf(options).clickOnItem(i);
                deliver();
                return activity;
            }
        }
        throw new AssertionError("no option " + wanted);
    }

    /** A finger pressed on the window, moved by dx, dy in two steps, and lifted. */
    public static void drag(View window, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        // Four points starting at (100, 100): down, halfway, end, and up at the end. With dx -80
        // and dy 60 they are (100,100), (60,130), (20,160), (20,160); integer division rounds odd
        // offsets toward zero.
        int[][] points = {{100, 100}, {100 + dx / 2, 100 + dy / 2}, {100 + dx, 100 + dy}, {100 + dx, 100 + dy}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Every event uses the same down time and event time, t.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], points[i][0], points[i][1], 0));
        }
    }

    public void tearDown() {
        for (ServiceController<? extends Service> controller : services.values()) {
            // Only services that did not stop themselves are destroyed, so a stopped instance is
            // not destroyed a second time.
            if (!shadowOf(controller.get()).isStoppedBySelf()) controller.destroy();
        }
        // Lets work posted by the destroys run before the static state is reset.
        ShadowLooper.idleMainLooper();
        StandOutWindow.registry.mWindowsByClass.clear();
        MonitorUtils.receiver = null;
        MonitorUtils.dialog = null;
        SensorProbe.refreshRunning = sensorCheckRunning;
    }
}
