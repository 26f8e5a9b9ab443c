/*
 * Walks the update-interval screen through one session that shares a single activity and
 * SettingsStore, so each step sees the state the last one left. With the network monitor off,
 * opening the screen shows an update notice, and its positive button marks the notice read. The
 * network bar is then disabled while the storage bar stays enabled. The reset entry brings all
 * seven bars back to 900 and shows a toast. Clicking the panel bar while a PanelService is listed
 * as running starts a restart intent. After going back and reopening, no notice appears.
 */
package calravia.monitoredge.view.fragments;

import static calravia.monitoredge.view.fragments.SettingsScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.preference.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.monitor.settings.SettingsStore;
import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;
import calravia.monitoredge.panel.PanelService;
import calravia.monitoredge.view.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateTimeFragmentTest {
    /**
     * These are all the bars the reset must cover; the test sets each to 3000 first, so a reset to
     * 900 is seen to change every one.
     */
    private static final String[] BARS = {"key_panel_update_time", "key_cpu_update_time", "key_gpu_update_time",
            "key_memory_update_time", "key_network_update_time", "key_storage_update_time", "key_battery_update_time"};

    @Test
    public void barsFollowMonitorsResetTo900RestartThePanelAndTheNoticeStaysUntilRead() {
        Application context = RuntimeEnvironment.getApplication();
        SettingsStore store = new SettingsStore(context);
        // This is written before launch, and the disabled network bar asserted below is the result
        // expected from it.
        store.writePreference("key_network_monitor", false);
        SettingsActivity activity = SettingsScreens.launch();
        UpdateTimeFragment screen = open(activity, UpdateTimeFragment.class);

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(context.getString(R.string.message_update), shadowOf(notice).getMessage().toString());
        // Before the store is read, the click is followed by SettingsScreens.idle(); the flag
        // key_read_message_update checked here is what the reopen at the end relies on.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsScreens.idle();
        assertEquals(true, store.readPreference("key_read_message_update"));

        assertFalse(screen.findPreference("key_network_update_time").isEnabled());
        assertTrue(screen.findPreference("key_storage_update_time").isEnabled());

        for (String bar : BARS) {
            ((SeekBarPreference) screen.findPreference(bar)).setValue(3000);
        }
        screen.findPreference("key_reset_time").performClick();
        for (String bar : BARS) {
            assertEquals(bar, 900, store.readPreference(bar));
        }
        assertEquals(context.getString(R.string.text_redefined), ShadowToast.getTextOfLatestToast());

        // A running panel is restarted so that it takes the new interval.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // The running-service list holds only a PanelService entry, and started services are
        // cleared next, so the intent fetched after the click can only come from the click on the
        // panel bar.
        running.service = new ComponentName(context, PanelService.class);
        shadowOf((ActivityManager) context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        shadowOf(context).clearStartedServices();
        screen.findPreference("key_panel_update_time").performClick();
        Intent restart = shadowOf(context).getNextStartedService();
        assertEquals(CocktailMonitor.RESTART_MONITOR, restart.getAction());
        // The default false makes a missing restart extra fail the check instead of passing.
        assertTrue(restart.getBooleanExtra("restart", false));

        // Read once, the notice does not come back.
        activity.onSupportNavigateUp();
        // Clearing the last dialog before reopening means the null check can pass only if the
        // reopened screen showed no new notice.
        ShadowAlertDialog.reset();
        open(activity, UpdateTimeFragment.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
