/*
 * Dialog button handler that moves FloatActivity on to its window-mode dialog, then stores
 * key_read_message_overlay as true in the activity's preference store to record that the overlay
 * message was acknowledged.
 */
package app.dialog;

import calravia.monitoredge.view.FloatActivity;

import android.content.DialogInterface;

/**
 * Listener for the overlay message dialog; remembers that the message was read.
 */
public final class OverlayMessageAckListener implements DialogInterface.OnClickListener {

    public final FloatActivity floatActivity;

    public OverlayMessageAckListener(FloatActivity floatActivity) {
        this.floatActivity = floatActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        floatActivity.showWindowModeDialog();
        floatActivity.prefs.writePreference("key_read_message_overlay", Boolean.TRUE);
    }
}
