/*
 * Robolectric tests for the six floating monitor windows. Each window is shown through
 * StandOutWindow.sendShow with its own id and read back from the shared OverlayRig, which is
 * created fresh before each test and torn down after it. The first test checks title, icon and
 * per-window colours, then counts text writes against the fake uptime clock to check that each
 * window refreshes at its own interval. The other tests cover the network window's speed readout
 * and the storage window with a missing volume.
 */
package calravia.monitoredge.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import app.floating.NetworkSpeedMonitor;
import app.monitor.panel2.MonitorUtils;
import app.overlay.OverlayRig;
import app.overlay.StandOutWindow;
import app.overlay.window.WindowView;
import calravia.monitoredge.R;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowsTest {
    /**
     * Parallel arrays: index i means the same window in NAMES, CLASSES, VALUES and TITLES, and its
     * window id is 981 + i.
     */
    private static final String[] NAMES = {"cpu", "gpu", "memory", "network", "storage", "battery"};
    private static final Class<?>[] CLASSES = {CpuFloatWindow.class, GpuFloatWindow.class, MemoryFloatWindow.class,
            NetworkFloatWindow.class, StorageFloatWindow.class, BatteryFloatWindow.class};
    /** A value each window's update task writes on every pass. */
    private static final int[] VALUES = {R.id.list_frequencies, R.id.gpu_temp, R.id.usedMem, R.id.totalRx,
            R.id.t0Storage, R.id.currentBattery};
    private static final int[] TITLES = {R.string.title_cpu, R.string.title_gpu, R.string.title_memory,
            R.string.title_network, R.string.title_storage, R.string.title_battery};

    private OverlayRig rig;

    @Before
    public void setUp() {
        rig = new OverlayRig();
    }

    @After
    public void tearDown() {
        rig.tearDown();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends StandOutWindow> window(int i) {
        // The cast is unchecked because Java cannot create an array typed Class<? extends
        // StandOutWindow>[], so CLASSES is held as Class<?>[].
        return (Class<? extends StandOutWindow>) CLASSES[i];
    }

    @Test
    public void eachWindowShowsLiveValuesThatRefreshAtItsUpdateTimeInItsOwnStyle() throws Exception {
        // A temp file with a readable value, marked as a supported GPU sensor, gives the GPU
        // window a temperature to write.
        File gpuTemp = File.createTempFile("gpu", "temp");
        Files.write(gpuTemp.toPath(), "45000".getBytes());
        rig.prefs.writePreference("key_gpu_temperature_support_state", "1");
        rig.prefs.writePreference("key_path_gpu_temp", gpuTemp.getPath());
        // Per-window colours, as the float style screen stores them
        rig.prefs.writePreference("key_equal_float_design", false);
        for (int i = 0; i < 6; i++) {
            // Every colour differs by window and by role. Window 2 (memory) gets title text
            // 0xFF000012, title bar 0xFF000022 and body 0xFF000032, so a colour read from the
            // wrong window or role fails the test.
            rig.prefs.writePreference("key_title_" + NAMES[i] + "_float_color", 0xFF000010 + i);
            rig.prefs.writePreference("key_title_bar_" + NAMES[i] + "_color", 0xFF000020 + i);
            rig.prefs.writePreference("key_window_" + NAMES[i] + "_color", 0xFF000030 + i);
            rig.prefs.writePreference("key_" + NAMES[i] + "_update_time", updateTime(i));
            StandOutWindow.sendShow(rig.app, window(i), 981 + i);
        }
        // One deliver call after all six sendShow calls opens all six windows together.
        rig.deliver();

        for (int i = 0; i < 6; i++) {
            WindowView view = rig.window(window(i), 981 + i);
            TextView title = view.findViewById(R.id.title);
            assertEquals(rig.app.getString(TITLES[i]), title.getText().toString());
            assertNotNull(((ImageView) view.findViewById(R.id.window_icon)).getDrawable());
            assertEquals(0xFF000010 + i, title.getCurrentTextColor());
            assertEquals(0xFF000020 + i, color(view, R.id.title_bar));
            assertEquals(0xFF000030 + i, color(view, R.id.body));
            TextView value = view.findViewById(VALUES[i]);
            // NAMES[i] is only the failure message; the check is that the value text is not empty.
            assertNotEquals(NAMES[i], "", value.getText().toString());
        }
        // Each window writes its value again once per its own update time. The fake clock also
        // moves a frame (some ms) when a view asks for layout, so a pass may run that much late.
        List<List<Long>> writes = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            List<Long> times = new ArrayList<>();
            writes.add(times);
            TextView value = rig.window(window(i), 981 + i).findViewById(VALUES[i]);
            value.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    long now = SystemClock.uptimeMillis();
                    // Several writes in the same fake millisecond count as one pass, so a pass
                    // that sets the text twice does not show up as a 0 ms interval.
                    if (times.isEmpty() || times.get(times.size() - 1) != now) times.add(now);
                }
                public void afterTextChanged(Editable s) {}
            });
        }
        // 8 s covers at least two passes even for the slowest window, battery at 3500 ms (2 × 3500
        // = 7000 < 8000).
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        for (int i = 0; i < 6; i++) {
            List<Long> times = writes.get(i);
            assertTrue(NAMES[i] + " " + times, times.size() >= 2);
            for (int k = 1; k < times.size(); k++) {
                long interval = times.get(k) - times.get(k - 1);
                // For cpu, at 1000 ms, each gap must fall in 1000..1099. The 100 ms slack covers
                // the frame time the fake clock adds during layout.
                assertTrue(NAMES[i] + " " + times, interval >= updateTime(i) && interval < updateTime(i) + 100);
            }
        }
    }

    @Test
    public void theNetworkWindowShowsTheSpeedsItsMonitorReports() {
        // Both counters start at 0 before the window opens, so the monitor's first sample has a
        // zero baseline.
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        StandOutWindow.sendShow(rig.app, NetworkFloatWindow.class, 984);
        rig.deliver();
        // The speed monitor posts to its own looper, which the main-looper idling calls do not
        // run; it is idled separately here.
        ShadowLooper monitor = shadowOf(NetworkSpeedMonitor.handler.getLooper());
        monitor.idle();
        // Traffic comes in, none goes out
        ShadowTrafficStats.setTotalRxBytes(3_000_000);
        // The clock moves 900 ms, then the monitor's due work runs, then the main looper runs so
        // any update it posted reaches the window.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        monitor.idle();
        ShadowLooper.idleMainLooper();

        NetworkFloatWindow service = rig.service(NetworkFloatWindow.class);
        // The expected zero-rate text uses the window's own byte format and bits flag, so the
        // comparison does not depend on which units are set.
        String none = MonitorUtils.formatDataRate(rig.app, 0, service.trafficTracker.formatBytes, service.trafficTracker.usesBits);
        WindowView window = rig.window(NetworkFloatWindow.class, 984);
        assertEquals(none, ((TextView) window.findViewById(R.id.tx)).getText().toString());
        assertNotEquals(none, ((TextView) window.findViewById(R.id.rx)).getText().toString());
    }

    @Test
    public void theStorageWindowOpensWithNoRowWhenNoChosenVolumeIsThere() {
        // The only chosen volume is "3", which this environment does not have.
        rig.prefs.writePreference("key_volumes_storage", new TreeSet<>(Arrays.asList("3")));
        StandOutWindow.sendShow(rig.app, StorageFloatWindow.class, 985);
        rig.deliver();

        WindowView window = rig.window(StorageFloatWindow.class, 985);
        for (int row : new int[]{R.id.storage0, R.id.storage1, R.id.storage2, R.id.storage3, R.id.storage4}) {
            assertEquals(View.GONE, window.findViewById(row).getVisibility());
        }
    }

    private static int updateTime(int window) {
        // cpu 1000, gpu 1500, memory 2000, network 2500, storage 3000, battery 3500 ms.
        return 1000 + 500 * window;
    }

    private static int color(WindowView view, int id) {
        // Reads the solid colour from the view's GradientDrawable background; fails with
        // ClassCastException if the background is another drawable type.
        return ((GradientDrawable) view.findViewById(id).getBackground()).getColor().getDefaultColor();
    }
}
