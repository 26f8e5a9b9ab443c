/*
 * Checks the sub-area settings screen against the edge panel. First it registers a Smart Manager
 * launcher activity in the shadow package manager and runs detectDeviceCare, so the Device Care
 * switch is visible and titled for Smart Manager. Picking a divider colour must then repaint the
 * panel's divider. Clicking each of four switches must turn its panel view from VISIBLE to GONE.
 * SettingsScreens supplies the launched activity, the opened fragment and the panel view that
 * every assertion reads, and the test places the panel before detection and launch.
 */
package calravia.monitoredge.view.fragments;

import static calravia.monitoredge.view.fragments.SettingsScreens.open;
import static calravia.monitoredge.view.fragments.SettingsScreens.panel;
import static calravia.monitoredge.view.fragments.SettingsScreens.pickColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.monitor.core.SensorProbe;
import app.monitor.settings.SettingsStore;
import calravia.monitoredge.R;
import calravia.monitoredge.view.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SubAreaFragmentTest {
    @Test
    public void sideAreaButtonsAndDividerFollowTheirSettingsOnThePanel() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsScreens.placePanel(context);
        // Smart Manager (the Chinese Device Care) is installed and detected.
        ComponentName smartManager = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm_cn.Main");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // Registering the activity alone is not enough here: the MAIN plus LAUNCHER filter added
        // below lets an intent with that action and category resolve to Smart Manager in
        // Robolectric.
        packages.addActivityIfNotPresent(smartManager);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(smartManager, launcher);
        SettingsStore store = new SettingsStore(context);
        // Detection runs before the activity is launched, and the checks on the Device Care switch
        // below depend on what it finds.
        new SensorProbe(context, store).detectDeviceCare(0);

        SettingsActivity activity = SettingsScreens.launch();
        SubAreaFragment screen = open(activity, SubAreaFragment.class);
        Preference deviceCare = screen.findPreference("key_show_device_care_button");
        assertTrue(deviceCare.isVisible());
        assertEquals(context.getString(R.string.text_smart_manager), deviceCare.getTitle());

        // The picker gets the hex string, and the divider must end up with the same ARGB value as
        // the int 0xFF00FF00; the cast throws if the background is not a ColorDrawable.
        pickColour(activity, screen.findPreference("key_sub_area_divider_color"), "FF00FF00");
        assertEquals(0xFF00FF00, ((ColorDrawable) panel(context).findViewById(R.id.sub_area_divider).getBackground()).getColor());
        // buttons and keys are parallel arrays where index i pairs a switch key with the panel
        // view it controls (index 3 pairs key_show_sub_area_divider with sub_area_divider), so
        // both must keep the same length and order.
        int[] buttons = {R.id.button_float_mode, R.id.button_device_care, R.id.button_rate_us, R.id.sub_area_divider};
        String[] keys = {"key_show_float_mode_button", "key_show_device_care_button", "key_show_rate_us_button", "key_show_sub_area_divider"};
        for (int i = 0; i < keys.length; i++) {
            // Each view must start VISIBLE and be GONE, not INVISIBLE, after one click; the key is
            // the assertion message, so a failure names the switch, and panel(context) is fetched
            // again after the click.
            assertEquals(keys[i], View.VISIBLE, panel(context).findViewById(buttons[i]).getVisibility());
            screen.findPreference(keys[i]).performClick();
            assertEquals(keys[i], View.GONE, panel(context).findViewById(buttons[i]).getVisibility());
        }
    }
}
