/*
 * Drives the float options screen from the settings header, checking which windows the window
 * choice list offers and which stay selected, then switching the GPU on and reopening the screen
 * to see the list grow. Preferences are written through SettingsStore before each open because the
 * screen reads them when it is built. The test ends by tapping the reset row and checking both the
 * stored position and the confirmation toast.
 */
package calravia.monitoredge.view.fragments;

import static calravia.monitoredge.view.fragments.SettingsScreens.open;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.MultiSelectListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import app.monitor.settings.SettingsStore;
import calravia.monitoredge.R;
import calravia.monitoredge.view.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class FloatOptionsFragmentTest {
    @Test
    public void windowChoiceKeepsEnabledMonitorsAndResetRestoresPositions() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore store = new SettingsStore(context);
        // Written before launch so the screen is built with the memory monitor already off.
        store.writePreference("key_memory_monitor", false);
        SettingsActivity activity = SettingsScreens.launch();

        // No GPU reading was found: the GPU window is neither offered nor kept selected.
        FloatOptionsFragment screen = open(activity, FloatOptionsFragment.class);
        MultiSelectListPreference windows = screen.findPreference("key_selected_windows");
        // Compared as lists, so the entry order is checked as well. memory_window is absent here,
        // since its monitor was switched off.
        assertEquals(Arrays.asList("cpu_window", "network_window", "storage_window", "battery_window"), Arrays.asList(windows.getEntryValues()));
        // Compared as sets, so the order does not matter. memory_window stays selected even though
        // the list no longer offers it.
        assertEquals(new HashSet<>(Arrays.asList("cpu_window", "memory_window")), windows.getValues());

        // A GPU reading found later, and the GPU monitor switched on (the header turned it off).
        store.writePreference("key_gpu_load_support_state", "1");
        store.writePreference("key_gpu_monitor", true);
        // Returns to the header, which open needs to find its row. It also builds a fresh fragment
        // that reads the new GPU keys; the old screen would keep its first entry list.
        activity.onSupportNavigateUp();
        screen = open(activity, FloatOptionsFragment.class);
        windows = screen.findPreference("key_selected_windows");
        assertEquals(Arrays.asList("cpu_window", "gpu_window", "network_window", "storage_window", "battery_window"), Arrays.asList(windows.getEntryValues()));

        // A position other than the reset value, so the click can be seen to change it.
        store.writePreference("key_battery_window_pos_y_portrait", 640);
        screen.findPreference("key_reset_window_pos").performClick();
        // Reset writes Integer.MIN_VALUE into the position keys.
        assertEquals(Integer.MIN_VALUE, store.readPreference("key_battery_window_pos_y_portrait"));
        assertEquals(context.getString(R.string.text_redefined), ShadowToast.getTextOfLatestToast());
    }
}
