/*
 * Opens the float style screen and checks how window colours are stored under the shared design
 * and under per-window designs. It reads the results back through WindowSettings.FloatStyle for
 * single windows. Before the design switch, one colour row serves every window. After the
 * key_equal_float_design click, each window category shows its own row, and a window keeps only
 * its own colour. Rows for a monitor that is switched off are disabled.
 */
package calravia.monitoredge.view.fragments;

import static calravia.monitoredge.view.fragments.SettingsScreens.open;
import static calravia.monitoredge.view.fragments.SettingsScreens.pickColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.monitor.settings.SettingsStore;
import app.monitor.settings2.WindowSettings;
import calravia.monitoredge.view.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class FloatStyleFragmentTest {
    /**
     * Window numbers handed to WindowSettings.FloatStyle to read one window's style back from the
     * store.
     */
    private static final int CPU_WINDOW = 981;
    private static final int BATTERY_WINDOW = 986;

    @Test
    public void windowsTakeTheSharedOrTheirOwnColoursAndOffMonitorsLockTheirOwn() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore store = new SettingsStore(context);
        // Set before launch so the storage rows are built disabled.
        store.writePreference("key_storage_monitor", false);
        SettingsActivity activity = SettingsScreens.launch();
        FloatStyleFragment screen = open(activity, FloatStyleFragment.class);

        // Each category follows its own monitor (a category itself always reads as disabled).
        assertFalse(screen.findPreference("key_title_storage_float_color").isEnabled());
        assertTrue(screen.findPreference("key_title_battery_float_color").isEnabled());

        assertTrue(screen.windowColorPref.isVisible());
        assertFalse(screen.cpuCategory.isVisible());
        pickColour(activity, screen.findPreference("key_window_color"), "80445566");
        // The colour was picked in the shared row, yet it shows up in the battery window's own
        // style, so under the shared design every window reads that one value.
        assertEquals(0x80445566, new WindowSettings.FloatStyle(store, BATTERY_WINDOW).windowColor);

        // The click flips the checkbox, which hides the shared row and shows the per-window
        // categories.
        screen.findPreference("key_equal_float_design").performClick();
        assertFalse(screen.windowColorPref.isVisible());
        assertTrue(screen.cpuCategory.isVisible());
        pickColour(activity, screen.findPreference("key_window_cpu_color"), "FF112233");
        assertEquals(0xFF112233, new WindowSettings.FloatStyle(store, CPU_WINDOW).windowColor);
        // Once designs are separate, the battery window no longer reports the shared colour picked
        // earlier but the value held under its own key.
        assertEquals(0x8B232324, new WindowSettings.FloatStyle(store, BATTERY_WINDOW).windowColor);
    }
}
