/*
 * Robolectric tests of how PanelViews.bindViews sets the visibility and text size of row views
 * from the settings. bind inflates list_monitor_layout into RemoteViews, binds them, and applies
 * them into a new View, so each call reflects the preferences written up to that point. Tests
 * therefore write preferences and then call bind again, instead of reusing an earlier row. Across
 * the tests, support state "1" lets an enabled row show and "2" hides it even when its monitor is
 * on.
 */
package app.monitor.panel2;

import static calravia.monitoredge.edge.PanelTestSupport.visibility;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.monitor.settings.SettingsStore;
import calravia.monitoredge.R;
import calravia.monitoredge.edge.PanelTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The row's visibility rules, as PanelViews.bindViews reads them from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PanelViewsTest {

    private Application app;
    private SettingsStore settings;

    @Before
    public void setUp() {
        app = PanelTestSupport.prepare();
        settings = new SettingsStore(app);
    }

    private View bind() {
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.list_monitor_layout);
        new PanelViews(app).bindViews(views);
        // A null parent gives a detached view tree that can be queried directly.
        return views.apply(app, null);
    }

    @Test
    public void cpuTemperatureFollowsItsModeAndFrequencyUsageOnlyStandsInForLoad() {
        settings.writePreference("key_cpu_temp", true);
        settings.writePreference("key_cpu_frequency_usage", true);
        settings.writePreference("key_cpu_temperature_support_state", "1");
        settings.writePreference("key_cpu_frequency_usage_support_state", "1");
        // Mode "0" shows the per-core temperature list instead of the single CPU temperature; mode
        // "1" reverses that.
        settings.writePreference("key_cpu_temp_mode", "0");
        View row = bind();
        assertEquals(View.VISIBLE, visibility(row, R.id.list_temp_cores));
        assertEquals(View.GONE, visibility(row, R.id.cpu_temp));
        // Frequency usage shows here because CPU load is off; once load is on and supported it is
        // hidden.
        assertEquals(View.VISIBLE, visibility(row, R.id.cpu_frequency_usage));

        settings.writePreference("key_cpu_temp_mode", "1");
        settings.writePreference("key_cpu_load", true);
        settings.writePreference("key_cpu_load_support_state", "1");
        row = bind();
        assertEquals(View.GONE, visibility(row, R.id.list_temp_cores));
        assertEquals(View.VISIBLE, visibility(row, R.id.cpu_temp));
        assertEquals(View.VISIBLE, visibility(row, R.id.label_cpu_load));
        assertEquals(View.GONE, visibility(row, R.id.cpu_frequency_usage));

        // Marking temperature unsupported hides both the per-core list and the temperature label,
        // whichever mode is set.
        settings.writePreference("key_cpu_temperature_support_state", "2");
        row = bind();
        assertEquals(View.GONE, visibility(row, R.id.list_temp_cores));
        assertEquals(View.GONE, visibility(row, R.id.label_cpu_temp));
    }

    @Test
    public void rowsThatNeedASensorShowOnlyWhenItIsSupported() {
        // No GPU sensor: the section stays hidden although its monitor is on.
        settings.writePreference("key_gpu_monitor", true);
        settings.writePreference("key_cycles_battery", true);
        settings.writePreference("key_gpu_temp", true);
        View row = bind();
        // Enabled GPU and battery-cycle rows stay hidden while no support state is written.
        assertEquals(View.GONE, visibility(row, R.id.gpu_layout));
        assertEquals(View.GONE, visibility(row, R.id.cyclesBattery));

        // One supported GPU sensor is enough to show the GPU section; the temperature row, enabled
        // but with no support state, stays hidden.
        settings.writePreference("key_gpu_clock", true);
        settings.writePreference("key_gpu_clock_support_state", "1");
        settings.writePreference("key_battery_cycles_support_state", "1");
        // Buffers marked unsupported hide only that row, and used memory still shows.
        settings.writePreference("key_ram_buffers_support_state", "2");
        row = bind();
        assertEquals(View.VISIBLE, visibility(row, R.id.gpu_layout));
        assertEquals(View.VISIBLE, visibility(row, R.id.gpu_clock));
        assertEquals(View.GONE, visibility(row, R.id.gpu_temp));
        assertEquals(View.VISIBLE, visibility(row, R.id.text_label_cycles));
        assertEquals(View.GONE, visibility(row, R.id.buffersMem));
        assertEquals(View.VISIBLE, visibility(row, R.id.usedMem));
    }

    @Test
    public void wifiAndMobileTotalsShowOnlyInHistoryModesAndNoVolumeShowsThePlaceholder() {
        // Mode "1" shows the plain totals without the Wi-Fi and mobile split; an empty volume set
        // shows the placeholder instead of any storage slot.
        settings.writePreference("key_data_mode", "1");
        settings.writePreference("key_volumes_storage", new java.util.TreeSet<String>());
        View row = bind();
        assertEquals(View.VISIBLE, visibility(row, R.id.totalRx));
        assertEquals(View.GONE, visibility(row, R.id.totalRxWifi));
        assertEquals(View.GONE, visibility(row, R.id.text_label_total_tx_mobile));
        assertEquals(View.VISIBLE, visibility(row, R.id.none_storage));
        assertEquals(View.GONE, visibility(row, R.id.storage0));

        // Mode "2" adds the Wi-Fi and mobile totals; turning the memory monitor off hides the
        // whole memory section.
        settings.writePreference("key_data_mode", "2");
        settings.writePreference("key_memory_monitor", false);
        row = bind();
        assertEquals(View.VISIBLE, visibility(row, R.id.totalRxWifi));
        assertEquals(View.VISIBLE, visibility(row, R.id.text_label_total_tx_mobile));
        assertEquals(View.GONE, visibility(row, R.id.memory_layout));
    }

    @Test
    public void fontSizeSetsPrimaryTextAndTheSecondarySizeOnNetworkFigures() {
        // "70" selects the text_size_70 pair: titles get the primary size and network figures the
        // secondary one, compared within 0.01 px.
        settings.writePreference("key_font_size_panel", "70");
        View row = bind();
        float primary = app.getResources().getDimension(R.dimen.text_size_70_primary);
        float secondary = app.getResources().getDimension(R.dimen.text_size_70_secondary);
        assertEquals(primary, ((TextView) row.findViewById(R.id.title_cpu)).getTextSize(), 0.01f);
        assertEquals(secondary, ((TextView) row.findViewById(R.id.rx)).getTextSize(), 0.01f);
    }
}
