/*
 * Shared do-nothing click handler for a dialog button; the alert dialog still closes by itself
 * after the click.
 */
package app.ui.settings;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
