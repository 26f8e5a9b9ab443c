/*
 * Records that the update-interval notice has been read by setting key_read_message_update to true
 * in the fragment's settings store when the dialog button is clicked.
 */
package app.ui.settings;

import calravia.monitoredge.view.fragments.UpdateTimeFragment;

import android.content.DialogInterface;

public final class ReadUpdateMessageListener implements DialogInterface.OnClickListener {

    public final UpdateTimeFragment fragment;

    public ReadUpdateMessageListener(final UpdateTimeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        fragment.settingsStore.writePreference("key_read_message_update", true);
    }
}
