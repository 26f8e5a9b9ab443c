/*
 * Checks the row-visibility screen against a placed panel row. Before any detection, the battery
 * cycle entry is disabled with an unsupported summary, CPU load asks for root, and the Wi-Fi
 * receive entry is disabled. Clicking the used-memory and free-storage entries hides both the
 * value and its label in the row. Once data mode is set to 2 and the screen is reopened, the Wi-Fi
 * entry is enabled. Row views are fetched through row(context) each time they are checked.
 */
package calravia.monitoredge.view.fragments;

import static calravia.monitoredge.view.fragments.SettingsScreens.open;
import static calravia.monitoredge.view.fragments.SettingsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.monitor.settings.SettingsStore;
import calravia.monitoredge.R;
import calravia.monitoredge.view.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class VisibilityFragmentTest {
    @Test
    public void checkboxesShowAndHideRowItemsAndUnsupportedOnesSayWhy() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsScreens.placePanel(context);
        SettingsActivity activity = SettingsScreens.launch();
        VisibilityFragment screen = open(activity, VisibilityFragment.class);

        // Nothing detected yet: no cycle count, and CPU load needs root.
        Preference cycles = screen.findPreference("key_cycles_battery");
        assertFalse(cycles.isEnabled());
        assertEquals(context.getString(R.string.text_unsupported_device), cycles.getSummary());
        assertEquals(context.getString(R.string.text_root_necessary), screen.findPreference("key_cpu_load").getSummary());
        // Data mode 1 counts no Wi-Fi/mobile split.
        assertFalse(screen.findPreference("key_total_receive_wifi").isEnabled());

        assertEquals(View.VISIBLE, row(context).findViewById(R.id.usedMem).getVisibility());
        // One click must hide two views, the usedMem value and its text_label_used label, so both
        // are checked after it.
        screen.findPreference("key_used_memory").performClick();
        assertEquals(View.GONE, row(context).findViewById(R.id.usedMem).getVisibility());
        assertEquals(View.GONE, row(context).findViewById(R.id.text_label_used).getVisibility());
        assertEquals(View.VISIBLE, row(context).findViewById(R.id.f0Storage).getVisibility());
        // Free storage also hides two views, f0Storage and label_f4_storage, which go GONE
        // together after one click.
        screen.findPreference("key_free_storage").performClick();
        assertEquals(View.GONE, row(context).findViewById(R.id.f0Storage).getVisibility());
        assertEquals(View.GONE, row(context).findViewById(R.id.label_f4_storage).getVisibility());

        // The data mode is stored as the string "2", not an int; the test then goes up and opens a
        // new fragment, reassigning screen, and checks the Wi-Fi entry on that new one.
        new SettingsStore(context).writePreference("key_data_mode", "2");
        activity.onSupportNavigateUp();
        screen = open(activity, VisibilityFragment.class);
        assertTrue(screen.findPreference("key_total_receive_wifi").isEnabled());
    }
}
