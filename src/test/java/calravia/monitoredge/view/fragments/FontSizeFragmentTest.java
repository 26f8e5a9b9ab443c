/*
 * Opens the font size screen on a launch with one panel placed, then checks two things. Size rows
 * are disabled for monitors that are off. A panel size chosen in the list reaches the text views
 * of the monitor row the host inflates. Each read of the row builds it anew, so the assertions see
 * the stored size rather than a cached view.
 */
package calravia.monitoredge.view.fragments;

import static calravia.monitoredge.view.fragments.SettingsScreens.open;
import static calravia.monitoredge.view.fragments.SettingsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.monitor.settings.SettingsStore;
import calravia.monitoredge.R;

@RunWith(RobolectricTestRunner.class)
public class FontSizeFragmentTest {
    @Test
    public void panelSizeReachesTheRowAndWindowSizesFollowTheirMonitors() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the cached row and binds the panel before launch, so the row is rebuilt from the
        // settings this test writes.
        SettingsScreens.placePanel(context);
        new SettingsStore(context).writePreference("key_battery_monitor", false);
        FontSizeFragment screen = open(SettingsScreens.launch(), FontSizeFragment.class);

        assertFalse(screen.findPreference("key_font_size_battery_window").isEnabled());
        assertTrue(screen.findPreference("key_font_size_storage_window").isEnabled());

        float size = context.getResources().getDimension(R.dimen.text_size_25_primary);
        // The default size must differ from the one chosen, otherwise the later equality would
        // prove nothing.
        assertTrue(size != ((TextView) row(context).findViewById(R.id.title_cpu)).getTextSize());
        // What the list dialog does with the chosen entry.
        ListPreference panelSize = screen.findPreference("key_font_size_panel");
        // callChangeListener runs the fragment's listener, which is what pushes the size to the
        // row; the value is stored only if the listener accepts it.
        if (panelSize.callChangeListener("25")) {
            panelSize.setValue("25");
        }
        assertEquals(size, ((TextView) row(context).findViewById(R.id.title_cpu)).getTextSize(), 0.01f);
        // The chosen size also reaches a value view, not only the section titles.
        assertEquals(size, ((TextView) row(context).findViewById(R.id.usedMem)).getTextSize(), 0.01f);
    }
}
