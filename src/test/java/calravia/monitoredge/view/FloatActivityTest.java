/*
 * Robolectric tests of FloatActivity's start-up paths: all monitors off, a missing overlay
 * permission, and the one-time overlay notice followed by the options list. Dialogs are framework
 * AlertDialogs read back through ShadowDialog. After each click the main looper is idled so that
 * posted dialog and activity work finishes before the assertions.
 */
package calravia.monitoredge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.overlay.OverlayRig;
import calravia.monitoredge.R;

@RunWith(RobolectricTestRunner.class)
public class FloatActivityTest {
    /**
     * New before each test and torn down after it; rig.prefs is where the tests write settings and
     * rig.app is the application.
     */
    private OverlayRig rig;

    @Before
    public void setUp() {
        rig = new OverlayRig();
    }

    @After
    public void tearDown() {
        rig.tearDown();
    }

    private static AlertDialog latestDialog() {
        // Cast to the framework AlertDialog, not the AppCompat one, because that is the dialog
        // type the activity shows.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted click handling and any dialog or activity it opens.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void allMonitorsOffGivesItsToastAndCloses() {
        for (String monitor : Arrays.asList("cpu", "gpu", "memory", "network", "storage", "battery")) {
            // With all six monitors off, the activity only toasts and finishes, so no dialog may
            // open.
            rig.prefs.writePreference("key_" + monitor + "_monitor", false);
        }
        FloatActivity activity = Robolectric.buildActivity(FloatActivity.class).setup().get();

        assertEquals(rig.app.getString(R.string.message_all_monitor_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutTheOverlayPermissionItsDialogOpensTheSystemScreenAndHandlesTheResult() {
        ShadowSettings.setCanDrawOverlays(false);
        FloatActivity refused = Robolectric.buildActivity(FloatActivity.class).setup().get();
        pressOk(latestDialog());
        ShadowActivity.IntentForResult screen = shadowOf(refused).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.intent.getAction());
        // The settings screen is opened for this app's own package URI.
        assertEquals("package:calravia.monitoredge", screen.intent.getDataString());
        assertEquals(1, screen.requestCode);
        // Back from the screen still without the permission: the activity closes
        shadowOf(refused).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        FloatActivity granted = Robolectric.buildActivity(FloatActivity.class).setup().get();
        pressOk(latestDialog());
        screen = shadowOf(granted).getNextStartedActivityForResult();
        // The permission is granted before the result arrives, and the result is still
        // RESULT_CANCELED. This shows the activity checks the permission itself, not the result
        // code, and so goes on to the notice.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(granted).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertFalse(granted.isFinishing());
        assertEquals(rig.app.getString(R.string.message_overlay), shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void theOverlayNoticeShowsOnceThenTheOptionsList() {
        Robolectric.buildActivity(FloatActivity.class).setup();
        AlertDialog notice = latestDialog();
        assertEquals(rig.app.getString(R.string.message_overlay), shadowOf(notice).getMessage().toString());
        pressOk(notice);
        List<String> expected = new ArrayList<>();
        // GPU is not offered: no GPU sensor is detected here
        for (int label : new int[] {R.string.title_cpu, R.string.title_memory, R.string.title_network,
                R.string.title_storage, R.string.title_battery, R.string.title_selected_windows,
                R.string.title_reset_window_pos, R.string.text_open_all, R.string.text_close_all}) {
            expected.add(rig.app.getString(label));
        }
        assertEquals(expected, items(latestDialog()));

        // The notice was read: the next start goes straight to the options; cancelling them closes
        FloatActivity again = Robolectric.buildActivity(FloatActivity.class).setup().get();
        assertEquals(expected, items(latestDialog()));
        latestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(again.isFinishing());
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // Items are compared by their String.valueOf text, matching the label strings built
            // above.
            items.add(String.valueOf(dialog.getListView().getItemAtPosition(i)));
        }
        return items;
    }
}
