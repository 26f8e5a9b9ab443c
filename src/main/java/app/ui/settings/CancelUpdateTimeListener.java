/*
 * Stateless cancel handler shared through one instance; cancelling a dialog with it runs no extra
 * work.
 */
package app.ui.settings;

import android.content.DialogInterface;

public final class CancelUpdateTimeListener implements DialogInterface.OnCancelListener {
    public static final CancelUpdateTimeListener INSTANCE = new CancelUpdateTimeListener();

    @Override
    public final void onCancel(final DialogInterface dialog) {
    }
}
