/*
 * Drives the panel style screen and follows each colour to where the host shows it. The panel
 * colour goes to the panel background, as last handed to AppWidgetManager for PANEL_ID. Title
 * colours go to the text views of the inflated monitor row. The test starts in the shared design,
 * with one title colour for every section, then turns on per-section colours with
 * key_equal_design. Finally it taps key_manual_center and reads the row's minimum height.
 */
package calravia.monitoredge.view.fragments;

import static calravia.monitoredge.view.fragments.SettingsScreens.open;
import static calravia.monitoredge.view.fragments.SettingsScreens.panel;
import static calravia.monitoredge.view.fragments.SettingsScreens.pickColour;
import static calravia.monitoredge.view.fragments.SettingsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.monitor.settings.SettingsStore;
import calravia.monitoredge.R;
import calravia.monitoredge.view.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class PanelStyleFragmentTest {
    @Test
    public void coloursReachThePanelAndItsRowInTheChosenDesign() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsScreens.placePanel(context);
        // Turned off before launch so the GPU colour row is built disabled.
        new SettingsStore(context).writePreference("key_gpu_monitor", false);
        SettingsActivity activity = SettingsScreens.launch();
        PanelStyleFragment screen = open(activity, PanelStyleFragment.class);

        // Shared design: the single title colour row is shown and the per-section categories are
        // hidden.
        assertTrue(screen.titleColorPreference.isVisible());
        assertFalse(screen.cpuCategory.isVisible());
        // A category always reads as disabled; its rows tell whether it was switched off.
        assertFalse(screen.findPreference("key_title_gpu_color").isEnabled());
        assertTrue(screen.findPreference("key_title_cpu_color").isEnabled());

        // panel reads the view last sent for PANEL_ID, so this checks that the pick made the
        // screen push a new panel.
        pickColour(activity, screen.findPreference("key_panel_color"), "80102030");
        assertEquals(0x80102030, ((ColorDrawable) panel(context).findViewById(R.id.panel_root).getBackground()).getColor());
        pickColour(activity, screen.findPreference("key_title_color"), "FF00FF00");
        // In the shared design the one title colour reaches every section, memory included.
        assertEquals(0xFF00FF00, ((TextView) row(context).findViewById(R.id.title_memory)).getCurrentTextColor());

        // Switches to per-section colours, hiding the shared row and showing the categories.
        screen.findPreference("key_equal_design").performClick();
        assertFalse(screen.titleColorPreference.isVisible());
        assertTrue(screen.cpuCategory.isVisible());
        pickColour(activity, screen.findPreference("key_title_cpu_color"), "FF0000FF");
        assertEquals(0xFF0000FF, ((TextView) row(context).findViewById(R.id.title_cpu)).getCurrentTextColor());
        // The other sections now show their own colours (white by default), not the shared one.
        assertEquals(0xFFFFFFFF, ((TextView) row(context).findViewById(R.id.title_memory)).getCurrentTextColor());

        // Zero by default; a positive height after the click shows that manual centring sets a
        // minimum height on the row.
        assertEquals(0, row(context).getMinimumHeight());
        screen.findPreference("key_manual_center").performClick();
        assertTrue(row(context).getMinimumHeight() > 0);
    }
}
