/*
 * Robolectric tests that open the floating CPU and memory windows through an OverlayRig and press
 * the actions on the notification their service posts. openWindows shows both windows, lets the
 * rig deliver the commands, and returns the foreground notification. press sends a PendingIntent,
 * idles the main looper so the receiver runs, and delivers again so the windows see the result.
 * assertTouchable checks the same two windows each time, so every test depends on the window ids
 * 981 and 983 used in openWindows. The tests share state through rig.prefs and the static
 * MonitorUtils.dialog.
 */
package app.monitor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.monitor.panel2.MonitorUtils;
import app.overlay.OverlayRig;
import app.overlay.StandOutWindow;
import app.overlay.window.WindowView;
import calravia.monitoredge.R;
import calravia.monitoredge.floating.CpuFloatWindow;
import calravia.monitoredge.floating.MemoryFloatWindow;
import calravia.monitoredge.view.FloatActivity;
import calravia.monitoredge.view.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class TouchableModeReceiverTest {
    /**
     * A new rig is built before each test and torn down after it, even when the test fails.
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

    /** Opens the CPU and memory windows and returns the notification their service shows. */
    private Notification openWindows() {
        StandOutWindow.sendShow(rig.app, CpuFloatWindow.class, 981);
        StandOutWindow.sendShow(rig.app, MemoryFloatWindow.class, 983);
        // Both show commands are delivered before the notification is read, so both windows exist
        // when an action is pressed.
        rig.deliver();
        // The notification comes from the CPU window's service, but its actions act on every open
        // window, including the memory one.
        return shadowOf(rig.service(CpuFloatWindow.class)).getLastForegroundNotification();
    }

    private void press(PendingIntent action) throws PendingIntent.CanceledException {
        action.send();
        // The sent intent is handled on the main looper, so it has to be idled before the outcome
        // exists; deliver then passes on whatever the rig has queued for the windows.
        ShadowLooper.idleMainLooper();
        rig.deliver();
    }

    private void assertTouchable(boolean touchable) {
        for (WindowView window : new WindowView[] {rig.window(CpuFloatWindow.class, 981), rig.window(MemoryFloatWindow.class, 983)}) {
            // A window counts as touchable only when FLAG_NOT_TOUCHABLE is cleared and its close
            // button is visible; both must agree.
            assertEquals(touchable, (window.getLayoutParams().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
            assertEquals(touchable ? View.VISIBLE : View.GONE, window.findViewById(R.id.button_close).getVisibility());
        }
    }

    @Test
    public void theTouchActionTogglesEveryWindowAfterItsNoticeOnce() throws Exception {
        Notification notification = openWindows();
        // actions[1] is the touch toggle; while the windows are touchable its label offers to
        // disable touch.
        assertEquals(rig.app.getString(R.string.text_disable_touch), notification.actions[1].title.toString());

        press(notification.actions[1].actionIntent);
        // The first press only shows a notice dialog, held in MonitorUtils.dialog, and changes
        // nothing yet.
        AlertDialog notice = MonitorUtils.dialog;
        // Confirming the notice performs the toggle, which again needs the looper idled and the
        // rig delivered.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        rig.deliver();
        assertFalse((boolean) rig.prefs.readPreference("key_touchable_mode"));
        assertTouchable(false);
        NotificationManager manager = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 98 is posted again with the label flipped to enable touch.
        assertEquals(rig.app.getString(R.string.text_enable_touch), shadowOf(manager).getNotification(98).actions[1].title.toString());

        // The notice was read: the next press toggles at once
        press(notification.actions[1].actionIntent);
        // With the notice read, no dialog appears and the windows go straight back to touchable.
        assertNull(MonitorUtils.dialog);
        assertTouchable(true);
    }

    @Test
    public void theMenuActionOpensFloatActivity() throws Exception {
        // With no action preference written, actions[0] opens FloatActivity.
        press(openWindows().actions[0].actionIntent);
        assertEquals(FloatActivity.class.getName(), shadowOf(rig.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsActionClosesEveryWindowAndOpensSettings() throws Exception {
        // key_notification_action chooses what actions[0] does.
        rig.prefs.writePreference("key_notification_action", "action_settings");
        press(openWindows().actions[0].actionIntent);
        // Advancing the looper clock by a second lets delayed work queued by the close run before
        // the registry is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, StandOutWindow.registry.getWindowClassCount());
        assertEquals(SettingsActivity.class.getName(), shadowOf(rig.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCloseAllActionClosesEveryWindow() throws Exception {
        rig.prefs.writePreference("key_notification_action", "action_close_all");
        press(openWindows().actions[0].actionIntent);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, StandOutWindow.registry.getWindowClassCount());
        // Both window services must have stopped themselves, not just lost their windows.
        assertTrue(shadowOf(rig.service(CpuFloatWindow.class)).isStoppedBySelf());
        assertTrue(shadowOf(rig.service(MemoryFloatWindow.class)).isStoppedBySelf());
    }
}
