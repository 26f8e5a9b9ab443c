/*
 * Dialog cancel handler, shared through one stateless instance, that cancels the dialog and then
 * clears the static MonitorUtils.dialog reference.
 */
package app.monitor.core;

import android.content.DialogInterface;

import app.monitor.panel2.MonitorUtils;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public static final CancelListener INSTANCE = new CancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        dialogInterface.cancel();
        MonitorUtils.dialog = null;
    }
}
