package app.dialog;

import calravia.monitoredge.view.FloatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener for a dialog warning about the overlay permission.
 * @see calravia.monitoredge.view.FloatActivity
 */
public final class OverlayPermissionListener implements DialogInterface.OnClickListener {

    public final FloatActivity floatActivity;

    /**
     * The settings screen is started from this activity, and its result comes back here with
     * request code 1.
     */
    public OverlayPermissionListener(FloatActivity floatActivity) {
        this.floatActivity = floatActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Opens the system screen for granting the overlay permission to this package
        floatActivity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + floatActivity.getPackageName())), 1);
    }
}
