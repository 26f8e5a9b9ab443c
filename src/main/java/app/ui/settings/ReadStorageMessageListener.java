/*
 * Marks the storage-volume notice as read when its OK button is pressed by writing true to
 * key_read_message_storage, so StorageVolumesPreferenceListener stops showing it.
 */
package app.ui.settings;

import calravia.monitoredge.view.fragments.HeaderFragment;

import android.content.DialogInterface;

public final class ReadStorageMessageListener implements DialogInterface.OnClickListener {

    public final HeaderFragment fragment;

    public ReadStorageMessageListener(final HeaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        fragment.settings.writePreference("key_read_message_storage", true);
    }
}
