/*
 * Opens the permission screen with usage access allowed, overlay drawing refused and phone state
 * denied. It checks that each switch mirrors the real grant and that a tap opens the matching
 * system screen or asks for the runtime permission. It then grants the rest behind the screen's
 * back and pauses and resumes the same activity. The switches are expected to re-read the grants
 * on resume without the screen being rebuilt.
 */
package calravia.monitoredge.view.fragments;

import static calravia.monitoredge.view.fragments.SettingsScreens.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.monitor.settings.SettingsStoreTest;
import calravia.monitoredge.R;
import calravia.monitoredge.view.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    private static final String PHONE_STATE = "android.permission.READ_PHONE_STATE";

    @Test
    public void switchesShowTheGrantsAndOpenTheirSystemScreensOrRequest() {
        Application context = RuntimeEnvironment.getApplication();
        // Mounted here because the activity is built directly instead of through
        // SettingsScreens.launch.
        SettingsStoreTest.mountExternalDirs(context);
        // Usage access is an app-op rather than a runtime permission, so it is granted through
        // AppOpsManager for this app's uid and package.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(context).denyPermissions(PHONE_STATE);
        // The controller is kept so the activity can be paused and resumed later on.
        ActivityController<SettingsActivity> launched = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = launched.get();
        // The shadow records the intents started and the permissions requested, which the
        // assertions below read.
        ShadowActivity host = shadowOf(activity);
        PermissionFragment screen = open(activity, PermissionFragment.class);

        assertTrue(screen.dataUsagePreference.isChecked());
        assertFalse(screen.overlapPreference.isChecked());
        assertFalse(screen.phoneStatePreference.isChecked());

        // A tap opens the system screen but does not flip the switch itself.
        screen.overlapPreference.performClick();
        assertFalse(screen.overlapPreference.isChecked());
        // getNextStartedActivity removes the intent it returns, so each check reads only the
        // intent started by the click just before it.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, host.getNextStartedActivity().getAction());
        screen.dataUsagePreference.performClick();
        // Stays checked because usage access is still allowed; the switch follows the grant, not
        // the tap.
        assertTrue(screen.dataUsagePreference.isChecked());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, host.getNextStartedActivity().getAction());

        // While the permission is denied, a tap requests it at runtime instead of opening a system
        // screen.
        screen.phoneStatePreference.performClick();
        ShadowActivity.PermissionsRequest request = host.getLastRequestedPermission();
        assertArrayEquals(new String[]{PHONE_STATE}, request.requestedPermissions);
        // The denial is fed back through the activity with the request's own code, and the denied
        // toast must follow.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(context.getString(R.string.text_permission_denied), ShadowToast.getTextOfLatestToast());

        // Granted in the system screens meanwhile: back on the screen, the switches show it.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(context).grantPermissions(PHONE_STATE);
        // Pause and resume on the same activity: the existing screen must refresh its switches on
        // resume.
        launched.pause().resume();
        assertTrue(screen.overlapPreference.isChecked());
        assertTrue(screen.phoneStatePreference.isChecked());
        screen.phoneStatePreference.performClick();
        // Once the permission is granted, a tap can no longer request it, so it opens the app's
        // details screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.getNextStartedActivity().getAction());
    }
}
