/*
 * Robolectric tests that pick entries in the window options dialog through OverlayRig, then check
 * which float windows exist, where positions are stored and which services stop. Every test starts
 * from the same stored flag, and the rig is torn down after each one.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.overlay.OverlayRig;
import app.overlay.StandOutWindow;
import app.overlay.window.WindowView;
import calravia.monitoredge.R;
import calravia.monitoredge.floating.BatteryFloatWindow;
import calravia.monitoredge.floating.CpuFloatWindow;
import calravia.monitoredge.floating.GpuFloatWindow;
import calravia.monitoredge.floating.MemoryFloatWindow;
import calravia.monitoredge.floating.NetworkFloatWindow;
import calravia.monitoredge.floating.StorageFloatWindow;

@RunWith(RobolectricTestRunner.class)
public class WindowOptionsListenerTest {
    private OverlayRig rig;

    @Before
    public void setUp() {
        rig = new OverlayRig();
        rig.prefs.writePreference("key_read_message_overlay", true);
    }

    @After
    public void tearDown() {
        rig.tearDown();
    }

    @Test
    public void selectedWindowsThenOpenAllShowTheEnabledWindows() {
        // Network is off, so the later open all step must leave the network window closed.
        rig.prefs.writePreference("key_network_monitor", false);
        // Picking an option ends the dialog's activity, which shows as isFinishing.
        assertTrue(rig.pickOption(R.string.title_selected_windows).isFinishing());
        // The saved selection is CPU, GPU and memory; no GPU sensor is detected here
        assertNotNull(rig.window(CpuFloatWindow.class, 981));
        assertNotNull(rig.window(MemoryFloatWindow.class, 983));
        assertNull(rig.window(GpuFloatWindow.class, 982));
        assertNull(rig.window(StorageFloatWindow.class, 985));

        // Open all adds storage and battery to CPU and memory; network is switched off and no GPU
        // sensor is found, which gives four window classes.
        rig.pickOption(R.string.text_open_all);
        assertNotNull(rig.window(StorageFloatWindow.class, 985));
        assertNotNull(rig.window(BatteryFloatWindow.class, 986));
        assertNull(rig.window(NetworkFloatWindow.class, 984));
        assertNull(rig.window(GpuFloatWindow.class, 982));
        assertEquals(4, StandOutWindow.registry.getWindowClassCount());
    }

    @Test
    public void resetPositionsThenCloseAll() {
        rig.pickOption(R.string.title_cpu);
        rig.pickOption(R.string.title_battery);
        WindowView cpu = rig.window(CpuFloatWindow.class, 981);
        // After the drag, the saved portrait x equals the window's live x.
        OverlayRig.drag(cpu, 60, 60);
        assertEquals(cpu.getLayoutParams().x, rig.prefs.readPreference("key_cpu_window_pos_x_portrait"));

        rig.pickOption(R.string.title_reset_window_pos);
        assertEquals(rig.app.getString(R.string.text_redefined), ShadowToast.getTextOfLatestToast());
        // Reset writes 0 to the stored position and moves the open window to 0, 0 straight away.
        assertEquals(0, rig.prefs.readPreference("key_cpu_window_pos_x_portrait"));
        assertEquals(0, cpu.getLayoutParams().x);
        assertEquals(0, cpu.getLayoutParams().y);

        rig.pickOption(R.string.text_close_all);
        // Closing does not finish at once; idling the main looper lets queued work run before the
        // registry is counted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, StandOutWindow.registry.getWindowClassCount());
        // Once its last window is gone, each window service stops itself.
        assertTrue(shadowOf(rig.service(CpuFloatWindow.class)).isStoppedBySelf());
        assertTrue(shadowOf(rig.service(BatteryFloatWindow.class)).isStoppedBySelf());
    }
}
