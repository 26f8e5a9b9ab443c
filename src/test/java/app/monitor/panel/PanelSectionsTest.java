/*
 * Robolectric tests that give each panel section (CPU, GPU, battery, traffic, storage) fixed
 * readings and check the text it writes into the shared row returned by PanelTestSupport.row.
 * Preferences are written before a panel is built or refreshed. sysFile writes a reading into a
 * temporary file and returns the path to store in a path preference. The traffic shadow's static
 * counters are reset after each test so later tests start with none.
 */
package app.monitor.panel;

import static calravia.monitoredge.edge.PanelTestSupport.text;
import static calravia.monitoredge.edge.PanelTestSupport.visibility;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;

import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;
import calravia.monitoredge.R;
import calravia.monitoredge.edge.PanelTestSupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

/** What each panel section writes into the shared row, from the readings it is given. */
@RunWith(RobolectricTestRunner.class)
public class PanelSectionsTest {

    /**
     * The folder and every file sysFile creates are deleted after each test.
     */
    @Rule
    public TemporaryFolder sys = new TemporaryFolder();

    private Application app;
    private SettingsStore settings;

    @Before
    public void setUp() {
        app = PanelTestSupport.prepare();
        settings = new SettingsStore(app);
    }

    @After
    public void tearDown() {
        // ShadowTrafficStats keeps its totals in static state, so without this reset the counters
        // set in the traffic test would reach later tests.
        ShadowTrafficStats.restoreDefaults();
    }

    /**
     * The file holds the text exactly as given, with no trailing newline.
     */
    private String sysFile(String name, String value) throws IOException {
        File file = sys.newFile(name);
        Files.write(file.toPath(), value.getBytes());
        return file.getAbsolutePath();
    }

    @Test
    public void cpuClustersShowOneFrequencyEachOrOffline() throws IOException {
        // Frequency mode "3" and support state "1" are the settings under which the panel reads
        // one frequency file per cluster.
        settings.writePreference("key_cpu_frequency_mode", "3");
        settings.writePreference("key_cpu_clusters_support_state", "1");
        settings.writePreference("key_path_cpu_clusters",
                Arrays.asList(sysFile("policy0", "1800000"), sysFile("policy4", "2400000"), "/no/such/policy"));
        CpuPanel panel = new CpuPanel(app, settings);
        // refresh runs first; updateFrequencies then writes one line per cluster path.
        panel.refresh();
        panel.updateFrequencies();

        // Readings are in kHz: 1800000 gives 1.8 GHz and 2400000 gives 2.4 GHz, a missing file
        // gives "offline", and the lines are joined with newlines in path order.
        assertEquals("1.8 GHz\n2.4 GHz\noffline", text(PanelTestSupport.row(app), R.id.list_frequencies));
    }

    @Test
    public void gpuReadsTemperatureClockAndBusyShareFromTheirFiles() throws IOException {
        // Each GPU sensor is marked supported before the panel is built.
        for (String sensor : new String[]{"temperature", "clock", "load"}) {
            settings.writePreference("key_gpu_" + sensor + "_support_state", "1");
        }
        settings.writePreference("key_path_gpu_temp", sysFile("gpu_temp", "38500"));
        settings.writePreference("key_path_gpu_clock", sysFile("gpuclk", "600000000"));
        settings.writePreference("key_path_gpu_load", sysFile("gpubusy", "250 1000"));
        new GpuPanel(app, settings).refresh();
        View row = PanelTestSupport.row(app);
        // 38500 millidegrees gives 38.5 °C, 600000000 Hz gives 600 MHz, and "250 1000" (busy over
        // total) gives 25 %.
        assertEquals("38.5 °C", text(row, R.id.gpu_temp));
        assertEquals("600 MHz", text(row, R.id.gpu_clock));
        assertEquals("25 %", text(row, R.id.gpu_load));
    }

    @Test
    public void batteryEstimatesTheChargeLeftUnlessCharging() {
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 45);
        BatteryPanel panel = new BatteryPanel(app, settings);
        panel.refresh();
        // Set after refresh, so the broadcast below is computed against 4000 mAh: 45 % of 4000
        // gives the 1800 mAh expected.
        panel.model.designCapacity = 4000; // the design capacity, which PowerProfile gives on a device

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 385).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        // The panel's receiver handles the broadcast on the main looper, hence the idle before
        // reading the row.
        app.sendBroadcast(battery);
        ShadowLooper.idleMainLooper();
        View row = PanelTestSupport.row(app);
        assertEquals("1800 mAh", text(row, R.id.freeBattery));
        assertEquals("45 %", text(row, R.id.levelBattery));
        // Temperature arrives in tenths of a degree (385 gives 38.5 °C) and voltage in mV (4200
        // gives 4.2 V).
        assertEquals("38.5 °C", text(row, R.id.temperatureBattery));
        assertEquals("4.2 V", text(row, R.id.voltageBattery));
        assertEquals("Good", text(row, R.id.healthBattery));

        // While charging, the remaining-charge field shows "Charging" instead of an estimate.
        app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals("Charging", text(PanelTestSupport.row(app), R.id.freeBattery));
        // Unregistering keeps the panel's receiver from outliving the test.
        app.unregisterReceiver(panel.receiver);
    }

    @Test
    public void trafficShowsRatesDownAndUpAndFallsBackWithoutData() {
        TrafficPanel panel = new TrafficPanel(app, settings);
        // The first argument is upload and the second download: 3,000,000 lands in rx and 2,000 in
        // tx.
        panel.trafficListener.onSpeedUpdate(2_000, 3_000_000);
        View row = PanelTestSupport.row(app);
        assertEquals(MonitorUtils.formatDataRate(app, 3_000_000, panel.model.formatBytes, panel.model.usesBits), text(row, R.id.rx));
        assertEquals(MonitorUtils.formatDataRate(app, 2_000, panel.model.formatBytes, panel.model.usesBits), text(row, R.id.tx));

        panel.refresh(); // the machine reports no traffic counters
        // With no counters available the total shows "Not\nsupported" on two lines.
        assertEquals("Not\nsupported", text(PanelTestSupport.row(app), R.id.totalRx));
        // 5 << 20 bytes reads as "5.0 MB", so totals are scaled by 1024.
        ShadowTrafficStats.setTotalRxBytes(5 << 20);
        ShadowTrafficStats.setTotalTxBytes(1 << 20);
        panel.refresh();
        assertEquals("5.0 MB", text(PanelTestSupport.row(app), R.id.totalRx));
        assertEquals("1.0 MB", text(PanelTestSupport.row(app), R.id.totalTx));

        settings.writePreference("key_data_mode", "2"); // a day's history needs usage access
        new TrafficPanel(app, settings).refresh();
        // The test environment grants no usage access, so the Wi-Fi total shows "Permission
        // needed".
        assertEquals("Permission needed", text(PanelTestSupport.row(app), R.id.totalRxWifi));
    }

    @Test
    public void storageShowsTheChosenVolumeAndItsState() {
        // The first external files directory is the volume the panel lists first.
        File volume = app.getExternalFilesDirs(null)[0];
        StorageWidget panel = new StorageWidget(app, settings);
        panel.loadMountedStorages();
        panel.updateStorageSizes();
        View row = PanelTestSupport.row(app);
        // With one volume only the first slot shows; only the first slot has no top padding, and
        // later slots get padding_15dp.
        assertEquals(View.VISIBLE, visibility(row, R.id.storage0));
        assertEquals(View.GONE, visibility(row, R.id.storage1));
        assertEquals(0, row.findViewById(R.id.storage0).getPaddingTop());
        assertEquals((int) app.getResources().getDimension(R.dimen.padding_15dp), row.findViewById(R.id.storage1).getPaddingTop());
        assertEquals(MonitorUtils.formatBytes(app, volume.getTotalSpace(), panel.presenter.formatBytes), text(row, R.id.t0Storage));

        // Once the volume reports unmounted, updateStorageSizes writes "Unmounted" into its
        // free-space field.
        ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_UNMOUNTED);
        panel.updateStorageSizes();
        assertEquals("Unmounted", text(PanelTestSupport.row(app), R.id.f0Storage));
    }
}
